import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Non-focusable block of wrapped text in the small font.
 */
public final class TextItem extends Item {
	/** The font used for rendering text by default */
	private static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	/** The height of a line */
	public static int lineHeight = font.getHeight();

	/**
	 * Not focusable, so TextScreen scrolls by lines over it instead of moving focus.
	 */
	public final boolean isFocusable() { return false; }

	/** The lines of text that make this item */
	private String[] lines;
	/** The wrapping width for this item */
	private int width;

	public TextItem(String text, int width) {
		this.width = width;
		lines = TextWrapper.wrapText(text, font, this.width);
	}

	public final void paint(Graphics g, int x, int y) {
		g.setFont(font);
		for(int i=0; i<lines.length; i++) {
			g.setColor(0x00000000);
			g.drawString(lines[i], x, y + i*lineHeight, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final int getHeight() {
		// At least one line high, so empty text still takes a line; 3 lines at 13 pixels give 39.
		return Math.max(1, lines.length) * lineHeight;
	}
}
