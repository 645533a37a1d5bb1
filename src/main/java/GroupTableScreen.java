/*
 * Shows the tournament screen that matches GameState.stage: a four-team group table, a summary of
 * the player's last result with both flags, or the cup with the champion's name. update reads
 * names, flags and statistics from the tournament into fields and sets dataReady. draw picks what
 * to paint from the stage and, once the tournament is over, from the phase update last chose; the
 * drawing methods paint nothing until update has run. Every key method returns false except
 * keyOther, and tick does nothing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GroupTableScreen extends UiItem implements Tickable {

	public GroupTableScreen(int baseX, int baseY, int width, int height, Font font, BaseCanvas canvas, int extra) {
		super(canvas, width, extra);
		// The table origin sits 15 right and 30 down from the base; the 240 and 176 layouts use
		// only tableY, the 128 layout both.
		this.tableX = baseX + 15;
		this.tableY = baseY + 30;
		this.screenWidth = width;
		this.screenHeight = height;

		this.locale = LocaleStrings.getInstance();
		this.gameData = Resources.getInstance();
		SaveData.getInstance();
		// Table rows use these short codes, while the summary and the champion use the full names.
		this.teamNames = this.gameData.teamCodes;
	}

	/**
	 * States 1 to 3 pick the table and states 4 to 6 the summary. State 7 loads the final for the
	 * summary, decides the champion and takes his name. Once the tournament is over, the phase
	 * picked earlier is reloaded. dataReady is set after any call, whichever branch ran.
	 */
	public final void update() {
		if (GameState.stage == GameState.GROUP_ROUND_1 || GameState.stage == GameState.GROUP_ROUND_2 || GameState.stage == GameState.GROUP_ROUND_3) {
			loadRows();
			this.phase = 0;
		} else if (GameState.stage == GameState.ROUND_OF_16 || GameState.stage == GameState.QUARTER_FINAL || GameState.stage == GameState.SEMI_FINAL) {
			loadCurrentTeam();
			this.phase = 1;
		} else if (GameState.stage == GameState.FINAL) {
			loadCurrentTeam();
			this.groupNames = Resources.getInstance().names;
			Navigator.instance.tournament.decideChampion();
			// GameState.champion has to be a valid index into groupNames.
			this.selectedTeam = this.groupNames[GameState.champion];
		} else if (GameState.isTournamentOver()) {
			if (this.phase == 0) {
				loadRows();
			} else if (this.phase == 1) {
				loadCurrentTeam();
			}
		}
		this.dataReady = true;
	}

	/**
	 * Fills the four row slots for the group the tournament shows. Flag files are named from
	 * team index + 1, so team 0 uses f1.png.
	 */
	private void loadRows() {
		int group = Navigator.instance.tournament.shownGroup;
		for (int i2 = 0; i2 < this.rowTeamIndices.length; i2++) {
			// table[group][slot][0] holds a team index; that index picks both the row's name and
			// its flag.
			this.rowTeamIndices[i2] = Navigator.instance.tournament.table[group][i2][0];
			this.rowTeamNames[i2] = this.teamNames[this.rowTeamIndices[i2]];
			// flag images are named f1.png, f2.png, ... by team index + 1
			this.rowFlags[i2] = DrawUtil.loadImage(new StringBuffer().append("f").append(this.rowTeamIndices[i2] + 1).append(".png").toString());
		}
		// Three stat arrays for the group, each indexed by row slot and read with the same
		// columnOrder.
		this.tableStats[0] = Navigator.instance.tournament.getStats(0, group, this.columnOrder);
		this.tableStats[1] = Navigator.instance.tournament.getStats(1, group, this.columnOrder);
		this.tableStats[2] = Navigator.instance.tournament.getStats(2, group, this.columnOrder);
		// rowOrder lists slot indices in ranking order, and drawTable reads every row through it,
		// so rowOrder[0] is the top line.
		this.rowOrder = Navigator.instance.tournament.getRanking(group);
	}

	private void loadCurrentTeam() {
		this.currentTeamIndex = Navigator.instance.tournament.playerTeam;
		this.nextOpponent = getOpponent(this.currentTeamIndex);
		this.gameData = Resources.getInstance();
		this.currentTeamName = this.gameData.names[this.currentTeamIndex];
		this.currentFlag = DrawUtil.loadImage(new StringBuffer().append("f").append(this.currentTeamIndex + 1).append(".png").toString());
		// Goals for and against come from GameState's last match, not from the tournament table.
		this.scoreFor = GameState.getLastGoalsFor();
		// A -1 from getOpponent skips this load, which would otherwise ask for f0.png.
		if (this.nextOpponent != -1) {
			DrawUtil.loadImage(new StringBuffer().append("f").append(this.nextOpponent + 1).append(".png").toString());
		}
		this.scoreAgainst = GameState.getLastGoalsAgainst();
		// The opponent name and flag both come from GameState.getLastOpponent(), so they always
		// match.
		this.opponentName = this.gameData.names[GameState.getLastOpponent()];
		this.opponentFlag = DrawUtil.loadImage(new StringBuffer().append("f").append(GameState.getLastOpponent() + 1).append(".png").toString());
	}

	private static int getOpponent(int index) {
		return Navigator.instance.tournament.getOpponent(index);
	}

	// layout depends on the screen width (240, 176 or 128 pixels)
	private void drawTable(Graphics graphics) {
		if (this.dataReady) {
			graphics.setColor(0);
			int y = this.tableY;
			// The layout is chosen from the clip width, not screenWidth; any width other than
			// these three draws nothing.
			int i = graphics.getClipWidth();
			if (i == 240) {
				String str = "Team";
				String str2 = "Pts";
				String str3 = "Gls";
				String str4 = "Diff";
				int stringWidth = graphics.getFont().stringWidth(str);
				int stringWidth2 = graphics.getFont().stringWidth(str2);
				int stringWidth3 = graphics.getFont().stringWidth(str3);
				graphics.getFont().stringWidth(str4);
				// Columns are placed around the horizontal centre: Pts 20 left of it, Gls 20
				// right, Diff the Gls width plus 40 right; the Team heading sits further left by
				// the Pts width, 50 and half its own width.
				int clipWidth = graphics.getClipWidth() / 2;
				graphics.drawString(str, (clipWidth - stringWidth2) - 50 - (stringWidth / 2), this.tableY - 25, 20);
				graphics.drawString(str2, clipWidth - 20, this.tableY - 25, 20);
				graphics.drawString(str3, clipWidth + 20, this.tableY - 25, 20);
				graphics.drawString(str4, clipWidth + stringWidth3 + 40, this.tableY - 25, 20);
				for (int i2 = 0; i2 <= 3; i2++) {
					// Flags are centred (anchor 3) half a font height plus 2 below the row top,
					// names start a flag width to their right, and each row moves down twice the
					// flag height. Example: 12-pixel flags put rows 24 pixels apart.
					graphics.drawImage(this.rowFlags[this.rowOrder[i2]], ((clipWidth - stringWidth2) - 40) - (stringWidth / 2), y + (graphics.getFont().getHeight() / 2) + 2, 3);
					graphics.drawString(this.rowTeamNames[this.rowOrder[i2]], (((clipWidth - stringWidth2) - 40) - (stringWidth / 2)) + this.rowFlags[this.rowOrder[i2]].getWidth(), y, 20);
					// Stats go through rowOrder just like names and flags, so each line stays with
					// its own team.
					graphics.drawString(new StringBuffer().append("").append(this.tableStats[0][this.rowOrder[i2]]).toString(), clipWidth - 20, y, 20);
					graphics.drawString(new StringBuffer().append("").append(this.tableStats[1][this.rowOrder[i2]]).toString(), clipWidth + 20, y, 20);
					graphics.drawString(new StringBuffer().append("").append(this.tableStats[2][this.rowOrder[i2]]).toString(), clipWidth + stringWidth3 + 40, y, 20);
					y += this.rowFlags[this.rowOrder[i2]].getHeight() * 2;
				}
			} else if (i == 176) {
				// Same offsets as the 240 layout; only the centre, half the clip width, differs.
				String str5 = "Team";
				String str6 = "Pts";
				String str7 = "Gls";
				String str8 = "Diff";
				int stringWidth5 = graphics.getFont().stringWidth(str5);
				int stringWidth6 = graphics.getFont().stringWidth(str6);
				int stringWidth7 = graphics.getFont().stringWidth(str7);
				graphics.getFont().stringWidth(str8);
				int clipWidth2 = graphics.getClipWidth() / 2;
				graphics.drawString(str5, (clipWidth2 - stringWidth6) - 50 - (stringWidth5 / 2), this.tableY - 25, 20);
				graphics.drawString(str6, clipWidth2 - 20, this.tableY - 25, 20);
				graphics.drawString(str7, clipWidth2 + 20, this.tableY - 25, 20);
				graphics.drawString(str8, clipWidth2 + stringWidth7 + 40, this.tableY - 25, 20);
				for (int i3 = 0; i3 <= 3; i3++) {
					graphics.drawImage(this.rowFlags[this.rowOrder[i3]], ((clipWidth2 - stringWidth6) - 40) - (stringWidth5 / 2), y + (graphics.getFont().getHeight() / 2) + 2, 3);
					graphics.drawString(this.rowTeamNames[this.rowOrder[i3]], (((clipWidth2 - stringWidth6) - 40) - (stringWidth5 / 2)) + this.rowFlags[this.rowOrder[i3]].getWidth(), y, 20);
					graphics.drawString(new StringBuffer().append("").append(this.tableStats[0][this.rowOrder[i3]]).toString(), clipWidth2 - 20, y, 20);
					graphics.drawString(new StringBuffer().append("").append(this.tableStats[1][this.rowOrder[i3]]).toString(), clipWidth2 + 20, y, 20);
					graphics.drawString(new StringBuffer().append("").append(this.tableStats[2][this.rowOrder[i3]]).toString(), clipWidth2 + stringWidth7 + 40, y, 20);
					y += this.rowFlags[this.rowOrder[i3]].getHeight() * 2;
				}
			} else if (i == 128) {
				graphics.getFont().stringWidth("-");
				// One fixed heading string replaces the four measured headings at this width.
				graphics.drawString("Teams   Pts   Gls   Diff", this.tableX - 15, this.tableY - 29, 20);
				for (int i4 = 0; i4 <= 3; i4++) {
					// The first row sits 3 pixels higher than the rest: flag at y - 3 and text at
					// y - 12, against y - 6 and y - 15 for later rows.
					if (i4 == 0) {
						graphics.drawImage(this.rowFlags[this.rowOrder[i4]], this.tableX - 6, y - 3, 3);
						graphics.drawString(this.rowTeamNames[this.rowOrder[i4]], (this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) - 13, y - 12, 20);
						// Each column moves 5 pixels left when its own value is negative or above
						// 9. Example with tableX 15 and a 10-pixel flag: 7 points go at x 40, 12
						// points at x 35.
						graphics.drawString(new StringBuffer().append("").append(this.tableStats[0][this.rowOrder[i4]]).toString(), ((this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) + (this.tableStats[0][this.rowOrder[i4]] <= 9 && this.tableStats[0][this.rowOrder[i4]] >= 0 ? 20 : 15)) - 5, y - 12, 20);
						// Gls and Diff follow the same rule as Pts with their own offsets, 45 - 3
						// and 75 - 7.
						graphics.drawString(new StringBuffer().append("").append(this.tableStats[1][this.rowOrder[i4]]).toString(), ((this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) + (this.tableStats[1][this.rowOrder[i4]] <= 9 && this.tableStats[1][this.rowOrder[i4]] >= 0 ? 45 : 40)) - 3, y - 12, 20);
						graphics.drawString(new StringBuffer().append("").append(this.tableStats[2][this.rowOrder[i4]]).toString(), ((this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) + (this.tableStats[2][this.rowOrder[i4]] <= 9 && this.tableStats[2][this.rowOrder[i4]] >= 0 ? 75 : 70)) - 7, y - 12, 20);
						y += this.rowFlags[this.rowOrder[i4]].getHeight() * 2;
					} else {
						graphics.drawImage(this.rowFlags[this.rowOrder[i4]], this.tableX - 6, y - 6, 3);
						graphics.drawString(this.rowTeamNames[this.rowOrder[i4]], (this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) - 13, y - 15, 20);
						graphics.drawString(new StringBuffer().append("").append(this.tableStats[0][this.rowOrder[i4]]).toString(), ((this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) + (this.tableStats[0][this.rowOrder[i4]] <= 9 && this.tableStats[0][this.rowOrder[i4]] >= 0 ? 20 : 15)) - 5, y - 15, 20);
						graphics.drawString(new StringBuffer().append("").append(this.tableStats[1][this.rowOrder[i4]]).toString(), ((this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) + (this.tableStats[1][this.rowOrder[i4]] <= 9 && this.tableStats[1][this.rowOrder[i4]] >= 0 ? 45 : 40)) - 3, y - 15, 20);
						graphics.drawString(new StringBuffer().append("").append(this.tableStats[2][this.rowOrder[i4]]).toString(), ((this.tableX + this.rowFlags[this.rowOrder[i4]].getWidth()) + (this.tableStats[2][this.rowOrder[i4]] <= 9 && this.tableStats[2][this.rowOrder[i4]] >= 0 ? 75 : 70)) - 7, y - 15, 20);
						y += this.rowFlags[this.rowOrder[i4]].getHeight() * 2;
					}
				}
			}
		}
	}

	private void drawTeamSummary(Graphics graphics) {
		if (this.dataReady) {
			// tableX and tableY are shared with drawTable, so any later table draw starts from
			// this centred origin.
			this.tableX = (this.screenWidth / 2) - 45;
			this.tableY = (this.screenHeight / 2) - 20;
			graphics.setColor(0);
			// Each item is centred on x 88, not on the screen width: its x is 88 minus half its
			// width. Example: a 30-pixel flag starts at 73.
			int width = 88 - (this.currentFlag.getWidth() / 2);
			int stringWidth = 88 - (Font.getDefaultFont().stringWidth(this.currentTeamName) / 2);
			int stringWidth2 = 88 - (Font.getDefaultFont().stringWidth(new StringBuffer().append(this.scoreFor).append(" - ").append(this.scoreAgainst).toString()) / 2);
			int stringWidth3 = 88 - (Font.getDefaultFont().stringWidth(this.opponentName) / 2);
			// From tableY: the flag at +2, the team name right under it, the score 21 below the
			// name, the opponent name 19 below the score and its flag 33 below that, at the
			// current flag's x.
			int i = 0 + 2;
			graphics.drawImage(this.currentFlag, width, this.tableY + i, 20);
			int height = i + this.currentFlag.getHeight();
			graphics.drawString(this.currentTeamName, stringWidth, this.tableY + height, 20);
			int i2 = height + 13 + 6;
			graphics.drawString(new StringBuffer().append(this.scoreFor).append(" - ").append(this.scoreAgainst).toString(), stringWidth2, this.tableY + i2 + 2, 20);
			int i3 = i2 + 12 + 9;
			graphics.drawString(this.opponentName, stringWidth3, this.tableY + i3, 20);
			graphics.drawImage(this.opponentFlag, width, this.tableY + i3 + 12 + 21, 20);
		}
	}

	public final void draw(Graphics graphics) {
		// In the group stage, or in state 4, the table is drawn whatever the phase.
		if (!GameState.isGroupStage() && GameState.stage != GameState.ROUND_OF_16) {
			// Knockout stages show the summary before the cup and tournament-over checks are
			// reached.
			if (GameState.isKnockoutStage()) {
				drawTeamSummary(graphics);
				return;
			}
			if (GameState.stage == GameState.CUP_WON) {
				// Until update has set selectedTeam nothing is drawn. After that the cup is
				// centred, string 32 is outlined 10 pixels under it, and the champion's name goes
				// 35 pixels under it.
				if (this.selectedTeam != null) {
					graphics.drawImage(cupImage, graphics.getClipWidth() / 2, graphics.getClipHeight() / 2, 3);
					graphics.getFont().stringWidth(this.locale.getString(32).substring(0, this.locale.getString(32).length() - 3));
					int stringWidth = graphics.getFont().stringWidth(this.selectedTeam);
					graphics.setColor(0);
					DrawUtil.drawOutlinedText(graphics, this.locale.getString(32), graphics.getClipWidth() / 2, (graphics.getClipHeight() / 2) + (cupImage.getHeight() / 2) + 10, 0, 16777215, 17);
					graphics.drawString(this.selectedTeam, (graphics.getClipWidth() / 2) - (stringWidth / 2), (graphics.getClipHeight() / 2) + (cupImage.getHeight() / 2) + 35, 20);
					return;
				}
				return;
			}
			if (GameState.isTournamentOver()) {
				if (this.phase == 0) {
					drawTable(graphics);
					return;
				} else {
					if (this.phase == 1) {
						drawTeamSummary(graphics);
						return;
					}
					return;
				}
			}
			return;
		}
		drawTable(graphics);
	}

	public final void tick() {
	}

	public final boolean keyLeft() {
		return false;
	}

	public final boolean keyRight() {
		return false;
	}

	public final boolean keyUp() {
		return false;
	}

	public final boolean keyDown() {
		return false;
	}

	public final boolean keyFire() {
		return false;
	}

	public final boolean keySoftLeft() {
		return false;
	}

	public final boolean keySoftRight() {
		return false;
	}

	public final boolean keyStar() {
		return false;
	}

	/**
	 * keyOther is the only key method that reports true.
	 */
	public final boolean keyOther() {
		return true;
	}

	public final int getHeight() {
		return -1;
	}

	private int tableX;
	private int tableY;
	private int screenWidth;
	private int screenHeight;
	private boolean dataReady = false;
	/**
	 * Loaded once when the class is initialised and shared by every instance.
	 */
	private static Image cupImage = DrawUtil.loadImage("cup.png");
	private String[] groupNames;
	private String selectedTeam;
	private LocaleStrings locale;
	private Resources gameData;
	private String[] teamNames;
	private String[] rowTeamNames = new String[4];
	private int[] rowTeamIndices = new int[4];
	private Image[] rowFlags = new Image[4];
	private int currentTeamIndex;
	/**
	 * -1 when getOpponent finds no opponent.
	 */
	private int nextOpponent;
	private Image currentFlag = null;
	private String currentTeamName = null;
	private String opponentName = null;
	private Image opponentFlag = null;
	private int scoreFor;
	private int scoreAgainst;
	/**
	 * Passed to every getStats call; it is the identity order 0 to 3.
	 */
	private int[] columnOrder = {0, 1, 2, 3};
	/**
	 * Three stat arrays, drawn under the Pts, Gls and Diff headings, filled by loadRows.
	 */
	private int[][] tableStats = new int[3][];
	/**
	 * Stays null until loadRows runs.
	 */
	public int[] rowOrder;
	/**
	 * Stays -1 until update picks 0 or 1. Once the tournament is over with -1, draw shows nothing.
	 */
	private int phase = -1;

    @Override
    public final String toString() {
        return "GroupTableScreen";
    }
}
