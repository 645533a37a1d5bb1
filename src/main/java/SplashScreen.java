import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a splash image until about two seconds after its first paint, then notifies the listener,
 * and while state is 0 drives a shared LoadingCanvas match engine. Ticks go to flushKeyQueue: in
 * state 1 they only watch the splash timer, in state 0 they flush queued keys, report scores when
 * the engine is dirty and advance it. Key presses resume a paused engine and pass keys on, or with
 * key -21 pause and leave; hiding the screen also pauses.
 */
public final class SplashScreen extends BaseScreen
        implements Tickable {
    private long startTime;
    private boolean imageLoaded = false;
    public static Image splashImage = null;
    private boolean paused;
    /**
     * Static and built only by the first SplashScreen, so later screens share one engine and its
     * state.
     */
    private static LoadingCanvas engine;
    public CommandListener listener;
    /**
     * 1 until initCommands sets 0, and finish sets 1 again.
     */
    private int state;

    public final void initCommands() {
        state = 0;
    }


    public final void finish() {
        state = 1;
    }


    public SplashScreen(CommandListener pListener) {
        super();
        new Vector();
        paused = false;
        state = 1;
        queueKeys = true;
        addAnimation(this);
        listener = pListener;
        if(engine == null) {
            engine = new LoadingCanvas(getWidth(), getHeight());
        }
    }


    public final void tick() {
        flushKeyQueue();
    }


    /**
     * Hands the cell's stand, team and opponent to the engine before startLoading; any exception
     * is printed, not rethrown.
     */
    public final void startMatch(Cell match) {
        try {
            engine.setDrawsStand(match.drawsStand);
            engine.setPlayerTeam(match.team);
            engine.setOpponentTeam(match.opponent);
            paused = false;
            engine.startLoading();
            return;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    public final void sizeChanged(int i, int j) {
        // Fixed bounds; the new size is not used.
        menuBar.setBounds(0, 0, 176, 182);
    }


    public final void itemSelected(int index, String text, int action, int parent) {
    }


    public final void handleBack(int index, String text, int action, int parent) {
    }


    public final void handleSelection(int index, String text, int action, int parent) {
    }


    public final boolean updateState() {
        return false;
    }


    public final boolean isBlocked() {
        return false;
    }


    public final void handleKey(int keyCode, int eventType) {
        if(state == 1) {
            return;
        }
        if(eventType != 0) {
            return;
        }
        // A press while paused resumes and still reaches the engine; key -21 while running leaves
        // via dismiss without reaching it.
        if(paused) {
            resume();
        } else if(keyCode == -21) {
            dismiss();
            return;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch(Exception _ex) {
        }
        try {
            if(!engine.handleKey(keyCode, action, eventType)) {
                return;
            }
        } catch(IllegalStateException _ex) {
            return;
        }
    }


    public final void flushKeyQueue() {
        if(state == 1) {
        	// if splashScreen set & time is out
            if(splashImage != null && (startTime + 2000L) <= System.currentTimeMillis()) {
                // The empty SCREEN command with priority 0 tells the listener the splash is over;
                // clearing splashImage makes this fire only once.
                listener.commandAction(new Command("", Command.SCREEN, 0), null);
                splashImage = null;
                System.gc();
            }
            return;
        }
        super.flushKeyQueue();
        try {
            // Scores are reported before advance, so they reflect the engine as the previous tick
            // left it.
            if(engine.dirty) {
                reportResult();
            }
            engine.advance();
            return;
        } catch(IllegalStateException _ex) {
            return;
        }
    }


    public final void paint(Graphics graphics) {
        // Loading on the first paint starts the two-second timer when the screen is first drawn;
        // anchor 20 is TOP|LEFT.
        if(!imageLoaded) {
            imageLoaded = true;
            splashImage = DrawUtil.loadImage("l.jpg");
            startTime = System.currentTimeMillis();
            if(splashImage != null) {
                graphics.drawImage(splashImage, 0, 0, 20);
            }
        }
        // While the splash image is held, it is the only thing drawn.
        if(splashImage != null) {
            graphics.drawImage(splashImage, 0, 0, 20);
            return;
        }
        if(splashImage != null) {
            splashImage = null;
            System.gc();
        }
        try {
            if(!paused) {
                engine.paint(graphics, getWidth(), getHeight());
            } else {
                // Paused view: localized string 30 centred, string 31 wrapped to width-10 and
                // drawn 25 pixels per line from 30 below centre, anchor 17 being TOP|HCENTER.
                graphics.setColor(0x9bd5df);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(0);
                SaveData.getInstance();
                LocaleStrings localestrings = LocaleStrings.instance;
                graphics.drawString(localestrings.getString(30), getWidth() >> 1, getHeight() >> 1, 17);
                String lines[] = TextWrapper.wrapText(localestrings.getString(31), graphics.getFont(), getWidth() - 10);
                for(int line = 0; line < lines.length; line++) {
                    graphics.drawString(lines[line], getWidth() >> 1, (getHeight() >> 1) + 30 + 25 * line, 17);
                }

            }
        } catch(IllegalStateException _ex) {
            return;
        }
    }


    public final void showNotify() {
    }


    public final void hideNotify() {
        pause();
    }


    private void pause() {
        try {
            engine.pauseMatch();
            paused = true;
            return;
        } catch(IllegalStateException _ex) {
            return;
        }
    }


    private void resume() {
        try {
            engine.resumeMatch();
            paused = false;
            return;
        } catch(IllegalStateException _ex) {
            return;
        }
    }


    private void dismiss() {
        pause();
        listener.commandAction(new Command("", Command.SCREEN, 0), null);
    }


    private void reportResult() {
        int result[] = engine.getTeamScores();
        // both result values are packed into the command priority
        int commandType = 1 + (result[0] << 1) + (result[1] << 9);
        listener.commandAction(new Command("", Command.SCREEN, commandType), null);
    }


    public final void onStop() {
        stopEngine();
    }


    private static void stopEngine() {
        engine.stop();
    }

}
