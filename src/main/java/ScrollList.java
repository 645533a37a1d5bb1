/*
 * Lays out ListItem rows as a vertical list inside a rectangle and paints it with a title bar, a
 * soft-key bar, scroll arrows and an optional overlay. addItem stacks each row 2 pixels under the
 * previous one. When a row would pass the bottom, wrapMode decides whether the layout changes to
 * make room for arrow bars, and shiftItems moves every row so the selected one stays visible.
 * handleKey lets the overlay act first, reports soft keys and fire to the owning BaseCanvas, and
 * moves the selection over selectable rows. The static colors are shared by every list and every
 * ListItem.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollList {
    private String scrollText = null;

    /**
     * Receives handleBack, handleSelection and itemSelected calls from handleKey, and its width
     * decides whether the title scrolls.
     */
    public BaseCanvas owner = null;
    public Vector items = new Vector();

    /**
     * x at which rows are placed and the paint clip begins; updateLayout copies left into it
     * outside layout 10.
     */
    public int clipX = -1;
    /**
     * Top of the row area: equal to top, or one arrow-bar height plus 2 below it in layouts 10 and
     * 11.
     */
    public int contentTop = -1;
    public int left = -1;
    public int top = -1;

    public int width = 0;
    public int visibleHeight = 0;
    public int itemWidth = 0;

    public int height = 0;

    /**
     * Index into items of the highlighted row; up and down move it only onto selectable rows, and
     * shiftItems expects it to be in range.
     */
    public int selectedIndex = 0;

    /**
     * Static, so a change through setColors affects every list and every row at once.
     */
    public static int colorLight = 0x00FFFFFF;
    public static int colorAccent = 0x00FF0000;
    public static int colorDark = 0x00000000;
    public static int colorMuted = 0x00888888;
    /**
     * ListItem treats 0xFFFFFFFF here as unset and then draws selected text in colorLight.
     */
    public static int colorHighlight = 0xFFFFFFFF;
    public static int colorTitle = 0x008E9EF4;
    public static int colorText = 0x00FFFFFF;
    public static int colorDisabled = 0x00999999;
    private String leftKey;
    private String centerKey;
    private String rightKey;
    private String title;
    private String shownTitle;
    private Image titleIcon;
    private int titleAlign = Graphics.RIGHT;
    /**
     * setSoftKeys sets this; while true the title is drawn at the top-left and scrolls when too
     * wide.
     */
    private static boolean showTitle = true;
    private static boolean showSoftKeys = true;
    private static int titleOffset = 0;
    public boolean autoScroll = true;

    public ArrowBars scrollBar;
    /**
     * The title and soft-key bars are painted only after setSoftKeys has set this.
     */
    private boolean titleDirty = false;
    /**
     * When 1, the selection survives a soft-key or fire press; any other value resets it to the
     * first row.
     */
    public byte mode = 0;

    // Overlay that gets keys first and is painted on top of the list.
    public ScrollingListBox overlay = null;
    /**
     * -1 gives the whole height to rows and hides the scroll bar; 10 reserves one arrow-bar height
     * at the top, 11 reserves it at top and bottom.
     */
    public int layoutMode = -1;
    /**
     * Layout that addItem switches to on the first overflow; -1 keeps the layout and shifts rows
     * on every overflowing add, and values other than -1, 10 and 11 do nothing.
     */
    public int wrapMode = -1;
    /**
     * Set on the first overflow under wrapMode 10 or 11 so the layout switch and shift happen only
     * once; cleared by reset.
     */
    public boolean overflowing = false;

    public ScrollList(BaseCanvas owner) {
        this.owner = owner;
        // Made here because updateLayout and setBounds read and size the arrow bars.
        scrollBar = new ArrowBars(true);
        DrawUtil.loadArrows();
        DrawUtil.getUpArrow();
        DrawUtil.getDownArrow();
    }

    public final void setBounds(int left, int top, int width, int height) {
        autoScroll = false;
        // left and top are stored before updateLayout reads them, while width and height are
        // stored after, so the layout works from the height passed in.
        this.left = left;
        this.top = top;
        this.updateLayout(height);
        this.width = width;
        this.itemWidth = width;
        this.height = height;
        this.scrollBar.setArea(this.left, this.top, this.itemWidth, this.height);
        this.scrollBar.layout(72, 80);
    }

    public final void updateLayout(int height) {
        // With top 20, a bar height of 10 and height 100, layout 10 gives contentTop 32 and
        // visibleHeight 90, and layout 11 gives contentTop 32 and visibleHeight 80.
        switch (layoutMode) {
            case 10:
                contentTop = top + scrollBar.getBarHeight() + 2;
                visibleHeight = height - scrollBar.getBarHeight();
                break;

            case 11:
                clipX = left;
                contentTop = top + scrollBar.getBarHeight() + 2;
                visibleHeight = height - (2 * scrollBar.getBarHeight());
                break;

            default:
                clipX = left;
                contentTop = top;
                visibleHeight = height;
        }
    }

    public final void setSoftKeys(String title, String left, String center, String right) {
        this.title = title;
        // Clearing scrollText makes a new wide title start scrolling from its first character.
        scrollText = null;
        this.leftKey = left;
        this.centerKey = center;
        this.rightKey = right;
        titleDirty = true;
        showTitle = true;
        titleIcon = null;
    }

    public static void setColors(int colorLight, int colorAccent, int colorHighlight, int colorDark, int colorMuted, int colorDisabled, int colorAltHighlight, int colorAltText, int colorAltMuted, int colorTitle, int colorText) {
        ScrollList.colorLight = colorLight;
        ScrollList.colorAccent = colorAccent;
        ScrollList.colorHighlight = colorHighlight;
        ScrollList.colorDark = colorDark;
        ScrollList.colorMuted = colorMuted;
        ScrollList.colorDisabled = colorDisabled;
        ScrollList.colorTitle = colorTitle;
        ScrollList.colorText = colorText;
    }

    public final void scrollUp() {
        scrollBar.showUp();
    }

    public final void scrollDown() {
        scrollBar.showDown();
    }

    public final void reset() {
        mode = 0;
        selectedIndex = 0;
        items.removeAllElements();
        overflowing = false;
        // Returning to layout -1 and recomputing with the current height makes the next first row
        // start at the full-area top.
        layoutMode = -1;
        updateLayout(height);
    }

    /**
     * Adds a <code>ListItem</code> to the list. The item is automatically layed out based on other
     * <code>ListItem</code> items previously added.
     *
     * @param item The list item to add to the list.
     */
    public final void addItem(ListItem item) {
        items.addElement(item);
        ListItem prevItem = null;
        int index = items.size() - 1;

        if (index > 0) {
            prevItem = (ListItem) items.elementAt(index - 1);
            // Each row goes under the previous one with a 2-pixel gap, keeping its x.
            item.setPosition(prevItem.x, prevItem.y + prevItem.getItemHeight() + 2);

            // Over flow condition
            if (prevItem.y + prevItem.getItemHeight() + 2 + item.getItemHeight() > height + top) {
                // Example: with top 0 and height 100, a previous row at y 80 and 12 high puts the
                // new row at 94; 12 more pixels ends at 106, past 100, so it overflows. Under
                // layouts 10 and 11 only the first overflow shifts rows; later rows are just
                // placed below.
                switch (wrapMode) {
                    // Default wrap mode of none - overflow
                    case -1:
                        layoutMode = -1;
                        shiftItems();
                        break;

                    case 10:
                        if (!overflowing) {
                            overflowing = true;
                            layoutMode = 10;
                            updateLayout(height);
                            shiftItems();
                        }
                        break;

                    case 11:
                        if (!overflowing) {
                            overflowing = true;
                            layoutMode = 11;
                            updateLayout(height);
                            shiftItems();
                        }
                        break;
                }
            }

        } else {
            // The first row takes the top-left of the row area as set by the current layout.
            if (autoScroll) {
                item.setPosition(clipX, contentTop);
            } else {
                item.setPosition(clipX, contentTop);
            }
        }
    }

    /**
     * Shifts the list of items so that the selected item is within the visible area.
     */
    public final void shiftItems() {
        // Throws when selectedIndex is not a valid index, so the selected row must already be in
        // the list.
        ListItem selected = (ListItem) items.elementAt(selectedIndex);
        int offset = 0;

        // The selected row is fitted between contentTop and getContentBottom, then every row moves
        // by the same offset. With contentTop 20 and visibleHeight 100 the bottom is 118; a
        // selected row at y 110 and 12 high ends at 122, so all rows move up by 4.
        if (autoScroll) {
            offset = selected.computeOffset(visibleHeight + contentTop - 2, contentTop);
        } else {
            offset = selected.computeOffset(visibleHeight + contentTop - 2, contentTop);
        }

        if (offset != 0) {
            for (int i = 0; i < items.size(); i++) {
                ListItem listLabel = (ListItem) items.elementAt(i);
                listLabel.setPosition(listLabel.x, listLabel.y + offset);
            }
        }
    }

    public final int getContentBottom() {
        return visibleHeight + contentTop - 2;
    }

    public boolean handleKey(int dir) {
        // Key codes are compared by magnitude, so a negative code matches its positive form.
        int key = Math.abs(dir);
        ListItem temp = null;
        boolean result = false;

        // The overlay gets the key first; if it reports the key as handled, the list does nothing
        // more.
        if (null != overlay) {
            result = overlay.handleKey(dir);
        }

        if (!result) {
            // temp stays null for an empty list or an out-of-range selection; the soft keys then
            // report their own label with -1 for index, action and parent.
            if (selectedIndex < items.size() && items.size() > 0) {
                temp = (ListItem) items.elementAt(selectedIndex);
            }

            result = false;

            if (key == DrawUtil.leftSoftKeyCode) {
                if (null == temp) {
                    owner.handleBack(-1, leftKey, -1, -1);
                } else {
                    owner.handleBack(selectedIndex, temp.text, temp.action, temp.parent);
                }

                if (mode != 1) {
                    selectedIndex = 0;
                }

                result = true;

            } else {
                if (key == DrawUtil.rightSoftKeyCode) {
                    if (null == temp) {
                        owner.handleSelection(-1, rightKey, -1, -1);
                    } else {
                        owner.handleSelection(selectedIndex, temp.text, temp.action, temp.parent);
                    }

                    if (mode != 1) {
                        selectedIndex = 0;
                    }

                    result = true;

                } else {
                    // Fire needs at least one row, and it returns true even when no row is
                    // reported.
                    if (key == DrawUtil.fireKeyCode && items.size() > 0) {
                        if (null != temp) {
                            owner.itemSelected(selectedIndex, temp.text, temp.action, temp.parent);
                        }

                        if (mode != 1) {
                            selectedIndex = 0;
                        }

                        result = true;
                    } else {
                        // Down
                        if (key == DrawUtil.downKeyCode && items.size() > 0) {
                            // Searches downward for the next selectable row; with none, the
                            // selection stays and the key still counts as handled.
                            for (int i = selectedIndex + 1; i < items.size(); i++) {
                                if (((ListItem) items.elementAt(i)).selectable) {
                                    selectedIndex = i;
                                    shiftItems();
                                    break;
                                }
                            }

                            return true;
                        } else {
                            // Up
                            if (key == DrawUtil.upKeyCode && items.size() > 0) {
                                for (int i = selectedIndex - 1; i >= 0; i--) {
                                    if (((ListItem) items.elementAt(i)).selectable) {
                                        selectedIndex = i;
                                        shiftItems();
                                        break;
                                    }
                                }

                                return true;
                            }
                        }
                    }
                }
            }

            // Keys not matched above return false.
            return result;
        }

        return result;
    }

    public final void drawSoftKeys(Graphics g, boolean inverted) {
        // The value from applyFont serves as the height of both bars; labels are anchored by their
        // bottom one pixel past the clip height.
        int h = DrawUtil.applyFont(g);
        int y = g.getClipHeight() + 1;
        int color = g.getColor();

        // Soft key bar
        if (showSoftKeys) {
            g.setColor(0x00aaaaaa);
            g.fillRect(0, 0 + (g.getClipHeight() - h), g.getClipWidth(), h);
        }

        if (null != title && showTitle) {
            // The title bar reuses the gray just set for the soft-key bar.
            g.fillRect(0, 0, g.getClipWidth(), h);
        }

        // A light and a dark line along each bar edge give a bevel; they are drawn after the fills
        // so they stay visible.
        if (showSoftKeys) {
            g.setColor(0x00FFFFFF);
            g.drawLine(0, g.getClipHeight() - h + 1, g.getClipWidth(), g.getClipHeight() - h + 1);
        }

        if (null != title && showTitle) {
            g.drawLine(0, h, g.getClipWidth(), h);
        }

        if (showSoftKeys) {
            g.setColor(0x00333333);
            g.drawLine(0, g.getClipHeight() - h, g.getClipWidth(), g.getClipHeight() - h);
        }

        if (null != title && showTitle) {
            g.drawLine(0, h - 1, g.getClipWidth(), h - 1);
        }

        // Center label colors: 0 and white when inverted, gray for both otherwise.
        int colorOk = inverted ? 0 : 0x888888;
        int colorOkFlash = inverted ? 0xFFFFFF : 0x888888;

        if (title != null) {
            shownTitle = title;
        } else {
            shownTitle = null;
        }

        if (!showTitle) {
            if (titleOffset > 0) {
                h = titleOffset;
            }

            int titleX = 5;
            int titleY = 1;
            int iconX = 0;
            int iconY = 0;
            int titleSX = 0;
            int titleSY = 0;
            int titleAnchor = 0;
            int iconAnchor = 0;

            if ((titleAlign & Graphics.RIGHT) == Graphics.RIGHT) {
                titleSX = 0;
                titleX = g.getClipWidth() - 2;

                if (shownTitle != null) {
                    iconX = -(g.getFont().stringWidth(shownTitle) + 3);
                }

                iconAnchor = Graphics.RIGHT;
            } else {
                if ((titleAlign & Graphics.LEFT) == Graphics.LEFT) {
                    titleSX = 0;

                    if (titleIcon != null) {
                        titleSX = titleIcon.getWidth() + 3;
                    }

                    iconAnchor = Graphics.LEFT;
                } else {
                    if ((titleAlign & Graphics.HCENTER) == Graphics.HCENTER) {
                        titleX = g.getClipWidth() / 2;
                        int textWidth = 0;

                        if (shownTitle != null) {
                            textWidth = g.getFont().stringWidth(shownTitle);
                        }

                        if (titleIcon != null && textWidth != 0) {
                            int totalWidth = textWidth + 3 + titleIcon.getWidth();
                            titleSX = titleIcon.getWidth() / 2 - totalWidth / 2;
                            iconX = titleSX;
                            titleSX += titleIcon.getWidth() / 2 + 3;
                        }

                        iconAnchor = Graphics.HCENTER;
                    }
                }
            }

            titleAnchor = iconAnchor;

            if (titleIcon != null) {
                titleSY = Math.max(0, (titleIcon.getHeight() - g.getFont().getHeight()) / 2);
                iconY = Math.max(0, (g.getFont().getHeight() - titleIcon.getHeight()) / 2);
            }

            if ((titleAlign & Graphics.TOP) == Graphics.TOP) {
                iconAnchor |= Graphics.TOP;
                titleAnchor = iconAnchor;

                if (titleIcon != null) {
                    titleSY = Math.max(0, (titleIcon.getHeight() - g.getFont().getHeight()) / 2);
                    iconY = Math.max(0, (g.getFont().getHeight() - titleIcon.getHeight()) / 2);
                }
            } else {
                if ((titleAlign & Graphics.VCENTER) == Graphics.VCENTER) {
                    iconAnchor |= Graphics.VCENTER;
                    titleAnchor = iconAnchor | Graphics.BOTTOM;
                    titleY = (h / 2);
                    iconY = 0;
                    titleSY = g.getFont().getHeight() / 2;
                } else {
                    if ((titleAlign & Graphics.BOTTOM) == Graphics.BOTTOM) {
                        iconAnchor |= Graphics.BOTTOM;
                        titleAnchor = iconAnchor;
                        titleY = (h);
                        titleSY = -(titleSY);
                        iconY = -(iconY);
                    }
                }
            }

            if (null != titleIcon) {
                int align = Math.min(titleIcon.getHeight(), h);
                g.drawImage(titleIcon, titleX + iconX, titleY + iconY, iconAnchor);
            }

            if (null != shownTitle) {
                DrawUtil.drawOutlinedText(g, shownTitle, titleX + titleSX, titleY + titleSY, colorText, colorTitle, titleAnchor);
            }
        } else {
            if (null != shownTitle) {
                // Width is measured with the default font against the owner's width.
                if (Font.getDefaultFont().stringWidth(shownTitle) > owner.getWidth()) {
                    // A title wider than the owner becomes a marquee: three spaces are appended
                    // once, and after each draw scrollString rotates it, so it moves one character
                    // per call.
                    if (scrollText == null) {
                        scrollText = shownTitle + "   ";
                    }

                    DrawUtil.drawOutlinedText(g, scrollText, 2, 1, colorText, colorTitle, Graphics.TOP | Graphics.LEFT);
                    scrollText = scrollString(scrollText);
                } else {
                    // A title that fits drops any saved marquee text, so a later wide title starts
                    // fresh.
                    if (scrollText != null) {
                        scrollText = null;
                    }

                    DrawUtil.drawOutlinedText(g, shownTitle, 2, 1, colorText, colorTitle, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (null != leftKey) {
            DrawUtil.drawOutlinedText(g, leftKey, 2, y, colorText, colorTitle, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (null != rightKey) {
            DrawUtil.drawOutlinedText(g, rightKey, g.getClipWidth() - 2, y, colorText, colorTitle, Graphics.BOTTOM | Graphics.RIGHT);
        }

        if (null != centerKey) {
            int x = (g.getClipWidth() - g.getFont().stringWidth(centerKey)) / 2;
            DrawUtil.drawOutlinedText(g, centerKey, x, y, colorOk, colorOkFlash, Graphics.BOTTOM | Graphics.LEFT);
        }

        g.setColor(color);
    }

    private static String scrollString(String t) {
        // Moves the first character to the end, so ABC followed by three spaces becomes BC, three
        // spaces, A. It needs a non-empty string; scrollText always carries the three spaces.
        char first = t.charAt(0);
        t = t.substring(1);
        t = t + first;
        return t;
    }

    public void paint(Graphics g, boolean up, boolean down, boolean softInverted) {
        // The caller's clip is saved so rows can be clipped to the list rectangle, and it is
        // restored before the bars, which span the whole screen.
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
        g.setClip(clipX, top, width, height);
        ListItem item = null;

        for (int i = 0; i < items.size(); i++) {
            item = (ListItem) items.elementAt(i);
            item.paint(g, i == selectedIndex, width);

            // Any row above the row area or reaching below it turns on the matching scroll arrow.
            if (autoScroll) {
                if (item.y < contentTop) {
                    scrollUp();
                } else {
                    if (item.y + item.getItemHeight() > contentTop + visibleHeight) {
                        scrollDown();
                    }
                }
            } else {
                if (item.y < contentTop) {
                    scrollUp();
                } else {
                    if (item.y + item.getItemHeight() > visibleHeight + contentTop) {
                        scrollDown();
                    }
                }
            }
        }

        g.setClip(cX, cY, cW, cH);

        if (titleDirty) {
            drawSoftKeys(g, softInverted);
        }

        // The scroll bar appears only once a layout with arrow bars is active.
        if (layoutMode != -1) {
            scrollBar.paint(g, overflowing);
        }

        // The overlay is painted last so it sits on top of the list and bars.
        if (null != overlay) {
            overlay.drawList(g);
        }
    }
}
