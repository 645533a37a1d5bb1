import javax.microedition.lcdui.Graphics;

/**
 * Base for list entries; TextScreen caches getHeight when an item is added.
 */
public abstract class Item {
	/**
	 * Paint this item
	 * @param g The graphics device to draw on
	 * @param x The left position to draw at
	 * @param y The top position to draw at
	 */
	public abstract void paint(Graphics g, int x, int y);
	/** @return True if and only if this item is focusable (e.g. interactive or selectable) */
	public abstract boolean isFocusable();
	/**
	 * Whether to lock the current item focus direction
	 * @param direction The direction or action being checked (0: up; 1: down; 2: action key)
	 * @return True if the user must stay on this item
	 */
	public boolean move(int direction) { return false; }
	/** @return The height of this item */
	public abstract int getHeight();
}
