/*
 * Runs a 32-team cup for the player's chosen team: eight groups of four play three rounds, the top
 * two of each group enter an eight-pair knockout, and the winners pair off until one final is
 * left. The static stage and the instance's phase drive everything. In FIXTURES a round is shown
 * and then played, either fully simulated or after recordResult stores the player's own score,
 * which moves it to RESULTS. advanceStage then builds the next pairs and returns to FIXTURES.
 * Group results live in table, by group, slot and opponent column, while knockout results live in
 * four parallel pair arrays. create and handleKey write the state into the saved blob after
 * changing it, and paint draws every screen from these same fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one tournament at a time. stage, champion and the last-match figures are static, so they
 * outlive the instance and are read through static methods without needing one.
 */
public final class GameState extends BaseScreen {
	/**
	 * FIXTURES and RESULTS are values of phase, not stage. RESULTS and GROUP_ROUND_1 are both 1, but
	 * they live in separate fields.
	 */
	public static final int FIXTURES = 0;
	public static final int RESULTS = 1;
	/**
	 * Stage values run in play order and advanceStage adds one, so their numbering matters: FINAL
	 * plus one is CUP_WON.
	 */
	public static final int GROUP_ROUND_1 = 1;
	public static final int GROUP_ROUND_2 = 2;
	public static final int GROUP_ROUND_3 = 3;
	public static final int ROUND_OF_16 = 4;
	public static final int QUARTER_FINAL = 5;
	public static final int SEMI_FINAL = 6;
	public static final int FINAL = 7;
	public static final int CUP_WON = 8;
	public static final int ELIMINATED = 9;
	public static final int WON = 10;
	private CommandListener listener;
	/**
	 * Team index, 0 to 31, of the player's team.
	 */
	public int playerTeam = 0;
	private int initialGroup = 0;
	/**
	 * Group 0 to 7 on screen; it starts at the player's group and the arrow keys cycle it.
	 */
	public int shownGroup = 0;
	/**
	 * Static and set only in recordScore, and only for the player's own match, so these always
	 * describe the player's most recent result.
	 */
	private static int lastGoalsFor = 0;
	private static int lastGoalsAgainst = 0;
	private static int[] palette =
		{ -2004513089, -2002407745, -16776961, -16777216 };
	/**
	 * Set by the first -22 press in group RESULTS and cleared by advanceStage.
	 */
	private boolean showingTable = false;
	private static Image cupImage =
		DrawUtil.loadImage("cup.png");
	private static int lastOpponent;

	public static int stage = 0;

	/**
	 * Captured from the static stage when the instance is built and overwritten by
	 * checkEliminated; drawFixtures reads it only on the ELIMINATED screen.
	 */
	private int exitStage = stage;
	/**
	 * FIXTURES before a round is played and RESULTS after it; playRound and advanceStage flip it
	 * and throw when called in the wrong one.
	 */
	private int phase = FIXTURES;
	/**
	 * One int per team: bits 0-2 group, bits 3-4 slot, and after packResults one result byte per
	 * opponent at bits 5, 13 and 21.
	 */
	public int[] packedTeams;
	/**
	 * table[group][slot][0] is the team index in that slot. Column opp+1 holds the goals this slot
	 * scored against slot opp, plus one, so zero means not yet played, and the slot's own column
	 * stays zero.
	 */
	public int[][][] table;
	/**
	 * Pair i is firstTeams[i] against secondTeams[i], and the goal arrays hold each side's goals
	 * plus one, with zero meaning unplayed. All four arrays share one length: 8, 4, 2 or 1.
	 */
	private int[] firstTeams;
	private int[] secondTeams;
	private int[] firstGoals;
	private int[] secondGoals;
	/**
	 * Set by decideChampion and -1 while no cup is decided; checkEliminated compares it with
	 * playerTeam.
	 */
	public static int champion = -1;
	private static final char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H' };
	
	/**
	 * Builds and immediately saves a fresh tournament. The saved-state flag in value 5 is set
	 * before saveState, which ends with a save() call.
	 */
	public static GameState create(CommandListener listener, int playerTeam) {
		SaveData.getInstance().setValue(5, 1);
		// The winner of an earlier tournament must not count as this one's.
		champion = -1;
		GameState gameState = new GameState(listener);
		gameState.initialize(playerTeam);
		gameState.saveState();
		return gameState;
	}

	public static int getLastGoalsFor() {
		return lastGoalsFor;
	}


	public static int getLastGoalsAgainst() {
		return lastGoalsAgainst;
	}


	public static int getLastOpponent() {
		return lastOpponent;
	}


	/**
	 * Only the flag is reset, and hasSavedState then reports false; the blob in slot 0 is not
	 * touched.
	 */
	public static void clearSavedState() {
		SaveData.getInstance().setValue(5, 0);
		SaveData.getInstance().save();
	}

	
	public static boolean hasSavedState() {
		return SaveData.getInstance().getValue(5) != 0;
	}

	private GameState(CommandListener listener) {
		queueKeys = true;
		this.listener = listener;
	}

	public final void sizeChanged(int i, int j) {
	}

	public final void itemSelected(int index, String text, int action, int parent) {
	}

	public final void handleBack(int index, String text, int action, int parent) {
	}

