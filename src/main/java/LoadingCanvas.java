/*
 * Runs a match session whose set-up is loaded on a background thread, drawing an animated loading
 * message until loading ends. startLoading sets the volatile busy flag and starts a
 * minimum-priority thread whose run calls loadData and then clears the flag. While busy is set,
 * team changes, pause, resume and advance return at once, every key is swallowed and paint shows
 * only the loading text. After that, calls pass through to GameSession and to the LevelLoader
 * built during loading, and key presses become numbered session commands.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A game session that loads its data on a separate thread and shows
 * a loading message while doing so.
 */
public final class LoadingCanvas extends GameSession implements Runnable {

    /** Handle to self */
    private GameSession engine2;
    /** Whether this loading screen is still loading or not */
    private volatile boolean busy;
    /** Values passed on to the level loader */
    private int[] teamIds;
    /** The level loader */
    private LevelLoader loader;
    /** Set by markDirty and cleared when loading starts */
    public boolean dirty = false;
    /** Number of frames drawn while loading */
    private int frameCount;
    /** Saved state; when set, loading restores instead of reading the saved settings */
    public byte[] savedState;

    /**
     * @param w Width of canvas.
     * @param h Height of canvas.
     */
	public LoadingCanvas(int w, int h) {
		super(w, h);
		// engine2 is this object, so the engine2 calls below act on this session itself.
		engine2 = this;
		busy = false;
		teamIds = new int[2];
		frameCount=0;
		savedState = null;
	}

    public final void setPlayerTeam(int value) {
        storeTeamId(0, value);
    }

    public final void setOpponentTeam(int value) {
        storeTeamId(1, value);
    }

    /**
     * Ignored while busy, so teamIds keep the values loadData reads; index 0 holds the player team
     * and index 1 the opponent, as the two setters show.
     */
    private void storeTeamId(int index, int value) {
        if(busy) { return; }
        teamIds[index] = value;
    }

    public final void pauseMatch() {
        if(busy) { return; }
        super.pauseMatch();
    }

    public final void resumeMatch() {
        if(busy) { return; }
        super.resumeMatch();
    }

