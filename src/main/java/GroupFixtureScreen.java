/*
 * Draws the selected group's two fixtures as two rows, each showing a team icon and name, a dash,
 * then the opponent's icon and name. loadData must run before paintFixtures, which draws nothing
 * until it has. loadData copies the group's four team indices from the team screen, loads their
 * names and icons, and uses getOpponent to work out which array slot goes top-right, bottom-left
 * and bottom-right. The remaining methods return fixed screen flags.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GroupFixtureScreen extends Focusable implements Interactive {

	private int x;
	private int y;
	private BaseCanvas owner;

	private FixtureData model;

	private boolean ready;
	private String[] names;

	/**
	 * Team indices of the group. They refer to {@link #names}
	 */
	private int[] indices;
	
	/**
	 * labels, icons and indices share slot positions 0 to 3. The three index fields below hold
	 * slots in these arrays, not team indices.
	 */
	private String[] labels;
	private Image[] icons;
	private int topRightIndex;
	private int bottomLeftIndex;
	private int bottomRightIndex;
	
	public GroupFixtureScreen(int x, int y, int slideDirection,
			int consumes_fire, Font f, BaseCanvas owner, int itemColor) {
		super(owner, slideDirection, itemColor);

		ready = false;
		labels = new String[4];
		indices = new int[4];
		icons = new Image[4];

		this.x = x+15;
		this.y = y+30;
		this.owner = owner;
	}
	
	public final void loadData() {
		Assets.getInstance();
		this.model = FixtureData.getInstance();
		SaveData.getInstance();

		names = model.teamNames;

		int groupIndex = ScreenManager.instance.teamScreen.selectedGroup;

		for (int i = 0; i < indices.length; i++) {
			indices[i] = ScreenManager.instance.teamScreen.groupTeams[groupIndex][i][0];
			labels[i] = names[indices[i]];
			
			// Icon file names are one-based, so team index 0 loads f1.png.
			icons[i] = ImageLoader.loadImage("f"+(indices[i]+1)+".png");
		}

		// Slot 0 is always top-left, and the slot of its opponent goes top-right.
		topRightIndex = indexOf(lookupFixture(indices[0]));

		// The second row starts with a team not used in row one. For example, with indices
		// {5,9,2,7} and 9 as the opponent of 5, bottom-left is slot 2 and bottom-right is the slot
		// of team 2's opponent.
		if (lookupFixture(indices[0]) == indices[1]) {
			bottomLeftIndex = indexOf(indices[2]);
			bottomRightIndex = indexOf(lookupFixture(indices[2]));
		} else {

			bottomLeftIndex = indexOf(indices[1]);
			bottomRightIndex = indexOf(lookupFixture(indices[1]));
		}

		ready = true;
	}

	private static int lookupFixture(int index) {
		return ScreenManager.instance.teamScreen.getOpponent(index);
	}

	/**
	 * Returns the first matching slot, or -1 when the team is not among the group's four.
	 */
	private int indexOf(int item) {
		int foundIndex = -1;

		for (int i = 0; i < indices.length; i++) {
			if (indices[i] == item) {
				foundIndex = i;
				break;
			}
		}

		return foundIndex;
	}

	public final void paintFixtures(Graphics g) {
		// This skips painting until loadData has filled the arrays and slot indices.
		if (!ready)
			return;

		g.setColor(0);
		
		// row 1
		g.drawImage(icons[0], x+6, y+10, Graphics.HCENTER|Graphics.VCENTER);
		g.drawString(labels[0], x+icons[0].getWidth(), y+3, Graphics.TOP | Graphics.LEFT);
		// The dash is centred on half the owner's width, so owner must also be a Displayable for
		// this cast to succeed.
		g.drawString("-", ((Displayable) owner).getWidth() / 2, y+3, Graphics.TOP | Graphics.LEFT);
		
		g.drawImage(icons[topRightIndex], x+76, y + 10, Graphics.HCENTER|Graphics.VCENTER);
		g.drawString(labels[topRightIndex], x+70+icons[topRightIndex].getWidth(), y+3, Graphics.TOP | Graphics.LEFT);
		
		// row 2
		g.drawImage(icons[bottomLeftIndex], x+6, y + 50, Graphics.HCENTER|Graphics.VCENTER);
		g.drawString(labels[bottomLeftIndex], x+icons[bottomLeftIndex].getWidth(), y+43, Graphics.TOP | Graphics.LEFT);
		g.drawString("-", ((Displayable) owner).getWidth() / 2, y+43, Graphics.TOP | Graphics.LEFT);
		
		g.drawImage(icons[bottomRightIndex], x+76, y + 50, Graphics.HCENTER|Graphics.VCENTER);
		g.drawString(labels[bottomRightIndex], x+70+icons[bottomRightIndex].getWidth(), y+43, Graphics.TOP | Graphics.LEFT);
	}

	public final void onExit() {
	}

	public final boolean acceptsInput() {
		return true;
	}

	public final boolean hasCommandBar() {
		return false;
	}

	public final boolean hasTitle() {
		return false;
	}

	public final boolean hasTicker() {
		return false;
	}

	public final boolean isModal() {
		return false;
	}

	public final boolean isCyclic() {
		return false;
	}

	public final boolean isPopup() {
		return false;
	}

	public final boolean isFullScreen() {
		return false;
	}

	public final boolean isTransient() {
		return false;
	}

	public final int getDefaultIndex() {
		return -1;
	}

	public final String toString() {
		return "GroupFixtureScreen";
	}

}
