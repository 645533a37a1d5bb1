/**
 * Step counter that runs from 0 up to a duration and back down again,
 * while also tracking a fixed-point value ({@code << 7}) that moves
 * from 0 to {@code (target - limit) << 7} alongside it.
 *
 * {@code getValue()} returns the step counter, not the fixed-point value.
 */
public final class Interpolator {

	/** Upper value of the range. */
	public int target;

	/** Second constructor value; stored only. */
	public int base;

	/** Fixed-point progress, from 0 up to {@code (target - limit) << 7}. */
	private int origin;

	/** Value subtracted from target to form the range. */
	private int limit;

	/** Current step counter, rising to duration and falling back to 0. */
	private int elapsed;

	/** Fixed-point per-step change of origin. */
	private int velocity;

	/** Per-step change of the step counter. */
	public int stepSize = 1;

	/** Whether the counter is currently ascending. */
	private boolean increasing = true;

	/** Total animation duration in ticks. */
	private int duration = 99;

	public boolean active = false;
	public boolean visible = false;

	/** If true, getValue() returns (duration - elapsed). */
	public boolean reversed = false;

	/**
	 * @param target Upper value of the range.
	 * @param base   Stored in {@link #base}.
	 * @param limit  Value subtracted from target to form the range.
	 */
	public Interpolator(int target, int base, int limit) {
		this.target = target;
		this.base = base;
		this.limit = limit;
		this.origin = 0;
		this.elapsed = 0;
		// << binds looser than -, so this computes (target - limit) << 7. For example, target 10
		// and limit 0 give 1280 / 99 = 12 per step. stepSize is not taken into account here.
		this.velocity = (this.target - this.limit << 7) / duration;
	}

	/**
	 * @param reversed If true, getValue() returns (duration - elapsed).
	 */
	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
		if (reversed) {
			// increasing stays true, so the next step flips to descending and sets origin to its
			// end value.
			this.elapsed = duration;
		}
	}

	/** Activates the interpolator. */
	public final void start() {
		active = true;
		visible = true;
	}

	/** Deactivates the interpolator. */
	public final void stop() {
		active = false;
		visible = false;
	}

	/** @param duration New total duration in ticks. */
	public final void setDuration(int duration) {
		this.duration = duration;
		// duration must be at least stepSize, or the divisor is zero. Call this after changing
		// stepSize so velocity matches.
		this.velocity = (this.target - this.limit << 7)
			/ (this.duration / this.stepSize);
	}

	/**
	 * Advances one step. Call once per frame tick.
	 *
	 * Starts at 0, ascends to duration in increments of {@code stepSize},
	 * then descends back to 0.
	 */
	public final void step() {
		if (this.increasing) {
			// The last step snaps to duration and the exact end value, which absorbs rounding in
			// velocity.
			if (this.elapsed < this.duration - this.stepSize) {
				this.elapsed = this.elapsed + this.stepSize;
				this.origin += this.velocity;
			} else {
				this.increasing = false;
				this.elapsed = this.duration;
				this.origin = this.target - this.limit << 7;
			}
		} else if (this.elapsed > this.stepSize) {
			this.elapsed = this.elapsed - this.stepSize;
			this.origin -= this.velocity;
		} else {
			this.increasing = true;
			this.elapsed = 0;
			this.origin = 0;
		}
	}

	/** @return Current step counter, mirrored when reversed. */
	public final int getValue() {
		if (this.reversed) {
			return this.duration - this.elapsed;
		}
		return this.elapsed;
	}
}
