/**
 * Wraps a GameController behind a three-step lifecycle kept in state: 0 for setup, 1 after start,
 * 2 while running. Setup values such as stand, match length and difficulty are held here and
 * copied into the controller at start. resume begins play, stop returns to 0, and most queries and
 * commands throw IllegalStateException outside state 2. Queries copy engine data into
 * caller-supplied objects or arrays and return false when there is nothing to copy.
 */
public class GameSession {

	public GameSession(int screenWidth, int screenHeight) {
		if (this.engine == null) {
			this.engine = new GameController();
		}
		// Screen size goes into static fields of GameController, so every session shares it.
		GameController.screenWidth = screenWidth;
		GameController.screenHeight = screenHeight;
		this.state = 0;
	}

	/**
	 * The formation is stored statically even in state 0, so a choice made before start is applied
	 * by start.
	 */
	public final void setFormation(int index) {
		GameController.playerFormation = index;
		applyFormation();
	}

	private void applyFormation() {
		if (this.state == 0) {
			return;
		}
		this.engine.pieces[0].setTactic(GameController.playerFormation);
	}

	public final void setDrawsStand(boolean drawsStand) {
		if (this.state != 0) {
			throw new IllegalStateException();
		}
		this.drawsStand = drawsStand;
	}

	public final void setMatchLength(int speed) {
		if (this.state != 0) {
			throw new IllegalStateException();
		}
		this.matchLength = speed;
	}

	/**
	 * State has to become 1 before applyFormation, which does nothing in state 0.
	 */
	public final void start(LoadingCanvas loadingCanvas) {
		if (this.state != 0) {
			throw new IllegalStateException();
		}
		GameController.setTopCanvas(loadingCanvas);
		this.engine.drawsStand = this.drawsStand;
		this.engine.difficultyLevel = this.difficulty;
		this.engine.setMatchLength(this.matchLength);
		this.engine.reset();
		this.state = 1;
		applyFormation();
	}

	public final void resume() {
		if (this.state != 1) {
			throw new IllegalStateException();
		}
		this.state = 2;
		this.engine.startGame();
	}

	public void stop() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		// State drops back to 0 before suspendGame, so the session can be configured and started
		// again.
		this.state = 0;
		this.engine.suspendGame();
	}

	public void pauseMatch() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		// freeze and unfreeze leave state at 2, so queries and commands keep working while paused.
		this.engine.freeze();
	}

	public void resumeMatch() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		this.engine.unfreeze();
	}

	public final void sendCommand(int i) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		this.engine.handleKey(i);
	}

	public void advance() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		this.engine.update();
	}

	public static int getTeamSize() {
		return 11;
	}

	public final boolean getAimPoint(int[] out) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		// Returns false while the first piece's interpolator is inactive. Otherwise out, which
		// needs three slots, gets x as the layout zone's left edge plus the interpolated offset, y
		// as fiveUnitHeight when side is 1 and maxY otherwise, and a third value from valueInterp.
		if (!this.engine.pieces[0].interpolator.active) {
			return false;
		}
		out[0] = this.engine.layoutZone.leftEdge + this.engine.pieces[0].interpolator.getValue();
		out[1] = this.engine.pieces[0].side == 1 ? ScreenConfig.fiveUnitHeight : ScreenConfig.maxY;
		out[2] = this.engine.pieces[0].valueInterp.getValue();
		return true;
	}

	public final boolean getUnitBounds(int i, int i2, Bounds bounds) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		// i picks the piece and i2 the unit slot; an empty slot gives false and leaves bounds
		// untouched.
		Unit unit = this.engine.pieces[i].units[i2];
		if (unit == null) {
			return false;
		}
		copyPlayer(unit, bounds);
		return true;
	}

	private static void copyPlayer(Unit unit, Bounds bounds) {
		// Copies screen position, direction as pose, the moving flag and both velocity parts.
		bounds.x = unit.getScreenX();
		bounds.y = unit.getScreenY();
		bounds.pose = unit.direction;
		bounds.moving = unit.moving;
		bounds.velX = unit.velX;
		bounds.velY = unit.velY;
	}

	public final boolean getBall(WorldPoint ballPos) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		Ball ball = this.engine.ball;
		if (ball == null) {
			return false;
		}
		ballPos.x = ball.posX;
		ballPos.y = ball.posY;
		// altitude is scaled by 8, so 5 becomes 40.
		ballPos.z = ball.altitude << 3;
		return true;
	}

	public final boolean getBallHolder(Bounds bounds) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		Unit unit = null;
		// With holderIndex -1 no unit is looked up and the result is false.
		if (this.engine.pieces[GameController.activeIndex].holderIndex != -1) {
			unit = this.engine.pieces[GameController.activeIndex].units[this.engine.pieces[GameController.activeIndex].holderIndex];
		}
		if (unit == null) {
			return false;
		}
		copyPlayer(unit, bounds);
		return true;
	}

	public final boolean getNextPlayer(Bounds bounds) {
		// Takes the active piece's holder, then the unit at currentIndex in that holder's queue;
		// false when holderIndex is -1 or the holder reports isEmpty.
		if (this.engine.pieces[GameController.activeIndex].holderIndex != -1) {
			Unit unit = this.engine.pieces[GameController.activeIndex].units[this.engine.pieces[GameController.activeIndex].holderIndex];
			if (!unit.isEmpty()) {
				copyPlayer(unit.queue[unit.currentIndex()], bounds);
				return true;
			}
		}
		return false;
	}

	public final int getPlayState() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return GameController.turnState;
	}

	public final int[] getTeamScores() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return new int[]{this.engine.pieces[0].score, this.engine.pieces[1].score};
	}

	public final int getActiveTeam() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		this.lastResult = this.engine.getPieceIndex(GameController.activePlayer);
		return this.lastResult;
	}

	public final int getBookedPlayer(int i) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return this.engine.pieces[i].slot;
	}

	/**
	 * Returns the player's cards, or 2 when the slot is empty.
	 */
	public final int getCards(int i, int i2) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		if (this.engine.pieces[i].units[i2] != null) {
			return this.engine.pieces[i].units[i2].stage;
		}
		return 2;
	}

	public final int getMinute() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return this.engine.minute;
	}

	public final int getPeriod() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return GameController.roundCounter;
	}

	private int state = 0;
	private boolean drawsStand = true;
	/**
	 * Public and unchecked, so it can be set in any state, but it reaches the engine only at
	 * start.
	 */
	public int difficulty = 0;
	/**
	 * Used at start whenever setMatchLength was never called.
	 */
	private int matchLength = 3;
	private GameController engine;
	private int lastResult = -1;
}
