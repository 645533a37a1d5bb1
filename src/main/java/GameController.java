/**
 * Top-level game engine.  Manages both lanes, the ball, round
 * progression, collision handling and scoring.
 */
public final class GameController {

	// ── Value table ──────────────────────────────────────────────
	public static int[][] formations = {
		{ 3, 4, 3 },
		{ 3, 5, 2 },
		{ 4, 3, 3 },
		{ 4, 4, 2 },
		{ 4, 5, 1 },
		{ 5, 3, 2 },
		{ 5, 4, 1 },
	};

	public static int playerFormation = 3;

	public static int[] flags = new int[1];
	static {
		for (int i = 0; i < flags.length; i++) {
			flags[i] = 0;
		}
	}

	// ── Round counter — 0, 1, 2, 3 = levels; 4 = bonus ──────────
	public static int roundCounter = 0;

	// Internal helpers for alternating rounds on bonus phase
	private static int loopState = 0;
	/**
	 * Counts completed pairs of bonus turns. checkLoop ends the bonus round once this reaches
	 * loopLimit and the scores differ.
	 */
	private static int loopCounter = 0;
	private static int loopLimit = 5;

	// ── Layout & ball ──────────────────────────────────────────
	public ScreenConfig layoutZone;

	// ── Move & turn state ────────────────────────────────────────
	public static int moveState = -1;

	public boolean paused = false;

	public TargetSprite ball;

	public static int inputKey;
	public static int inputKeyPressed;

	public Lane[] pieces = new Lane[2];

	public static int activeIndex = 0;

	/** While true, update() does nothing. */
	public boolean frozen = true;

	public static GameController main;

	private int resumeFrameCount = 0;

	// ── Phase / turn state ───────────────────────────────────────
	public static int turnState = 11;
	public static int activePlayer = -1;

	public static boolean firePending = false;
	public static boolean lastFireResult = false;

	private boolean fstFrame = true;

	/** Whether key input is accepted. */
	private boolean running = false;

	// ── Internal timing ──────────────────────────────────────────
	private long accumulatedTime = 0L;
	public int minute = 0;
	private int frameCount = 0;
	private int frameDelayMs = 1000;

	/** Turn state restored once the bounce countdown ends. */
	public static int bouncePendingState = -1;

	// ── Collision / bounce state ─────────────────────────────────
	public int bounceCount = -1;

	public static LoadingCanvas topCanvas;

	private int imageCount;
	private long lastTickTime = 0L;

	// ── Tunables ─────────────────────────────────────────────────
	public boolean drawsStand = true;
	public int difficultyLevel = 0;

	// ─────────────────────────────────────────────────────────────

	public GameController() {
		main = this;
	}

	public static void setTopCanvas(LoadingCanvas topCanvas) {
		GameController.topCanvas = topCanvas;
	}

	/**
	 * Sets the time per timer step as 1000 * value / 90 milliseconds.
	 *
	 * @param length Match length in minutes.
	 */
	public final void setMatchLength(int length) {
		// Integer math: 90 gives 1000 ms per step and 60 gives 666. The value must be positive,
		// because accumulateTime loops for as long as the accumulated time is at least this delay.
		frameDelayMs = 1000 * length / 90;
	}

	/**
	 * Initialises or resets all game state to defaults.
	 */
	public final void reset() {
		loopState = 0;
		loopCounter = 0;
		loopLimit = 5;
		moveState = -1;
		turnState = 11;
		activePlayer = -1;
		firePending = false;
		lastFireResult = false;
		accumulatedTime = 0L;
		minute = 0;
		frameCount = 0;

		// A fresh layout is built on every reset, but the ball is created only once and then
		// kept.
		layoutZone = new ScreenConfig();
		if (ball == null) {
			ball = new TargetSprite();
		}

		pieces[0] = new Lane(0, layoutZone, ball);
		pieces[0].setPrimary(true);
		pieces[1] = new Lane(1, layoutZone, ball);
		pieces[1].setPrimary(false);
		pieces[0].partner = pieces[1];
		pieces[1].partner = pieces[0];

		ball.clearTouch();
		ball.setPosition(
			ScreenConfig.getWorldWidth() / 2 - ball.originX,
			ScreenConfig.getWorldHeight() / 2 - ball.originY);
		ball.stop();

		pieces[0].setIndex(0);
		pieces[1].setIndex(1);
		pieces[0].partner = pieces[1];
		pieces[1].partner = pieces[0];
		pieces[0].setPrimary(true);
		pieces[1].setPrimary(false);

		// Values other than 0 to 3 call no setRole.
		switch (difficultyLevel) {
			case 0:
				pieces[0].setRole(0);
				pieces[1].setRole(2);
				break;
			case 1:
				pieces[0].setRole(0);
				pieces[1].setRole(1);
				break;
			case 2:
				pieces[0].setRole(0);
				pieces[1].setRole(0);
				break;
			case 3:
				pieces[0].setRole(1);
				pieces[1].setRole(0);
				break;
			default:
				break;
		}

		// The first turn goes to whichever side lane 0 holds.
		activePlayer = pieces[0].side;
		turnState = 11;
	}

