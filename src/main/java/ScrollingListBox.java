import javax.microedition.lcdui.Graphics;

/**
 * A list which pops up, possibly covering other controls, similar to the way a combo box drops down when it receives focus.
 */
public final class ScrollingListBox extends ScrollList {
    private int triggerKey;
    private boolean open;
    private int highlightIndex;

    public ScrollingListBox(BaseCanvas owner) {
        super(owner);
        // FIRE's key code, as BaseCanvas stored it, opens the list.
        triggerKey = DrawUtil.fireKeyCode;
    }

    /**
     * An empty list ignores all keys. The trigger key opens a closed list, and while the list is
     * open every key is consumed, even up at the first item.
     */
    public final boolean handleKey(int keyCode) {
        boolean handled = false;
        if (items.size() == 0) {
            return false;
        }
        final int posKeyCode = Math.abs(keyCode);
        if (posKeyCode == triggerKey && !open) {
            //The trigger key opens the list
            open = true;
            return open;
        }
        if (open) {
            ListItem currentItem = null;
            if (this.selectedIndex < items.size() && items.size() > 0) {
                currentItem = (ListItem) items.elementAt(this.selectedIndex);
            }
            // Fire hands the selected item to the owner and resets the selection, leaving the list
            // open.
            if (posKeyCode == DrawUtil.fireKeyCode && items.size() > 0) {
                if (null != currentItem) {
                    //Pass the current item to the owner
                    super.owner.itemSelected(this.selectedIndex, currentItem.text, currentItem.action, currentItem.parent);
                }
                //Reset the selection
                selectedIndex = 0;
            } else if (posKeyCode == DrawUtil.downKeyCode && items.size() > 0) {
                //Move down
                selectedIndex = Math.min(selectedIndex + 1, items.size() - 1);
                super.shiftItems();
            } else if (posKeyCode == DrawUtil.upKeyCode && items.size() > 0) {
                //Move up
                if (selectedIndex - 1 >= 0) {
                    selectedIndex = Math.max(0, selectedIndex - 1);
                    super.shiftItems();
                }
            } else {
                //Any other key closes list
                selectedIndex = 0;
                open = false;
            }
            handled = true;
        }
        return handled;
    }

    public final void paint(Graphics g, boolean isSelected, boolean showAll, boolean showSelected) {
        drawList(g);
    }

    /**
     * Draw the scroll list in an open activated state
     * @param g
     */
    public final void drawList(Graphics g) {
        if (open) {
            final int PADDING = 2;
            int maxShown = 5;
            // The list shows at most five rows, all sized from the first item plus padding, so 8
            // items of 14 pixels give 5*16 = 80.
            int newHeight = Math.min(items.size(), maxShown) * (((ListItem) items.elementAt(0)).getItemHeight() + PADDING);
            // The bottom edge stays fixed and the list grows upward: top 200, height 16 and new
            // height 80 give top 136.
            if (super.height != newHeight) {
                //Move upwards
                super.top = super.top + (super.height - newHeight);
                super.height = newHeight;
                //Readjust height of list
                super.layoutMode = -1;
                super.wrapMode = -1;
                super.updateLayout(super.height);
                //Shift to the last item and back to refresh the item positions
                int i = super.selectedIndex;
                // Stepping to the last item and back refreshes the item positions, then
                // selectedIndex is restored.
                super.selectedIndex = super.items.size() - 1;
                super.shiftItems();
                super.selectedIndex = i;
                super.shiftItems();
            }
            //Save the clip rectangle
            int clipX = g.getClipX();
            // The clip is saved so the narrower item clip can be undone before the border is
            // drawn.
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            //Paint the background of the scroll list
            g.setColor(0xAAAAAA);
            g.fillRect(left - (PADDING), top - (PADDING / 2), itemWidth + PADDING + 1, height + (PADDING));
            //Update renderable area height
            g.setClip(super.clipX, super.top, super.width - (PADDING), super.height);
            int x = 0;
            for (x = 0; x < super.items.size(); x++) {
                ListItem item = null;
                item = (ListItem) super.items.elementAt(x);
                //Draw the current item
                item.paint(g, x == selectedIndex, width);
                //Scroll the item into view if it has been partially obscured.
                if (autoScroll) {
                    // With autoScroll the visible area starts one line height down, otherwise it
                    // starts at contentTop. Each partly hidden item scrolls the list one step.
                    if (item.y < DrawUtil.getLineHeight()) {
                        super.scrollUp();
                    } else if (item.y + item.getItemHeight() > visibleHeight + DrawUtil.getLineHeight()) {
                        super.scrollDown();
                    }
                } else {
                    if (item.y < super.contentTop) {
                        super.scrollUp();
                    } else if (item.y + item.getItemHeight() > visibleHeight + super.contentTop) {
                        super.scrollDown();
                    }
                }
                //Draw a divider above the highlighted item
                if (highlightIndex == x) {
                    int color = g.getColor();
                    g.setColor(0x000000);
                    g.drawLine(item.x, item.y - 2, item.x + itemWidth, item.y - 2);
                    g.setColor(0xFFFFFF);
                    g.drawLine(item.x, item.y - 1, item.x + itemWidth, item.y - 1);
                    g.setColor(color);
                }
            }
            //Reset clipping
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            //Paint the border of the scroll list
            g.setColor(0x000000);
            g.drawRect(left - (PADDING), top - (PADDING / 2), itemWidth + PADDING + 1, height + (PADDING));
            g.setColor(0xFFFFFF);
            //Light the left edge
            g.drawLine(left - (PADDING), top - (PADDING / 2), left - (PADDING), top - (PADDING / 2) + height + (PADDING));
            //Light the top edge
            g.drawLine(left - (PADDING), top - (PADDING / 2), left - (PADDING) + itemWidth + PADDING + 1, top - (PADDING / 2));
            if (highlightIndex > -1) {
                items.size();
            }
            //Draw the scroll bar
            if (layoutMode != -1) {
                scrollBar.paint(g, overflowing);
            }
        }
    }
}
