/**
 * Trails a target point with a smoothed, clamped camera position and projects world points, taken
 * relative to that position, into screen pixels centred on the given width and height. Projections
 * use whatever position the last follow call left, starting from (0, 0).
 */
public final class CameraController {

	public final void follow(WorldPoint vec3) {
		moveTowards(vec3.x, vec3.y);
	}

	public final void toScreen(WorldPoint vec3, Point point, int i, int i2) {
		int i3 = vec3.x - this.position.x;
		int i4 = vec3.y - this.position.y;
		int i5 = vec3.z;
		// Example: a point 512 units right of the camera at height 0 gives 576, then 4 pixels, so
		// posX is 124 on a 240-wide screen.
		point.posX = ((((((9 * i3) - (3 * i4)) >> 3) - (i5 >> 1)) * 4) >> 9) + (i >> 1);
		point.posY = ((((((2 * ((9 * i4) + (3 * i3))) >> 3) / 3) - (i5 << 1)) * 4) >> 9) + (i2 >> 1);
	}

	public final void toScreenArray(int[] xs, int[] ys, int[] zs, int[] screenXs, int[] screenYs, int i, int i2) {
		// ys, zs and both output arrays must be at least as long as xs.
		for (int length = xs.length - 1; length >= 0; length--) {
			int i3 = xs[length] - this.position.x;
			int i4 = ys[length] - this.position.y;
			int i5 = zs[length];
			screenXs[length] = ((((((9 * i3) - (3 * i4)) >> 3) - (i5 >> 1)) * 4) >> 9) + (i >> 1);
			screenYs[length] = ((((((2 * ((9 * i4) + (3 * i3))) >> 3) / 3) - (i5 << 1)) * 4) >> 9) + (i2 >> 1);
		}
	}

	// eases the camera towards the target and clamps it inside the field
	private void moveTowards(int i, int i2) {
		// Covers one eighth of the gap each call: from 0 towards 800 gives 100.
		this.position.x = ((this.position.x * 7) + i) >> 3;
		this.position.y = ((this.position.y * 7) + i2) >> 3;
		if (this.position.x < ScreenConfig.doubleUnitWidth + 2560) {
			this.position.x = ScreenConfig.doubleUnitWidth + 2560;
		}
		if (this.position.x > ScreenConfig.maxX - 2560) {
			this.position.x = ScreenConfig.maxX - 2560;
		}
		if (this.position.y < ScreenConfig.fiveUnitHeight + 5888) {
			this.position.y = ScreenConfig.fiveUnitHeight + 5888;
		}
		if (this.position.y > ScreenConfig.maxY - 5888) {
			this.position.y = ScreenConfig.maxY - 5888;
		}
	}

	private WorldPoint position = new WorldPoint(0, 0);
}