	public final void handleSelection(int index, String text, int action, int parent) {
	}

	//-------------------------------------------------------------------------
	// State queries
	//-------------------------------------------------------------------------
	
	public final boolean updateState() {
		return false;
	}

	public final boolean isBlocked() {
		return false;
	}

	/**
	 * The first string is passed to drawRightLabel and the second to drawLeftLabel, both in the
	 * small plain font.
	 */
	private void drawLabels(Graphics graphics, String left, String right) {
		graphics.setColor(0);
		graphics.setFont(Font.getFont(0, 0, 8));
		drawRightLabel(graphics, left);
		drawLeftLabel(graphics, right);
	}
	
	/**
	 * The phase picks the screen, and shownGroup chooses which group appears during the group
	 * stage. Finished-cup stages blank the first label by passing an empty string.
	 */
	public final void paint(Graphics graphics) {
		graphics.setFont(Font.getFont(0, 1, 8));
		if (phase == RESULTS) {
			drawResults(graphics, getWidth(), getHeight(), shownGroup);
		} else if (phase == FIXTURES) {
			drawFixtures(graphics, getWidth(), getHeight(), shownGroup);
		}		
		
		boolean left = true;
		if (stage == CUP_WON || stage == ELIMINATED || stage == WON) {
			left = false;
		}
		LocaleStrings strings = LocaleStrings.getInstance();
		getWidth();
		getHeight();
		drawLabels(graphics,
				left ? strings.getString(51) : "",
						strings.getString(47));
	}

	/**
	 * Only action 0 is handled. Key -21 leaves the screen, saving first unless the cup is over.
	 * Key -22 asks the listener for command 2 in FIXTURES, or steps RESULTS forward. The arrow
	 * keys cycle groups, and the star key simulates the whole round, the player's match included.
	 */
	public final void handleKey(int key, int action) {	
		if(action != 0)
			return;
		
		if (key == -21) {
			if (isTournamentOver()) {
				// The three commands sent to the listener differ only in their priority value, 0,
				// 1 or 2.
				listener.commandAction(new Command("", Command.SCREEN, 0), null);
				return;
			}
			saveState();
			listener.commandAction(new Command("", Command.SCREEN, 1), null);
			return;
		}

		if (isTournamentOver()) {
			return;
		}
		
		if (key == -22) {
			if (phase == FIXTURES) {
				listener.commandAction(new Command("", Command.SCREEN, 2), null);
			}
			if (phase == RESULTS) {
				// In the group stage the first press on RESULTS switches to the standings table
				// and a second press advances; knockout results advance on the first press.
				if (isGroupStage() && !showingTable) {
					showingTable = true;
					return;
				}
				// advanceStage builds the new pairs before checkEliminated asks for the player's
				// opponent. Saving afterwards keeps an ELIMINATED stage.
				advanceStage();
				checkEliminated();
				saveState();
			}
			return;
		}

		// getGameAction may throw for codes it does not map; the action then stays 0 and matches
		// neither LEFT nor RIGHT.
		int keyAction = 0;
		try {
			keyAction = getGameAction(key);
		} catch (Exception exception) {
		}
		if (keyAction == LEFT) {
			// Adding 7 and masking with 7 steps back one, modulo 8: from group 0 it gives 7, and
			// from group 3 it gives 2.
			this.shownGroup = this.shownGroup + 7 & 7;
			return;
		}
		if (keyAction == RIGHT) {
			this.shownGroup = this.shownGroup + 1 & 7;
			return;
		}
			
		// Here the player's match is drawn by the random simulation like any other, whereas
		// recordResult stores a given score first.
		if (key == KEY_STAR && phase == FIXTURES) {
			playRound();
			saveState();
		}	
	}
	
	/**
	 * Outside both kinds of stage there is no rule, so it throws. simulateRound calls it only
	 * after finding an opponent, and that needs one of the two kinds.
	 */
	public static boolean isDrawAllowed() {
		if (isGroupStage()) {
			return true;
		}
		if (isKnockoutStage()) {
			return false;
		}
		throw new IllegalStateException();
	}


	/**
	 * Once this is true, handleKey ignores every key except -21.
	 */
	public static boolean isTournamentOver() {
		return stage == CUP_WON || stage == ELIMINATED;
	}


	public static boolean isGroupStage() {
		return stage == GROUP_ROUND_1 || stage == GROUP_ROUND_2 || stage == GROUP_ROUND_3;
	}


	public static boolean isKnockoutStage() {
		return stage == ROUND_OF_16 || stage == QUARTER_FINAL || stage == SEMI_FINAL
				|| stage == FINAL;
	}


