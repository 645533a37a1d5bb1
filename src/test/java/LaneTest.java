/*
 * Runs the match engine frame by frame without timers. kickOff() builds a 176 x 220 session and
 * takes GameController.main. ballStoppedAt() and out() put the ball where a test wants it, and
 * until() steps frames with Clock.advance and update() until the turn state changes. Tests check
 * where and by which side throw-ins, corners, goal kicks and the kick-off after a goal are taken.
 * They also check the order of a unit's path entries, keeper parries and take-overs, and that the
 * steered unit keeps x at 0 or more.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Clock;
import emu.Emu;

/** How the teams play: restarts from their marks, the keepers, and the unit the player steers. */
@RunWith(Emu.class)
public class LaneTest {
    private GameController gc;
    private ScreenConfig pitch;
    /** The ball's ground point on the last frame before play resumed. */
    private int x;
    private int y;

    private void kickOff() {
        LoadingCanvas session = new LoadingCanvas(176, 220);
        session.start(session);
        session.resume();
        gc = GameController.main;
        pitch = gc.layoutZone;
    }

    /** Open play from the kick-off line-up, with the ball stopped with its ground point at (x, y). */
    private void ballStoppedAt(int bx, int by) {
        GameController.turnState = 0;
        gc.ball.stop();
        gc.ball.setPosition(bx - 320, by - 320);
    }

    private void nextFrame() {
        // Only the clock moves here, with no timer task run; the engine is stepped by calling
        // update() directly.
        Clock.advance(Game.FRAME_MS);
        gc.update();
    }

    /** The ball leaves at (x, y) in open play, last touched by side toucher. */
    private void out(int toucher, int bx, int by, int state) {
        ballStoppedAt(bx, by);
        // activeIndex names the side that last touched the ball, and the tests below expect the
        // restart to go to the other side.
        gc.ball.activeIndex = toucher;
        gc.update();
        assertEquals(state, GameController.turnState);
    }

    /** Runs frames, FIRE held for a human taker, until the state given is left. */
    private void until(int state, int leaving) {
        for (int frame = 0; GameController.turnState != leaving; frame++) {
            assertTrue("state " + GameController.turnState + " is left", frame < 600);
            // The ground point is read before each frame, so after the loop x and y hold it from
            // the last frame before the leaving state was reached.
            x = gc.ball.posX + gc.ball.originX;
            y = gc.ball.posY + gc.ball.originY;
            if (GameController.turnState == state) {
                gc.handleKey(9);
            }
            nextFrame();
        }
    }

    private void near(String what, int ex, int ey, int dx, int dy) {
        assertTrue(what + " at " + x + "," + y + " not near " + ex + "," + ey,
                Math.abs(x - ex) <= dx && Math.abs(y - ey) <= dy);
    }

    private void restart(String what, int state, int side, int ex, int ey, int dx, int dy) {
        until(state, 0);
        near(what, ex, ey, dx, dy);
        assertEquals(what + " taken by side " + side, side, gc.ball.activeIndex);
    }

    @Test
    public void throwInsCornersAndGoalKicksAreTakenFromTheirMarks() {
        kickOff();
        // Side 0 defends the line at fiveUnitHeight and side 1 the line at maxY. A touch by side 0
        // behind fiveUnitHeight gives side 1 a corner, and a touch by side 1 there gives side 0 a
        // goal kick.
        int exitY = pitch.centerY + 6000;
        // A ball 700 past the touchline at maxX, last touched by side 0, is a throw-in for side 1
        // near (maxX, exitY).
        out(0, ScreenConfig.maxX + 700, exitY, 1);
        restart("throw-in", 1, 1, ScreenConfig.maxX, exitY, 1024, 2048);
        out(1, ScreenConfig.doubleUnitWidth - 700, exitY, 1);
        restart("throw-in", 1, 0, ScreenConfig.doubleUnitWidth, exitY, 1024, 2048);
        // The ball is 3000 beyond rightEdge, unlike the goal test below, which uses centerX, so it
        // gives a corner at (maxX, fiveUnitHeight) rather than a goal.
        out(0, pitch.rightEdge + 3000, ScreenConfig.fiveUnitHeight - 700, 2);
        restart("corner", 2, 1, ScreenConfig.maxX, ScreenConfig.fiveUnitHeight, 1536, 1536);
        out(1, pitch.leftEdge - 3000, ScreenConfig.maxY + 700, 2);
        restart("corner", 2, 0, ScreenConfig.doubleUnitWidth, ScreenConfig.maxY, 1536, 1536);
        out(1, pitch.rightEdge + 3000, ScreenConfig.fiveUnitHeight - 700, 3);
        // The goal kick is placed sizeStep in front of the line, within half of widthRange from
        // centerX.
        restart("goal kick", 3, 0, pitch.centerX, ScreenConfig.fiveUnitHeight + pitch.sizeStep,
                pitch.widthRange / 2, 1536);
    }

