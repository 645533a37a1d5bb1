/**
 * Plain holder for a match's set-up: the two teams and whether a draw stands.
 */
public final class Cell {
	/** Team indices of the opponent and the player */
	public int opponent, team;
	/** Whether a draw at full time ends the match */
	public boolean drawsStand;
}
