/*
 * Holds the team table shared across the game: names, codes, strengths, kit values and group slots
 * read from two tab-separated resource files, plus logos cut from one image strip. getInstance
 * creates it lazily and reset rebuilds it, rereading the tables. Construction reshuffles the group
 * slots of some rows, and logos load on first request and can be released to free memory until
 * they are asked for again.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources {
    /** Logos container */
    private Image[] logos;
    /** Number of entries in the table */
    private int entryCount;
    public String[] names;
    public String[] teamCodes;
    private int[] strengths;
    private int[] groupSlots;
    private int[] altKits;
    private int[] kitClasses;
    private Random random;
    /**
     * Row indices whose group slot is not a multiple of 4; the array holds at most 24 of them.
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

    public static void reset() {
        instance = null;
        // The old instance is dropped and garbage collection requested before the new one is
        // built, which rereads both tables and reshuffles slots.
        System.gc();
        instance = new Resources();
    }

    private Resources() {
        // Seeded from the clock, so each new instance shuffles differently.
        random = new Random(System.currentTimeMillis());
        //load language strings
        int locale = SaveData.getInstance().getValue(1);
        // Names come from a per-locale table chosen by setting 1; row i there must line up with
        // row i of the data table.
        String[][] tn = ResourceTable.readTable("/custom/loc/" + locale + "/tn", '\t', '\n');
        String[][] td = ResourceTable.readTable("/custom/td", '\t', '\n');
        entryCount = td.length;
        names = new String[entryCount];
        teamCodes = new String[entryCount];
        strengths = new int[entryCount];
        groupSlots = new int[entryCount];
        altKits = new int[entryCount];
        kitClasses = new int[entryCount];

        for(int i = 0; i < entryCount; i++) {
            // Data row columns in order: kit class, alt kit, group slot, strength, team code.
            kitClasses[i] = Integer.parseInt(td[i][0]);
            altKits[i] = Integer.parseInt(td[i][1]);
            groupSlots[i] = Integer.parseInt(td[i][2]);
            strengths[i] = Integer.parseInt(td[i][3]);
            teamCodes[i] = td[i][4];
            names[i] = tn[i][0];

            if(Integer.parseInt(td[i][2]) % 4 != 0) {
                eligible[eligibleCount++] = i;
            }
        }

        shuffle();
    }

    private void shuffle() {
        // 200 random swaps of group slots between eligible rows, sometimes a row with itself; rows
        // whose slots are multiples of 4 keep theirs. At least one eligible row is needed, since
        // nextInt(0) throws.
        for(int i = 0; i < 200; i++) {
            int index1 = eligible[random.nextInt(eligibleCount)];
            int index2 = eligible[random.nextInt(eligibleCount)];
            int value1 = groupSlots[index1];
            groupSlots[index1] = groupSlots[index2];
            groupSlots[index2] = value1;
        }
    }

    public final void releaseLogos() {
        logos = null;
        System.gc();
    }

    /**
     * Loads the logo images from the logo strip, if not yet loaded.
     */
    private void loadLogos() {
        if(logos != null) { return; }
        logos = new Image[entryCount];
        Image logoStrip = null;

        try {
            logoStrip = Image.createImage("/logos.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        //split up the formatted image into its component logos
        int frameWidth = logoStrip.getWidth() / 1;
        // The strip is one logo wide and 32 logos tall, so a 32 by 1024 strip gives 32 by 32
        // frames.
        int frameHeight = logoStrip.getHeight() / 32;
        Image frameImg = Image.createImage(frameWidth, frameHeight);
        Graphics frameGfx = frameImg.getGraphics();

        //Copy the frame images to individual images
        for(int i = 0, len = logos.length; i < len; i++) {
            final int offsetX = -frameWidth * (i % 1);
            // Logo i is copied by drawing the strip shifted up by i frame heights, so in the
            // example above logo 3 is drawn at y -96; the column offset is always 0.
            final int offsetY = -frameHeight * (i / 1);
            frameGfx.drawImage(logoStrip, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
			
            if(i == 0) {
                frameGfx.drawString("", 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            // An immutable copy is kept and a new blank frame made, so the next logo is not drawn
            // over this one.
            logos[i] = Image.createImage(frameImg);
            frameImg = Image.createImage(frameWidth, frameHeight);
            frameGfx = frameImg.getGraphics();
        }
    }

    public final int getAltKit(int index) {
        return altKits[index];
    }

    public final int getKitClass(int index) {
        return kitClasses[index];
    }

    public final int getStrength(int index) {
        return strengths[index];
    }

    public final int getGroupSlot(int index) {
        return groupSlots[index];
    }

    public final Image[] getLogos() {
        // Logos are loaded again after releaseLogos has cleared them.
        if(logos == null) {
            loadLogos();
        }

        return logos;
    }
}
