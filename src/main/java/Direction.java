/**
 * Sorts where the second ball lies relative to the first into eight sectors 0-7, comparing
 * reference points posX+originX and posY+originY. update stores that sector, the next sector and
 * the Lane distance for a pair of units. computeDirection fills the static coordinate fields first
 * and the private tests read them, so those tests only give meaningful answers right after it.
 */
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

    /**
     * Static scratch coordinates shared by every instance: a is the first reference point, b the
     * second.
     */
    private static int aX;
    private static int aY;
    private static int bX;
    private static int bY;


    /**
     * nextDirection wraps from 7 to 0.
     */
    public final void update(Unit unit1, Unit unit2) {
        direction = computeDirection(unit1, unit2);
        nextDirection = direction + 1;
        if(nextDirection > 7) {
            nextDirection = 0;
        }
        distance = Lane.distance(unit1, unit2);
    }


    public static int computeDirection(Ball first, Ball second) {
        aX = first.posX + first.originX;
        bX = second.posX + second.originX;
        bY = second.posY + second.originY;
        aY = first.posY + first.originY;

        // Example: a=(10,10), b=(0,12) lands here with bY >= aY, and because 12-10 < |0-10| it
        // returns 1; b=(10,20) gives 20-10 >= 0 and returns 0.
        if(aX >= bX) {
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
        if(aX < bX || aY > bY) {
            return false;
        } else {
            return true;
        }
    }


    private static boolean isAlignedRight() {
        if(aX > bX || aY > bY) {
            return false;
        } else {
            return true;
        }
    }


    private static boolean canSlideDown() {
        if(bY - aY < Math.abs(bX - aX)) {
            return false;
        } else {
            return true;
        }
    }


    private static boolean canSlideUp() {
        if(aY - bY < Math.abs(bX - aX)) {
            return false;
        } else {
            return true;
        }
    }
}
