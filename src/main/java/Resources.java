import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton table built from td, with names from the locale's tn file; tn must have at least as
 * many rows as td.
 */
public final class Resources {
    /** Logos container */
    private Image[] logos;
    /** Number of entries in the table */
    private int entryCount;
    public String[] names;
    public String[] labels;
    private int[] sizes;
    private int[] shuffled;
    private int[] scores;
    private int[] levels;
    private Random random;
    /**
     * At most 24 rows may have a column 2 value that is not a multiple of 4, or this array
     * overflows.
     */
    private int[] eligible = new int[24];
    private int eligibleCount = 0;
    public static Resources instance;

    public static Resources getInstance() {
        if(instance == null) {
            instance = new Resources();
        }

        return instance;
    }

    /**
     * Rebuilds at once, rereading both tables for the current locale.
     */
    public static void reset() {
        instance = null;
        System.gc();
        instance = new Resources();
    }

    private Resources() {
        random = new Random(System.currentTimeMillis());
        //load language strings
        int locale = SaveData.getInstance().getValue(1);
        String[][] tn = ResourceTable.readTable("/custom/loc/" + locale + "/tn", '\t', '\n');
        String[][] td = ResourceTable.readTable("/custom/td", '\t', '\n');
        entryCount = td.length;
        names = new String[entryCount];
        labels = new String[entryCount];
        sizes = new int[entryCount];
        shuffled = new int[entryCount];
        scores = new int[entryCount];
        levels = new int[entryCount];

        for(int i = 0; i < entryCount; i++) {
            levels[i] = Integer.parseInt(td[i][0]);
            scores[i] = Integer.parseInt(td[i][1]);
            shuffled[i] = Integer.parseInt(td[i][2]);
            sizes[i] = Integer.parseInt(td[i][3]);
            labels[i] = td[i][4];
            names[i] = tn[i][0];

            // Only these rows take part in the shuffle.
            if(Integer.parseInt(td[i][2]) % 4 != 0) {
                eligible[eligibleCount++] = i;
            }
        }

        shuffle();
    }

    private void shuffle() {
        // 200 random swaps; values are only exchanged, never changed.
        for(int i = 0; i < 200; i++) {
            int index1 = eligible[random.nextInt(eligibleCount)];
            int index2 = eligible[random.nextInt(eligibleCount)];
            int value1 = shuffled[index1];
            shuffled[index1] = shuffled[index2];
            shuffled[index2] = value1;
        }
    }

    /**
     * getLogos reloads the logos on next use.
     */
    public final void releaseImages() {
        logos = null;
        System.gc();
    }

    /**
     * Loads the logo images from the logo strip, if not yet loaded.
     */
    private void loadLogos() {
        if(logos != null) { return; }
        logos = new Image[entryCount];
        Image formatImg = null;

        try {
            formatImg = Image.createImage("/logos.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        //split up the formatted image into its component logos
        int frameWidth = formatImg.getWidth() / 1;
        // The strip is one column of 32 frames, so only the first 32 entries get a logo.
        int frameHeight = formatImg.getHeight() / 32;
        Image frameImg = Image.createImage(frameWidth, frameHeight);
        Graphics frameGfx = frameImg.getGraphics();

        //Copy the frame images to individual images
        for(int i = 0, len = logos.length; i < len; i++) {
            final int offsetX = -frameWidth * (i % 1);
            final int offsetY = -frameHeight * (i / 1);
            frameGfx.drawImage(formatImg, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
			
            if(i == 0) {
                frameGfx.drawString("", 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Keeps an immutable copy, then starts a new frame so the next logo is not drawn over
            // this one.
            logos[i] = Image.createImage(frameImg);
            frameImg = Image.createImage(frameWidth, frameHeight);
            frameGfx = frameImg.getGraphics();
        }
    }

    public final int getScore(int index) {
        return scores[index];
    }

    public final int getLevel(int index) {
        return levels[index];
    }

    public final int getSize(int index) {
        return sizes[index];
    }

    public final int getShuffled(int index) {
        return shuffled[index];
    }

    public final Image[] getLogos() {
        if(logos == null) {
            loadLogos();
        }

        return logos;
    }
}