    /**
     * Starts loading on a new low priority thread.
     */
    public final void startLoading() {
        // busy is set before the thread starts, so repeated calls during a load start no further
        // thread.
        if(busy) { return; }
        busy = true;
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void loadData() {
        try {
            // A fresh loader is built on every load and given both team ids before either branch
            // below loads its forms.
            loader = new LevelLoader(this);
            loader.setForm(0, teamIds[0]);
            loader.setForm(1, teamIds[1]);
            dirty = false;
            Resources.getInstance().releaseLogos();
            // With saved state the session is started first and the forms loaded afterwards;
            // without it the last saved settings are applied, the forms loaded, and only then is
            // the session started and resumed.
            if (savedState != null) {
                super.start(this);
                savedState = null;
                storeTeamId(0, teamIds[0]);
                storeTeamId(1, teamIds[1]);
                Resources.getInstance().releaseLogos();
                loader.loadForms();
            } else {
                //read the last used settings
                SaveData li = SaveData.getInstance();
				engine2.difficulty = li.getValue(2);
				
                // Difficulty setting 0, 1 or 2 is kept; any other value becomes 3.
                switch(li.getValue(2)) {
                    case 0: engine2.difficulty = 0; break;
                    case 1: engine2.difficulty = 1; break;
                    case 2: engine2.difficulty = 2; break;
                    default: engine2.difficulty = 3;
                }
                int index = 3;
                // Formation setting 0 to 6 is kept as it is; anything outside that range falls
                // back to 3.
                switch(li.getValue(4)) {
                    case 0: index = 0; break;
                    case 1: index = 1; break;
                    case 2: index = 2; break;
                    case 3: index = 3; break;
                    case 4: index = 4; break;
                    case 5: index = 5; break;
                    case 6: index = 6; break;
                    default: index = 3;
                }
                engine2.setFormation(index);
                index = 3;
                // Settings 0, 1 and 2 map to lengths 3, 5 and 10; anything else gives 3.
                switch(li.getValue(3)) {
                    case 0: index = 3; break;
                    case 1: index = 5; break;
                    case 2: index = 10; break;
                    default: index = 3;
                }
                engine2.setMatchLength(index);
                loader.loadForms();
                super.start(this);
                engine2.resume();
            }
        } catch (Exception e) {
			// A failure is printed and not rethrown, so run still clears busy and the screen
			// leaves the loading state even if loading stopped part way.
			e.printStackTrace();
        }
    }

    public final void advance() {
        if(busy) { return; }
        super.advance();

        // loader.tick runs after the session step; loader is set by loadData and cleared again by
        // stop.
        loader.tick();
    }

    public final void paint(Graphics g, int width, int height) {
        if(busy) {
            g.setColor(0x9BD5DF);
            g.fillRect(0, 0, width, height);
            g.setColor(0x999999);
			// frameCount only advances while the loading screen is drawn; halving it makes the
			// dots grow by one character every two frames.
			frameCount++;
			int frameDelay = frameCount >> 1;
            SaveData.getInstance();
            String loading = LocaleStrings.instance.getString(25);
            String dashes = " . . . . . ";
            int strLen = g.getFont().stringWidth(loading);
            DrawUtil.drawOutlinedText(g, loading, g.getClipWidth() / 2, g.getClipHeight() / 2, 0, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			// The dot string is cut to frameDelay modulo its 11 characters, so frameCount 7 shows
			// 3 characters and frameCount 22 wraps back to none; it starts 5 pixels right of the
			// centered text's right edge.
			DrawUtil.drawOutlinedText(g, dashes.substring(0, frameDelay%dashes.length()), g.getClipWidth() / 2 + strLen / 2 + 5, g.getClipHeight() / 2, 0, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			return;
        }

        if (loader != null) { loader.paint(g, width, height); }
    }

    public final boolean handleKey(int key, int gameKey, int type) {
        // Every key counts as handled while loading, and events of any type other than 0 are
        // consumed without action.
        if(busy) { return true; }
        if(type != 0) { return true; }

        // Fire or key 5 sends command 9; otherwise key codes are checked before game actions, so
        // keys 0 and star send 10 and 11 even if they also map to a direction, the four directions
        // send 1 to 4, key 9 is consumed with no command, and anything else returns false as
        // unhandled.
        if(gameKey != Canvas.FIRE && key != Canvas.KEY_NUM5) {
            if(key == Canvas.KEY_NUM0) {
                engine2.sendCommand(10);
            } else if(key == Canvas.KEY_STAR) {
                engine2.sendCommand(11);
            } else if(gameKey == Canvas.UP) {
                engine2.sendCommand(1);
            } else if(gameKey == Canvas.DOWN) {
                engine2.sendCommand(2);
            } else if(gameKey == Canvas.LEFT) {
                engine2.sendCommand(3);
            } else if(gameKey == Canvas.RIGHT) {
                engine2.sendCommand(4);
            } else if(key != Canvas.KEY_NUM9) {
                return false;
            }
        } else {
            engine2.sendCommand(9);
        }

        return true;
    }

    public final void stop() {
        super.stop();
        // With the loader dropped, paint no longer draws the loader's view.
        loader = null;
    }

    public final void markDirty() {
        dirty = true;
    }

    /**
     * Runnable implementation.
     */
    public final void run() {
        // busy is cleared once loadData returns, including when loadData has caught a failure.
        loadData();
        busy = false;
    }

    /**
     * Sound-triggering implementation.
     */
    public final void playWhistle() {
        // Each sound callback forwards to the shared SoundManager.
        SoundManager.getInstance().playWhistle();
    }
    public final void playEndWhistle() {
        SoundManager.getInstance().playEndWhistle();
    }
    public final void playKick() {
        SoundManager.getInstance().playKick();
    }
    public final void playGoal() {
        SoundManager.getInstance().playGoal();
    }
}
