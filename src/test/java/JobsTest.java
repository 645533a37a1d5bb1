/*
 * Drives the game as a player would, through Game's key presses and the emulator's Clock. choose()
 * walks down a list and presses FIRE, and playMatch() beats the clock until the match screen gives
 * way. Menus are checked by the texts that Game.items and Game.shows read off the display. Most
 * tests start from the main menu, open one job (a friendly, the pause menu, a tournament, options,
 * help, about or exit) and check where the keys lead and what is saved. Saved settings are also
 * checked across a restart in a new class space.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import emu.Clock;
import emu.Emu;

/** Each job of the game, from the main menu, by the keys a player presses. */
@RunWith(Emu.class)
public class JobsTest {
    private static final String[] MAIN = {"Friendly", "Tournament", "Options", "Help", "About", "Exit"};
    private static final String[] PAUSE = {"Resume", "Formation", "Options", "Help", "Exit"};

    private MainMenu menu;

    /**
     * row counts from the row highlighted when the list appears, with one DOWN press per row.
     */
    private void choose(int row) throws InterruptedException {
        Game.down(row);
        Game.fire();
    }

    /**
     * Plays the match on display to its end, one timer beat of 2000 ms (about 36 engine steps at
     * the default speed) at a time; at full time the score is set to goalsFor - goalsAgainst.
     */
    private void playMatch(int goalsFor, int goalsAgainst) throws InterruptedException {
        // The loop runs while a SplashScreen is current, which is the class the match is shown on,
        // and fails after 5000 beats.
        for (int frame = 0; Game.current() instanceof SplashScreen; frame++) {
            assertTrue("the match ends", frame < 5000);
            // In turn state 15, FIRE is pressed to move on. The scores are overwritten only while
            // roundCounter is 1, so the match ends on the asked-for score rather than the engine's
            // own.
            if (GameController.turnState == 15) {
                if (GameController.roundCounter == 1) {
                    GameController.main.pieces[0].score = goalsFor;
                    GameController.main.pieces[1].score = goalsAgainst;
                }
                Game.fire();
            }
            Clock.beat(2000);
        }
    }

    @Test
    public void startShowsTheSplashForTwoSecondsThenTheMainMenu() throws Exception {
        // The splash must still show at 1950 ms and the main menu at 2000 ms, so the switch
        // happens between those two beats.
        Game.start();
        Game.splashPainted();
        Clock.beat(1950);
        assertTrue(Game.current() instanceof SplashScreen);
        Clock.beat(50);
        menu = (MainMenu) Game.current();
        assertSame(menu, Navigator.instance.mainMenu);
        assertArrayEquals(MAIN, Game.items(menu));
    }

    @Test
    public void friendlyIsPlayedToFullTimeAndEndsOnTheMainMenu() throws Exception {
        menu = Game.toMainMenu();
        // Friendly opens the team list. Row 2 then picks the player's team, after which the
        // opponent list holds the other 31 teams.
        choose(0);
        assertEquals(Resources.getInstance().names[0], Game.items(menu)[0]);
        choose(2);
        String[] opponents = Game.items(menu);
        assertEquals(31, opponents.length);
        assertFalse("the opponent list leaves the team out",
                java.util.Arrays.asList(opponents).contains(Resources.getInstance().names[2]));
        // Row 5 picks the opponent and row 3 of the next list starts the match. SaveData value 4
        // is expected to read 3, the row chosen.
        choose(5);
        choose(3);
        assertTrue(Game.current() instanceof SplashScreen);
        assertEquals(3, SaveData.getInstance().getValue(4));
        playMatch(1, 1);
        assertSame(menu, Game.current());
        // A 1-1 score leaves roundCounter at 1 and the match minute at 90.
        assertEquals("a level friendly ends at full time", 1, GameController.roundCounter);
        assertEquals(90, GameController.main.minute);
        assertArrayEquals(MAIN, Game.items(menu));
    }

    /** The right soft key in a match; the pause menu shows on the match screen's next beat. */
    private void pause() throws InterruptedException {
        Game.press(Game.RIGHT_SOFT);
        Clock.beat(2000);
        assertArrayEquals(PAUSE, Game.items(menu));
    }

