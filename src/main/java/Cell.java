/**
 * Plain holder for a cell's row, column and selection flag.
 */
public final class Cell {
	/** Row and column indices of this cell */
	public int row, column;
	/** Whether this cell is currently selected or not */
	public boolean selected;
}
