public final class Direction {

    /**
     * Direction (0-7) between the two units.
     */
    public int direction;

    public int nextDirection;

    /**
     * Distance between the two units.
     */
    public int distance;

    private static int aRight;
    private static int aBottom;
    private static int bRight;
    private static int bBottom;


    /**
     * Both units are cast to Ball. nextDirection wraps from 7 to 0.
     */
    public final void update(Unit unit1, Unit unit2) {
        direction = computeDirection(unit1, unit2);
        nextDirection = direction + 1;
        if(nextDirection > 7) {
            nextDirection = 0;
        }
        distance = Lane.distance(unit1, unit2);
    }


    /**
     * Compares the position+origin points and splits octants where the vertical gap equals the
     * horizontal gap. Intermediate values live in static fields, so calls must not overlap. For
     * example, a=(10,0) and b=(0,20) give 0.
     */
    public static int computeDirection(Ball first, Ball second) {
        aRight = first.posX + first.originX;
        bRight = second.posX + second.originX;
        bBottom = second.posY + second.originY;
        aBottom = first.posY + first.originY;

        if(aRight >= bRight) {
            if(isAlignedLeft()) {
                if(canSlideDown()) {
                    return 0;
                } else {
                    return 1;
                }
            }
            if(canSlideUp()) {
                return 3;
            } else {
                return 2;
            }
        }
        if(isAlignedRight()) {
            if(canSlideDown()) {
                return 7;
            } else {
                return 6;
            }
        }
        if(canSlideUp()) {
            return 4;
        } else {
            return 5;
        }
    }


    private static boolean isAlignedLeft() {
        if(aRight < bRight || aBottom > bBottom) {
            return false;
        } else {
            return true;
        }
    }


    private static boolean isAlignedRight() {
        if(aRight > bRight || aBottom > bBottom) {
            return false;
        } else {
            return true;
        }
    }


    private static boolean canSlideDown() {
        if(bBottom - aBottom < Math.abs(bRight - aRight)) {
            return false;
        } else {
            return true;
        }
    }


    private static boolean canSlideUp() {
        if(aBottom - bBottom < Math.abs(bRight - aRight)) {
            return false;
        } else {
            return true;
        }
    }
}