    @Test
    public void pauseMenuOpensItsScreensThenResumesOrLeavesTheMatch() throws Exception {
        menu = Game.toMainMenu();
        choose(0);
        choose(2);
        choose(5);
        choose(3);
        // Beats until turn state 0, open play after the kick-off, within 200 beats, so that the
        // pause comes during a running match.
        for (int frame = 0; GameController.turnState != 0; frame++) {
            assertTrue("the kick-off", frame < 200);
            Clock.beat(2000);
        }
        pause();
        choose(1);
        assertArrayEquals(Game.lines("/custom/loc/0/formations"), Game.items(menu));
        Game.press(Game.LEFT_SOFT);
        assertArrayEquals(PAUSE, Game.items(menu));
        choose(2);
        assertArrayEquals(new String[] {"Sound", "Language"}, Game.items(menu));
        Game.press(Game.LEFT_SOFT);
        assertArrayEquals(PAUSE, Game.items(menu));
        choose(3);
        assertTrue(Game.shows(Game.lines("/custom/loc/0/help")[0]));
        Game.press(Game.LEFT_SOFT);
        assertArrayEquals(PAUSE, Game.items(menu));

        choose(0);
        // The minute is taken after Resume is chosen. Three beats must leave it unchanged while
        // the paused notice shows, and after FIRE two beats must move it on.
        int minute = GameController.main.minute;
        Clock.beat(2000);
        Clock.beat(2000);
        Clock.beat(2000);
        assertTrue(Game.shows("Paused") && Game.shows("Press any key to continue"));
        assertEquals("the clock stands while paused", minute, GameController.main.minute);
        Game.fire();
        Clock.beat(2000);
        Clock.beat(2000);
        assertTrue("a key resumes play", GameController.main.minute > minute);

        pause();
        choose(4);
        assertArrayEquals(MAIN, Game.items(menu));
    }

