/**
 * Player unit built on Ball that keeps a queue of up to ten other units, sorted by distance to
 * this unit or by path entry cost depending on GameController.turnState, with index as a wrapping
 * cursor. Movement wrappers set running whenever the superclass reports moving, and stop clears
 * it. The path hitbox answers containment tests and supplies per-direction counts for the
 * direction search.
 */
public final class Unit extends Ball {

    public boolean running;
    public int state;
    public int speed2;
    public Hitbox sprite;
    public Hitbox path;
    /**
     * Only slots below count are valid; adds stop at 10 entries although the array holds 11.
     */
    public Unit[] queue;
    public int count;
    public int index;
    public int lastX;
    public int lastY;
    public int homeX;
    public int homeY;
    public int kickX;
    public int kickY;
    public int lineX;
    public int lineY;
    public int animTimer = 0;
    public int targetX;
    public int targetY;

    public int power;

    public int scaledSpeed;

    public int respawnTimer = 0;
    public int respawnDelay = 0;


    public Unit() {
        running = false;
        state = 1;
        speed2 = 1;
        count = 0;
        index = 0;
        init();
    }


    /**
     * Once ScreenConfig has set scaleStep to 5, the default power 320 gives scaledSpeed
     * 320*176/128 = 440.
     */
    public final void setPower(int newPower) {
        power = newPower;
        speed = power;
        scaledSpeed = (power * 176) / 128;
    }


    private void init() {
        setPower( 64 * ScreenConfig.scaleStep );
        queue = new Unit[11];
        // (1000*512)>>7 = 4000 per side with the default unit size.
        path = new Hitbox(1000 * ScreenConfig.unitWidth>>7, 1000 * ScreenConfig.unitHeight>>7);
        setSize(17*128, 22*128);
    }


    /**
     * Restores speed to power, undoing the doubling from turnAway, and replaces the queue array.
     */
    public final void reset() {
        speed = power;
        queue = new Unit[11];
        running = false;
        count = 0;
        index = 0;
    }


    public final int currentIndex() {
        if(this.count != 0) {
            return index;
        } else {
            return -1;
        }
    }