	/**
	 * Group opponents come from fixed slot pairings for each round, so a team is always returned
	 * there, even before play. Knockout opponents come from the current pair arrays, where a team
	 * that is out finds none.
	 */
	public final int getOpponent(int index) {
		if (isGroupStage()) {
			int packed1 = this.packedTeams[index];
			int group = packed1 & 7;
			int side = packed1 >> 3 & 3;
			int result = 0;
			// Each group round pairs the four slots differently, so every slot meets every other
			// once. Stage 1 pairs 0-1 and 2-3, stage 2 pairs 0-2 and 1-3, and stage 3 pairs 0-3
			// and 1-2.
			switch (stage) {
			case GROUP_ROUND_1:
				if (side == 0 || side == 1) {
					result = 1 - side;
				} else {
					result = 5 - side;
				}
				break;
			case GROUP_ROUND_2:
				if (side == 0 || side == 2) {
					result = 2 - side;
				} else {
					result = 4 - side;
				}
				break;
			case GROUP_ROUND_3:
				if (side == 0 || side == 3) {
					result = 3 - side;
				} else {
					result = 3 - side;
				}
				break;
			}
			// Column 0 of the opponent's slot row holds its team index. Example: a team in slot 2
			// of group 5 in round 2 gets slot 2-2 = 0, so the result is table[5][0][0].
			return table[group][result][0];
		}
		if (isKnockoutStage()) {
			// Returns the team's opponent, or -1 when the team is in no pair.
			for (int i = this.firstTeams.length - 1; i >= 0; i--) {
				if (this.firstTeams[i] == index) {
					return this.secondTeams[i];
				}
				if (this.secondTeams[i] == index) {
					return this.firstTeams[i];
				}
			}
		}
		return -1;
	}


	/**
	 * The caller gives the player's team, its goals and the opponent's goals. The state must be in
	 * FIXTURES, and the call leaves it in RESULTS with the rest of the round simulated.
	 */
	public final void recordResult(int team, int first, int second) {
		if (this.phase != FIXTURES) {
			throw new IllegalStateException();
		}
		// The player's result is stored before simulateRound, whose recordScore calls leave an
		// already filled match untouched.
		recordScore(team, first, second);
		playRound();
	}

	/**
	 * Runs after advanceStage, so if the player lost, the new pairs leave them out; losing in the
	 * round of 16, for example, gives exitStage QUARTER_FINAL. After FINAL the stage is CUP_WON,
	 * where getOpponent always gives -1, so unless champion equals playerTeam the stage becomes
	 * ELIMINATED with exitStage 8.
	 */
	public final void checkEliminated() {
		// Having no opponent means the player dropped out of the knockout. exitStage
		// keeps the round for the message.
		if (champion != playerTeam && getOpponent(playerTeam) == -1) {
			this.exitStage = stage;
			stage = ELIMINATED;
		}
	}

	private void playRound() {
		if (this.phase != FIXTURES) {
			throw new IllegalStateException();
		}
		simulateRound();
		this.phase = RESULTS;
	}

	/**
	 * Needs RESULTS and a stage still in play. The stage is raised first, so the switch sees the
	 * new one. After group rounds 1 and 2 only the counter moves, since group pairings are worked
	 * out on the fly.
	 */
	public final void advanceStage() {
		if (this.phase != RESULTS) {
			throw new IllegalStateException();
		}

		if (stage == CUP_WON) {
			throw new IllegalStateException();
		}
		if (stage == ELIMINATED) {
			throw new IllegalStateException();
		}

		this.phase = FIXTURES;
		this.showingTable = false;
		stage++;

		// ROUND_OF_16 builds the first knockout pairs from the group standings, and later knockout
		// stages pair the previous winners. Past FINAL nothing is rebuilt.
		switch (stage) {
		case ROUND_OF_16:
			this.firstTeams = new int[8];
			this.secondTeams = new int[8];
			this.firstGoals = new int[8];
			this.secondGoals = new int[8];
			// Pair index equals group index, so pairGroups(0, 1) fills pairs 0 and 1 from groups A
			// and B.
			pairGroups(0, 1);
			pairGroups(2, 3);
			pairGroups(4, 5);
			pairGroups(6, 7);
			break;
		case QUARTER_FINAL:
			int[] offsets1 = new int[4];
			int[] offsets2 = new int[4];
			// Winners of pairs 0 and 1 meet, then winners of 2 and 3, and so on. The pair count
			// halves each stage until FINAL holds one.
			offsets1[0] = winnerOf(0);
			offsets2[0] = winnerOf(1);
			offsets1[1] = winnerOf(2);
			offsets2[1] = winnerOf(3);
			offsets1[2] = winnerOf(4);
			offsets2[2] = winnerOf(5);
			offsets1[3] = winnerOf(6);
			offsets2[3] = winnerOf(7);
			this.firstTeams = offsets1;
			this.secondTeams = offsets2;
			this.firstGoals = new int[offsets1.length];
			this.secondGoals = new int[offsets1.length];
			break;
		case SEMI_FINAL:
			int[] offsets3 = new int[2];
			int[] offsets4 = new int[2];
			offsets3[0] = winnerOf(0);
			offsets4[0] = winnerOf(1);
			offsets3[1] = winnerOf(2);
			offsets4[1] = winnerOf(3);
			this.firstTeams = offsets3;
			this.secondTeams = offsets4;
			this.firstGoals = new int[offsets3.length];
			this.secondGoals = new int[offsets3.length];
			break;
		case FINAL:
			int[] offsets5 = new int[1];
			int[] offsets6 = new int[1];
			offsets5[0] = winnerOf(0);
			offsets6[0] = winnerOf(1);
			this.firstTeams = offsets5;
			this.secondTeams = offsets6;
			this.firstGoals = new int[offsets5.length];
			this.secondGoals = new int[offsets5.length];
			break;
		}
	}

	
	/**
	 * Reads pair 0, so the result means something only once the FINAL pair holds a score.
	 */
	public final void decideChampion() {
		champion = winnerOf(0);
	}


