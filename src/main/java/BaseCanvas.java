import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas base class with focusable controls, a menu bar, dialogs and
 * an optional timer.
 *
 * When {@code enableTimer} is true, a {@link java.util.Timer} drives
 * {@code repaint()} and animation ticks at a fixed interval
 * (50ms by default).
 */
public abstract class BaseCanvas extends Canvas implements CommandListener {

	// ── Fields ───────────────────────────────────────────────────

	/** All UI controls registered on this canvas. */
	private Vector controls = new Vector();

	/** Animations ticked each timer beat. */
	private Vector animations = new Vector();

	/** Index of the currently keyboard-focused control. */
	private int focusIndex = 0;

	/** First rendered control index. */
	private int scrollOffset = 0;

	/** Background image drawn centered (may be null). */
	private Image background = null;

	/** Solid fill color for the background. */
	private int bgColor = 0;

	/** Menu bar drawn over the controls. */
	public ScrollList menuBar = new ScrollList(this);

	/** Current modal dialog (null when none). */
	public static MessageBox currentAlert = null;
	public static MessageBox currentPopup = null;

	/** Display passed to the constructor. */
	public static Display mainDisplay = null;

	/** Whether the popup dialog is currently visible. */
	private boolean showingDialog = false;

	/** Whether a timer drives repaint and animation ticks. */
	private boolean enableTimer = false;

	/** Timer driving repaint and animation ticks (null until created). */
	public Timer repaintTimer = null;

	// ── Constructor ──────────────────────────────────────────────