	/**
	 * Starts a new game from the first round and enables input.
	 */
	public final void startGame() {
		// reset() leaves roundCounter alone, so only this line sets the first round. The unfreeze
		// is needed because frozen starts out true.
		roundCounter = 0;
		paused = false;
		unfreeze();
		running = true;
	}

	// ── Update gating ─────────────────────────────────────────────

	/** Lets update() run again. */
	public final void unfreeze() {
		frozen = false;
	}

	/** Stops update() from doing any work. */
	public final void freeze() {
		frozen = true;
	}

	/**
	 * Maps a key to a movement state for the active piece.
	 * Keys 1-4 set a direction or combine it with the current one into a
	 * diagonal, keys 5-8 set a diagonal directly, key 9 fires and keys
	 * 10 and 11 act on the active piece.
	 *
	 * @param key Key number.
	 */
	public final void handleKey(int key) {
		if (!running) return;

		// Keys 1 and 2 set states 0 and 4, and keys 3 and 4 set states 6 and 2. Pressing one while
		// the crossing direction is held gives a diagonal: 0 with 6 is 7, 0 with 2 is 1, 4 with 6
		// is 5, and 4 with 2 is 3. From a diagonal, a direction key falls back to its plain state.
		switch (key) {
			case 1:
				if (moveState == 6) moveState = 7;
				else if (moveState == 2) moveState = 1;
				else moveState = 0;
				break;

			case 2:
				if (moveState == 6) moveState = 5;
				else if (moveState == 2) moveState = 3;
				else moveState = 4;
				break;

			case 3:
				if (moveState == 0) moveState = 7;
				else if (moveState == 4) moveState = 5;
				else moveState = 6;
				break;

			case 4:
				if (moveState == 0) moveState = 1;
				else if (moveState == 4) moveState = 3;
				else moveState = 2;
				break;

			case 5:
				moveState = 7;
				break;
			case 6:
				moveState = 5;
				break;
			case 7:
				moveState = 1;
				break;
			case 8:
				moveState = 3;
				break;

			case 9:
				// Fire is ignored in states 11 and 4. Keys 9 to 11 expect activeIndex to be 0 or
				// 1.
				if (turnState != 11 && turnState != 4) {
					firePending = true;
					pieces[activeIndex].fire();
				}
				break;

			case 10:
				pieces[activeIndex].release();
				break;

			case 11:
				pieces[activeIndex].hold();
				break;

			default:
				break;
		}
	}

	/** Stops input and pauses the game. */
	public final void suspendGame() {
		running = false;
		paused = true;
	}

	/** Feeds elapsed wall-clock time into the round timer. */
	private void updateTimer() {
		// The first call seeds the tick time, so the first measured interval is about zero.
		if (lastTickTime == 0L) {
			lastTickTime = System.currentTimeMillis();
		}
		// lastTickTime advances even when nothing is accumulated. Time spent frozen or outside
		// state 0 is dropped rather than counted later.
		if (turnState == 0 && !frozen) {
			accumulateTime(lastTickTime);
		}
		lastTickTime = System.currentTimeMillis();
	}

	// ── Update loop ──────────────────────────────────────────────

