/**
 * Mutable world point with a height, with public, unchecked fields.
 */
public final class WorldPoint {

    public int x;
    public int y;
    public int z;


    public WorldPoint() {
    }

    public WorldPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public WorldPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