	/**
	 * @param fullscreen  Whether the canvas renders in full-screen mode.
	 * @param display     The display instance.
	 * @param enableTimer If true, starts a repaint/animation timer.
	 */
	public BaseCanvas(boolean fullscreen, Display display,
					  boolean enableTimer) {
		// Skipped when either value is already nonzero, so the key codes from the first canvas are
		// kept for all later ones.
		if (DrawUtil.downKeyCode == 0 && DrawUtil.leftKeyCode == 0) {
			DrawUtil.setNavigationKeyCodes(this.getKeyCode(Canvas.UP),
				this.getKeyCode(Canvas.DOWN),
				this.getKeyCode(Canvas.LEFT),
				this.getKeyCode(Canvas.RIGHT),
				this.getKeyCode(Canvas.FIRE));
		}
		// A failure here is printed and swallowed, and the remaining steps of this block are then
		// skipped.
		try {
			this.enableTimer = enableTimer;
			if (this.enableTimer) {
				this.repaintTimer = new Timer();
				// First runs after 50 ms and then every 50 ms, on the timer's own thread.
				this.repaintTimer.schedule(
					new TimerTask() {
						public BaseCanvas canvas = null;
						private final BaseCanvas outerThis = BaseCanvas.this;
						{
							this.canvas = outerThis;
						}

						public final void run() {
							// Exceptions are swallowed because an uncaught one would end the Timer
							// thread and stop all later ticks. A canvas that is hidden, or was
							// replaced, neither ticks nor repaints until it is shown again.
							if (!this.canvas.isShown()) return;
							try {
								for (int i = 0;
									 i < getAnimations(outerThis).size();
									 i++) {
									Tickable item =
										(Tickable) getAnimations(outerThis).elementAt(i);
									item.tick();
								}
								this.canvas.repaint();
								this.canvas.serviceRepaints();
							} catch (Exception ex) {
								;
							}
						}
					}, 50L, 50L);
			}

			mainDisplay = display;
			this.setFullScreenMode(fullscreen);
			this.initCommands();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ── Animation registration ──────────────────────────────────

	/**
	 * Adds an animation object that will be ticked each timer
	 * beat.
	 *
	 * @param item An object implementing the {@link Tickable} contract.
	 */
	public final void addAnimation(Tickable item) {
		this.animations.addElement(item);
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

	// ── Repaint timer ───────────────────────────────────────────

	/**
	 * Schedules an additional repaint task with the given interval
	 * when the timer is enabled.
	 *
	 * @param intervalMs Interval in milliseconds between timer fires.
	 */
	public final void startRepaintTimer(int intervalMs) {
		if (this.enableTimer) {
			if (this.repaintTimer == null) {
				this.repaintTimer = new Timer();
			}
			// Each call adds another task on the same timer, alongside the constructor's task. No
			// task is cancelled here, so animations tick once per task per interval.
			this.repaintTimer.schedule(
				new TimerTask() {
					public BaseCanvas canvas = null;
					private final BaseCanvas outerThis = BaseCanvas.this;
					{
						this.canvas = outerThis;
					}

					public final void run() {
						if (!this.canvas.isShown()) return;
						try {
							for (int i = 0;
								 i < getAnimations(outerThis).size();
								 i++) {
								Tickable item =
									(Tickable) getAnimations(outerThis).elementAt(i);
								item.tick();
							}
							this.canvas.repaint();
							this.canvas.serviceRepaints();
						} catch (Exception ex) {
							;
						}
					}
				}, intervalMs, intervalMs);
		}
	}

	// ── Key handling ────────────────────────────────────────────

	/**
	 * Handles a physical key press: dialogs first, then the menu bar,
	 * then the focused control and focus navigation.
	 */
	public void keyPressed(int code) {
		// An open dialog sees the key first. While the popup stays open, every key is swallowed.
		if (true == this.dispatchKey(code, false /* strictMatching */)) {
			this.repaint();
			return;
		}

		if (this.showingDialog) {
			this.repaint();
			return;
		}

		// Let the menu bar handle the key first
		boolean consumed = false;
		// The menu bar gets the key before the focused control does.
		consumed = this.menuBar.handleKey(code);
		if (this.controls.size() > 0 && false == consumed) {
			// Route key to the focused control, else move the focus
			UiItem focused = (UiItem) this.controls.elementAt(this.focusIndex);
			if (false == focused.handleKey(code)) {
				// Key codes can be negative on MIDP devices, so the absolute value is compared.
				int action = Math.abs(code);
				if (action == DrawUtil.downKeyCode) {
					consumed = true;
					focused.focused = false;
					// Focus is clamped to the list, so pressing past either end leaves it in
					// place.
					this.focusIndex = Math.min(this.focusIndex + 1,
						this.controls.size() - 1);
					focused = (UiItem) this.controls.elementAt(this.focusIndex);
					focused.focused = true;
				} else if (action == DrawUtil.upKeyCode) {
					consumed = true;
					focused.focused = false;
					this.focusIndex = Math.max(this.focusIndex - 1, 0);
					focused = (UiItem) this.controls.elementAt(this.focusIndex);
					focused.focused = true;
				}
				// Scroll to keep focused control visible
				int scrollAmt = 0;
				// Only controls whose enabled is false are shifted by the scroll amount.
				if (!focused.enabled)
					scrollAmt = focused.computeScrollDelta(
						this.menuBar.getContentBottom(),
						this.menuBar.contentTop);
				if (scrollAmt != 0) {
					for (int i = 0; i < this.controls.size(); i++) {
						UiItem c = (UiItem) this.controls.elementAt(i);
						if (!c.enabled)
							c.setOrigin(c.originX, c.originY + scrollAmt);
					}
				}
			} else {
				// Focused control handled the key — scroll to keep it
				// visible
				int scrollAmt = 0;
				if (this.menuBar.items.size() == 0) {
					if (!focused.enabled)
						scrollAmt = focused.computeScrollDelta(
							this.menuBar.getContentBottom(),
							this.menuBar.contentTop);
				}
				if (scrollAmt != 0) {
					for (int i = 0; i < this.controls.size(); i++) {
						UiItem c = (UiItem) this.controls.elementAt(i);
						if (!c.enabled)
							c.setOrigin(c.originX, c.originY + scrollAmt);
					}
				}
				consumed = true;
			}
		}

		// The non-short-circuit | makes updateState() run on every key press, even when the key
		// was already consumed.
		if (true ==
			(consumed | this.updateState())) {
			this.repaint();
			this.serviceRepaints();
		}
	}

	// ── Control management ───────────────────────────────────────

	/**
	 * Removes all registered controls and resets focus.
	 */
	public final void clearControls() {
		this.focusIndex = 0;
		this.scrollOffset = 0;
		this.controls.removeAllElements();
	}

	/**
	 * Adds a UI control and auto-focuses it if it is the first.
	 *
	 * @param control The control to add.
	 */
	public final void addControl(UiItem control) {
		this.controls.addElement(control);
		// The first control gets focus. focusIndex is not changed here and stays at 0 after
		// clearControls.
		if (this.controls.size() == 1) {
			control.focused = true;
		} else {
			control.focused = false;
		}
	}

	/**
	 * Sets the background image and fill color.
	 *
	 * @param image Background image (may be null).
	 * @param color Solid fill color.
	 */
	public final void setBackground(Image image, int color) {
		this.background = image;
		this.bgColor = color;
	}

	// ── Internal setup ──────────────────────────────────────────

	public void initCommands() {
		this.setCommandListener(this);
	}

	/**
	 * Re-registers the command listener when the canvas
	 * becomes visible.
	 */
	public void showNotify() {
		this.setCommandListener(this);
	}

	// ── Dialog management ────────────────────────────────────────

	/**
	 * Routes a key press to the active modal/popup dialog.
	 * Clears the dialog if the key dismisses it.
	 *
	 * @param rawKey      Key code.
	 * @param forceDismiss If true, always dismisses regardless of key match.
	 * @return true if the key was consumed by a dialog, false otherwise.
	 */
	public final synchronized boolean dispatchKey(int rawKey,
			boolean forceDismiss) {
		boolean consumed = false;
		// The alert takes precedence over the popup. An alert that stays open does not consume the
		// key.
		if (null != currentAlert) {
			if (true == currentAlert.isDismissKey(rawKey)
					|| true == forceDismiss) {
				consumed = true;
				currentAlert = null;
			}
		} else if (this.showingDialog) {
			// Cleared and then restored, so the popup stays shown unless the key or forceDismiss
			// dismisses it.
			this.showingDialog = false;
			if (true ==
					currentPopup.isDismissKey(rawKey)
					|| true == forceDismiss) {
				consumed = true;
			} else {
				this.showingDialog = true;
			}
		}
		return consumed;
	}

	// ── Abstract methods ────────────────────────────────────────

	/**
	 * An item of the menu list was chosen with FIRE.
	 *
	 * @param index   Index of the item in the list.
	 * @param text    Text of the item.
	 * @param action  The item's action id.
	 * @param parent  The item's parent id.
	 */
	public abstract void itemSelected(int index, String text, int action, int parent);

	/**
	 * The left soft key was pressed: the focused item, or -1 and the left label when there is none.
	 *
	 * @see #itemSelected
	 */
	public abstract void handleBack(int index, String text, int action, int parent);

	/**
	 * The right soft key was pressed: the focused item, or -1 and the right label when there is none.
	 *
	 * @see #itemSelected
	 */
	public abstract void handleSelection(int index, String text, int action, int parent);

	/**
	 * Called after each key press so subclasses can update state.
	 *
	 * @return true if the canvas needs a repaint.
	 */
	public abstract boolean updateState();

	/**
	 * Returns true if rendering should be suppressed.  When true,
	 * only the background is drawn.
	 */
	public abstract boolean isBlocked();

	/**
	 * Called whenever the canvas size changes.
	 *
	 * @param width  New canvas width.
	 * @param height New canvas height.
	 */
	public abstract void sizeChanged(int width, int height);

	// ── Rendering ────────────────────────────────────────────────

	/**
	 * Standard immediate-mode render method.  Called by the
	 * Canvas system (or by explicit repaint() requests).
	 */
	public void paint(Graphics g) {
		DrawUtil.setFont(g.getFont());
		g.setColor(this.bgColor);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		if (null != this.background) {
			g.drawImage(this.background, this.getWidth() / 2, this.getHeight() / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		}

		// When blocked, only the fill and the background are drawn.
		if (true == this.isBlocked()) return;

		// Save clip and constrain to the content area
		int savedX = g.getClipX(), savedY = g.getClipY();
		int savedW = g.getClipWidth(), savedH = g.getClipHeight();
		// Controls are clipped to the menu bar's area only when the menu bar has no items. The
		// clip is restored afterwards.
		if (this.menuBar.items.isEmpty())
			g.setClip(this.menuBar.clipX, this.menuBar.top,
				this.menuBar.width, this.menuBar.height);
		for (int i = this.scrollOffset; i < this.controls.size(); i++) {
			UiItem item = (UiItem) this.controls.elementAt(i);
			item.draw(g);
		}
		if (this.menuBar.items.isEmpty())
			g.setClip(savedX, savedY, savedW, savedH);
		// Draw menu after the controls so it overlays them
		boolean showMenuBar = !this.showingDialog && null == currentAlert;
		this.menuBar.paint(g, false, false, showMenuBar);

		// An alert hides the popup.
		if (null != currentAlert) {
			currentAlert.paint(g);
		} else if (this.showingDialog) {
			currentPopup.paint(g);
		}
	}

	/** Accessor used by the timer tasks. */
	public static Vector getAnimations(BaseCanvas canvas) {
		// This static accessor lets the timer tasks reach the private field.
		return canvas.animations;
	}
}