	/**
	 * One game step: updates timers, ball, pieces, collisions and
	 * round/phase transitions.
	 */
	public final void update() {
		updateTimer();
		if (paused || frozen) return;

		if (turnState == 8) {
			// Because of the post-increment, the switch to state 0 happens on the 22nd consecutive
			// frame in state 8.
			if (resumeFrameCount++ > 20) {
				turnState = 0;
				resumeFrameCount = 0;
			}
		} else {
			resumeFrameCount = 0;
		}

		TargetSprite.reset();
		imageCount++;

		// In the bonus round, state 0 lasts a single frame: checkLoop moves on to state 9 or state
		// 15.
		if (turnState == 0 && roundCounter == 4) {
			checkLoop();
		}
		if (activeIndex != -1 && pieces[activeIndex].getCurrent() != null) {
			pieces[activeIndex].applyMove(moveState);
		}

		if (ball.moving) {
			ball.update();
			if (turnState == 4) {
				bounceCursor();
			}
		}

		checkCollisions();

		// Pieces are snapshotted once, on the first frame after leaving state 0.
		if (turnState == 0) {
			fstFrame = true;
		} else {
			if (fstFrame) {
				pieces[0].snapshot();
				pieces[1].snapshot();
			}
			fstFrame = false;
		}

		updatePieces();
		pieces[0].step();
		pieces[1].step();

		int currentIdx = getPieceIndex(activePlayer);

		switch (turnState) {
			case 0:
			case 5:
			case 7:
			case 8:
			case 11:
			case 12:
				return;

			case 1:
			case 2:
			case 3:
			case 6:
			case 10:
			case 14:
				return;

			case 4:
				firePending = false;
				return;

			case 15: {
				// Waits while either lane still has pending units, unless a fire is pending. After
				// that, pending is refilled from unitCount.
				if (pieces[0].pending + pieces[1].pending > 0 && !firePending) {
					return;
				}

				pieces[0].snapshot();
				pieces[1].snapshot();

				pieces[0].pending = pieces[0].unitCount;
				pieces[1].pending = pieces[1].unitCount;

				// Rounds 0 and 2 always advance. Rounds 1 and 3 advance only when drawsStand is
				// false and the scores are equal. In every other case, including round 4, the game
				// ends.
				if (roundCounter == 0 || roundCounter == 2) {
					advanceLevel();
				} else if (roundCounter != 1 && roundCounter != 3) {
					finishGame();
				} else if (drawsStand || pieces[0].score != pieces[1].score) {
					finishGame();
				} else {
					advanceLevel();
				}
				return;
			}

			case 16: {
				// -1 means no countdown is running. The first frame arms it at 32, and the restore
				// happens 33 frames later, when the count falls back to -1.
				if (bounceCount == -1) {
					bounceCount = 32;
					return;
				}
				bounceCount--;
				if (bounceCount == -1) {
					// The unit at the active lane's slot must be non-null here.
					if (pieces[getPieceIndex(activePlayer)].units[
							pieces[getPieceIndex(activePlayer)].slot].stage >= 2) {
						pieces[getPieceIndex(activePlayer)].units[
							pieces[getPieceIndex(activePlayer)].slot] = null;
						pieces[getPieceIndex(activePlayer)].unitCount--;
						pieces[getPieceIndex(activePlayer)].cellCount--;
						pieces[getPieceIndex(activePlayer)].reset();
					}

					// States 7 and 9 return as soon as their action starts. State 6 and all other
					// states fall through to the end.
					turnState = bouncePendingState;

					switch (turnState) {
						case 6:
							pieces[currentIdx].startCascade();
							break;
						case 7:
							pieces[currentIdx].startRetreat();
							return;
						case 9:
							pieces[currentIdx].startSpawn();
							return;
						default:
							break;
					}
				}
				break;
			}

			default:
				break;
		}
	}

	// ── Phase management ─────────────────────────────────────────

