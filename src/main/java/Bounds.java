/**
 * Plain holder for a rectangle, a visibility flag and a value; its fields are not checked.
 */
public final class Bounds {
	public int                    x;
	public int                    y;
	public int                    width;
	public boolean                visible;
	public int                    height;
	public int                    value;
}
