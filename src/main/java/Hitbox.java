/**
 * Bounding box that also keeps a short list of unit pairs sorted by
 * distance, together with per-direction counts.
 */
public final class Hitbox {

	// ── Indices ──────────────────────────────────────────────────

	/** Index of the source unit. */
	public int sourceIndex = -1;

	/** Index of the target unit. */
	public int targetIndex = -1;

	// ── Bounding rect ────────────────────────────────────────────

	/** Left edge. */
	public int x;

	/** Top edge. */
	public int y;

	/** Right edge (x + width). */
	public int right;

	/** Bottom edge (y + height). */
	public int bottom;

	/** Center X of the bounding rect. */
	public int centerX;

	/** Center Y of the bounding rect. */
	public int centerY;

	// ── Offset of the moved center ───────────────────────────────

	/** centerX minus movedCenterX. */
	public int offsetX = 0;

	/** centerY minus movedCenterY. */
	public int offsetY = 0;

	/** Width of the bounding rect. */
	public int width;

	/** Height of the bounding rect. */
	public int height;

	// ── Moved center ─────────────────────────────────────────────

	/** Moved X center. */
	public int movedCenterX = 0;

	/** Moved Y center. */
	public int movedCenterY = 0;

	// ── Internals ────────────────────────────────────────────────

	/** Entries stored in distance-sorted order. */
	private Direction[] entries;

	/** Direction frequency counts. */
	private int[] counts;

	/** Number of active entries. */
	public int size = 0;

	// ── Constructors ─────────────────────────────────────────────

	/**
	 * Constructor with explicit unit indices.
	 *
	 * @param sourceIndex Index of the source unit.
	 * @param targetIndex Index of the target unit.
	 */
	public Hitbox(int sourceIndex, int targetIndex) {
		// This constructor leaves all rectangle fields at 0.
		this.sourceIndex = sourceIndex;
		this.targetIndex = targetIndex;
		// Entries are preallocated and reused through update(), so adding never allocates.
		this.entries = new Direction[10];
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i] = new Direction();
		}
		this.counts = new int[8];
	}

	/**
	 * Constructor with an explicit bounding rectangle.
	 *
	 * @param x      Left edge.
	 * @param y      Top edge.
	 * @param width  Bounding box width.
	 * @param height Bounding box height.
	 */
	public Hitbox(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.right = x + width;
		this.bottom = y + height;
		// Integer halves: a width of 5 puts centerX at x + 2.
		this.centerX = x + this.width / 2;
		this.centerY = y + this.height / 2;
		this.movedCenterX = this.centerX;
		this.movedCenterY = this.centerY;
		this.entries = new Direction[10];
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i] = new Direction();
		}
		this.counts = new int[8];
	}

	// ── Entry management ─────────────────────────────────────────

	/**
	 * Adds an entry for the given source/target pair.
	 * The entries are sorted by distance after each insertion.
	 *
	 * @param source Source unit.
	 * @param target Target unit.
	 */
	public final void addEntry(Unit source, Unit target) {
		// direction and nextDirection must each be in 0 to 7, since every call bumps both counts.
		this.entries[this.size].update(source, target);
		this.counts[this.entries[this.size].direction]++;
		this.counts[this.entries[this.size].nextDirection]++;
		if (this.size > 0) {
			this.sortEntries();
		}
		// size stops at 9, so once nine entries are held, later calls reuse slot 9 without growing
		// size. The counts still grow on every call.
		if (this.size < this.entries.length - 1) {
			this.size++;
		}
	}

	/**
	 * Moves the newest entry into place by ascending distance.
	 */
	private void sortEntries() {
		int i;
		Direction entry = this.entries[this.size];
		for (i = this.size - 1; i >= 0
				&& entry.distance < this.entries[i].distance; i--) {
			this.entries[i + 1] = this.entries[i];
		}
		this.entries[i + 1] = entry;
	}

	// ── Queries ──────────────────────────────────────────────────

	/**
	 * Clears all entries and resets direction counts.
	 */
	public final void clear() {
		// Entry objects are kept for reuse. Only size and the counts are reset.
		this.size = 0;
		for (int i = 0; i < this.counts.length; i++) {
			this.counts[i] = 0;
		}
	}

	/**
	 * @param index Entry index.
	 * @return Distance of the entry at the given index, or MAX_VALUE
	 *         if no entries.
	 */
	public final int getEntryCost(int index) {
		// MAX_VALUE makes an empty box compare as farther than any real entry. index should be
		// below size, because higher slots hold stale data.
		if (this.size == 0) {
			return Integer.MAX_VALUE;
		}
		return this.entries[index].distance;
	}

	/**
	 * Wraps a direction value by one turn into [0, 7] and returns the count.
	 *
	 * @param direction Direction index (may be out of range).
	 * @return Count at the wrapped index.
	 */
	private int wrappedCount(int direction) {
		// Wraps by one turn only: 9 gives 1 and -1 gives 7, but 16 or -9 is out of range.
		if (direction > 7) {
			direction -= 8;
		} else if (direction < 0) {
			direction += 8;
		}
		return this.counts[direction];
	}

	/**
	 * @param direction Direction index (wraps automatically).
	 * @return Count at the given direction.
	 */
	public final int getCountAt(int direction) {
		return this.wrappedCount(direction);
	}

	// ── Manipulation ────────────────────────────────────────────

	/**
	 * Translates the moved center by the given offset.
	 *
	 * @param dx X offset.
	 * @param dy Y offset.
	 */
	public final void translate(int dx, int dy) {
		this.movedCenterX += dx;
		this.movedCenterY += dy;
		// For example, a center of 50 moved by +5 gives movedCenterX 55 and offsetX -5.
		this.offsetX = this.centerX - this.movedCenterX;
		this.offsetY = this.centerY - this.movedCenterY;
	}

	/**
	 * Tests whether a point lies within this bounding box
	 * (exclusive of edges).
	 *
	 * @param px X coordinate.
	 * @param py Y coordinate.
	 * @return True if the point is strictly inside.
	 */
	public final boolean contains(int px, int py) {
		// Points lying on an edge count as outside.
		if (px <= this.x || px >= this.right
				|| py <= this.y || py >= this.bottom) {
			return false;
		}
		return true;
	}
}
