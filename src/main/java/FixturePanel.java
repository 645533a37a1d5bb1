/*
 * Shows the fixtures of the current tournament stage. In the group stage it draws the two pairings
 * among the four teams of the shown group, each as flag, code and dash. In the knockout stage it
 * draws the player's team stacked above its opponent, with full names and a "vs" label. load reads
 * the tournament through Navigator.instance and caches the names and flag images, and draw does
 * nothing until load has run, so load must be called first. Through UiItem.handleKey, only keys
 * that fall through to keyOther are reported as consumed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FixturePanel extends UiItem implements Tickable {
    /**
     * contentY starts from the constructor's y but is replaced by height / 2 - 20 each time the
     * knockout view is drawn.
     */
    private int contentY, width, height;
    /**
     * Slot indexes into teamIds, labels and flags for the three group positions other than slot 0,
     * which draw always puts top left.
     */
    private int slotTopRight, slotBottomLeft, slotBottomRight;
    private boolean loaded = false;
    private Resources catalog;
    private String[] teamNames;
    /**
     * labels, teamIds and flags are parallel per-slot arrays, and the group branch of load fills
     * all four entries.
     */
    private String[] labels = new String[4];
    private int[] teamIds = new int[4];
    private Image[] flags = new Image[4];
    private int playerTeam, opponentTeam;
    /**
     * imageA and nameA hold the player's team and imageB and nameB its opponent; only the knockout
     * branch sets them.
     */
    private Image imageA = null;
    private Image imageB = null;
    private String nameA = null;
    private String nameB = null;

    public FixturePanel(int x, int y, int width, int height, Font font,
                    BaseCanvas owner, int lineWidth) {
        super(owner, width, lineWidth);
        contentY = y + 30;
        this.width = width;
        this.height = height;
    }

    /**
     * Load team details from cache
     *
     */
    public final void load() {
        // The group and knockout checks are separate ifs, so each branch runs only if its own
        // stage test passes.
        if (GameState.isGroupStage()) {
            //Retrieve all group states
            LocaleStrings p = LocaleStrings.getInstance();
            catalog = Resources.getInstance();
            SaveData saveData = SaveData.getInstance();
            teamNames = catalog.teamCodes;
            int group = Navigator.instance.tournament.shownGroup;
            // Flag files are numbered from 1, so team id 0 loads f1.png and id 5 loads f6.png.
            for (int n = 0; n < this.teamIds.length; n++) {
                teamIds[n] = Navigator.instance.tournament.table[group][n][0];
                this.labels[n] = teamNames[teamIds[n]];
                flags[n] = DrawUtil.loadImage("f" + (teamIds[n] + 1) + ".png");

            }
            // Slot 0's opponent fills the top right and the other two teams form the bottom pair.
            // For example, with ids {4, 9, 2, 7} where 4 plays 2, slotTopRight is 2, team 1 is not
            // that opponent, so the bottom is slot 1 against the slot of 9's opponent. slotOf
            // returns -1 for a team outside the group, so getOpponent must return a team from the
            // same group.
            slotTopRight = slotOf(getOpponent(teamIds[0]));
            //at index 2 or 3.
            if (getOpponent(teamIds[0]) == teamIds[1]) {
                slotBottomLeft = slotOf(teamIds[2]);
                slotBottomRight = slotOf(getOpponent(teamIds[2]));
            } else {
                slotBottomLeft = slotOf(teamIds[1]);
                slotBottomRight = slotOf(getOpponent(teamIds[1]));

            }
        }
        // This branch uses the full names in catalog.names, while the group view uses the shorter
        // teamCodes.
        if (GameState.isKnockoutStage()) {
            playerTeam = Navigator.instance.tournament.playerTeam;
            //The opponent of the current team
            opponentTeam = getOpponent(playerTeam);
            catalog = Resources.getInstance();
            this.nameA = catalog.names[playerTeam];
            this.nameB = catalog.names[opponentTeam];
            imageA = DrawUtil.loadImage("f" + (playerTeam + 1) + ".png");
            imageB = DrawUtil.loadImage("f" + (opponentTeam + 1) + ".png");
        }
        // loaded is set even when neither stage applies, and then draw only sets the colour.
        loaded = true;
    }

    private static int getOpponent(int index) {
        return Navigator.instance.tournament.getOpponent(index);
    }

    /**
     * Linear search that returns the first slot holding team id i, or -1 when no slot does.
     */
    private int slotOf(int i) {
        int value = -1;
        for (int n = 0; n < this.teamIds.length; n++) {
            if (teamIds[n] == i) {
                value = n;
                break;
            }
        }
        return value;
    }

    public final void draw(Graphics g) {
        if (loaded == false) {
            return;
        }
        g.setColor(0);
        //Draw  4 flags
        if (GameState.isGroupStage()) {
            final int dashWidth = Font.getDefaultFont().stringWidth("-");
            final int wwwWidth = Font.getDefaultFont().stringWidth("www");
            final int flagWidth = flags[0].getWidth();
            int y = 0;
            //The base x for this team's name, a sortof center.
            int x = (width / 2) + dashWidth;
            //Draw flag for left team [top]
            y = 85;
            // Positions are symmetric about x with 7-pixel gaps, and the left name gets a
            // "www"-wide area. For example, width 176, dash 4, www 24 and flag 16 give x = 92,
            // aFlagX 38, aNameX 59, bFlagX 101 and bNameX 124.
            int aFlagX = x - (dashWidth / 2) - 7 - wwwWidth - 5 - flagWidth;
            int bFlagX = x + (dashWidth / 2) + 7;
            int aNameX = x - (dashWidth / 2) - 7 - wwwWidth;
            int bNameX = x + (dashWidth / 2) + 7 + flagWidth + 7;
            g.drawImage(flags[0], aFlagX, y, 36);
            //Draw the left team's name
            g.drawString(this.labels[0], aNameX, y, 68);
            g.drawString("-", x, y, 65);
            //Draw right flag [top]
            g.drawImage(flags[this.slotTopRight], bFlagX, y, 36);
            //Draw the right team's name
            g.drawString(this.labels[this.slotTopRight], bNameX, y, 68);
            //Draw left flag [bottom]
            y = 126;
            g.drawImage(flags[slotBottomLeft], aFlagX, y, 36);
            //Draw the left team's name
            g.drawString(this.labels[slotBottomLeft], aNameX, y, 68);
            g.drawString("-", x, y, 65);
            //Draw right flag [bottom]
            g.drawImage(flags[slotBottomRight], bFlagX, y, 36);
            //Draw the right team's name
            g.drawString(this.labels[slotBottomRight], bNameX, y, 68);
        } else if (GameState.isKnockoutStage()) {
            //Draw images and label sets for qualified teams
            if (loaded) {
                // Recomputed on every draw, so the stack sits relative to the panel height rather
                // than the constructor's y.
                contentY = height / 2 - 20;
                g.setColor(0);
                //Draw flag for first team [top]
                int y = 0;
                // Each knockout element is centred on x = 88 by subtracting half of its own width.
                int aFlagX = 88 - imageA.getWidth() / 2;
                int aNameX = 88 - Font.getDefaultFont().stringWidth(this.nameA) / 2;
                int centerX = 88 - Font.getDefaultFont().stringWidth(" vs ") / 2;
                int bNameX = 88 - Font.getDefaultFont().stringWidth(this.nameB) / 2;
                y = 0;
                g.drawImage(imageA, aFlagX, contentY + y + 2, 20);
                y += imageA.getHeight() + 2;
                g.drawString(this.nameA, aNameX, contentY + y, 20);
                //Draw a central vs label
                y += 19;
                g.drawString(" vs ", centerX, contentY + y, 20);
                //Draw the second team's name
                y += 21;
                g.drawString(this.nameB, bNameX, contentY + y, 20);
                //Draw second flag [bottom]
                y += 33;
                // The bottom flag reuses aFlagX, which is computed from imageA's width.
                g.drawImage(imageB, aFlagX, contentY + y, 20);
            }
        }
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
     * Returns -1 instead of a measured height.
     */
    public final int getHeight() {
        return -1;
    }

    public final String toString() {
        return "GroupFixtureScreen";
    }

}
