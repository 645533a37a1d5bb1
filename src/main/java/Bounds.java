/**
 * Plain holder for a player's ground point, pose, running flag and velocity; its fields are not
 * checked.
 */
public final class Bounds {
	public int                    x;
	public int                    y;
	public int                    pose;
	public boolean                moving;
	public int                    velX;
	public int                    velY;
}
