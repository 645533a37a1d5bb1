/*
 * A titled column of text items with a cursor that move steps and a chosen index that ENTER or
 * setChosenIndex sets. paint draws the title and the rows in one shared small system font, and
 * getHeight returns the height that this layout takes up.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A titled list of text items from which one can be chosen
 */
public final class SelectableTextList extends Item {
    public static int[] colors = ImageMenu.colors;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Static, like the font it is taken from, so every list uses the same row pitch.
     */
    public static int lineHeight = font.getHeight();
    private String title;
    private Vector items = new Vector();
    public int chosenIndex = 0;
    private int cursorIndex = 0;

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Sole constructor
     * @param caption The caption/title which appears at the top of the list
     */
    public SelectableTextList(String caption) {
        this.title = new String(caption);
    }

    public final void addItem(String item) {
        items.addElement(item);
    }

    /**
     * The index changes only when callback is true; otherwise the call does nothing.
     */
    public final void setChosenIndex(int i, boolean callback) {
        if (callback) {
            this.chosenIndex = i;
        }
    }

    /**
     * Direction 0 moves up, 1 moves down and 2 copies the cursor into chosenIndex. The method
     * returns false when the cursor is already at the top or bottom, or when the direction is
     * unknown.
     */
    public final boolean move(int direction) {
        final int UP = 0;
        final int DOWN = 1;
        final int ENTER = 2;
        boolean processed = true;
        switch (direction) {
            case UP:
                if (cursorIndex > 0) {
                    cursorIndex--;
                    break;
                } else {
                    processed = false;
                    break;
                }
            case DOWN:
                if (cursorIndex < items.size() - 1) {
                    cursorIndex++;
                    break;
                } else {
                    processed = false;
                    break;
                }
            case ENTER:
                chosenIndex = cursorIndex;
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    public final void paint(Graphics g, int xOffset, int yOffset) {
        g.setColor(0x000000);
        //Paint the text
        g.setFont(font);
        g.setColor(colors[0]);
        g.setColor(0x000000);
        g.drawString(this.title, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
        for (int x = 0; x < items.size(); x++) {
            // Row x sits (x + 1) lines below the title plus 2 pixels and is indented by one line
            // height. With lineHeight 12, item 0 is drawn at yOffset + 14, offset 12 pixels to the
            // right.
            int rowY = yOffset + ((x + 1) * lineHeight) + 2;
            g.drawString((String) items.elementAt(x), xOffset + lineHeight, rowY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int getHeight() {
        // One title row, one row per item, plus 2 pixels: three items with lineHeight 12 give 50.
        return ((items.size() + 1) * lineHeight) + 2;
    }

}
