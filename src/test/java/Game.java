import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import emu.Clock;

/**
 * Drives the game as the phone would: starts the MIDlet through the emulator, sends the key codes
 * the game reads, and lets time pass only through {@link Clock}. Loaded with the game's classes.
 */
final class Game {
    /** DrawUtil.setSoftKeyCodes(-22, -21, ...): the left soft key runs Back/Exit, the right Select/Next. */
    static final int LEFT_SOFT = -22;
    static final int RIGHT_SOFT = -21;
    /** One frame of the 20 frames/s match loop. */
    static final int FRAME_MS = 50;

    private Game() {
    }

    /** Constructs the MIDlet and calls startApp, as the emulator's launcher does. */
    static football start() throws Exception {
        football midlet = new football();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        MIDletBridge.setCurrentMIDlet(midlet);
        return midlet;
    }

    /** Constructs the MIDlet without starting it: enough for the device to find its images. */
    static void installed() {
        MIDletBridge.setCurrentMIDlet(new football());
    }

    /** Starts the game and passes the splash: its first paint, then 2 s of game time. */
    static MainMenu toMainMenu() throws Exception {
        start();
        splashPainted();
        Clock.beat(2000);
        return (MainMenu) current();
    }

    /** Waits for the display's first paint of the splash, which starts its 2 s. */
    static void splashPainted() throws InterruptedException {
        long end = System.nanoTime() + 20000000000L;
        while (SplashScreen.splashImage == null) {
            if (System.nanoTime() > end) {
                throw new AssertionError("the splash was never painted");
            }
            Thread.sleep(5);
        }
        sync();
    }

    /** Waits until the display has handled every event posted so far (screen changes, paints). */
    static void sync() throws InterruptedException {
        onDisplay(null);
    }

    /**
     * Runs the key presses on the display's event thread, after the events posted before them,
     * as the phone delivers keys; rethrows what they throw.
     */
    private static void onDisplay(final int[] codes) throws InterruptedException {
        final Throwable[] thrown = new Throwable[1];
        final boolean[] done = new boolean[1];
        Navigator.display.callSerially(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; codes != null && i < codes.length; i++) {
                        ((BaseScreen) Navigator.display.getCurrent()).keyPressed(codes[i]);
                    }
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        long end = System.nanoTime() + 20000000000L;
        synchronized (done) {
            while (!done[0] && System.nanoTime() < end) {
                done.wait(100);
            }
        }
        if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException) thrown[0];
        } else if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        } else if (!done[0]) {
            throw new AssertionError("the display stopped handling events");
        }
    }

    static Displayable current() throws InterruptedException {
        sync();
        return Navigator.display.getCurrent();
    }

    /** Sends each key to the screen on display, as key presses of the phone. */
    static void press(int[] codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++) {
            onDisplay(new int[] {codes[i]});
        }
    }

    static void press(int code) throws InterruptedException {
        press(new int[] {code});
    }

    /** The device's key code for a game action (Canvas.FIRE, UP, DOWN, LEFT, RIGHT). */
    static int key(int gameAction) throws InterruptedException {
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    /** Moves the list cursor down n rows. */
    static void down(int n) throws InterruptedException {
        int code = key(Canvas.DOWN);
        for (int i = 0; i < n; i++) {
            press(code);
        }
    }

    static void fire() throws InterruptedException {
        press(key(Canvas.FIRE));
    }

    /** The texts of the list on the main menu screen. */
    static String[] items(MainMenu menu) {
        Vector v = menu.menuBar.items;
        String[] texts = new String[v.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((ListItem) v.elementAt(i)).text;
        }
        return texts;
    }

    /** The non-empty lines of a resource of the game, read as UTF-8. */
    static String[] lines(String path) throws java.io.IOException {
        java.io.InputStream in = Game.class.getResourceAsStream(path);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        Vector v = new Vector();
        String[] all = new String(out.toByteArray(), "UTF-8").split("\r?\n");
        for (int i = 0; i < all.length; i++) {
            if (all[i].length() > 0) {
                v.addElement(all[i]);
            }
        }
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    /** Whether the screen on display, painted now, draws the text (wrapped over lines or not). */
    static boolean shows(String text) throws InterruptedException {
        Text g = new Text(Image.createImage(176, 220).getGraphics());
        ((BaseCanvas) current()).paint(g);
        return words(g.text.toString()).indexOf(words(text)) >= 0;
    }

    private static String words(String s) {
        return s.trim().replaceAll("\\s+", " ");
    }

    /** Paints into an image, and keeps the texts drawn. */
    static final class Text extends Graphics {
        final StringBuffer text = new StringBuffer();
        private final Graphics g;

        Text(Graphics g) {
            this.g = g;
        }

        public void drawString(String s, int x, int y, int a) { text.append(s).append('\n'); g.drawString(s, x, y, a); }
        public void drawSubstring(String s, int o, int l, int x, int y, int a) { drawString(s.substring(o, o + l), x, y, a); }
        public void drawChars(char[] c, int o, int l, int x, int y, int a) { drawString(new String(c, o, l), x, y, a); }
        public void drawChar(char c, int x, int y, int a) { drawString(String.valueOf(c), x, y, a); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void drawArc(int x, int y, int w, int h, int s, int a) { g.drawArc(x, y, w, h, s, a); }
        public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
        public void drawLine(int x, int y, int x2, int y2) { g.drawLine(x, y, x2, y2); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
        public void fillArc(int x, int y, int w, int h, int s, int a) { g.fillArc(x, y, w, h, s, a); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
        public void fillTriangle(int x, int y, int x2, int y2, int x3, int y3) { g.fillTriangle(x, y, x2, y2, x3, y3); }
        public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, sx, sy, w, h, t, x, y, a); }
        public void drawRGB(int[] d, int o, int l, int x, int y, int w, int h, boolean a) { g.drawRGB(d, o, l, x, y, w, h, a); }
        public void copyArea(int x, int y, int w, int h, int dx, int dy, int a) { g.copyArea(x, y, w, h, dx, dy, a); }
        public int getBlueComponent() { return g.getBlueComponent(); }
        public int getGreenComponent() { return g.getGreenComponent(); }
        public int getRedComponent() { return g.getRedComponent(); }
        public int getGrayScale() { return g.getGrayScale(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getColor() { return g.getColor(); }
        public Font getFont() { return g.getFont(); }
        public int getStrokeStyle() { return g.getStrokeStyle(); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public int getDisplayColor(int c) { return g.getDisplayColor(c); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void setColor(int c) { g.setColor(c); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public void setFont(Font f) { g.setFont(f); }
        public void setGrayScale(int v) { g.setGrayScale(v); }
        public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
        public void translate(int x, int y) { g.translate(x, y); }
    }
}
