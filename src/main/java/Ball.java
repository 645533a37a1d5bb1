/**
 * A moving object with a position, a velocity, a height and friction.
 */
public class Ball {
    //size
    public int width;
    public int height;
    //x and y screen position
    public int screenX;
    public int screenY;
    //reference position
    public int posX = 0;
    public int posY = 0;
    //center point
    public int originX;
    public int originY;
    //movement state
    public boolean moving = false;
    public boolean launched = false;
    public int targetX;
    public int targetY;
    public int speed;
    /**
     * Limits on |dy/dx| scaled by 128: ratios of about 0.58, 1 and 1.73. They split a kick into
     * four bands.
     */
    private static final int[] steerThresholds = new int[]{74, 128, 222};

    /**
     * Speed multipliers in 1/128 units, indexed by the band from steerThresholds.
     */
    private static final int[] xFactors = new int[]{64, 90, 110, 128};
    private static final int[] yFactors = new int[]{110, 90, 64, 0};
    public int frames;
    public int velX;
    public int velY;
    //vertical speed
    private int velZ;
    //height above the ground
    public int altitude;
    //subtracted from velZ on each frame while the ball is in the air
    private static int gravity = 3;
    //friction applied while rolling
    private int friction;
    //damping applied when bouncing
    private int bounceDamping;
    //direction
    public int direction;
    private int changed = 0;

    public Ball() {
        velZ = 0;
        altitude = 0;
        velX = 0;
        velY = 0;
        direction = 4;
        friction = 128;
        bounceDamping = 128;
        reset();
    }

    //resets the size and the screen position
    private void reset() {
        originX = 0;
        originY = 0 - originX;
        setSize(0, 0);
        updateScreen();
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Origin is the horizontal centre and, vertically, height minus half the width; a 16x20
        // ball gets origin (8, 12).
        originX = this.width / 2;
        originY = this.height - originX;
    }

    public final void setLift(int lift) {
        // Stored tripled while getLift halves it, so setLift(4) stores 12 and getLift returns 6.
        velZ = lift * 3;
    }

    public final int getLift() {
        return velZ >> 1;
    }

    public final void setFriction(int friction) {
        this.friction = friction;
    }

    public final void setBounceDamping(int bounceDamping) {
        this.bounceDamping = bounceDamping;
    }

    //applies the actual x and y screen
    private void updateScreen() {
        // Screen coordinates are position plus origin; getScreenX and getScreenY compute this
        // directly rather than reading screenX and screenY.
        screenX = posX + originX;
        screenY = posY + originY;
    }

    public final int getScreenX() {
        return posX + originX;
    }

    public final int getScreenY() {
        return posY + originY;
    }

