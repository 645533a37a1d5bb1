import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends BaseScreen {
	/**
	 * PICKED and ACTION are values of phase, not stage. ACTION and PUZZLE_1 are both 1, but they
	 * live in separate fields.
	 */
	public static final int PICKED = 0;
	public static final int ACTION = 1;
	public static final int PUZZLE_1 = 1;
	public static final int PUZZLE_2 = 2;
	public static final int PUZZLE_3 = 3;
	public static final int SOLVING = 4;
	public static final int SECOND = 5;
	public static final int THIRD = 6;
	public static final int FOURTH = 7;
	public static final int RESULT = 8;
	public static final int TRAPPED = 9;
	public static final int WON = 10;
	private CommandListener listener;
	public int cursor = 0;
	private int initialFacing = 0;
	public int facing = 0;
	private static int lastFirst = 0;
	private static int lastSecond = 0;
	private static int[] palette =
		{ -2004513089, -2002407745, -16776961, -16777216 };
	private boolean awaitingConfirm = false;
	private static Image cupImage =
		DrawUtil.loadImage("cup.png");
	private static int targetNode;

	public static int stage = 0;

	private int previousStage = stage;
	private int phase = PICKED;
	public int[] packedPositions;
	public int[][][] table;
	private int[] firstValues;
	private int[] secondValues;
	private int[] countsA;
	private int[] countsB;
	public static int selectedPiece = -1;
	private static final char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H' };
	
	public static GameState create(CommandListener listener, int cursor1) {
		// The marker at key 5 tells hasSavedState that a game exists. saveState then persists it
		// together with the state.
		SaveData.getInstance().setValue(5, 1);
		// The winner of an earlier tournament must not count as this one's.
		selectedPiece = -1;
		GameState gameState = new GameState(listener);
		gameState.initialize(cursor1);
		gameState.saveState();
		return gameState;
	}

	public static int getLastFirst() {
		return lastFirst;
	}


	public static int getLastSecond() {
		return lastSecond;
	}


	public static int getTargetNode() {
		return targetNode;
	}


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

	private void drawLabels(Graphics graphics, String left, String right) {
		graphics.setColor(0);
		graphics.setFont(Font.getFont(0, 0, 8));
		drawRightLabel(graphics, left);
		drawLeftLabel(graphics, right);
	}
	
	public final void paint(Graphics graphics) {
		// Font.getFont(0, 1, 8) is the system face, bold, small.
		graphics.setFont(Font.getFont(0, 1, 8));
		if (phase == ACTION) {
			drawPhase(graphics, getWidth(), getHeight(), facing);
		} else if (phase == PICKED) {
			drawPiece(graphics, getWidth(), getHeight(), facing);
		}		
		
		// The left label is hidden once a result is shown.
		boolean left = true;
		if (stage == RESULT || stage == TRAPPED || stage == WON) {
			left = false;
		}
		LocaleStrings strings = LocaleStrings.getInstance();
		getWidth();
		getHeight();
		drawLabels(graphics,
				left ? strings.getString(51) : "",
						strings.getString(47));
	}

	public final void handleKey(int key, int action) {	
		if(action != 0)
			return;
		
		// In a final stage this key only sends command 0. Otherwise the state is saved before
		// command 1 is sent.
		if (key == -21) {
			if (isFinalStage()) {
				listener.commandAction(new Command("", Command.SCREEN, 0), null);
				return;
			}
			saveState();
			listener.commandAction(new Command("", Command.SCREEN, 1), null);
			return;
		}

		if (isFinalStage()) {
			return;
		}
		
		if (key == -22) {
			if (phase == PICKED) {
				listener.commandAction(new Command("", Command.SCREEN, 2), null);
			}
			if (phase == ACTION) {
				// In group stages the first press only shows the standings table, and the second
				// press advances.
				if (isPuzzleStage() && !awaitingConfirm) {
					awaitingConfirm = true;
					return;
				}
				// advanceStage builds the new pairs before checkTarget asks for the cursor's
				// opponent. Saving afterwards keeps a TRAPPED stage.
				advanceStage();
				checkTarget();
				saveState();
			}
			return;
		}

		int keyAction = 0;
		try {
			// getGameAction throws IllegalArgumentException for invalid key codes, which are
			// treated as no action.
			keyAction = getGameAction(key);
		} catch (Exception exception) {
		}
		if (keyAction == LEFT) {
			// This wraps within 0..7, so stepping left from 0 gives 7.
			this.facing = this.facing + 7 & 7;
			return;
		}
		if (keyAction == RIGHT) {
			this.facing = this.facing + 1 & 7;
			return;
		}
			
		if (key == KEY_STAR && phase == PICKED) {
			startPhase();
			saveState();
		}	
	}
	
	public static boolean isValidStage() {
		if (isPuzzleStage()) {
			return true;
		}
		if (isLoopStage()) {
			return false;
		}
		throw new IllegalStateException();
	}


	public static boolean isFinalStage() {
		return stage == RESULT || stage == TRAPPED;
	}


	public static boolean isPuzzleStage() {
		return stage == PUZZLE_1 || stage == PUZZLE_2 || stage == PUZZLE_3;
	}


	public static boolean isLoopStage() {
		return stage == SOLVING || stage == SECOND || stage == THIRD
				|| stage == FOURTH;
	}


	public final int getMoveValue(int index) {
		if (isPuzzleStage()) {
			int packed1 = this.packedPositions[index];
			int facing = packed1 & 7;
			int side = packed1 >> 3 & 3;
			int result = 0;
			// Each puzzle stage pairs the four slots differently, so every slot meets every other
			// once. Stage 1 pairs 0-1 and 2-3, stage 2 pairs 0-2 and 1-3, and stage 3 pairs 0-3
			// and 1-2.
			switch (stage) {
			case PUZZLE_1:
				if (side == 0 || side == 1) {
					result = 1 - side;
				} else {
					result = 5 - side;
				}
				break;
			case PUZZLE_2:
				if (side == 0 || side == 2) {
					result = 2 - side;
				} else {
					result = 4 - side;
				}
				break;
			case PUZZLE_3:
				if (side == 0 || side == 3) {
					result = 3 - side;
				} else {
					result = 3 - side;
				}
				break;
			}
			return table[facing][result][0];
		}
		if (isLoopStage()) {
			// Returns the node's opponent, or -1 when the node is in no pair.
			for (int i = this.firstValues.length - 1; i >= 0; i--) {
				if (this.firstValues[i] == index) {
					return this.secondValues[i];
				}
				if (this.secondValues[i] == index) {
					return this.firstValues[i];
				}
			}
		}
		return -1;
	}


	public final void recordChoice(int node, int first, int second) {
		if (this.phase != PICKED) {
			throw new IllegalStateException();
		}
		// The player's result is stored before randomizeBoard, whose recordValue calls leave an
		// already filled match untouched.
		recordValue(node, first, second);
		startPhase();
	}

	public final void checkTarget() {
		// Having no opponent means the player's piece dropped out of the knockout. previousStage
		// keeps the round for the message.
		if (selectedPiece != cursor && getMoveValue(cursor) == -1) {
			this.previousStage = stage;
			stage = TRAPPED;
		}
	}

	private void startPhase() {
		if (this.phase != PICKED) {
			throw new IllegalStateException();
		}
		randomizeBoard();
		this.phase = ACTION;
	}

	public final void advanceStage() {
		if (this.phase != ACTION) {
			throw new IllegalStateException();
		}

		if (stage == RESULT) {
			throw new IllegalStateException();
		}
		if (stage == TRAPPED) {
			throw new IllegalStateException();
		}

		this.phase = PICKED;
		this.awaitingConfirm = false;
		// stage is static, so every instance sees the new value.
		stage++;

		// SOLVING builds the first knockout pairs from the group standings, and later knockout
		// stages pair the previous winners. Past FOURTH nothing is rebuilt.
		switch (stage) {
		case SOLVING:
			this.firstValues = new int[8];
			this.secondValues = new int[8];
			this.countsA = new int[8];
			this.countsB = new int[8];
			assignPair(0, 1);
			assignPair(2, 3);
			assignPair(4, 5);
			assignPair(6, 7);
			break;
		case SECOND:
			int[] offsets1 = new int[4];
			int[] offsets2 = new int[4];
			// Winners of pairs 0 and 1 meet, then winners of 2 and 3, and so on. The pair count
			// halves each stage until FOURTH holds one.
			offsets1[0] = valueAt(0);
			offsets2[0] = valueAt(1);
			offsets1[1] = valueAt(2);
			offsets2[1] = valueAt(3);
			offsets1[2] = valueAt(4);
			offsets2[2] = valueAt(5);
			offsets1[3] = valueAt(6);
			offsets2[3] = valueAt(7);
			this.firstValues = offsets1;
			this.secondValues = offsets2;
			this.countsA = new int[offsets1.length];
			this.countsB = new int[offsets1.length];
			break;
		case THIRD:
			int[] offsets3 = new int[2];
			int[] offsets4 = new int[2];
			offsets3[0] = valueAt(0);
			offsets4[0] = valueAt(1);
			offsets3[1] = valueAt(2);
			offsets4[1] = valueAt(3);
			this.firstValues = offsets3;
			this.secondValues = offsets4;
			this.countsA = new int[offsets3.length];
			this.countsB = new int[offsets3.length];
			break;
		case FOURTH:
			int[] offsets5 = new int[1];
			int[] offsets6 = new int[1];
			offsets5[0] = valueAt(0);
			offsets6[0] = valueAt(1);
			this.firstValues = offsets5;
			this.secondValues = offsets6;
			this.countsA = new int[offsets5.length];
			this.countsB = new int[offsets5.length];
			break;
		}
	}

	
	public final void selectFirst() {
		selectedPiece = valueAt(0);
	}


	private int valueAt(int index) {
		// Counts hold score+1, and a tie goes to the second entry.
		if (this.countsA[index] > this.countsB[index]) {
			return this.firstValues[index];
		}
		return this.secondValues[index];
	}


	private void assignPair(int offset1, int offset2) {
		int[] perm1 = getPermutation(offset1);
		int[] perm2 = getPermutation(offset2);
		// Each group's top slot meets the other group's runner-up. For groups 0 and 1, first of 0
		// meets second of 1, and first of 1 meets second of 0.
		this.firstValues[offset1] = this.table[offset1][perm1[0]][0];
		this.secondValues[offset1] = this.table[offset2][perm2[1]][0];
		this.firstValues[offset2] = this.table[offset2][perm2[0]][0];
		this.secondValues[offset2] = this.table[offset1][perm1[1]][0];

	}


	private int[] getNeighbors(int node) {
		if (!isPuzzleStage()) {
			throw new IllegalStateException();
		}
		// Returns both stored scores minus one, giving -1 when the match is unplayed.
		int packedA = this.packedPositions[node];
		int sideA = packedA >> 3 & 3;
		int packedB = this.packedPositions[getMoveValue(node)];
		int sideB = packedB >> 3 & 3;
		int facingA = packedA & 7;
		return new int[] { this.table[facingA][sideA][sideB + 1] - 1,
				this.table[facingA][sideB][sideA + 1] - 1 };
	}


	private void recordValue(int node, int first, int second) {
		if (isPuzzleStage()) {
			int packedA = this.packedPositions[node];
			int sideA = packedA >> 3 & 3;
			int packedB = this.packedPositions[getMoveValue(node)];
			int sideB = packedB >> 3 & 3;
			int facingA = packedA & 7;
			// Score+1 is stored so that 0 marks an unplayed match. Both directions are written
			// together and only once.
			if (this.table[facingA][sideA][sideB + 1] == 0) {
				this.table[facingA][sideA][sideB + 1] = first + 1;
				this.table[facingA][sideB][sideA + 1] = second + 1;
				if (node == cursor) {
					lastFirst = first;
					lastSecond = second;
					// This is captured only for the player's own match. targetNode is the
					// opponent's node index.
					targetNode = this.table[facingA][sideB][0];
				}
			}
		} else if (isLoopStage()) {
			for (int i = this.firstValues.length - 1; i >= 0; i--) {
				if (this.countsA[i] == 0) {
					if (this.firstValues[i] == node) {
						if (node == cursor) {
							lastFirst = first;
							lastSecond = second;
							targetNode = this.secondValues[i];
						}
						// Counts are kept from the first entry's side. When the node is the second
						// entry, the two scores are stored swapped.
						this.countsA[i] = first + 1;
						this.countsB[i] = second + 1;
					}
					if (this.secondValues[i] == node) {
						if (node == cursor) {
							lastFirst = first;
							lastSecond = second;
							targetNode = this.firstValues[i];
						}
						this.countsB[i] = first + 1;
						this.countsA[i] = second + 1;
					}
				}
			}
		}
	}


	private void randomizeBoard() {
		int[] offsets = { -3, -2, -2, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 4 };
		Random random = new Random();
		// Pairing is symmetric and recordValue skips a match already recorded. Each match is
		// therefore filled from its lower node, so node 31 needs no pass of its own.
		for (int i = 0; i < 31; i++) {
			int nodeA = i;
			int nodeB = getMoveValue(nodeA);
			if (nodeB != -1) {
				int sizeA = Resources.getInstance().getSize(nodeA);
				int sizeB = Resources.getInstance().getSize(nodeB);
				int difference;
				// Large size gaps are compressed: a gap of 4 gives 4, 7 gives 5, and 10 gives 6.
				// Only the larger side gets the bonus.
				if ((difference = Math.abs(sizeA - sizeB)) > 3) {
					difference = 3 + (difference - 1) / 3;
				}
				int offsetA = 0;
				int offsetB = 0;
				if (sizeA > sizeB) {
					offsetA = difference;
				} else {
					offsetB = difference;
				}
				int valueA;
				int valueB;
				do {
					valueA = Math
							.max(0, offsetA + offsets[random.nextInt() & 31]);
					valueB = Math
							.max(0, offsetB + offsets[random.nextInt() & 31]);
				} while (!isValidStage() && valueA == valueB);
				recordValue(i, valueA, valueB);
			}
		}
	}


	private void initialize(int startIndex) {
		this.cursor = startIndex;
		stage = PUZZLE_1;
		phase = PICKED;
		this.packedPositions = new int[32];
		Resources resources = Resources.getInstance();
		for (int i = 0; i < 32; i++) {
			int packed1 = resources.getShuffled(i);
			// Only group and slot are kept, so the result bits start at zero and buildTable marks
			// every match unplayed.
			int facing = packed1 >> 2 & 7;
			int side = packed1 & 3;
			// bits 0-2: group, bits 3-4: slot within the group
			this.packedPositions[i] = (side << 3) + facing;
		}
		buildTable();
	}


	private void saveState() {
		SaveData.getInstance().setBlob(0, serialize());
		SaveData.getInstance().save();
	}


	/**
	 * The layout is stage, phase and cursor, then either the 32 packed node ints or the pair count
	 * followed by first, second, countsA and countsB per pair. Other stages write only the three
	 * header ints.
	 */
	private byte[] serialize() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try {
			out.writeInt(stage);
			out.writeInt(phase);
			out.writeInt(cursor);
			if (isPuzzleStage()) {
				// This folds the table results into packedPositions in place before writing.
				packValues();
				out.writeInt(this.packedPositions.length);
				for (int i = 0; i < this.packedPositions.length; i++) {
					out.writeInt(this.packedPositions[i]);
				}
			} else if (isLoopStage()) {
				out.writeInt(this.firstValues.length);
				for (int i = 0; i < this.firstValues.length; i++) {
					out.writeInt(this.firstValues[i]);
					out.writeInt(this.secondValues[i]);
					out.writeInt(this.countsA[i]);
					out.writeInt(this.countsB[i]);
				}
			}
		} catch (Exception e) {
		}
		return stream.toByteArray();
	}


	private void buildTable() {
		// The view starts on the group holding the player's node.
		this.facing = this.initialFacing = this.packedPositions[cursor] & 7;
		this.table = new int[8][4][5];
		int k;
		for (k = 0; k < 32; k++) {
			int i2 = this.packedPositions[k];
			int j1 = i2 >> 3 & 3;
			this.table[i2 & 7][j1][0] = k;
			for (int k1 = 0; k1 < 3; k1++) {
				// Result columns skip the row's own slot. For slot 1, k1 = 0, 1, 2 land in columns
				// 1, 3 and 4. Column c holds the score against slot c-1 plus one, so 0 means not
				// played. The shift reads as i2 >> (5 + 8*k1), giving bytes at bits 5, 13 and 21.
				this.table[i2 & 7][i2 >> 3 & 3][k1 + 1
						+ (k1 >= j1 ? 1 : 0)] = i2 >> 5 + 8 * k1 & 0xff;
			}
		}

	}


	private void packValues() {
		for (int i = 0; i < 32; i++) {
			int packed = this.packedPositions[i];
			int side = packed >> 3 & 3;
			for (int neighborSlot = 0; neighborSlot < 3; neighborSlot++) {
				int neighborValue = this.table[packed & 7][packed >> 3 & 3][neighborSlot
						+ 1 + (neighborSlot >= side ? 1 : 0)];
				// This is the inverse of buildTable. Each of the three result columns goes back
				// into its byte at bits 5, 13 or 21, so the saved ints carry all results.
				this.packedPositions[i] |= neighborValue << 5 + 8 * neighborSlot;
			}
		}

	}


	public final int[] getPermutation(int depth) {
		int[] order = { 0, 1, 2, 3 };
		permute(depth, order, 0);
		return order;
	}


	private void permute(int depth, int[] order, int level) {
		int size = order.length;
		int[] emptyOrder = { 0, 1, 2, 3 };
		int[] comparator1 = order;
		int strategy;
		// The tie-break depends on level. Level 0 ranks the whole group on points. Levels 1-3
		// re-rank only the tied entries on points, then difference, then own total. Levels 4 and 5
		// use difference and own total over the whole group. Deeper levels use fixed-seed random
		// scores, which are all distinct and end the recursion.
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
		int[] comparator2 = scoreOrder(strategy, depth, comparator1);
		// When scoring over the whole group, scores come back indexed by slot and must be remapped
		// to the current order. Otherwise they already line up with order.
		if (comparator1 != order) {
			for (int i = 0; i < size; i++) {
				scores[i] = comparator2[order[i]];
			}
		} else {
			scores = comparator2;
		}
		sortDescending(scores, order);
		// order has at most four entries, so four groups of four are enough. After sorting, equal
		// scores are adjacent and each run becomes one group.
		int[][] groups = new int[4][4];
		int[] groupSizes = new int[4];
		int groupIndex = 0;
		int currentScore = scores[0];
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
				permute(depth, tempOrder, level + 1);
				for (int j = 0; j < groupSize; j++) {
					order[index++] = tempOrder[j];
				}
			}
		}

	}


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


	public final int[] scoreOrder(int mode, int value, int[] items) {
		int size = items.length;
		int[] scores = new int[size];
		if (mode == 3) {
			// The fixed seed yields the same distinct values on every call, so the last tie-break
			// is repeatable and every group ends with one entry.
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
					// An unplayed match holds 0, which becomes -1 here and adds nothing. Mode 0
					// gives 3 for a win and 1 each for a draw. Mode 1 sums own scores, and mode 2
					// sums score differences.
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
	

	private void drawPiece(Graphics graphics, int width, int height, int value) {
		LocaleStrings strings = LocaleStrings.getInstance();
		String[] names = Resources.getInstance().names;
		drawFrame(graphics, width, height);
		if (stage == RESULT) {
			Image logo = Resources.getInstance().getLogos()[selectedPiece];
			// Logos fan out in 20 px steps on both sides. y = 2*(r*r - x*x) puts the centre one
			// lowest; width 240 with 24 px logos gives r = 5 and offsets from 50 down to 0. x = 0
			// draws the centre logo twice.
			int radius = width / logo.getWidth() / 2;
			for (int x = 0; x >= -radius; x--) {
				int y = 2 * (radius * radius - x * x);
				// Anchor 0x11 is HCENTER|TOP, 0x21 is HCENTER|BOTTOM and 0x14 is LEFT|TOP.
				graphics.drawImage(logo, width / 2 + x * 20, height * 2 / 5 + y - 15, 0x11);
				graphics.drawImage(logo, width / 2 - x * 20, height * 2 / 5 + y - 15, 0x11);
			}
			int cupY = height * 2 / 5 - cupImage.getHeight() / 2;
			graphics.drawImage(cupImage, width>>1, cupY, 0x11);
			String message = names[selectedPiece] + " " + strings.getString(32);
			graphics.drawString(message,
					(getWidth() >> 1),
					(cupY + cupImage.getHeight() + 15), 0x11);
		} else if (stage == TRAPPED) {
			String reason = null;
			// previousStage is the stage in which the piece dropped out. Stages 4-8 map to
			// messages, with stages 5-7 numbered 1-3.
			switch (previousStage) {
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
			graphics.drawString(names[cursor] + " " + strings.getString(33), (getWidth() >> 1), 2, 0x11);
			graphics.drawString(reason, (getWidth() >> 1), 27, 0x11);
		} else if (isPuzzleStage()) {
			drawPair(graphics, width, height, value, false);
		} else if (isLoopStage()) {
			drawRows(graphics, width, height, this.firstValues, this.secondValues, null, null, strings.getString(38));
		}
	}


	private void drawPhase(Graphics graphics, int width, int height, int value) { 
		LocaleStrings strings = LocaleStrings.getInstance();
		drawFrame(graphics, width, height);
		if (isPuzzleStage()) {
			if (awaitingConfirm) {
				int[] percentages = { 40, 20, 20, 20 };
				for (int i = 0; i < percentages.length; i++) {
					// Columns are 40/20/20/20 percent, so width 240 gives edges 0, 96, 144, 192
					// and 240. String array 10 must hold at most four labels.
					percentages[i] = percentages[i] * width / 100;
				}
				int[] positions1 = new int[percentages.length + 1];
				for (int i = 0; i < percentages.length; i++) {
					positions1[(i + 1)] = positions1[i] + percentages[i];
				}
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
				int[] scores1 = { 0, 1, 2, 3 };
				int[][] scores2 = new int[3][];
				scores2[0] = scoreOrder(0, value, scores1);
				scores2[1] = scoreOrder(1, value, scores1);
				scores2[2] = scoreOrder(2, value, scores1);
				// Rows follow the group's final ordering. The three score columns show points, own
				// total and difference.
				int[] variations = getPermutation(value);
				for (int i = 0; i < 4; i++) {
					int y = rowHeight * (i + 2);
					int piece = variations[i];
					if (this.table[value][piece][0] == cursor) {
						graphics.setColor(16711680);
					} else {
						graphics.setColor(170);
					}
					int textHeight = graphics.getFont().getHeight();
					drawSymbol(graphics, positions1[0] + 4, y + rowHeight / 2,
							this.table[value][piece][0]);
					for (int j = 0; j < scores2.length; j++) {
						graphics.drawString("" + scores2[j][piece],
								positions1[(j + 1)] + positions1[(j + 2)] >> 1,
								y + rowHeight - (rowHeight >> 2), 0x21);
					}
				}
			} else {
				drawPair(graphics, width, height, value, true);
			}
		} else if (isLoopStage()) {
			// The counts hold score+1, as getNeighbors' sources do, so one comes off each.
			int[] scoresA = new int[this.countsA.length];
			int[] scoresB = new int[this.countsB.length];
			for (int i = 0; i < scoresA.length; i++) {
				scoresA[i] = this.countsA[i] - 1;
				scoresB[i] = this.countsB[i] - 1;
			}
			drawRows(graphics, width, height, this.firstValues, this.secondValues, scoresA, scoresB, strings.getString(38));
		}
	}


	private void drawPair(Graphics graphics, int width, int height, int index,
			boolean showTarget) {
		int[] rows = new int[2];
		int[] details = new int[2];
		// rows[1] takes slot 1 unless that is slot 0's opponent, in which case it takes slot 2.
		// The two rows then cover all four slots.
		rows[0] = this.table[index][0][0];
		details[0] = getMoveValue(rows[0]);
		if (details[0] == this.table[index][1][0]) {
			rows[1] = this.table[index][2][0];
		} else {
			rows[1] = this.table[index][1][0];
		}
		details[1] = getMoveValue(rows[1]);
		int[] counts1 = null;
		int[] counts2 = null;
		if (showTarget) {
			counts1 = new int[2];
			counts2 = new int[2];
			int[] neighbors = getNeighbors(rows[0]);
			counts1[0] = neighbors[0];
			counts2[0] = neighbors[1];
			neighbors = getNeighbors(rows[1]);
			counts1[1] = neighbors[0];
			counts2[1] = neighbors[1];
		}
		LocaleStrings strings = LocaleStrings.getInstance();
		drawRows(graphics, width, height, rows, details, counts1, counts2,
				strings.getString(37)
						+ " " + letters[index]);
	}


	private static void drawFrame(Graphics graphics, int width, int height) {
		graphics.setColor(palette[0]);
		graphics.drawRect(1, 1, width - 2, height - 2);
		graphics.setColor(palette[3]);
	}


	private void drawRows(Graphics graphics, int width, int height, int[] rows,
			int[] details, int[] counts1, int[] counts2, String title) {
		int maxRows = 12;
		// The title uses row 0 and entries use rows 1..n. A height of 160 with 8 rows gives
		// 160*11/108 = 16, and taller screens cap at 30.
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
			if (rows[i] == cursor || details[i] == cursor) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(170);
			}

			drawMatch(graphics, width, height, 4, y + rowHeight / 2, rows[i],
					details[i]);
			
			int textHeight = graphics.getFont().getHeight();
			if (counts1 != null) {
				graphics.drawString(
						"" + counts1[i] + ":" + counts2[i],
						rightAlign + width >> 1, y + rowHeight / 2 - textHeight
								/ 2, 0x11);
			}
		}

	}


	private void drawMatch(Graphics graphics, int width, int height, int left,
			int center, int source, int target) {
		int textHeight = graphics.getFont().getHeight();
		int sourceWidth = drawSymbol(graphics, left, center, source);
		String separator = " - ";
		graphics.drawString(separator, left + sourceWidth,
				center - textHeight / 2, 0x14);
		drawSymbol(graphics, left
				+ (sourceWidth + graphics.getFont().stringWidth(separator)),
				center, target);
	}


	private static int drawSymbol(Graphics graphics, int left, int center,
			int value) {
		Image[] logos = Resources.getInstance().getLogos();
		String[] labels = Resources.getInstance().labels;
		int textHeight = graphics.getFont().getHeight();
		// Labels need at least three characters. Returns the width drawn so the caller can place
		// the next item.
		String text = labels[value].substring(0, 3);
		graphics.drawImage(logos[value], left, center - logos[value].getHeight()
				/ 2, 0x14);
		graphics.drawString(text, left + logos[value].getWidth() + 3,
				center - textHeight / 2, 0x14);
		return graphics.getFont().stringWidth(text) + logos[value].getWidth()
				+ 3;
	}
	
}
