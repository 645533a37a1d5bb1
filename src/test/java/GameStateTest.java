/*
 * Tests GameState's tournament rules without any screen. start() creates a tournament for the team
 * in group slot 0, result() writes scores straight into gs.table, and play() runs the player's
 * match through recordResult, advanceStage and checkEliminated in that order. Tables filled by
 * hand are checked for points, goals, difference and ranking, then for the opponents drawn and the
 * stage reached.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Emu;

/** The tournament's rules: group tables and the draw of the knockout rounds. */
@RunWith(Emu.class)
public class GameStateTest {
    private static final int[] SLOTS = {0, 1, 2, 3};
    private GameState gs;

    /** A new tournament for the head of group A (slot 0 of group 0). */
    private int start() {
        Game.installed();
        int team = 0;
        // getGroupSlot(team) / 4 is the group in JobsTest, so a value of 0 is slot 0 of group 0.
        while (Resources.getInstance().getGroupSlot(team) != 0) {
            team++;
        }
        gs = GameState.create(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
            }
        }, team);
        return team;
    }

    private void result(int group, int a, int b, int goalsA, int goalsB) {
        // Column 0 of a row holds the team id, so the score against slot b goes in column b + 1.
        // It is stored one above the goals, so a 3-0 result writes 4 and 1.
        gs.table[group][a][b + 1] = goalsA + 1;
        gs.table[group][b][a + 1] = goalsB + 1;
    }

    /** Every group: the lower slot beats the higher 1-0, so slot 0 wins and slot 1 is second. */
    private void slotOrderInEveryGroup() {
        for (int g = 0; g < 8; g++) {
            for (int a = 0; a < 4; a++) {
                for (int b = a + 1; b < 4; b++) {
                    // Slot 0 ends each group on 9 points, slot 1 on 6, slot 2 on 3 and slot 3 on
                    // 0.
                    result(g, a, b, 1, 0);
                }
            }
        }
    }

    private int team(int group, int slot) {
        return gs.table[group][slot][0];
    }

    /** Plays the player's match of the current stage and moves on to the next stage. */
    private void play(int goalsFor, int goalsAgainst) {
        gs.recordResult(gs.playerTeam, goalsFor, goalsAgainst);
        gs.advanceStage();
        gs.checkEliminated();
    }

    @Test
    public void groupTableRanksOnPointsThenHeadToHeadThenOverall() {
        start();
        result(1, 0, 1, 3, 0);
        result(1, 0, 2, 1, 1);
        result(1, 0, 3, 0, 2);
        result(1, 1, 2, 2, 2);
        result(1, 1, 3, 1, 0);
        result(1, 2, 3, 0, 0);
        // From the six results, slot 0 scores 4 and concedes 3, slot 1 scores 3 and concedes 5,
        // slot 2 draws all three, and slot 3 scores 2 and concedes 1.
        assertArrayEquals("points", new int[] {4, 4, 3, 4}, gs.getStats(0, 1, SLOTS));
        assertArrayEquals("goals for", new int[] {4, 3, 3, 2}, gs.getStats(1, 1, SLOTS));
        assertArrayEquals("goal difference", new int[] {1, -2, 0, 1}, gs.getStats(2, 1, SLOTS));
        // Slots 0, 1 and 3 are level on 4 points, and each won one meeting among them. Slot 3,
        // which beat slot 0 2-0, is expected first.
        assertArrayEquals("three level on points: head-to-head difference, then goals",
                new int[] {3, 0, 1, 2}, gs.getRanking(1));

        result(2, 0, 1, 0, 1);
        result(2, 0, 2, 5, 0);
        result(2, 0, 3, 5, 0);
        result(2, 1, 2, 0, 1);
        result(2, 1, 3, 1, 0);
        result(2, 2, 3, 0, 1);
        // Slot 1 beat slot 0 1-0 and ranks above it on 6 points, despite a difference of +1
        // against +9. Slot 3 beat slot 2 1-0, with both on 3 points and -5.
        assertArrayEquals("head-to-head before overall difference",
                new int[] {1, 0, 3, 2}, gs.getRanking(2));

        result(3, 0, 1, 1, 1);
        result(3, 0, 2, 1, 0);
        result(3, 0, 3, 1, 0);
        result(3, 1, 2, 3, 0);
        result(3, 1, 3, 1, 0);
        result(3, 2, 3, 0, 2);
        assertArrayEquals("level head-to-head: overall difference", new int[] {1, 0, 3, 2},
                gs.getRanking(3));
    }

    @Test
    public void groupsMeetOnceEachThenWinnersMeetTheNeighbouringRunnersUp() {
        int me = start();
        int[] met = new int[3];
        for (int stage = 0; stage < 3; stage++) {
            // The opponent is read before the result is recorded. advanceStage is skipped after
            // the third match so that every table can be filled before the round of 16 is drawn.
            met[stage] = gs.getOpponent(me);
            gs.recordResult(me, 1, 0);
            if (stage < 2) {
                gs.advanceStage();
            }
        }
        java.util.Arrays.sort(met);
        assertArrayEquals("each team of the group once",
                new int[] {team(0, 1), team(0, 2), team(0, 3)}, met);
        slotOrderInEveryGroup();
        gs.advanceStage();
        assertEquals(GameState.ROUND_OF_16, GameState.stage);
        // The winners of groups g and g + 1 meet each other's runner-up, while third and fourth
        // place get -1, meaning no opponent.
        for (int g = 0; g < 8; g += 2) {
            assertEquals(team(g + 1, 1), gs.getOpponent(team(g, 0)));
            assertEquals(team(g, 1), gs.getOpponent(team(g + 1, 0)));
            assertEquals(-1, gs.getOpponent(team(g, 2)));
            assertEquals(-1, gs.getOpponent(team(g + 1, 3)));
        }
    }

    @Test
    public void knockoutWinnersGoThroughAndTheTournamentEndsInResultOrTrapped() {
        int me = start();
        play(1, 0);
        play(1, 0);
        gs.recordResult(me, 1, 0);
        slotOrderInEveryGroup();
        gs.advanceStage();
        gs.checkEliminated();
        int[] pairs = new int[32];
        for (int t = 0; t < 32; t++) {
            pairs[t] = gs.getOpponent(t);
        }
        play(2, 1);
        assertEquals(GameState.QUARTER_FINAL, GameState.stage);
        for (int t = 0; t < 32; t++) {
            // pairs[t] > t visits each pair once and skips teams whose opponent is -1.
            if (pairs[t] > t) {
                assertTrue("one of each pair goes through",
                        (gs.getOpponent(t) == -1) != (gs.getOpponent(pairs[t]) == -1));
            }
        }
        assertEquals("the loser is out", -1, gs.getOpponent(pairs[me]));
        play(1, 0);
        play(3, 2);
        assertEquals(GameState.FINAL, GameState.stage);
        gs.recordResult(me, 4, 0);
        gs.decideChampion();
        gs.advanceStage();
        gs.checkEliminated();
        assertEquals("the player won the cup", GameState.CUP_WON, GameState.stage);
        assertEquals(me, GameState.champion);

        // stage is static, so it is set back to 0 before the second tournament.
        GameState.stage = 0;
        start();
        play(0, 3);
        play(0, 3);
        play(0, 3);
        assertEquals("three defeats: out after the group stage", GameState.ELIMINATED, GameState.stage);
    }
}
