import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sound tracks. Only one track plays at a time.
 */
public final class SoundManager {
    /**
     * Slots 0 to 2 hold the AMR clips and slot 3 holds the looping MIDI theme, as mapped by
     * getTrackInfo.
     */
    private Player[] players = new Player[4];
    public boolean muted = false;
    private static SoundManager instance = null;

    /**
     * Return the single instance of sound manager.
     * @return The single instance of sound manager
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * muted is still false here, so all four players are created, and a slot whose creation fails
     * stays null.
     */
    private SoundManager() {
        for (int n = 0; n < players.length; n++) {
            createPlayer(n);
        }
    }

    /**
     * Stop all sound tracks.
     */
    public final void stopAll() {
        Player currentPlayer = null;
        // Each player is stopped in its own try, so a null slot does not leave the rest playing.
        for (int n = 0; n < players.length; n++) {
            try {
                currentPlayer = players[n];
                currentPlayer.stop();
                currentPlayer.deallocate();
            } catch (Exception ignore) {
            }
        }
    }

    private void startPlayer(int n) {
        if (muted) {
            return;
        }
        try {
            this.players[n].start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ;
    }

    /**
     * Return the content type and filename for a player.
     * @param n The player to retrieve data for
     * @return A string array with the first element specifying the resource location and the second
     * specifying the media content type.
     */
    private static String[] getTrackInfo(int n) {
        switch (n) {
            case 0 : return new String[] { "/" + 0 + ".amr", "audio/amr" };
            case 1 : return new String[] { "/" + 1 + ".amr", "audio/amr" };
            case 2 : return new String[] { "/" + 2 + ".amr", "audio/amr" };
            case 3 : return new String[] { "/theme" + ".mid", "audio/midi" };
        }
        // Other indexes give null, which createPlayer turns into a null result through its catch.
        return null;
    }

    private Player createPlayer(int n) {
        if (muted) {
            return null;
        }
        String[] trackInfo = null;
        try {
            trackInfo = getTrackInfo(n);
            InputStream stream;
            stream = this.getClass().getResourceAsStream(trackInfo[0]);
            players[n] = Manager.createPlayer(stream, trackInfo[1]);
            //The theme loops forever, the other tracks play once
            if (n == 3) {
                this.players[n].setLoopCount(-1);
            } else {
                this.players[n].setLoopCount(1);
            }
            // Players are realized up front so later starts skip that step.
            this.players[n].realize();
            return this.players[n];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void playTrack(int n) {
        if (muted) {
            return;
        }
        SaveData saveData = SaveData.getInstance();
        if (saveData.getValue(0) == 1) {
            //Sound is switched off in the saved options
            return;
        }
        // A track that is already playing, or whose player could not be created, is left alone.
        // Anything else first stops and deallocates every player, so only one plays at a time.
        if (players[n] != null && players[n].getState() != Player.STARTED) {
            //Player isn't playing this track
            this.stopAll();
            startPlayer(n);
        }
    }

    /**
     * Play the game theme (track 3).
     */
    public final void playTheme() {
        playTrack(3);
    }

    /**
     * Play track 0.
     */
    public final void playKick() {
        playTrack(0);
    }

    /**
     * Play track 1.
     */
    public final void playGoal() {
        playTrack(1);
    }

    /**
     * Play track 2.
     */
    public final void playWhistle() {
        playTrack(2);
    }

    /**
     * Play track 2 again.
     */
    public final void playEndWhistle() {
        // This is the same as playWhistle, so a whistle that is still playing is not restarted.
        playWhistle();
    }
}