    /** The rows of the player's group as GameState ranks them: team, points, goals, difference. */
    private static String groupTable(GameState gs) {
        // A group slot divided by 4 gives the group, and table[group][slot][0] holds the team id
        // used to index teamCodes.
        int group = Resources.getInstance().getGroupSlot(gs.playerTeam) / 4;
        int[] slots = {0, 1, 2, 3};
        int[] order = gs.getRanking(group);
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            rows.append(' ').append(Resources.getInstance().teamCodes[gs.table[group][order[i]][0]]);
            for (int column = 0; column < 3; column++) {
                // getStats columns 0, 1 and 2 give points, goals for and goal difference per slot.
                // They are read here in ranking order, with a space before every field.
                rows.append(' ').append(gs.getStats(column, group, slots)[order[i]]);
            }
        }
        return rows.toString();
    }

    @Test
    public void tournamentWonToTheFinalAndLostThereEndsOnTheFinalsScore() throws Exception {
        menu = Game.toMainMenu();
        choose(1);
        assertTrue(Game.shows(Game.lines("/custom/loc/0/tourdesc")[0]));
        Game.press(Game.RIGHT_SOFT);
        choose(4);
        GameState gs = Navigator.instance.tournament;
        String[] names = Resources.getInstance().names;
        // The player scores the stage number against 0 in each match, so every match has a
        // different score and the final's screen can be told from the semi-final's.
        for (int stage = GameState.GROUP_ROUND_1; stage < GameState.FINAL; stage++) {
            assertEquals(stage, GameState.stage);
            Game.press(Game.RIGHT_SOFT);
            choose(0);
            playMatch(stage, 0);
            if (stage == GameState.GROUP_ROUND_1) {
                // After the first group match, the screen must show the player's group ranked as
                // GameState ranks it.
                assertTrue("the player's group, ranked", Game.shows(groupTable(gs)));
            }
            Game.press(Game.RIGHT_SOFT);
        }
        assertEquals(GameState.FINAL, GameState.stage);
        // The opponent is taken before the final is played, so that the score line below can name
        // them.
        String finalist = names[gs.getOpponent(gs.playerTeam)];
        Game.press(Game.RIGHT_SOFT);
        choose(0);
        playMatch(2, 6);
        // Losing the final 2-6 sets the stage to ELIMINATED. The next right soft key brings back
        // stage 0 and the main menu.
        assertEquals(GameState.ELIMINATED, GameState.stage);
        assertTrue("the final, not the semi-final 6-0",
                Game.shows(names[gs.playerTeam] + " 2 - 6 " + finalist));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, GameState.stage);
        assertArrayEquals(MAIN, Game.items(menu));
    }

    /** Options: sound Off, then the language in the given row; the language list stays shown. */
    private void muteAndChooseLanguage(int row) throws Exception {
        // Selects Options, Sound, Off, goes back to Options, then selects Language and the given
        // row.
        choose(2);
        choose(0);
        choose(1);
        Game.press(Game.LEFT_SOFT);
        choose(1);
        choose(row);
    }

    @Test
    public void optionsTurnTheSoundOffAndChangeTheLanguage() throws Exception {
        menu = Game.toMainMenu();
        muteAndChooseLanguage(1);
        // Row 1 of the language list is stored as SaveData value 1, and the main menu is then read
        // from language 1's mm file.
        assertTrue(SoundManager.getInstance().muted);
        assertEquals(1, SaveData.getInstance().getValue(1));
        Game.press(new int[] {Game.LEFT_SOFT, Game.LEFT_SOFT});
        assertArrayEquals(Game.lines("/custom/loc/1/mm"), Game.items(menu));
    }

    @Test
    public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
        menu = Game.toMainMenu();
        choose(3);
        assertTrue(Game.shows(Game.lines("/custom/loc/0/help")[0]));
        Game.press(Game.LEFT_SOFT);
        assertArrayEquals(MAIN, Game.items(menu));
        choose(4);
        assertTrue(Game.shows(Game.lines("/custom/loc/0/about")[0]));
        Game.press(Game.LEFT_SOFT);
        assertArrayEquals(MAIN, Game.items(menu));
    }

    @Test
    public void exitKeepsTheSettingsForTheNextStart() throws Exception {
        menu = Game.toMainMenu();
        muteAndChooseLanguage(2);
        Game.press(new int[] {Game.LEFT_SOFT, Game.LEFT_SOFT});
        choose(5);
        // Exit is main menu row 5. After it, the emulator holds no context for the MIDlet.
        assertNull("the emulator has destroyed the MIDlet", MIDletBridge.getMIDletContext(football.instance));
        // Emu.restart loads Restart by name in a new class space that keeps the record stores, so
        // only what was saved carries over.
        assertEquals("Spanish, muted", Emu.restart("JobsTest$Restart"));
    }

    /** The game after a restart of the phone: its main menu's language and sound. */
    public static final class Restart implements Callable {
        /**
         * Runs in the restarted class space, so Restart must be public and static with a
         * no-argument constructor for newInstance. The menu must be in language 2, and the saved
         * language and mute flag become the string the test compares.
         */
        public Object call() throws Exception {
            MainMenu m = Game.toMainMenu();
            assertArrayEquals(Game.lines("/custom/loc/2/mm"), Game.items(m));
            return (SaveData.getInstance().getValue(1) == 2 ? "Spanish" : "?")
                    + (SoundManager.getInstance().muted ? ", muted" : ", sound on");
        }
    }

    @Test
    public void backLeavesASubmenuForTheMenuAboveIt() throws Exception {
        menu = Game.toMainMenu();
        choose(2);
        choose(0);
        // Each LEFT_SOFT climbs one level: from Sound's On/Off list to Options, then to the main
        // menu.
        assertArrayEquals(new String[] {"On", "Off"}, Game.items(menu));
        Game.press(Game.LEFT_SOFT);
        assertArrayEquals(new String[] {"Sound", "Language"}, Game.items(menu));
        Game.press(Game.LEFT_SOFT);
        assertArrayEquals(MAIN, Game.items(menu));
    }
}