    public final boolean isEmpty() {
        if(count == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Units in state 3 are refused; the newcomer is written at slot count and sorted in before
     * count grows, so the sort sees the old entries plus it.
     */
    public final void addByDistance(Unit unit1) {
        if(count < queue.length - 1) {
            if(unit1.state == 3) {
                return;
            }
            queue[count] = unit1;
            insertSortedByDistance();
            count++;
            return;
        } else {
            return;
        }
    }


    public final void addWithStatus(Unit unit) {
        if(count < queue.length - 1) {
            if(unit.state == 3) {
                return;
            }
            queue[count] = unit;
            if(GameController.turnState == 1) {
                insertSortedByDistance();
            } else {
                insertSortedByTime();
            }
            count++;
            return;
        } else {
            return;
        }
    }


    /**
     * Insertion step: entries move right while their entry cost is lower than the newcomer's, or
     * equal with a greater distance, so costs run from high to low with ties nearest first; costs
     * [5,3] plus 4 give [5,4,3].
     */
    private void insertSortedByTime() {
        Unit unit = queue[count];
        int distance = Lane.distance(unit, this);

        int index;
         for (index = count-1; index >= 0 &&
                    (queue[index].path.getEntryCost(0) < unit.path.getEntryCost(0) ||
                     ( queue[index].path.getEntryCost(0) == unit.path.getEntryCost(0)  &&
                       Lane.distance(queue[index], this) > distance ) )
                    ; index--) {
            queue[index+1] = queue[index];
        }
    queue[index + 1] = unit;
    }


    /**
     * Ascending by distance; on equal distance the newcomer goes after the existing entries: [3,8]
     * plus 5 gives [3,5,8].
     */
    private void insertSortedByDistance() {
        Unit unit = queue[count];
        int distance = Lane.distance(unit, this);
        int i;

         for (i = count-1; i >= 0 && Lane.distance(queue[i], this) > distance ; i--)
            queue[i+1] = queue[i];

         queue[i + 1] = unit;
    }


    public final void setSprite(Hitbox hitbox) {
        sprite = hitbox;
        sprite.translate(-originX, -originY);
    }


    public final void moveHome() {
        kickTo(homeX, homeY);
    }


    public final void moveToLine(int offsetY) {
        kickTo(lineX, lineY + offsetY);
    }


    public final void moveToKick() {
        kickTo(kickX, kickY);
    }


    public final void moveToTarget() {
        kickTo(targetX, targetY);
    }


    public final void placeOnLine() {
        setPosition(lineX, lineY);
    }


    private void markRunning() {
        running = true;
    }


    public final void stop() {
        super.stop();
        running = false;
    }


    public final void moveInDirection() {
        super.moveInDirection();
        // running is set whenever a move starts and cleared by stop().
        if(moving) {
            markRunning();
        }
    }


    public final void setDirection(int direction) {
        super.setDirection(direction);
    }


    public final void clearQueue() {
        count = 0;
    }


    public final void advanceIndex() {
        if(index < count - 1) {
            index++;
        } else {
            index = 0;
        }
    }


    public final void moveToOffset(TargetSprite ts) {
        kickTo(ts.offsetX, ts.offsetY);
    }


    public final void kickTo(int toX, int toY) {
        super.kickTo(toX, toY);
        if(moving) {
            markRunning();
        }
    }


    public final void kickToAndTurn(int toX, int toY, int dir) {
        // Calls the superclass directly, so running is not set.
        super.kickTo(toX, toY);
        turn(dir);
    }


    public final void kick(int direction) {
        // Directions 13 and 11 move in direction 6, all others in 2, before the facing is set to
        // the given value.
        if(direction == 13 || direction == 11) {
            setDirectionAndMove(6);
        } else {
            setDirectionAndMove(2);
        }
        turn(direction);
        animTimer = 7;
    }


    public final void turnAway() {
        speed = power * 2;      // double speed
        // The doubled speed lasts until reset or setPower restores it.
        moveInDirection();
        turn( getDirection() + 26 );
        animTimer = 10;
    }


    public final boolean isInPath(int targetX, int targetY) {
        // sourceIndex -1 means the path is tested as a plain area; otherwise isNear checks against
        // its source and target indexes.
        if(path.sourceIndex == -1) {
            return path.contains(targetX, targetY);
        } else {
            return isNear(targetX, targetY, path.sourceIndex, path.targetIndex);
        }
    }


    public final int nearestDirection(int start, int range) {
        return searchDirection(start, range);
    }


    /**
     * Checks start+j then start-j for each j up to range, keeping the lowest getCountAt and the
     * earlier candidate on ties; only the result is wrapped by one step of 8, so start 7 and range
     * 1 with the lowest count at 8 return 0.
     */
    private int searchDirection(int start, int range) {
        int result = start;
        for(int j = 1; j <= range; j++) {
            if(path.getCountAt(result) > path.getCountAt(start + j)) {
                result = start + j;
            }
            if(path.getCountAt(result) > path.getCountAt(start - j)) {
                result = start - j;
            }
        }

        if(result > 7) {
            result -= 8;
        } else if(result < 0) {
            result += 8;
        }
        return result;
    }


    public final boolean isInRange(int y) {
        // True only when the reference Y is strictly within twice speed of y: speed 320 and y 1000
        // accept 361 to 1639.
        if(posY + originY <= y - (speed << 1) || posY + originY >= y + (speed << 1)) {
            return false;
        } else {
            return true;
        }
    }


    public final boolean tickRespawn() {
        // Returns true once the timer drops below 0 and holds it at 0: starting at 2 it answers
        // false, false, then true, and true on each later call.
        respawnTimer--;
        if (respawnTimer < 0) {
            respawnTimer = 0;
            return true;
        } else {
            return false;
        }
    }

    // Cards shown: 0 none, 1 booked, 2 or more sent off.
    public int stage;
}
