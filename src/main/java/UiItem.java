import javax.microedition.lcdui.Graphics;

/**
 * Base class for all list items in the custom form
 */
public abstract class UiItem {
    /**
     * The screen that this item is displayed in.
     */
    public BaseCanvas screen = null;
    /**
     * Horizontal position of top corner of list in pixels   
     */
    public int originX = 0;
    /**
     * Vertical position of top of list in pixels
     */
    public int originY = 0;
    /**
     * Flag for whether this item is focused
     */
    public boolean focused = false;
    /**
     * Flag for whether this item is enabled
     */
    public boolean enabled;

    /**
     * Sole constructor
     * @param owner The screen that the list is displayed on
     * @param listWidth The list width in pixels
     * @param listHeight The list height in pixels
     */
    public UiItem(BaseCanvas owner, int listWidth, int listHeight) {
        this.screen = owner;
        return;
    }

    /**
     * Draw the list to the screen
     * @param g The MIDP Graphics object
     */
    abstract public void draw(Graphics g);

    /**
     * The item's height in pixels, which computeScrollDelta uses to find the item's bottom edge.
     */
    abstract public int getHeight();

    /*
     * Key handlers
     */
    abstract public boolean keyUp();

    abstract public boolean keyDown();

    abstract public boolean keyLeft();

    abstract public boolean keyRight();

    abstract public boolean keyFire();

    abstract public boolean keySoftLeft();

    abstract public boolean keySoftRight();

    abstract public boolean keyStar();

    abstract public boolean keyOther();

    abstract public String toString();

    /**
     * Set the position of the top of the list.
     * @param horizontal The position of the left of the list in pixels.
     * @param vertical The position of the top of the list in pixels.
     */
    public final void setOrigin(int horizontal, int vertical) {
        this.originX = horizontal;
        this.originY = vertical;
        return;
    }

    /**
     * Compute the y movement of the list to make it fit on the screen.
     * This is the minimum +ve or -ve number to add to the top to bring the list in line with the visible screen
     * @param visibleScreenHeight The visible height in pixels of the screen.
     * @param heading Height of heading in pixels.
     * @return 0 if no change to y position or else the number of pixels to add to the item top to make it visible
     */
    public final int computeScrollDelta(int visibleScreenHeight, int heading) {
        // A positive result moves the item down below the heading and a negative one moves it up
        // so its bottom fits. For example, heading 20 and originY 5 give 15, while visible height
        // 200, originY 150 and height 80 give -30.
        int yScrollY = 0;
        if (originY < heading) {
            yScrollY = heading - originY;
        } else {
            yScrollY = Math.min(visibleScreenHeight - (originY + getHeight()), 0);
        }
        return yScrollY;
    }

    /**
     * Handle any key pressed by the user.  Default implementation is to call overloaded functions.
     * @param keyCode The code for the key pressed
     */
    public final boolean handleKey(int keyCode) {
        boolean consumed = false;
        // Key codes are compared by absolute value, so a negative code selects the same handler as
        // its positive.
        int posKeyCode = Math.abs(keyCode);
        // The first matching DrawUtil constant wins, and codes that match none go to keyOther. The
        // handler's result is returned as whether the key was consumed.
        if (posKeyCode == DrawUtil.downKeyCode) {
            consumed = keyDown();
        } else if (posKeyCode == DrawUtil.upKeyCode) {
            consumed = keyUp();
        } else if (posKeyCode == DrawUtil.leftKeyCode) {
            consumed = keyLeft();
        } else if (posKeyCode == DrawUtil.rightKeyCode) {
            consumed = keyRight();
        } else if (posKeyCode == DrawUtil.fireKeyCode) {
            consumed = keyFire();
        } else if (posKeyCode == DrawUtil.leftSoftKeyCode) {
            consumed = keySoftLeft();
        } else if (posKeyCode == DrawUtil.rightSoftKeyCode) {
            consumed = keySoftRight();
        } else if (posKeyCode == DrawUtil.starKeyCode) {
            consumed = keyStar();
        } else {
            consumed = keyOther();
        }
        return consumed;
    }

}
