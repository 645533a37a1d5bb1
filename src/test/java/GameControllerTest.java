/*
 * Checks GameController's rules by setting its static round, state and player fields, placing the
 * ball, and calling update() once per step while emu.Clock supplies the time. kickOff must run
 * first: it builds the session and takes GameController.main, which the helpers share through gc
 * and pitch. session.dirty shows whether the match has ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Clock;
import emu.Emu;

/** The match engine's rules, one update() at a time, with the match clock driven by the test. */
@RunWith(Emu.class)
public class GameControllerTest {
    private LoadingCanvas session;
    private GameController gc;
    private ScreenConfig pitch;

    /**
     * With drawsStand true a level match ends at full time; the extra-time and shoot-out tests
     * pass false so the match goes on.
     */
    private void kickOff(boolean drawsStand) {
        session = new LoadingCanvas(176, 220);
        session.setDrawsStand(drawsStand);
        session.start(session);
        session.resume();
        gc = GameController.main;
        pitch = gc.layoutZone;
        gc.update();
    }

    /** One frame in which a minute of match time (60 clock steps of 33 ms) passes in open play. */
    private void minute() {
        // 2000 ms covers the 1980 ms those 60 steps take.
        Clock.advance(2000);
        gc.update();
    }

    private Lane side(int side) {
        // Sides go through getPieceIndex because the lanes change ends at half time, so a lane
        // number and a side number can differ.
        return gc.pieces[gc.getPieceIndex(side)];
    }

    /** Puts the ball (top-left x, y) in open play, or in play at a penalty, and runs one frame. */
    private void ballAt(int x, int y) {
        GameController.turnState = GameController.roundCounter == 4 ? 17 : 0;
        gc.ball.stop();
        gc.ball.setPosition(x, y);
        gc.update();
    }

    private void ballIntoTopGoal() {
        // x is 320 left of centre, between the posts, as the first test shows; ballWideOfTopGoal
        // keeps the same height but lies past the right edge.
        ballAt(pitch.centerX - 320, ScreenConfig.fiveUnitHeight - 700);
    }

    private void ballWideOfTopGoal() {
        ballAt(pitch.rightEdge + 100, ScreenConfig.fiveUnitHeight - 700);
    }

    /** The clock has run out: ends the wait of state 15 with FIRE, as the player may. */
    private void whistle() {
        minute();
        assertEquals(15, GameController.turnState);
        int minute = gc.minute;
        minute();
        assertEquals("the clock stops at the end of a period", minute, gc.minute);
        gc.handleKey(9);
        gc.update();
    }

    private void playUntil(int round, int minute) {
        GameController.roundCounter = round;
        GameController.turnState = 0;
        // One minute short of the period's end, so whistle's first minute() reaches it: for
        // playUntil(0, 45) the minute goes from 44 to 45 and the state to 15.
        gc.minute = minute - 1;
        whistle();
    }

    @Test
    public void ballOverAGoalLineScoresOnlyBetweenThePosts() {
        kickOff(true);
        ballIntoTopGoal();
        assertEquals("side 1 attacks the top goal", 1, side(1).score);
        assertEquals(0, side(0).score);
        assertEquals("the side that conceded kicks off", 0, GameController.activePlayer);

        ballAt(pitch.centerX - 320, ScreenConfig.maxY + 100);
        assertEquals(1, side(0).score);
        assertEquals(1, GameController.activePlayer);

        // Side 1 touched the ball last, so its ball wide of the goal it attacks gives side 0 a
        // goal kick.
        gc.ball.activeIndex = 1;
        ballWideOfTopGoal();
        assertEquals("goal kick after the attacker's touch", 3, GameController.turnState);
        assertEquals(0, GameController.activePlayer);
        gc.ball.activeIndex = 0;
        ballWideOfTopGoal();
        assertEquals("corner after the defender's touch", 2, GameController.turnState);
        assertEquals(1, GameController.activePlayer);
        // Past the right touchline with side 0 still the last to touch, so side 1 throws in.
        ballAt(ScreenConfig.maxX + 100, pitch.centerY);
        assertEquals("throw-in against the last toucher", 1, GameController.turnState);
        assertEquals(1, GameController.activePlayer);
        assertEquals("no goal from the ball wide or over a touchline", 2, side(0).score + side(1).score);
    }

    @Test
    public void halvesEndOnTheClockAndAFriendlyDrawStands() {
        kickOff(true);
        Clock.advance(60000);
        gc.update();
        assertEquals("no match time passes before the kick-off", 0, gc.minute);
        // Kept so the half-time check can see that lane 0 has changed ends.
        int lane0Side = gc.pieces[0].side;
        playUntil(0, 45);
        assertEquals(1, GameController.roundCounter);
        assertEquals(45, gc.minute);
        assertEquals("second half kick-off", 11, GameController.turnState);
        assertEquals("ends change at half time", 1 - lane0Side, gc.pieces[0].side);
        // The ball's position plus its origin lands on the pitch centre for the restart.
        assertEquals(pitch.centerX, gc.ball.posX + gc.ball.originX);
        assertEquals(pitch.centerY, gc.ball.posY + gc.ball.originY);
        assertFalse(session.dirty);
        playUntil(1, 90);
        assertTrue("the level match ends at full time", session.dirty);
        assertEquals(1, GameController.roundCounter);
    }

    @Test
    public void levelAtFullTimeGoesToExtraTimeWhereAGoalDecides() {
        kickOff(false);
        playUntil(1, 90);
        assertEquals(2, GameController.roundCounter);
        assertEquals(90, gc.minute);
        playUntil(2, 105);
        assertEquals(3, GameController.roundCounter);
        // Side 1 scores in the second period of extra time, so the sides are no longer level when
        // it ends.
        ballIntoTopGoal();
        playUntil(3, 120);
        assertTrue("a winner in extra time ends the match", session.dirty);
    }

    @Test
    public void shootOutGoesOnUntilAPairOfKicksSeparatesTheSides() {
        kickOff(false);
        playUntil(3, 120);
        assertEquals("level after extra time", 4, GameController.roundCounter);
        assertFalse(session.dirty);
        assertEquals("penalty", 9, GameController.turnState);
        assertEquals("side 1 shoots first", 1, GameController.activePlayer);
        assertEquals(ScreenConfig.fiveUnitHeight + pitch.spacing, gc.ball.posY + gc.ball.originY);
        // Kicks alternate from side 1, so odd kicks are side 1's and even kicks side 0's; kick 7
        // misses for side 1 and kick 4 for side 0, leaving 4 to 4 after ten.
        for (int kick = 1; kick <= 10; kick++) {
            if (kick == 4 || kick == 7) {
                ballWideOfTopGoal();
            } else {
                ballIntoTopGoal();
            }
            assertEquals("kick " + kick, 9, GameController.turnState);
        }
        assertEquals("level after five pairs", gc.pieces[0].score, gc.pieces[1].score);
        // Kick 11 is side 1's and scores, so side 0 still takes kick 12; its miss ends the
        // shoot-out 5 to 4.
        ballIntoTopGoal();
        assertEquals("sudden death: the second kick is still taken", 9, GameController.turnState);
        ballWideOfTopGoal();
        assertEquals(15, GameController.turnState);
        gc.handleKey(9);
        gc.update();
        assertTrue(session.dirty);
        assertEquals(1, Math.abs(gc.pieces[0].score - gc.pieces[1].score));
    }
}