	/**
	 * Advances to the next round, sets its time limit and resets piece
	 * and ball state.
	 */
	private void advanceLevel() {
		// minute is a running total: each round starts at the previous round's limit. Round 1
		// runs from 45 to 90, and rounds 2 and 3 get 15 each. Round 4 is not timed.
		switch (roundCounter) {
			case 0: {
				roundCounter = 1;
				minute = 45;
				break;
			}
			case 1: {
				roundCounter = 2;
				minute = 90;
				break;
			}
			case 2: {
				roundCounter = 3;
				minute = 105;
				break;
			}
			case 3: {
				roundCounter = 4;
				minute = 120;
				break;
			}
			default:
				break;
		}
		frameCount = 0;
		ball.stop();
		pieces[0].resetSide();
		pieces[1].resetSide();
		if (roundCounter != 4) {
			turnState = 11;
			activePlayer = 0;
			ball.setPosition(
				ScreenConfig.getWorldWidth() / 2 - ball.originX,
				ScreenConfig.getWorldHeight() / 2 - ball.originY);
			return;
		}
		startBonusRound();
	}

	/**
	 * Sets up the next alternating bonus turn with side 1 active.
	 */
	private void startBonusRound() {
		turnState = 9;
		activePlayer = 1;
		pieces[0].setSelection(-1);
		pieces[1].setSelection(-1);
		pieces[0].snapshot();
		pieces[1].snapshot();
		pieces[0].target = -1;
		pieces[1].target = -1;
		pieces[0].resetSide();
		pieces[1].resetSide();
		ball.stop();
		// A side-0 lane gets the ball near maxY and the other lane gets it near fiveUnitHeight, both
		// inset by spacing.
		if (pieces[getPieceIndex(activePlayer)].side == 0) {
			ball.setPosition(
				layoutZone.centerX - ball.originX,
				ScreenConfig.maxY - layoutZone.spacing - ball.originY);
			return;
		}
		ball.setPosition(
			layoutZone.centerX - ball.originX,
			ScreenConfig.fiveUnitHeight + layoutZone.spacing - ball.originY);
	}

	/**
	 * Ends the game and notifies the canvas.
	 */
	private void finishGame() {
		// Only input stops here. From then on, paused makes update() return right after the timer
		// step.
		suspendGame();
		topCanvas.markDirty();
	}

	/**
	 * Tracks elapsed game time and ends the round when its time
	 * limit is reached.
	 *
	 * @param startTime Wall-clock time of the previous step.
	 */
	private void accumulateTime(long startTime) {
		// No time is counted at the end of a round or during the bonus round.
		if (turnState != 15 && roundCounter != 4) {
			accumulatedTime += System.currentTimeMillis() - startTime;

			// For example, a 666 ms delay with 2000 ms accumulated gives 3 steps and leaves 2 ms.
			while (accumulatedTime >= frameDelayMs) {
				accumulatedTime -= frameDelayMs;
				frameCount++;
			}

			// At most one second is added per call. frameCount keeps any surplus over 60 for later
			// calls.
			if (frameCount >= 60) {
				minute++;

				if ((roundCounter == 0 && minute >= 45)
					|| (roundCounter == 1 && minute >= 90)
					|| (roundCounter == 2 && minute >= 105)
					|| (roundCounter == 3 && minute >= 120)) {
					firePending = false;
					if (roundCounter == 1) {
						topCanvas.playEndWhistle();
					} else {
						topCanvas.playEndWhistle();
					}
					turnState = 15;
				}
				frameCount -= 60;
			}
		}
	}

	// ── Physics & collision ──────────────────────────────────────

	/** Ticks both pieces for this frame. */
	private void updatePieces() {
		pieces[0].tick();
		pieces[1].tick();
	}

