/**
 * Mutable integer coordinate pair whose public fields the constructor sets.
 */
public final class Point {

    public int posX;
    public int posY;


    public Point(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
