/*
 * Holds one menu row, its label, optional subtitle, icon or sprite, the action and parent ids
 * reported when it is chosen, and its screen position, and paints it in ScrollList's shared
 * colors. The owning list spaces rows with getItemHeight and moves them by computeOffset. Each
 * paint first builds visibleText, cut to what fits and scrolled one character per paint while
 * selected. It then hands that text to paintIconRow when iconRight is set, otherwise to
 * paintPlainRow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ListItem {
    public String text;                // Label of the item
    public String subtitle;
    private String visibleText;

    public Image icon;            // Icon image for the item

    public boolean selectable;

    // Settings
    public boolean twoLine = false;

    // Command handling
    public int action;
    /**
     * action and parent, like text, go unchanged to the owner's callbacks when the row is chosen.
     */
    public int parent;
    /**
     * Saved sprite frame, restored before each animated draw so this row's animation continues
     * where it stopped.
     */
    private int frame = 0;

    // Location
    public int x;
    public int y;
    /**
     * Start of the marquee slice; it grows by one per selected paint and wraps to 0 after the last
     * character.
     */
    private int scrollPos;

    /**
     * Characters that fit, measured on the first paint only; -2 means not yet measured, and zero
     * or less draws the whole text.
     */
    private int visibleChars;
    private boolean autoWidth = true;
    public boolean iconRight = false;
    private int alignFlags = Graphics.LEFT;

    /**
     * paintIconRow draws this instead of the icon image, so rows with iconRight need both sprite
     * and icon set.
     */
    public Sprite sprite;

    public ListItem(final String text, final Image icon, final boolean selectable, final int action, final int parent, int x, int y) {
        this.text = text;
        this.icon = icon;
        this.selectable = selectable;
        this.action = action;
        this.parent = parent;
        this.scrollPos = 0;
        this.visibleChars = -2;
        setPosition(x, y);
    }

    /**
     * One font line, or two plus a 1-pixel gap when twoLine, raised to the icon height. With a
     * 12-pixel font, two lines give 25; a 30-pixel icon makes it 30.
     */
    public final int getItemHeight() {
        if (null == icon) {
            return twoLine ? DrawUtil.getFont().getHeight() * 2 + 1 : DrawUtil.getFont().getHeight();
        }

        return twoLine ? Math.max(icon.getHeight(), DrawUtil.getFont().getHeight() * 2 + 1) : Math.max(icon.getHeight(), DrawUtil.getFont().getHeight());
    }

    public final String toString() {
        return null;
    }

    /**
     * Returns the move that brings the row inside bounds (top) and y2 (bottom): positive moves
     * down, negative up. With bounds 20 and y 10 it gives 10; with y2 100, y 90 and height 15 the
     * bottom is 105, giving -5.
     */
    public final int computeOffset(int y2, int bounds) {
        int offset = 0;

        if (this.y < bounds) {
            offset = bounds - this.y;
        } else {
            offset = Math.min(y2 - (this.y + getItemHeight()), 0);
        }

        return offset;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @param g        The graphics object to draw with.
     * @param selected Indicates whether or not the label is selected and should be painted using the
     *                 themes brush or pen.
     */
    public final void paint(Graphics g, boolean selected, int w) {
        // Leaving the selection restarts the marquee from the first character.
        if (!selected) {
            scrollPos = 0;
        }

        if (autoWidth) {
            int itemWidth = w;

            if (icon != null) {
                // Both row layouts draw the text after the icon's full width and a 5-pixel gap.
                itemWidth = w - icon.getWidth() - 5;
            }

            if (visibleChars == -2) {
                visibleChars = DrawUtil.getTruncateIndex(g, itemWidth, text);
            }

            // With text ABCDEFGH and 5 visible characters, unselected shows ABCD and two dots;
            // selected at scrollPos 5 the slice passes the end, so it is clamped and a space plus
            // the first two characters follow, giving FGH AB.
            if (visibleChars > 0) {
                int textLen = text.length() - 1;

                int endIdx = visibleChars - 1;

                if (selected) {
                    endIdx += scrollPos;
                }

                String end = "";

                if (scrollPos + visibleChars - 1 > textLen) {
                    endIdx = textLen + 1;
                    end = " " + text.substring(0, (scrollPos + visibleChars - 1) - textLen);
                }

                visibleText = text.substring(scrollPos, endIdx) + end;

                // A wrapped slice may be wider than the measured prefix, so it is measured again
                // and, on a positive count, only that many trailing characters are kept.
                if (selected) {
                    int ellipsisIndex = DrawUtil.getTruncateIndex(g, itemWidth, visibleText);

                    if (ellipsisIndex > 0) {
                        int textLength = visibleText.length();
                        int startIndex = visibleText.length() - ellipsisIndex;
                        visibleText = visibleText.substring(startIndex);
                    }
                } else {
                    visibleText = visibleText + "..";
                }

                // The reset is tested after the slice is built, so the last wrapped slice is still
                // drawn once.
                if (scrollPos == textLen) {
                    scrollPos = 0;
                } else {
                    if (selected) {
                        ++scrollPos;
                    }
                }
            } else {
                visibleText = text;
            }

            if (iconRight) {
                paintIconRow(g, selected, w);
            } else {
                paintPlainRow(g, selected, w);
            }
        }
    }

    /**
     * Animated drawing uses the passed point and advances one frame; static drawing uses the row's
     * own x and y.
     */
    private void paintIcon(Graphics g, int x, int y, boolean animated) {
        if (animated) {
            sprite.setFrame(frame);
            sprite.setPosition(x, y);
            sprite.paint(g);
            sprite.nextFrame();
            frame = sprite.getFrame();
        } else {
            sprite.setPosition(this.x, this.y);
            sprite.paint(g);
        }
    }

    /**
     * The accent block sits 2 pixels up and left of the glow block, so the glow shows as a band
     * along the right and bottom edges; drawing order keeps the accent on top.
     */
    private static void drawHighlight(Graphics g, int hx, int hy, int hw, int hh, int glowColor, int accentColor) {
        g.setColor(glowColor);
        g.fillRect(hx, hy, hw, hh);
        g.setColor(accentColor);
        g.fillRect(hx - 2, hy - 2, hw, hh);
    }

    /**
     * Needs a non-null icon. Here txtX offsets the text and iconX the sprite.
     */
    private void paintIconRow(Graphics g, boolean selected, int w) {
        int iconX = 0;
        int txtY = g.getFont().getHeight();
        int txtX = 0;
        int iconY = 0;
        int rowH = txtY;

        // Icon and text are centered in the row height. With a 12-pixel font and a 16-pixel icon,
        // two lines give rowH 25, iconY 4 and txtY 0.
        if (!twoLine) {
            rowH = Math.max(icon.getHeight(), g.getFont().getHeight());
            iconY = Math.max((rowH - icon.getHeight()) / 2, 0);
            txtY = Math.max((rowH - g.getFont().getHeight()) / 2, 0);

            txtX = icon.getWidth() + 5;

            if ((alignFlags & Graphics.HCENTER) == Graphics.HCENTER) {
                int contentWidth = icon.getWidth() + 5 + g.getFont().stringWidth(visibleText);
                iconX = w / 2 - contentWidth / 2;
                txtX = iconX + 5;
            }
        } else {
            rowH = Math.max(icon.getHeight(), g.getFont().getHeight() * 2 + 1);
            iconY = Math.max((rowH - icon.getHeight()) / 2, 0);
            txtY = Math.max((rowH - (g.getFont().getHeight() * 2 + 1)) / 2, 0);

            txtX = icon.getWidth() + 5;

            if ((alignFlags & Graphics.HCENTER) == Graphics.HCENTER) {
                int contentWidth = icon.getWidth() + 5 + g.getFont().stringWidth(visibleText);
                iconX = w / 2 - contentWidth / 2;
                txtX = iconX + 5;
            }
        }

        // A two-line row without a subtitle draws nothing, selected or not; the subtitle sits one
        // font line plus 1 pixel below the label.
        if (false != selected) {
            if (false == twoLine) {
                drawHighlight(g, x + 2, y + txtY + 2, w, Math.min(rowH, g.getFont().getHeight()), ScrollList.colorMuted, ScrollList.colorAccent);
                DrawUtil.drawOutlinedText(g, visibleText, x + txtX, y + txtY, ScrollList.colorDark, ScrollList.colorLight, Graphics.TOP | Graphics.LEFT);
                paintIcon(g, x + iconX, y, true);
            } else {
                if (false != twoLine && null != subtitle) {
                    drawHighlight(g, x + 2, y + txtY + 2, w, Math.min(rowH, g.getFont().getHeight()), ScrollList.colorMuted, ScrollList.colorAccent);
                    DrawUtil.drawOutlinedText(g, visibleText, x + txtX, y + txtY, ScrollList.colorDark, ScrollList.colorLight, Graphics.TOP | Graphics.LEFT);
                    DrawUtil.drawOutlinedText(g, subtitle, x + txtX, y + txtY + g.getFont().getHeight() + 1, ScrollList.colorDark, ScrollList.colorLight, Graphics.TOP | Graphics.LEFT);
                    paintIcon(g, x + iconX, y, true);
                }
            }
        } else {
            // Unselected rows get plain light text, a still sprite and no subtitle.
            if (false == twoLine) {
                if (false != selected || false != iconRight) {
                    g.setColor(ScrollList.colorLight);
                    g.drawString(visibleText, x + txtX, y + txtY, Graphics.TOP | Graphics.LEFT);
                    paintIcon(g, x + iconX, y, false);
                }
            } else {
                if (false != twoLine && null != subtitle) {
                    g.setColor(ScrollList.colorLight);
                    g.drawString(visibleText, x + txtX, y + txtY, Graphics.TOP | Graphics.LEFT);
                    paintIcon(g, x + iconX, y, false);
                }
            }
        }
    }

    /**
     * Paints an icon with title and subtitle
     *
     * @param g        The graphics object to draw with.
     * @param selected Indicates whether or not the label is selected and should be painted using
     *                 themes brush.
     */
    private void paintPlainRow(Graphics g, boolean selected, int w) {
        int txtX = 0, txtY = 0;
        int iconX = 0, iconY = 0, rowH = g.getFont().getHeight();

        // The icon is centered against one text line even in a two-line row. With a 20-pixel icon
        // and a 12-pixel font a single-line row has rowH 20, iconY 0 and txtY 4.
        if (icon != null) {
            rowH = twoLine ? Math.max(icon.getHeight(), g.getFont().getHeight() * 2 + 1) : Math.max(icon.getHeight(), g.getFont().getHeight());
            iconY = Math.max((Math.max(icon.getHeight(), g.getFont().getHeight()) - icon.getHeight()) / 2, 0);
            txtY = twoLine ? 0 : Math.max((rowH - g.getFont().getHeight()) / 2, 0);

            if ((alignFlags & Graphics.HCENTER) == Graphics.HCENTER) {
                int contentWidth = icon.getWidth() + 5 + g.getFont().stringWidth(visibleText);
                iconX = w / 2 - contentWidth / 2;
                txtX = iconX + 5;
            } else {
                txtX = icon.getWidth() + 5;
            }
        } else {
            if ((alignFlags & Graphics.HCENTER) == Graphics.HCENTER) {
                int contentWidth = g.getFont().stringWidth(visibleText);
                iconX = w / 2 - contentWidth / 2;
                txtX = iconX;
            } else {
                txtX = 2;
            }
        }

        // Non-selectable rows always use the disabled color; only selected, selectable rows get
        // the highlight and, when twoLine, the subtitle.
        if (selectable) {
            if (false != selected) {
                drawHighlight(g, x + 2, y + txtY + 2, w, g.getFont().getHeight(), ScrollList.colorMuted, ScrollList.colorAccent);
                DrawUtil.drawOutlinedText(g, visibleText, x + txtX, y + txtY, ScrollList.colorDark, ScrollList.colorHighlight == 0xFFFFFFFF ? ScrollList.colorLight : ScrollList.colorHighlight, Graphics.TOP | Graphics.LEFT);

                if (subtitle != null && twoLine) {
                    DrawUtil.drawOutlinedText(g, subtitle, x + txtX, y + txtY + g.getFont().getHeight() + 1, ScrollList.colorDark, ScrollList.colorLight, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (false == selected) {
                    g.setColor(ScrollList.colorLight);
                    g.drawString(visibleText, x + txtX, y + txtY, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            g.setColor(ScrollList.colorDisabled);
            g.drawString(visibleText, x + txtX, y + txtY, Graphics.TOP | Graphics.LEFT);
        }

        // The icon image is drawn after the text, so it covers it where they overlap.
        if (null != icon) {
            g.drawImage(icon, x + iconX, y + iconY, Graphics.TOP | Graphics.LEFT);
        }
    }

}
