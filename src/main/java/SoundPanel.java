/*
 * Draws the sound setting now in force, read from SoundManager on every draw, in black and the
 * given font. It keeps no state of its own between frames: tick does nothing, any other key
 * answers true, and the arrow, soft, fire and star keys answer false.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the sound setting now in force: the on or off text of the sound options row.
 */
public final class SoundPanel extends UiItem implements Tickable {
    private int x, y, width, height;
    private Font font;

    public SoundPanel(int x, int y, int width, int height, Font font, BaseCanvas owner, int lineWidth) {
        super(owner, width, lineWidth);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
    }

    public final void draw(Graphics g) {
        // Row 0 of the options holds the heading, then the on and off texts.
        String[] items = LocaleStrings.getInstance().getStringArray(5);
        g.setFont(font);
        g.setColor(0);
        // The anchor is TOP, so the text's top edge, not its middle, sits at half the panel's
        // height, while x is the horizontal centre.
        g.drawString(items[SoundManager.getInstance().muted ? 2 : 1], x + width / 2, y + height / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public final void tick() {
    }

    public final boolean keyOther() {
        return true;
    }

    public final boolean keySoftLeft() {
        return false;
    }

    public final boolean keySoftRight() {
        return false;
    }

    public final boolean keyDown() {
        return false;
    }

    public final boolean keyUp() {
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

    /**
     * Returns -1, not the height passed to the constructor.
     */
    public final int getHeight() {
        return -1;
    }

    public final String toString() {
        return "SoundPanel";
    }
}