	/**
	 * Checks whether the ball left the play area at the sides or at
	 * either end, picks the resulting turn state and updates the pieces
	 * and score accordingly.
	 */
	private void checkCollisions() {
		// Exits are tested only in states 0, 8 and 17.
		if (turnState == 0 || turnState == 8 || turnState == 17) {
			if ((ball.posX + ball.width < ScreenConfig.doubleUnitWidth
				&& ball.velX <= 0)
				|| (ball.posX > ScreenConfig.maxX
					&& ball.velX >= 0)) {
				// Leaving past a side while moving outward gives the turn to the side opposite
				// ball.activeIndex.
				activePlayer = 1 - ball.activeIndex;
				turnState = 1;
			} else if (ball.posY + ball.height < ScreenConfig.fiveUnitHeight) {
				if (ball.activeIndex == 1) {
					activePlayer = 0;
					turnState = 3;
				} else {
					activePlayer = 1;
					turnState = 2;
				}
				// An exit between the zone edges under the bar overrides the state with 4.
				// Player 0 is set past fiveUnitHeight, and player 1 past maxY.
				if (ball.posX > layoutZone.leftEdge
					&& ball.posX + ball.width < layoutZone.rightEdge
					&& ball.isAltitudeAtMost(130)) {
					activePlayer = 0;
					turnState = 4;
				}
				if (pieces[0].selected != -1) {
					pieces[0].units[pieces[0].selected].stop();
				}
				if (pieces[1].selected != -1) {
					pieces[1].units[pieces[1].selected].stop();
				}
			} else if (ball.posY > ScreenConfig.maxY) {
				if (ball.activeIndex == 0) {
					activePlayer = 1;
					turnState = 3;
				} else {
					activePlayer = 0;
					turnState = 2;
				}
				if (ball.posX > layoutZone.leftEdge
					&& ball.posX + ball.width < layoutZone.rightEdge
					&& ball.isAltitudeAtMost(130)) {
					activePlayer = 1;
					turnState = 4;
				}
				if (pieces[0].selected != -1) {
					pieces[0].units[pieces[0].selected].stop();
				}
				if (pieces[1].selected != -1) {
					pieces[1].units[pieces[1].selected].stop();
				}
			} else if (ball.velY > 0 && ball.posY + ball.height >= ScreenConfig.maxY
				|| ball.velY < 0 && ball.posY <= ScreenConfig.fiveUnitHeight) {
				bounceCursor();
			}

			if (turnState != 0) {
				ball.offsetX = ball.posX;
				ball.offsetY = ball.posY;

				pieces[0].settle();
				pieces[1].settle();
				pieces[0].snapshot();
				pieces[1].snapshot();

				if (activeIndex != -1) {
					pieces[activeIndex].setSelection(-1);
				}

				if (activePlayer != -1) {
					pieces[getPieceIndex(activePlayer)].holdCount = 0;
				}

				if (turnState == 4) {
					topCanvas.playGoal();
					if (turnState == 4) {
						bounceCursor();
						// The point goes to the lane whose side is not activePlayer.
						if (pieces[0].side != activePlayer) {
							pieces[0].score++;
						} else {
							pieces[1].score++;
						}
					}
				}

				checkLoop();
			}
		}
	}

	/**
	 * Handles alternating bonus-round logic after each ball exit.
	 */
	private void checkLoop() {
		// loopState flips on every call and loopCounter grows on every second call. With loopLimit
		// 5, the earliest end is after 10 calls, and only if the scores differ.
		if (roundCounter == 4 && turnState != 17) {
			if (loopState == 0) {
				loopState = 1;
			} else {
				loopState = 0;
				loopCounter++;
			}
			if (loopCounter >= loopLimit && pieces[0].score != pieces[1].score
				&& loopState == 0) {
				turnState = 15;
				return;
			}
			turnState = 9;
			startBonusRound();
		}
	}

	/** Reflects and damps the ball velocity at the zone bounds. */
	private void bounceCursor() {
		if (!ball.launched) return;

		if ((ball.velX < 0 && ball.posX < layoutZone.leftEdge)
			|| (ball.velX > 0
				&& ball.posX + ball.width > layoutZone.rightEdge)) {
			// Reflects the speed and keeps 8 percent, truncated toward zero: 50 becomes -4, and
			// any speed below 13 becomes 0.
			ball.velX = -(ball.velX * 8) / 100;
		}

		if ((ball.velY < 0
			&& ball.posY < ScreenConfig.fiveUnitHeight - layoutZone.margin)
			|| (ball.velY > 0
				&& ball.posY + ball.height
					> ScreenConfig.maxY + layoutZone.margin)) {
			ball.velY = -(ball.velY * 8) / 100;
		}
	}

	/**
	 * Utility: returns the internal piece index (0 or 1) for a given
	 * side value.
	 *
	 * @param side Side value of the piece.
	 * @return Index into the {@code pieces} array.
	 */
	public final int getPieceIndex(int side) {
		// Any side not held by lane 0, including -1, maps to index 1.
		if (pieces[0].side == side) return 0;
		return 1;
	}

	// Screen width and height, stored by GameSession(int, int).
	public static int screenWidth;
	public static int screenHeight;
}
