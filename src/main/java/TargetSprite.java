/**
 * A ball launched from a position, along a direction or towards a target point
 *
 */
public final class TargetSprite extends Ball {
    public Unit target;
    public int mode = 3;
    public int activeIndex = -1;
    public int offsetX;
    public int offsetY;
    public int maxDepth = 30;
    /**
     * Scaled by ScreenConfig.scaleStep.
     */
    public int maxRange = 150 * ScreenConfig.scaleStep;
    public int angle = 120;
    public int radius = 64;
    /**
     * This is static, so it is shared by every instance. reset and clearTouch clear it.
     */
    public static boolean active = false;

    public static void reset() {
        active = false;
    }

    /**
     * Sole constructor.
     *
     */
    public TargetSprite() {
        super.speed = 100;
        setSize(640, 640);
    }

    public final void clearTouch() {
        active = false;
        target = null;
        mode = 3;
        activeIndex = -1;
    }

    public final void stop() {
        super.stop();
        mode = 3;
    }

    public final void update() {
        super.update();
        // While in mode 2, the target is dropped once isNear returns false.
        if (mode == 2) {
            if (target != null) {
                if (!target.isNear(posX + originX, posY + originY, originX + target.originX, originY + target.originY)) {
                    target = null;
                }
            }
        }
    }

    public final void beginAt(final int gridX, final int gridY, final int speed2) {

        GameController.topCanvas.playKick();
        stop();
        this.speed = speed2;
        setPosition(gridX, gridY);
        // Lift is half the frame count, clamped between 7 and maxDepth
        int lift = super.frames / 2;
        // For example, 10 frames give 5, which is raised to 7, and 80 frames give 40, which is cut
        // to 30.
        if (lift > maxDepth) {
            lift = maxDepth;
        } else if (lift < 7) {
            lift = 7;
        }
        setLift(lift);
        launch();
        setFriction(angle);
        setBounceDamping(radius);
        update();
        active = true;
        mode = 2;
    }

    /**
     * setLift must come before updateTargetPosition, which reads the lift.
     */
    public final void beginWithOffset(final int gridX, final int gridY, final int speed2, final int lift) {
        stop();
        this.speed = speed2;
        setPosition(gridX, gridY);
        setLift(lift);
        launch();
        setFriction(angle);
        setBounceDamping(radius);
        updateTargetPosition();
        update();
        active = true;
        mode = 2;
    }

    /**
     * Unlike the other start methods, this keeps the current speed and does not call stop.
     */
    public final void beginFromCenter(final int dirX, final int dirY) {
        super.velX = dirX;
        super.velY = dirY;
        setLift(0);
        super.moving = true;
        launch();
        setFriction(angle);
        setBounceDamping(radius);
        update();
        active = true;
        mode = 2;
    }

    public final void beginFromTarget(final int dir, final int speed, final int lift) {
        stop();
        this.speed = speed;
        setDirectionAndMove(dir);
        setLift(lift);
        launch();
        setFriction(angle);
        setBounceDamping(radius);
        updateTargetPosition();
        update();
        active = true;
        mode = 2;
    }

    public final void updateTargetPosition() {
        // The target is the position plus twice velocity times lift, so posX 100, velX 3 and lift
        // 7 give 142.
        targetX = posX + (super.velX * getLift() * 2);
        targetY = posY + (super.velY * getLift() * 2);
    }
}
