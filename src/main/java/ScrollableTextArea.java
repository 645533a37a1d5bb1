/*
 * Holds a block of text, wraps it to a pixel width and draws a window of whole lines that the up
 * and down keys scroll one line at a time. setLines wraps the input through wrapLines and
 * wrapText, then derives the line height, how many lines fit and the padding that centres them;
 * draw reads those values together with scrollOffset. UiItem.handleKey routes keys here, and the
 * scroll handlers still return false while keyOther returns true.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableTextArea extends UiItem implements Tickable {
    /**
     * The wrapped lines that draw indexes into, replaced on each setLines call.
     */
    private String[] lines;
    private int x, y;
    private int wrapWidth, viewHeight;
    private Font font;
    private int lineHeight;
    private int visibleLines;
    private int topPadding;
    /**
     * Index of the first line drawn, kept between 0 and lines.length - visibleLines by keyUp and
     * keyDown.
     */
    private int scrollOffset = 0;

    /**
     * Sole constructor
     * @param text The text lines
     * @param x The left of the text in pixels
     * @param y The top of the text in pixels
     * @param width The wrap width in pixels
     * @param height The visible height in pixels
     * @param font The drawing font
     * @param owner The screen that the list is displayed on
     * @param lineWidth Passed on as the list height
     */
    public ScrollableTextArea(String[] text, int x, int y, int width, int height, Font font, BaseCanvas owner,
                              int lineWidth) {
        super(owner, width, lineWidth);
        this.x = x;
        this.y = y;
        this.wrapWidth = width;
        this.viewHeight = height;
        this.font = font;
        this.setLines(text);
    }

    public final void setLines(String[] lines) {
        this.lines = wrapLines(lines);
        // Line height is the font height plus one, rounded up to an even number: height 14 gives
        // 15 and then 16, and height 15 gives 16.
        lineHeight = font.getHeight() + 1;
        if ((lineHeight % 2) > 0) {
            lineHeight++;
        }
        // For example, viewHeight 100 and lineHeight 16 fit 6 lines with 4 pixels left over, so
        // topPadding is 2. Capping at the line count keeps draw from reading past the end.
        visibleLines = viewHeight / lineHeight;
        if (visibleLines > this.lines.length) {
            visibleLines = this.lines.length;
        }
        topPadding = (viewHeight % lineHeight) / 2;
        // Reset so that new text is shown from its first line.
        scrollOffset = 0;
    }

    private String[] wrapLines(String[] lines) {
        // Note - using a Vector here to make handling of variable lines easier.
        Vector wrappedLines = new Vector();
        String[] temp = null;
        for (int n = 0; n < lines.length; n++) {
            // Lines that already fit are kept as given, spaces included; only wider lines are
            // trimmed and split.
            if (font.stringWidth(lines[n]) > wrapWidth) {
                temp = wrapText(lines[n]);
                for (int t = 0; t < temp.length; t++) {
                    wrappedLines.addElement(temp[t]);
                }
            } else {
                wrappedLines.addElement(lines[n]);
            }
        }
        temp = new String[wrappedLines.size()];
        wrappedLines.copyInto(temp);
        return temp;
    }

    private final String[] wrapText(String text) {
        Vector wrappedLines = new Vector();
        String[] temp = null;
        // wrap by words
        String currentLine = text.trim();
        int currentLength = currentLine.length();
        int currentIndex = 0;
        int charCount;
        while (currentIndex < currentLength) {
            // Find how many characters fit in the wrap width
            for (charCount = 1; currentIndex + charCount <= currentLength; charCount++) {
                if (font.substringWidth(currentLine, currentIndex, charCount) > wrapWidth) {
                    charCount--;
                    break;
                }
            }
            if (currentIndex + charCount > currentLength) {
                charCount = currentLength - currentIndex;
            } else if (currentIndex + charCount < currentLength) {
                // Break after the last break character that fits
                for (int n = currentIndex + charCount - 1; n > currentIndex; n--) {
                    if (isBreakChar(currentLine.charAt(n))) {
                        charCount = n + 1 - currentIndex;
                        break;
                    }
                }
            }
            wrappedLines.addElement(currentLine.substring(currentIndex, currentIndex + charCount));
            currentIndex += charCount;
            // Skips spaces at the cut so that the next line does not start with one.
            while (currentIndex < currentLength && ' ' == currentLine.charAt(currentIndex)) {
                currentIndex++;
            }
        }
        temp = new String[wrappedLines.size()];
        wrappedLines.copyInto(temp);
        return temp;
    }

    private static boolean isBreakChar(char c) {
        // Lines may break after a space, period, comma, colon, semicolon or newline.
        return -1 != " .,:;\n".indexOf(c) ? true : false;
    }

    public final boolean keyOther() {
        return true;
    }

    public final void draw(Graphics g) {
        int drawY = y + topPadding;
        int line = scrollOffset;
        g.setColor(0);
        for (int n = 0; n < visibleLines; n++) {
            // Draws exactly visibleLines lines, from scrollOffset downward, one lineHeight apart.
            g.drawString(lines[line++], x, drawY, Graphics.TOP | Graphics.LEFT);
            drawY += lineHeight;
        }
    }

    public final boolean keyDown() {
        // The bound lets the last line reach the bottom of the window but no further, and no
        // scrolling happens when all lines fit.
        if (scrollOffset < lines.length - visibleLines) {
            scrollOffset++;
        }
        return false;
    }

    public final boolean keyUp() {
        if (scrollOffset > 0) {
            scrollOffset--;
        }
        return false;
    }

    public final void tick() {
    }

    // not implemented
    public final boolean keySoftLeft() {
        return false;
    }

    public final boolean keySoftRight() {
        return false;
    }

    public final boolean keyLeft() {
        return false;
    }

    public final boolean keyRight() {
        return false;
    }

    public final boolean keyFire() {
        return false;
    }

    public final boolean keyStar() {
        return false;
    }

    public final int getHeight() {
        // Returns -1 instead of the view height.
        return -1;
    }

    public final String toString() {
        return "KCScrollableTextArea";
    }
}