    //absolutely sets the actual position of the ball. this should be done when typically
    //initializing the ball's position on the field.
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        altitude = 0;
        updateScreen();
    }

    //causes the ball to move in a straight line to the given target
    public void kickTo(int toX, int toY) {
        // Targets are origin points, so the offsets are measured from posX + originX, not posX.
        int diffX = toX - (posX + originX);
        int diffY = toY - (posY + originY);

        //already within one step of the target
        if (Math.abs(diffX) < speed
                && Math.abs(diffY) < speed
                && !launched) {
            // A launched ball skips this early stop and is sent toward the new target.
            stop();
            return;
        }

        frames = 0;

        int dir = 0;

        targetX = toX;
        targetY = toY;

        int factor = 0;

        //moving in a straight vertical line
        if (diffX == 0) {
            velX = 0;
            if (diffY > 0) {
                velY = speed;
                dir = 4;
            } else {
                velY = -speed;
                dir = 0;
            }

            // Speed must be non-zero here or this divides by zero. Frames round down: 25 pixels at
            // speed 10 take 2 frames, and update snaps the rest.
            frames = Math.abs(diffY / velY);
        } //moving in a straight horizontal line
        else if (diffY == 0) {
            velY = 0;
            if (diffX > 0) {
                velX = speed;
                dir = 2;
            } else {
                velX = -speed;
                dir = 6;
            }

            frames = Math.abs(diffX / velX);
        } //diagonal movement
        else {
            int angle;
            //determine factor by determining the angle tilt
            angle = Math.abs((diffY << 7) / diffX);

            //find the angle band
            int temp = steerThresholds.length - 1;
            // Counts how many thresholds the slope exceeds: 64 exceeds none and gives band 0, and
            // a slope above 222 gives band 3.
            while ((temp >= 0) && (angle <= steerThresholds[temp])) {
                temp--;
            }

            // Band 0 faces left or right (2 or 6), band 1 a diagonal, and bands 2 and 3 up or down
            // (0 or 4). Directions run clockwise from 0 for negative y.
            factor = ++temp;
            if (factor == 0) {
                if (diffX > 0) {
                    dir = 2;
                } else {
                    dir = 6;
                }
            } else if (factor == 1) {
                if (diffX > 0) {
                    if (diffY < 0) {
                        dir = 1;
                    } else {
                        dir = 3;
                    }
                } else if (diffY < 0) {
                    dir = 7;
                } else {
                    dir = 5;
                }
            } else if (diffY > 0) {
                dir = 4;
            } else {
                dir = 0;
            }

            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (diffX > 0) {
                    // The longer axis gets the scaled speed. Speed 10 with band 0 gives
                    // (10*110)>>7 = 8.
                    velX = (speed * yFactors[factor]) >> 7;
                } else {
                    velX = -(speed * yFactors[factor]) >> 7;
                }

                // The other axis follows the target's slope, so dy 50 and dx 100 with velX 8 give
                // velY 4. The kick then takes 100/8 = 12 frames.
                velY = (diffY * velX) / diffX;
            } else {
                if (diffY > 0) {
                    velY = (speed * xFactors[factor]) >> 7;
                } else {
                    velY = (-speed * xFactors[factor]) >> 7;
                }

                velX = (diffX * velY) / diffY;
            }

            if (Math.abs(velX) > Math.abs(velY)) {
                frames = Math.abs(diffX / velX);
            } else {
                frames = Math.abs(diffY / velY);
            }
        }

        setDirection(dir);
        moving = true;
    }

    /**
     * Turns and moves this Ball in the specified direction
     * @param direction The direction to travel in
     */
    public final void setDirectionAndMove(int direction) {
        setDirection(direction);
        moveInDirection();
    }

    public void moveInDirection() {
        switch (direction) {
            case 0:
                // Aims 10000 pixels away, so the ball keeps travelling long before it reaches the
                // target.
                kickTo(posX + originX, posY - 10000);
                break;
            case 1:
                kickTo(posX + originX + 10000, posY + originY - 10000);
                break;
            case 2:
                kickTo(posX + 10000, posY + originY);
                break;
            case 3:
                kickTo(posX + originX + 10000, posY + originY + 10000);
                break;
            case 4:
                kickTo(posX + originX, posY + 10000);
                break;

            case 5:
                kickTo(posX + originX - 10000, posY + originY + 10000);
                break;
            case 6:
                kickTo(posX - 10000, posY + originY);
                break;
            case 7:
                kickTo(posX + originX - 10000, posY + originY - 10000);
                break;
        }
    }

    //set the direction
    public void setDirection(int d) {
        // Wraps one turn only, so values from -8 to 15 end up in 0..7.
        if (d > 7) {
            d -= 8;
        } else if (d < 0) {
            d += 8;
        }

        if (direction != d) {
            // Only an existing change mark is renewed; turn() sets it unconditionally and stop()
            // clears it.
            if (changed > 0) {
                changed = 1;
            }

            direction = d;
        }
    }

    /**
     * Turns the ball to face into the given direction (does not move the ball)
     * @param d The direction to face the ball into
     */
    public final void turn(int d) {
        //set the direction
        if (direction != d) {
            changed = 1;
            direction = d;
        }
    }

    //stops the ball from moving (resets all members)
    public void stop() {
        frames = 0;
        changed = 0;
        moving = false;
        launched = false;
        velX = 0;
        velY = 0;
        velZ = 0;
        altitude = 0;
    }

    //checks whether the ball is beyond the specified x position
    public final boolean isBeyond(int x) {
        // Tests the left edge; isBeforeX tests the right edge (posX + width).
        if (posX <= x) {
            return false;
        } else {
            return true;
        }
    }

    //checks whether the ball is before the specified x position
    public final boolean isBeforeX(int x) {
        if (posX + width >= x) {
            return false;
        } else {
            return true;
        }
    }

    //gets the current direction of the ball (facing)
    public final int getDirection() {
        // Normalises in place. Stored values above 7 wrap, but negative ones become 0.
        while (direction > 7) {
            direction -= 8;
        }

        if (direction < 0) {
            direction = 0;
        }

        return direction;
    }

    //marks the ball to stop once it has slowed down
    public final void launch() {
        launched = true;
    }

    //update the current ball object
    public void update() {
        // When the frames run out, the ball snaps exactly onto the target. This absorbs the
        // rounding in frames and velocity. A launched ball instead keeps moving until it has slowed
        // down.
        if (frames <= 0 && !launched) {
            posX = targetX - originX;
            posY = targetY - originY;
            stop();
        } else {
            posX += velX;
            posY += velY;
            altitude += velZ;

            //once the ball is back on the ground, apply damping and friction
            if (altitude <= 0) {
                if (velZ != 0) {
                    // Bounce: velZ reverses and is scaled by bounceDamping/128, so rate 12 with
                    // bounceDamping 96 becomes -9. A value of 128 means no loss.
                    velZ = (-(velZ * bounceDamping)) >> 7;
                    velX = ((velX * bounceDamping) >> 7);
                    velY = ((velY * bounceDamping) >> 7);
                } else {
                    velX = ((velX * friction) >> 7);
                    velY = ((velY * friction) >> 7);
                }

                // A launched ball stops once both velocity components are 15 or less.
                if (Math.abs(velX) <= 15
                        && Math.abs(velY) <= 15
                        && launched) {
                    stop();
                }
            } else {
                velZ -= gravity;
            }

            frames--;
        }

        //update the screen position
        updateScreen();
    }

    /**
     * Gets the direction (0-7) from this ball towards the given point
     * @param x The x position of the point
     * @param y The y position of the point
     * @return The direction towards the point
     */
    public final int regionOf(int x, int y) {
        // Dead zone of 1536 on each axis. Inside the horizontal band only up (0) or down (4) is
        // returned, and equal y counts as up.
        int distance = 1536;
        if (posX + originX < x - distance) {
            if (posY + originY < y - distance) {
                return 3;
            } else if (posY + originY > y + distance) {
                return 1;
            } else {
                return 2;
            }
        } else if (posX + originX > x + distance) {
            if (posY + originY < y - distance) {
                return 5;
            } else if (posY + originY > y + distance) {
                return 7;
            } else {
                return 6;
            }
        } else if (posY + originY < y) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Check whether the ball's altitude is at or below the given value
     * @param rate The value to compare the altitude with
     * @return True if the ball's altitude is at or below the specified value
     */
    public final boolean isAltitudeAtMost(int rate) {
        if (altitude <= rate) { return true; }
        else { return false; }
    }

    /**
     * Checks whether the ball's center is near the given point
     * @param tX The x position of the point
     * @param tY The y position of the point
     * @param precisionX The allowed horizontal distance
     * @param precisionY The allowed vertical distance
     * @return True if the ball is within the given distances of the point
     */
    public final boolean isNear(int tX, int tY, int precisionX, int precisionY) {
        // Strict comparison, so a distance equal to the precision is not near.
        if (Math.abs(posX + originX - tX) < precisionX
                && Math.abs(posY + originY - tY) < precisionY) {
            return true;
        }
        return false;
    }
}