	/**
	 * Compares the stored plus-one counts directly. Equal counts, including an unplayed pair with
	 * both at zero, give the second team.
	 */
	private int winnerOf(int index) {
		if (this.firstGoals[index] > this.secondGoals[index]) {
			return this.firstTeams[index];
		}
		return this.secondTeams[index];
	}


	/**
	 * Crosses two groups. The winner of group offset1 meets the runner-up of offset2 in pair
	 * offset1, and the reverse happens in pair offset2. getRanking returns slots, so column 0
	 * turns each slot into a team index.
	 */
	private void pairGroups(int offset1, int offset2) {
		int[] perm1 = getRanking(offset1);
		int[] perm2 = getRanking(offset2);
		this.firstTeams[offset1] = this.table[offset1][perm1[0]][0];
		this.secondTeams[offset1] = this.table[offset2][perm2[1]][0];
		this.firstTeams[offset2] = this.table[offset2][perm2[0]][0];
		this.secondTeams[offset2] = this.table[offset1][perm1[1]][0];

	}


	/**
	 * Returns the team's goals and then its opponent's goals for the current group round. Each is
	 * -1 when the match is unplayed, since the cells store goals plus one.
	 */
	private int[] getGroupScore(int team) {
		if (!isGroupStage()) {
			throw new IllegalStateException();
		}
		int packedA = this.packedTeams[team];
		int sideA = packedA >> 3 & 3;
		int packedB = this.packedTeams[getOpponent(team)];
		int sideB = packedB >> 3 & 3;
		int groupA = packedA & 7;
		return new int[] { this.table[groupA][sideA][sideB + 1] - 1,
				this.table[groupA][sideB][sideA + 1] - 1 };
	}


	/**
	 * Stores goals plus one so that zero can mean unplayed. Both cells of a group match are
	 * written at once from the given team's side, and only while still empty, so a second call for
	 * the same match does nothing.
	 */
	private void recordScore(int team, int first, int second) {
		if (isGroupStage()) {
			int packedA = this.packedTeams[team];
			int sideA = packedA >> 3 & 3;
			int packedB = this.packedTeams[getOpponent(team)];
			int sideB = packedB >> 3 & 3;
			int groupA = packedA & 7;
			if (this.table[groupA][sideA][sideB + 1] == 0) {
				this.table[groupA][sideA][sideB + 1] = first + 1;
				this.table[groupA][sideB][sideA + 1] = second + 1;
				if (team == playerTeam) {
					lastGoalsFor = first;
					lastGoalsAgainst = second;
					// This is captured only for the player's own match. lastOpponent is the
					// opponent's team index.
					lastOpponent = this.table[groupA][sideB][0];
				}
			}
		} else if (isKnockoutStage()) {
			// A pair whose first count is already set is left alone, as in the group branch, so
			// the player's stored knockout score survives the simulation.
			for (int i = this.firstTeams.length - 1; i >= 0; i--) {
				if (this.firstGoals[i] == 0) {
					if (this.firstTeams[i] == team) {
						if (team == playerTeam) {
							lastGoalsFor = first;
							lastGoalsAgainst = second;
							lastOpponent = this.secondTeams[i];
						}
						// Counts are kept from the first entry's side. When the team is the second
						// entry, the two scores are stored swapped.
						this.firstGoals[i] = first + 1;
						this.secondGoals[i] = second + 1;
					}
					if (this.secondTeams[i] == team) {
						if (team == playerTeam) {
							lastGoalsFor = first;
							lastGoalsAgainst = second;
							lastOpponent = this.firstTeams[i];
						}
						this.secondGoals[i] = first + 1;
						this.firstGoals[i] = second + 1;
					}
				}
			}
		}
	}


	/**
	 * Each side's goals are its strength bonus plus a value drawn from offsets, floored at zero.
	 * Of the 32 entries 16 are 0, so a side with no bonus scores nothing with chance 24/32.
	 * Example: strengths 9 and 7 give a gap of 2, so if the stronger side draws 1 it scores 3, and
	 * if the weaker draws -1 it scores 0.
	 */
	private void simulateRound() {
		int[] offsets = { -3, -2, -2, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 4 };
		Random random = new Random();
		// Pairing is symmetric and recordScore skips a match already recorded. Each match is
		// therefore filled from its lower team, so team 31 needs no pass of its own.
		for (int i = 0; i < 31; i++) {
			int teamA = i;
			int teamB = getOpponent(teamA);
			if (teamB != -1) {
				int strengthA = Resources.getInstance().getStrength(teamA);
				int strengthB = Resources.getInstance().getStrength(teamB);
				int difference;
				// Large strength gaps are compressed: a gap of 4 gives 4, 7 gives 5, and 10 gives 6.
				// Only the stronger side gets the bonus.
				if ((difference = Math.abs(strengthA - strengthB)) > 3) {
					difference = 3 + (difference - 1) / 3;
				}
				int offsetA = 0;
				int offsetB = 0;
				if (strengthA > strengthB) {
					offsetA = difference;
				} else {
					offsetB = difference;
				}
				int valueA;
				int valueB;
				// nextInt() & 31 keeps the low five bits, an index from 0 to 31 even for negative
				// ints. In knockout stages the pair is redrawn until the scores differ, so
				// simulated pairs never tie.
				do {
					valueA = Math
							.max(0, offsetA + offsets[random.nextInt() & 31]);
					valueB = Math
							.max(0, offsetB + offsets[random.nextInt() & 31]);
				} while (!isDrawAllowed() && valueA == valueB);
				// The scores are recorded from team i's side; recordScore swaps them when i is the
				// second entry of a pair.
				recordScore(i, valueA, valueB);
			}
		}
	}


