import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrollable list of items under a centred title, with at most one left and one right softkey
 * command.
 */
public final class TextScreen extends BaseScreen {
	public static int[] colors = ImageMenu.colors;
	/** Position from top where we can start drawing */
	private int topMargin = 18;
	/** Position from the bottom where we need to stop drawing */
	private int bottomMargin = 18;
	/** The height of the area where we can draw */
	private int viewHeight;
	/** A vector of content of this list */
	private Vector /*<Item>*/ items;
	/** A vector of the heights of items within this list */
	private Vector /*<Integer>*/ itemHeights;
	/** The sum of all heights of items */
	private int totalHeight;
	/** The current scroll factor */
	private int scrollOffset;
	/** The number of pixels to scroll each time */
	private int scrollStep;
	/** The command listener to handle selected menu items */
	private CommandListener commandListener;
	/** The right command */
	private Command rightCommand;
	/** The left command */
	private Command leftCommand;
	/** The title to display at the top of this form */
	private String title;
	/** The currently selected item in this form */
	private int selectedIndex;

	public TextScreen(String title) {
		getWidth();
		// Drawing area between the 18-pixel top and bottom margins; a 320-pixel-high screen gives
		// 284.
		viewHeight = getHeight() - topMargin - bottomMargin;
		items = new Vector();
		itemHeights = new Vector();
		totalHeight = 0;
		scrollOffset = 0;
		// One scroll step is one line of the small text font.
		scrollStep = TextItem.lineHeight;
		commandListener = null;
		rightCommand = null;
		leftCommand = null;
		selectedIndex = 0;
		this.title = new String(title);
	}

	public final void sizeChanged(int w, int h) {
	}

	public final void itemSelected(int index, String text, int action, int parent) {
	}

	public final void handleBack(int index, String text, int action, int parent) {
	}

	public final void handleSelection(int index, String text, int action, int parent) {
	}

	public final boolean updateState() {
		return false;
	}

	public final boolean isBlocked() {
		return false;
	}

	private boolean hasOverflow() {
		if(totalHeight > viewHeight) { return true; }
		else { return false; }
	}

	/**
	 * Add some text to this form (internally wrapped)
	 * @param text The text to add to this form
	 */
	public final void addText(String text) {
		// Wraps 6 pixels short of each side; a 240-pixel screen wraps at 228.
		addItem(new TextItem(text, getWidth()-6*2));
	}

	/**
	 * Get the item at the given index
	 * @param index The index of the wanted item in this form
	 * @return The item at the given index
	 */
	public final Item getItem(int index) {
		return (Item)items.elementAt(index);
	}

	/**
	 * Add an item to this form
	 * @param item The item to add to this form
	 */
	public final void addItem(Item item) {
		int index = items.size();

		items.addElement(item);
		// Heights are cached when the item is added and only ever appended, so an item's height
		// must not change after it is added.
		totalHeight += item.getHeight();
		itemHeights.addElement(new Integer(item.getHeight()));
	}

	/**
	 * Draw an overlay indicating the scrolling ability of this form
	 * @param g The graphics device to draw on
	 */
	private void paintOverlay(Graphics g) {
		if(!hasOverflow()) { return; }
		g.setColor(colors[0]);
		g.setColor(colors[1]);
	}

	/**
	 * Draw this form
	 * @param g The graphics device to draw on
	 */
	public final void paint(Graphics g) {
		int y = 0;
		for(int i=0; i<items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			getWidth();
			getHeight();
			// Items start at x=5, shifted up by the scroll offset and down by the top margin.
			item.paint(g, 5, y - scrollOffset + topMargin);
			y += ((Integer)itemHeights.elementAt(i)).intValue();
		}
		g.setFont(Font.getDefaultFont());
		g.setColor(colors[0]);
		g.setColor(0);
		// Drawn after the items so the title lands on top of any item scrolled into the top
		// margin.
		g.drawString(title, getWidth()>>1, 0, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		if(leftCommand != null) { drawRightLabel(g, leftCommand.getLabel()); }
		if(rightCommand != null) { drawLeftLabel(g, rightCommand.getLabel()); }
		paintOverlay(g);
	}

	/**
	 * Handle a key press
	 * @param keyCode The key that has been pressed
	 * @param type The type of key event that happened
	 */
	public final void handleKey(int keyCode, int type) {
		Item item;
		int gameAction;

		// Only type 0 key events are handled.
		if(type != 0) { return; }
		gameAction = getGameAction(keyCode);
		// An empty screen has no item; only its soft keys act.
		item = items.isEmpty() ? null : (Item)items.elementAt(selectedIndex);
		// Moves focus to the previous item only if both items are focusable and the current one is
		// not locked upward (direction 0); a non-focusable item scrolls by one line instead.
		if(gameAction == -1 && item != null) {
			if(item.isFocusable()) {
				Item oItem;
				if(!item.move(0) && selectedIndex > 0) {
					oItem = (Item)items.elementAt(selectedIndex - 1);
					if(oItem.isFocusable()) {
						selectedIndex -= 1;
						scrollToItem(selectedIndex);
					}
				}
			} else if(hasOverflow()) {
				scrollOffset -= scrollStep;
			}
		} else if(gameAction == -6 && item != null) {
			// Mirror of the upward case, using lock direction 1.
			if(item.isFocusable()) {
				Item oItem;
				if(!item.move(1) && selectedIndex < items.size() - 1) {
					oItem = (Item)items.elementAt(selectedIndex + 1);
					if(oItem.isFocusable()) {
						selectedIndex += 1;
						scrollToItem(selectedIndex);
					}
				}
			} else if(hasOverflow()) {
				scrollOffset += scrollStep;
			}
		} else if(gameAction == -20 && item != null) {
			item.move(2);
		} else if(keyCode == -22) {
			if(commandListener != null && leftCommand != null) {
				commandListener.commandAction(leftCommand, null);
			}
		} else if(keyCode == -21) {
			if(rightCommand == null) { return; }
			if(commandListener != null && rightCommand != null) {
				commandListener.commandAction(rightCommand, null);
			}
		} else {
			return;
		}
		// Keeps the offset within 0 to totalHeight - viewHeight; with 300 pixels of content in
		// a 284-pixel view that is 0 to 16. Without overflow the offset is left as is.
		if(hasOverflow()) {
			if(scrollOffset < 0) {
				scrollOffset = 0;
			} else if(scrollOffset >= totalHeight - viewHeight) {
				scrollOffset = totalHeight - viewHeight;
			}
		}
	}

	/**
	 * Scroll so that the item at the given index is fully visible
	 * @param itemIndex The index of the item to scroll to
	 */
	private void scrollToItem(int itemIndex) {
		// Item top relative to the top of the view.
		int top = -scrollOffset;
		for(int i = 0; i < itemIndex; i++) {
			top += ((Item)items.elementAt(i)).getHeight();
		}
		int bottom = top + ((Item)items.elementAt(itemIndex)).getHeight();
		if(bottom > viewHeight) {
			scrollOffset += bottom - viewHeight;
			top -= bottom - viewHeight;
		}
		// Checked after the bottom, so an item taller than the view ends up with its top showing.
		if(top < 0) {
			scrollOffset += top;
		}
	}

	/**
	 * Set the specified CommandListener for this form
	 * @param l The listener to notify of commands
	 */
	public final void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public final void addCommand(Command c) {
		// BACK commands go to the right softkey and all others to the left; a later command
		// replaces the earlier one on the same side.
		if(c.getCommandType() == Command.BACK) {
			rightCommand = c;
		} else {
			leftCommand = c;
		}
	}
}
