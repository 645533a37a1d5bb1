/**
 * State 0 allows configuration; start moves to 1, resume to 2 and stop back to 0. Most calls throw
 * IllegalStateException unless in the state they require.
 */
public class GameSession {

	public GameSession(int lastEvent, int pendingEvent) {
		if (this.engine == null) {
			this.engine = new GameController();
		}
		// These are static fields on GameController, so they are shared by every session.
		GameController.lastEvent = lastEvent;
		GameController.pendingEvent = pendingEvent;
		this.state = 0;
	}

	/**
	 * Before start the index is only stored; start applies it to piece 0.
	 */
	public final void setSelectedIndex(int index) {
		GameController.startingLives = index;
		applySelection();
	}

	private void applySelection() {
		if (this.state == 0) {
			return;
		}
		this.engine.pieces[0].setTactic(GameController.startingLives);
	}

	public final void setAutoPlay(boolean autoPlay) {
		if (this.state != 0) {
			throw new IllegalStateException();
		}
		this.autoPlay = autoPlay;
	}

	public final void setSpeed(int speed) {
		if (this.state != 0) {
			throw new IllegalStateException();
		}
		this.defaultLevel = speed;
	}

	/**
	 * State has to become 1 before applySelection, which does nothing in state 0.
	 */
	public final void start(LoadingCanvas loadingCanvas) {
		if (this.state != 0) {
			throw new IllegalStateException();
		}
		GameController.setTopCanvas(loadingCanvas);
		this.engine.bonusEnabled = this.autoPlay;
		this.engine.difficultyLevel = this.mode;
		this.engine.setSpeed(this.defaultLevel);
		this.engine.reset();
		this.state = 1;
		applySelection();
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
		this.state = 0;
		this.engine.suspendGame();
	}

	public void tick() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		this.engine.freeze();
	}

	public void refresh() {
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

	/**
	 * Always 11.
	 */
	public static int getVersion() {
		return 11;
	}

	/**
	 * out needs at least three entries. out[1] is the top or bottom limit, depending on piece 0's
	 * side.
	 */
	public final boolean getPositions(int[] out) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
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
		Unit unit = this.engine.pieces[i].units[i2];
		if (unit == null) {
			return false;
		}
		copyPlayer(unit, bounds);
		return true;
	}

	private static void copyPlayer(Unit unit, Bounds bounds) {
		bounds.left = unit.getScreenX();
		bounds.top = unit.getScreenY();
		bounds.right = unit.direction;
		bounds.visible = unit.moving;
		bounds.bottom = unit.velX;
		bounds.flags = unit.velY;
	}

	public final boolean getBall(WorldPoint ballPos) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		Ball ball = this.engine.cursor;
		if (ball == null) {
			return false;
		}
		ballPos.x = ball.posX;
		ballPos.y = ball.posY;
		// spinAngle is scaled by 8, so 5 becomes 40.
		ballPos.z = ball.spinAngle << 3;
		return true;
	}

	public final boolean getBallHolder(Bounds bounds) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		Unit unit = null;
		if (this.engine.pieces[GameController.activeIndex].holderIndex != -1) {
			unit = this.engine.pieces[GameController.activeIndex].units[this.engine.pieces[GameController.activeIndex].holderIndex];
		}
		if (unit == null) {
			return false;
		}
		copyPlayer(unit, bounds);
		return true;
	}

	/**
	 * Unlike the other queries, this does not check the session state.
	 */
	public final boolean getNextPlayer(Bounds bounds) {
		if (this.engine.pieces[GameController.activeIndex].holderIndex != -1) {
			Unit unit = this.engine.pieces[GameController.activeIndex].units[this.engine.pieces[GameController.activeIndex].holderIndex];
			if (!unit.isEmpty()) {
				copyPlayer(unit.queue[unit.currentIndex()], bounds);
				return true;
			}
		}
		return false;
	}

	public final int getTime() {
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

	public final int getHalf() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		// The result is also kept in lastResult.
		this.lastResult = this.engine.getPieceIndex(GameController.activePlayer);
		return this.lastResult;
	}

	public final int getX(int i) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return this.engine.pieces[i].slot;
	}

	/**
	 * Returns the unit's kind, or 2 when the slot is empty.
	 */
	public final int getGoals(int i, int i2) {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		if (this.engine.pieces[i].units[i2] != null) {
			return this.engine.pieces[i].units[i2].stage;
		}
		return 2;
	}

	public final int getTimeLeft() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return this.engine.seconds;
	}

	public final int getPeriod() {
		if (this.state != 2) {
			throw new IllegalStateException();
		}
		return GameController.roundCounter;
	}

	private int state = 0;
	private boolean autoPlay = true;
	public int mode = 0;
	private int defaultLevel = 3;
	private GameController engine;
	private int lastResult = -1;
}