    @Test
    public void afterAGoalTheSideThatConcededKicksOffFromTheCentreSpot() {
        kickOff();
        // Side 1 putting the ball over the top line at centerX gives state 4, a goal against side
        // 0, which passes through states 11 and 8 before play resumes.
        out(1, pitch.centerX, ScreenConfig.fiveUnitHeight - 700, 4);
        until(4, 11);
        until(11, 8);
        near("kick-off", pitch.centerX, pitch.centerY, 640, 640);
        until(8, 0);
        assertEquals("kicked off by side 0", 0, gc.ball.activeIndex);
    }

    private Unit unit(int lane, int index) {
        return gc.pieces[lane].units[index];
    }

    @Test
    public void theNearestOpponentIsHeldFirstWhateverTheOrderHeIsMet() {
        kickOff();
        Unit carrier = unit(0, 9);
        Unit near = unit(1, 9);
        Unit far = unit(1, 0);
        // Both unit 9s start closer than side 1's unit 0. The far unit is added first, yet entry 0
        // must hold the smaller distance.
        assertTrue(Lane.distance(near, carrier) < Lane.distance(far, carrier));
        carrier.path.clear();
        carrier.path.addEntry(far, carrier);
        carrier.path.addEntry(near, carrier);
        assertEquals(Lane.distance(near, carrier), carrier.path.getEntryCost(0));
        assertEquals(Lane.distance(far, carrier), carrier.path.getEntryCost(1));
    }

    @Test
    public void aParriedShotGoesAwayFromTheKeepersGoal() {
        // Each try starts a new session with a shot 1300 below the keeper's ground point, heading
        // up at 1000. Not every try ends in a parry, so up to 60 tries are made and the first
        // parry is checked.
        for (int shot = 0; shot < 60; shot++) {
            kickOff();
            Unit keeper = unit(0, 0);
            ballStoppedAt(keeper.posX + keeper.originX, keeper.posY + keeper.originY + 1300);
            gc.ball.beginFromCenter(0, -1000);
            gc.update();
            if (gc.ball.target == keeper && gc.ball.moving) {
                // A velY above 0 moves the ball toward maxY, away from side 0's goal at
                // fiveUnitHeight.
                assertTrue("side 0's keeper parries down the pitch", gc.ball.velY > 0);
                return;
            }
        }
        throw new AssertionError("no parry in 60 hard shots");
    }

    @Test
    public void aKeeperTakesTheBallOffACarrierInHisArea() {
        kickOff();
        int x = pitch.leftEdge + 600;
        ballStoppedAt(x, ScreenConfig.maxY - 5000);
        for (int i = 1; i < 11; i++) {
            // Side 1's units 1 to 10 are sent to y 0, leaving only unit 0, its keeper, near the
            // ball.
            unit(1, i).setPosition(unit(1, i).posX, 0);
        }
        Unit carrier = unit(0, 10);
        // The carrier stands 400 above the ball, near side 1's line at maxY.
        carrier.setPosition(x - carrier.originX, ScreenConfig.maxY - 5400 - carrier.originY);
        nextFrame();
        assertSame("side 0 has the ball", carrier, gc.pieces[0].getCurrent());
        gc.handleKey(2);
        // Side 1 has up to 100 frames to win the ball, and every frame must keep the turn state at
        // 0, so no goal is scored in the meantime.
        for (int frame = 0; gc.ball.activeIndex != 1; frame++) {
            assertTrue("the keeper has not taken the ball", frame < 100);
            nextFrame();
            assertEquals("no goal", 0, GameController.turnState);
        }
    }

    @Test
    public void theUnitThePlayerSteersStaysInTheWorld() {
        kickOff();
        Unit leftBack = unit(0, 1);
        Unit nextBack = unit(0, 2);
        // The ball is put 3000 left of the next back's ground point. Key 11 must switch the
        // steered unit to the left back, and after key 3 its x is checked for 30 frames.
        ballStoppedAt(nextBack.posX + nextBack.originX - 3000, nextBack.posY + nextBack.originY);
        gc.update();
        gc.handleKey(11);
        assertSame(leftBack, gc.pieces[0].getCurrent());
        gc.handleKey(3);
        for (int frame = 0; frame < 30; frame++) {
            nextFrame();
            int feetX = leftBack.posX + leftBack.originX;
            assertTrue("x " + feetX + " in the world", feetX >= 0);
        }
    }
}
