/*
 * Draws a four-row table for the tournament group selected in the team selector. loadData() must
 * run before anything appears. It reads the group's team ids, names, flag images, three stat
 * columns and a row order, then sets ready. paint() walks that order and draws each team's flag,
 * name and three numbers. Every input handler declines, and getSelected reports no selection.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StandingsScreen extends Focusable implements Interactive {
   private int tableX;
   private int tableY;
   private boolean ready = false;
   private Assets textBank;
   private FixtureData gameData;
   private String[] teamNames;
   /**
    * Four entries indexed by position within the group; order maps each table row to one of these
    * positions.
    */
   private String[] names = new String[4];
   private int[] teamIds = new int[4];
   private Image[] flags = new Image[4];
   /**
    * Positions passed to each getStats call.
    */
   private int[] indices = new int[]{0, 1, 2, 3};
   private int[][] stats = new int[3][];
   public int[] order;

   public StandingsScreen(int x, int y, int width, int height, Font font, BaseCanvas canvas, int style) {
      super(canvas, width, style);
      // The table origin is offset 15 right and 30 down; the header is drawn back at the supplied
      // x, 5 below y.
      this.tableX = x + 15;
      this.tableY = y + 30;
      this.textBank = Assets.getInstance();
      this.gameData = FixtureData.getInstance();
      SaveData.getInstance();
      this.teamNames = this.gameData.teamNames;
   }

   public final void loadData() {
      // Requires ScreenManager.instance.teamScreen to be set. Element 0 of each group member entry
      // is its team id.
      int group = ScreenManager.instance.teamScreen.selectedGroup;

      for(int i = 0; i < this.teamIds.length; ++i) {
         this.teamIds[i] = ScreenManager.instance.teamScreen.groups[group][i][0];
         this.names[i] = this.teamNames[this.teamIds[i]];
         // Flag files are numbered from 1, so team id 0 loads f1.png.
         this.flags[i] = ImageLoader.load("f" + (this.teamIds[i] + 1) + ".png");
      }

      this.stats[0] = ScreenManager.instance.teamScreen.getStats(0, group, this.indices);
      this.stats[1] = ScreenManager.instance.teamScreen.getStats(1, group, this.indices);
      this.stats[2] = ScreenManager.instance.teamScreen.getStats(2, group, this.indices);
      this.order = ScreenManager.instance.teamScreen.getOrder(group);
      this.ready = true;
   }

   public final void paint(Graphics graphics) {
      if (this.ready) {
         graphics.setColor(0);
         // Anchor 20 is TOP|LEFT; anchor 3, used for the flags, centres each image on its point.
         graphics.drawString("teams  pts  gls  diff", this.tableX - 15, this.tableY - 25, 20);
         int rowY = this.tableY;

         for(int i = 0; i <= 3; ++i) {
            graphics.drawImage(this.flags[this.order[i]], this.tableX - 6, rowY, 3);
            graphics.drawString(this.names[this.order[i]], this.tableX + this.flags[this.order[i]].getWidth() - 14, rowY - 7, 20);
            // Single-digit values are shifted right to line up with two-digit ones
            int offset;
            // Values 0 to 9 sit 5 pixels further right than two-digit or negative values: 7 draws
            // at offset 20, 12 at offset 15.
            if (this.stats[0][this.order[i]] <= 9 && this.stats[0][this.order[i]] >= 0) {
               offset = 20;
            } else {
               offset = 15;
            }

            graphics.drawString("" +this.stats[0][this.order[i]], this.tableX + this.flags[this.order[i]].getWidth() + offset, rowY - 7, 20);
            if (this.stats[1][this.order[i]] <= 9 && this.stats[1][this.order[i]] >= 0) {
               offset = 45;
            } else {
               offset = 40;
            }

            graphics.drawString("" + this.stats[1][this.order[i]], this.tableX + this.flags[this.order[i]].getWidth() + offset, rowY - 7, 20);
            if (this.stats[2][this.order[i]] <= 9 && this.stats[2][this.order[i]] >= 0) {
               offset = 75;
            } else {
               offset = 70;
            }

            graphics.drawString("" + this.stats[2][this.order[i]], this.tableX + this.flags[this.order[i]].getWidth() + offset, rowY - 7, 20);
            // Rows are spaced by twice the height of the flag just drawn.
            rowY += this.flags[this.order[i]].getHeight() * 2;
         }

      }
   }

   public final void updateLayout() {
   }

   public final boolean isSelectable() {
      return true;
   }

   public final boolean handleUp() {
      return false;
   }

   public final boolean handleDown() {
      return false;
   }

   public final boolean handleLeft() {
      return false;
   }

   public final boolean handleRight() {
      return false;
   }

   public final boolean handleFire() {
      return false;
   }

   public final boolean handleSelect() {
      return false;
   }

   public final boolean handleBack() {
      return false;
   }

   public final boolean handleClear() {
      return false;
   }

   /**
    * -1 reports that nothing is selected.
    */
   public final int getSelected() {
      return -1;
   }

   public final String toString() {
      return "GroupTableScreen";
   }
}
