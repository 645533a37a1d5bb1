/**
 * Derives playfield sizes in fixed-point units from a tile grid and a unit size of 512. Each
 * construction rewrites the static fields, which the static getters read, and fills the instance
 * fields with offsets from the world centre given in hundredths of a unit.
 */
public final class ScreenConfig extends Object {
	/**
	 * World size in fixed-point units (tiles shifted left by 7).
	 */
	public static int worldWidth;
	public static int worldHeight;
	public static int tilesWide;
	public static int tilesHigh;
	public static int scaleStep;
	public static int unitWidth;
	public static int unitHeight;

	public static int doubleUnitWidth;
	public static int fiveUnitHeight;
	public static int maxX;
	public static int maxY;
	public final int leftEdge;
	public final int rightEdge;
	public int margin;
	public final int leftOuter;
	public final int rightOuter;
	public final int centerY;
	public final int centerX;
	public final int leftLimit;
	public final int topLimit;
	public final int heightRange;
	public final int widthRange;
	public final int sizeStep;
	public final int minX;
	public final int halfWidth;
	public final int halfHeight;
	public final int spacing;
	public int thirdGap;
	public int quarterGap;
	public int sixthGap;

	/**
	 * Static fields are set first because the instance fields read them: worldWidth 308<<7 = 39424
	 * gives centerX 19712 and maxX 38400.
	 */
	public ScreenConfig() {
		tilesWide = 308;
		tilesHigh = 480;
		worldWidth = (tilesWide << 7);
		worldHeight = (tilesHigh << 7);
		unitWidth = 512;
		unitHeight = 512;
		// Integer division: 512/100 gives 5.
		scaleStep = unitWidth / 100;
		doubleUnitWidth = 2 * unitWidth;
		fiveUnitHeight = 5 * unitHeight;
		maxX = worldWidth - 2 * unitWidth;
		maxY = worldHeight - 5 * unitHeight;
		centerY = worldHeight >> 1;
		centerX = worldWidth >> 1;
		// 915*512/100 = 4684, so leftLimit = 19712 - 4684 = 15028.
		leftLimit = centerX - 915 * unitWidth / 100;
		topLimit = centerY - 915 * unitHeight / 100;
		heightRange = 1830 * unitHeight / 100;
		widthRange = 1832 * unitWidth / 100;
		sizeStep = 550 * unitHeight / 100;
		leftEdge = centerX - 549 * unitWidth / 100;
		rightEdge = centerX + 549 * unitWidth / 100;
		margin = 4 * unitWidth;
		minX = centerX - 2016 * unitWidth / 100;
		halfWidth = 4032 * unitWidth / 100;
		halfHeight = 1650 * unitHeight / 100;
		leftOuter = leftEdge - halfHeight;
		rightOuter = rightEdge + halfHeight;
		spacing = 12 * unitHeight - unitHeight;
		// Splits the span from fiveUnitHeight to maxY: (58880-2560)/3 = 18773, with integer
		// division dropping the remainder.
		thirdGap = (maxY - fiveUnitHeight) / 3;
		quarterGap = (maxY - fiveUnitHeight) / 4;
		sixthGap = (maxY - fiveUnitHeight) / 6;
	}

	public static int getWorldWidth() {
		return worldWidth;
	}


	public static int getWorldHeight() {
		return worldHeight;
	}


}
