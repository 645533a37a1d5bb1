/**
 * Plain holder for a rectangle, a visibility flag and a value; its fields are not checked.
 */
public final class Bounds {
	public int                    left;
	public int                    top;
	public int                    right;
	public boolean                visible;
	public int                    bottom;
	public int                    flags;
}