	/**
	 * Resets the player team, the static stage and the phase. It reads each team's group and slot
	 * from Resources, and unpackResults then builds a table with no results in it.
	 */
	private void initialize(int startIndex) {
		this.playerTeam = startIndex;
		stage = GROUP_ROUND_1;
		phase = FIXTURES;
		this.packedTeams = new int[32];
		Resources resources = Resources.getInstance();
		for (int i = 0; i < 32; i++) {
			int packed1 = resources.getGroupSlot(i);
			// Only group and slot are kept, so the result bits start at zero and unpackResults marks
			// every match unplayed.
			int group = packed1 >> 2 & 7;
			int side = packed1 & 3;
			// bits 0-2: group, bits 3-4: slot within the group
			this.packedTeams[i] = (side << 3) + group;
		}
		unpackResults();
	}


	/**
	 * The blob always goes to slot 0 of SaveData.
	 */
	private void saveState() {
		SaveData.getInstance().setBlob(0, serialize());
		SaveData.getInstance().save();
	}


	/**
	 * The layout is stage, phase and playerTeam, then either the 32 packed team ints or the pair
	 * count followed by first, second, firstGoals and secondGoals per pair. Other stages write only
	 * the three header ints.
	 */
	private byte[] serialize() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try {
			out.writeInt(stage);
			out.writeInt(phase);
			out.writeInt(playerTeam);
			// Only group stages write the 32 team ints, and only knockout stages write the pair
			// arrays.
			if (isGroupStage()) {
				// This folds the table results into packedTeams in place before writing.
				packResults();
				out.writeInt(this.packedTeams.length);
				for (int i = 0; i < this.packedTeams.length; i++) {
					out.writeInt(this.packedTeams[i]);
				}
			} else if (isKnockoutStage()) {
				out.writeInt(this.firstTeams.length);
				for (int i = 0; i < this.firstTeams.length; i++) {
					out.writeInt(this.firstTeams[i]);
					out.writeInt(this.secondTeams[i]);
					out.writeInt(this.firstGoals[i]);
					out.writeInt(this.secondGoals[i]);
				}
			}
		} catch (Exception e) {
		}
		// A write error is swallowed, and whatever bytes were written before it are returned.
		return stream.toByteArray();
	}


	/**
	 * Rebuilds table from packedTeams. Each team's row gets its index in column 0 and its three
	 * result bytes in the three columns other than its own slot. Example for slot 2: byte 0 goes
	 * to column 1, byte 1 to column 2 and byte 2 to column 4.
	 */
	private void unpackResults() {
		// The view starts on the group holding the player's team.
		this.shownGroup = this.initialGroup = this.packedTeams[playerTeam] & 7;
		this.table = new int[8][4][5];
		int k;
		for (k = 0; k < 32; k++) {
			int i2 = this.packedTeams[k];
			int j1 = i2 >> 3 & 3;
			this.table[i2 & 7][j1][0] = k;
			for (int k1 = 0; k1 < 3; k1++) {
				// The shift binds looser than the addition, so this reads from bit 5+8*k1 upward,
				// masked to one byte.
				this.table[i2 & 7][i2 >> 3 & 3][k1 + 1
						+ (k1 >= j1 ? 1 : 0)] = i2 >> 5 + 8 * k1 & 0xff;
			}
		}

	}


	/**
	 * Results are ORed in, so repeated saves leave the bits as they were, provided a cell never
	 * changes once it is set, and recordScore writes only to empty cells.
	 */
	private void packResults() {
		for (int i = 0; i < 32; i++) {
			int packed = this.packedTeams[i];
			int side = packed >> 3 & 3;
			for (int neighborSlot = 0; neighborSlot < 3; neighborSlot++) {
				int neighborValue = this.table[packed & 7][packed >> 3 & 3][neighborSlot
						+ 1 + (neighborSlot >= side ? 1 : 0)];
				// This is the inverse of unpackResults. Each of the three result columns goes back
				// into its byte at bits 5, 13 or 21, so the saved ints carry all results.
				this.packedTeams[i] |= neighborValue << 5 + 8 * neighborSlot;
			}
		}

	}


	/**
	 * Returns the four slots of group depth, best first; depth is the group index and is passed on
	 * to getStats as value.
	 */
	public final int[] getRanking(int depth) {
		int[] order = { 0, 1, 2, 3 };
		rank(depth, order, 0);
		return order;
	}


	/**
	 * The tie-break runs by level. Level 0 is points over the whole group, then points, goal
	 * difference and goals scored among only the tied slots. Next come goal difference and goals
	 * over the whole group, and last a fixed pseudo-random order. Each level sorts, splits the
	 * slots into runs of equal score and recurses into any run longer than one.
	 */
	private void rank(int depth, int[] order, int level) {
		int size = order.length;
		int[] emptyOrder = { 0, 1, 2, 3 };
		int[] comparator1 = order;
		int strategy;
		if (level == 0) {
			comparator1 = emptyOrder;
			strategy = 0;
		} else if (level == 1) {
			strategy = 0;
		} else if (level == 2) {
			strategy = 2;
		} else if (level == 3) {
			strategy = 1;
		} else if (level == 4) {
			comparator1 = emptyOrder;
			strategy = 2;
		} else if (level == 5) {
			comparator1 = emptyOrder;
			strategy = 1;
		} else {
			strategy = 3;
		}
		int[] scores = new int[size];
		int[] comparator2 = getStats(strategy, depth, comparator1);
		// Whole-group stats are indexed by slot number and must be remapped to positions in order,
		// while stats for a subset are already indexed by position.
		if (comparator1 != order) {
			for (int i = 0; i < size; i++) {
				scores[i] = comparator2[order[i]];
			}
		} else {
			scores = comparator2;
		}
		sortDescending(scores, order);
		int[][] groups = new int[4][4];
		int[] groupSizes = new int[4];
		int groupIndex = 0;
		int currentScore = scores[0];
		// After the sort, equal scores sit side by side, so a change of value starts a new run.
		// Example: scores 6, 4, 4, 1 give runs {a}, {b, c}, {d}, and only {b, c} is ranked
		// further.
		for (int i = 0; i < size; i++) {
			if (currentScore != scores[i]) {
				currentScore = scores[i];
				groupIndex++;
			}
			groups[groupIndex][groupSizes[groupIndex]] = order[i];
			groupSizes[groupIndex]++;
		}
		int index = 0;
		for (int i = 0; i <= groupIndex; i++) {
			int groupSize = groupSizes[i];
			if (groupSize == 1) {
				order[index++] = groups[i][0];
			} else if (groupSize > 1) {
				int[] tempOrder = new int[groupSize];
				for (int j = 0; j < groupSize; j++) {
					tempOrder[j] = groups[i][j];
				}
				rank(depth, tempOrder, level + 1);
				for (int j = 0; j < groupSize; j++) {
					order[index++] = tempOrder[j];
				}
			}
		}

	}


	/**
	 * Swaps items along with scores so the two stay aligned. Ties can come out in a different
	 * order from the input, which is why rank breaks them separately.
	 */
	private static void sortDescending(int[] scores, int[] items) {
		for (int i = 0; i < scores.length; i++) {
			for (int j = i + 1; j < scores.length; j++) {
				if (scores[i] < scores[j]) {
					int swapScore = scores[i];
					scores[i] = scores[j];
					scores[j] = swapScore;
					int swapItem = items[i];
					items[i] = items[j];
					items[j] = swapItem;
				}
			}
		}
	}


	/**
	 * Mode 0 gives 3 points for a win and 1 each for a draw, mode 1 counts goals scored and mode 2
	 * goal difference, over matches among items in group value. Mode 3 gives distinct
	 * pseudo-random values. The results are indexed like items.
	 */
	public final int[] getStats(int mode, int value, int[] items) {
		int size = items.length;
		int[] scores = new int[size];
		if (mode == 3) {
			// The fixed seed makes this last tie-break give the same order every time, and the
			// duplicate check keeps the values distinct so the recursion in rank ends.
			Random random = new Random(123L);
			int count = 0;
			do {
				int newValue = random.nextInt();
				boolean found = false;
				for (int i = 0; i < count; i++) {
					if (scores[i] == newValue) {
						found = true;
						break;
					}
				}
				if (!found) {
					scores[count++] = newValue;
				}
			} while (count < size);
		} else {
			for (int index1 = 0; index1 < size; index1++) {
				for (int index2 = index1 + 1; index2 < size; index2++) {
					int score1 = this.table[value][items[index1]][items[index2] + 1] - 1;
					int score2 = this.table[value][items[index2]][items[index1] + 1] - 1;
					// An empty cell gives -1 and is skipped. recordScore fills both cells of a
					// match together, so checking one side is enough.
					if (score1 >= 0) {
						switch (mode) {
						case 0:
							if (score1 > score2) {
								scores[index1] += 3;
							} else if (score1 < score2) {
								scores[index2] += 3;
							} else {
								scores[index1]++;
								scores[index2]++;
							}
							break;
						case 1:
							scores[index1] += score1;
							scores[index2] += score2;
							break;
						case 2:
							scores[index1] += score1 - score2;
							scores[index2] += score2 - score1;
							break;
						default:
							throw new IllegalStateException();
						}
					}
				}
			}
		}
		return scores;
	}


	//-------------------------------------------------------------------------
	// Rendering
	//-------------------------------------------------------------------------
	

	private void drawFixtures(Graphics graphics, int width, int height, int value) {
		// The stage picks the fixtures screen: the trophy, the exit message, the shown group's two
		// matches, or the knockout pairs without scores.
		LocaleStrings strings = LocaleStrings.getInstance();
		String[] names = Resources.getInstance().names;
		drawFrame(graphics, width, height);
		if (stage == CUP_WON) {
			Image logo = Resources.getInstance().getLogos()[champion];
			// The champion's logo is repeated along a parabola on both sides of the centre.
			// Example: width 240 and a 20-pixel logo give radius 6; as x runs from 0 to -6, y
			// falls from 72 to 0, with copies 20 pixels apart reaching 120 pixels either side.
			int radius = width / logo.getWidth() / 2;
			for (int x = 0; x >= -radius; x--) {
				int y = 2 * (radius * radius - x * x);
				graphics.drawImage(logo, width / 2 + x * 20, height * 2 / 5 + y - 15, 0x11);
				graphics.drawImage(logo, width / 2 - x * 20, height * 2 / 5 + y - 15, 0x11);
			}
			// The cup is centred at two fifths of the height, and the champion line is drawn 15
			// pixels below it.
			int cupY = height * 2 / 5 - cupImage.getHeight() / 2;
			graphics.drawImage(cupImage, width>>1, cupY, 0x11);
			String message = names[champion] + " " + strings.getString(32);
			graphics.drawString(message,
					(getWidth() >> 1),
					(cupY + cupImage.getHeight() + 15), 0x11);
		} else if (stage == ELIMINATED) {
			String reason = null;
			// exitStage is the stage in which the player dropped out. Stages 4-8 map to
			// messages, with stages 5-7 numbered 1-3.
			switch (exitStage) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 9:
			case 10:
				reason = "strange";
				break;
			case 4:
				reason = strings.getString(34);
				break;
			case 5:
				reason = strings.getString(35) + " 1";
				break;
			case 6:
				reason = strings.getString(35) + " 2";
				break;
			case 7:
				reason = strings.getString(35) + " 3";
				break;
			case 8:
				reason = strings.getString(36);
			}
			graphics.drawString(names[playerTeam] + " " + strings.getString(33), (getWidth() >> 1), 2, 0x11);
			graphics.drawString(reason, (getWidth() >> 1), 27, 0x11);
		} else if (isGroupStage()) {
			drawGroupMatches(graphics, width, height, value, false);
		} else if (isKnockoutStage()) {
			drawMatches(graphics, width, height, this.firstTeams, this.secondTeams, null, null, strings.getString(38));
		}
	}


	/**
	 * In the group stage, RESULTS shows the matches with scores first, and the standings once
	 * showingTable is set.
	 */
	private void drawResults(Graphics graphics, int width, int height, int value) { 
		LocaleStrings strings = LocaleStrings.getInstance();
		drawFrame(graphics, width, height);
		if (isGroupStage()) {
			if (showingTable) {
				int[] percentages = { 40, 20, 20, 20 };
				for (int i = 0; i < percentages.length; i++) {
					// Turns percentages into pixel widths: for width 240 they are 96, 48, 48 and
					// 48, giving column edges at 0, 96, 144, 192 and 240.
					percentages[i] = percentages[i] * width / 100;
				}
				int[] positions1 = new int[percentages.length + 1];
				for (int i = 0; i < percentages.length; i++) {
					positions1[(i + 1)] = positions1[i] + percentages[i];
				}
				// Each row is 5/36 of the height; the title sits in row 0, the headings in row 1
				// and the teams from row 2 on.
				int rowHeight = 5 * height / 36;
				graphics.setColor(palette[0]);
				for (int i = 0; i < positions1.length - 1; i++) {
					graphics.setColor(palette[3]);
				}
				graphics.drawString(
						strings.getString(37)
								+ " " + letters[value], (getWidth() >> 1),
						rowHeight - 2 - (rowHeight >> 2), 0x21);
				String[] strings1 = LocaleStrings.getInstance().getStringArray(
						10);
				for (int i = 0; i < strings1.length; i++) {
					graphics.drawString(strings1[i],
							positions1[i] + positions1[(i + 1)] >> 1, rowHeight
									+ rowHeight - 2 - (rowHeight >> 2), 0x21);
				}
				// The stats are taken over all four slots and indexed by slot, so each ranked slot
				// reads its own points, goals and goal difference.
				int[] scores1 = { 0, 1, 2, 3 };
				int[][] scores2 = new int[3][];
				scores2[0] = getStats(0, value, scores1);
				scores2[1] = getStats(1, value, scores1);
				scores2[2] = getStats(2, value, scores1);
				int[] variations = getRanking(value);
				for (int i = 0; i < 4; i++) {
					int y = rowHeight * (i + 2);
					int slot = variations[i];
					// The player's team gets a colour of its own, and the other teams share
					// another.
					if (this.table[value][slot][0] == playerTeam) {
						graphics.setColor(16711680);
					} else {
						graphics.setColor(170);
					}
					int textHeight = graphics.getFont().getHeight();
					drawTeam(graphics, positions1[0] + 4, y + rowHeight / 2,
							this.table[value][slot][0]);
					for (int j = 0; j < scores2.length; j++) {
						graphics.drawString("" + scores2[j][slot],
								positions1[(j + 1)] + positions1[(j + 2)] >> 1,
								y + rowHeight - (rowHeight >> 2), 0x21);
					}
				}
			} else {
				drawGroupMatches(graphics, width, height, value, true);
			}
		} else if (isKnockoutStage()) {
			// The counts hold score+1, as getGroupScore's sources do, so one comes off each.
			int[] scoresA = new int[this.firstGoals.length];
			int[] scoresB = new int[this.secondGoals.length];
			for (int i = 0; i < scoresA.length; i++) {
				scoresA[i] = this.firstGoals[i] - 1;
				scoresB[i] = this.secondGoals[i] - 1;
			}
			drawMatches(graphics, width, height, this.firstTeams, this.secondTeams, scoresA, scoresB, strings.getString(38));
		}
	}


	/**
	 * Draws the two matches of group index for the current round. The second match starts from
	 * slot 1, or from slot 2 when slot 1 is slot 0's opponent, as in round 1.
	 */
	private void drawGroupMatches(Graphics graphics, int width, int height, int index,
			boolean showTarget) {
		int[] rows = new int[2];
		int[] details = new int[2];
		rows[0] = this.table[index][0][0];
		details[0] = getOpponent(rows[0]);
		if (details[0] == this.table[index][1][0]) {
			rows[1] = this.table[index][2][0];
		} else {
			rows[1] = this.table[index][1][0];
		}
		details[1] = getOpponent(rows[1]);
		int[] counts1 = null;
		int[] counts2 = null;
		// Scores appear only on the results screen; the fixtures screen passes false, and
		// drawMatches then leaves them out.
		if (showTarget) {
			counts1 = new int[2];
			counts2 = new int[2];
			int[] neighbors = getGroupScore(rows[0]);
			counts1[0] = neighbors[0];
			counts2[0] = neighbors[1];
			neighbors = getGroupScore(rows[1]);
			counts1[1] = neighbors[0];
			counts2[1] = neighbors[1];
		}
		LocaleStrings strings = LocaleStrings.getInstance();
		drawMatches(graphics, width, height, rows, details, counts1, counts2,
				strings.getString(37)
						+ " " + letters[index]);
	}


	private static void drawFrame(Graphics graphics, int width, int height) {
		graphics.setColor(palette[0]);
		graphics.drawRect(1, 1, width - 2, height - 2);
		graphics.setColor(palette[3]);
	}


	/**
	 * Row height is height*11 / (12*(rows+1)), capped at 30. Example: height 320 with 8 pairs
	 * gives 3520/108 = 32, cut to 30, while height 160 gives 16.
	 */
	private void drawMatches(Graphics graphics, int width, int height, int[] rows,
			int[] details, int[] counts1, int[] counts2, String title) {
		int maxRows = 12;
		int rowHeight = height * 11 / (maxRows * (rows.length + 1));
		if (rowHeight > 30) {
			rowHeight = 30;
		}
		graphics.setColor(palette[0]);

		int rightAlign = width * 3 / 4;
		graphics.setColor(palette[3]);
		graphics.drawString(title, (getWidth() >> 1),
				rowHeight - (rowHeight - graphics.getFont().getHeight() >> 1),
				0x21);

		for (int i = 0; i < rows.length; i++) {
			int y = rowHeight * (i + 1);
			graphics.setColor(palette[0]);
			if (rows[i] == playerTeam || details[i] == playerTeam) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(170);
			}

			drawMatch(graphics, width, height, 4, y + rowHeight / 2, rows[i],
					details[i]);
			
			int textHeight = graphics.getFont().getHeight();
			// The shift binds after the addition, so the score is centred at (3w/4 + w)/2; for
			// width 240 that is x 210.
			if (counts1 != null) {
				graphics.drawString(
						"" + counts1[i] + ":" + counts2[i],
						rightAlign + width >> 1, y + rowHeight / 2 - textHeight
								/ 2, 0x11);
			}
		}

	}


	/**
	 * Draws first and second with a separator on one line, each team as logo plus code, centred on
	 * center vertically. The separator starts where the first team's width ends.
	 */
	private void drawMatch(Graphics graphics, int width, int height, int left,
			int center, int source, int target) {
		int textHeight = graphics.getFont().getHeight();
		int sourceWidth = drawTeam(graphics, left, center, source);
		String separator = " - ";
		graphics.drawString(separator, left + sourceWidth,
				center - textHeight / 2, 0x14);
		drawTeam(graphics, left
				+ (sourceWidth + graphics.getFont().stringWidth(separator)),
				center, target);
	}


	/**
	 * Returns the horizontal space used, logo width plus 3 plus the code's width, so callers can
	 * place what follows.
	 */
	private static int drawTeam(Graphics graphics, int left, int center,
			int value) {
		Image[] logos = Resources.getInstance().getLogos();
		String[] labels = Resources.getInstance().teamCodes;
		int textHeight = graphics.getFont().getHeight();
		// Only the first three characters of the team code are shown; substring throws if a code
		// is shorter.
		String text = labels[value].substring(0, 3);
		graphics.drawImage(logos[value], left, center - logos[value].getHeight()
				/ 2, 0x14);
		graphics.drawString(text, left + logos[value].getWidth() + 3,
				center - textHeight / 2, 0x14);
		return graphics.getFont().stringWidth(text) + logos[value].getWidth()
				+ 3;
	}
	
}
