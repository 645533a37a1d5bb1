/*
 * Builds a match on a background thread and stands in for it on screen until it is ready. start()
 * sets the loading flag and runs load() on a lowest-priority thread. While the flag is set,
 * painting shows an animated loading line, keys are swallowed, and show, hide and resize
 * notifications are not passed on. load() creates the BoardView and seeds both teams. It then
 * either reattaches for a saved state, or maps stored settings onto mode, team and length and
 * calls begin().
 */
import javax.microedition.lcdui.Graphics;

public final class GameLoader extends BaseScreen implements Runnable {
   /**
    * Alias for this, so the setter calls in load() and the key dispatch act on this object's
    * inherited state.
    */
   private BaseScreen screen
   = this;
   private boolean loading = false;
   /**
    * Index 0 holds the player team and index 1 the opponent; both are copied into the board at the
    * start of load().
    */
   private int[] values = new int[2];
   private BoardView board;
   public boolean done = false;
   private int tick = 0;
   public byte[] savedState
   = null;

   public GameLoader(int width, int height) {
      super(width, height);
   }

   public final void setPlayerTeam(int value) {
      this.setValue(0, value);
   }

   public final void setOpponentTeam(int value) {
      this.setValue(1, value);
   }

   /**
    * Writes are dropped while the loader thread runs, so the team values cannot change once load()
    * has started reading them.
    */
   private void setValue(int index, int value) {
      if (!this.loading) {
         this.values[index] = value;
      }
   }

   public final void showNotify() {
      if (!this.loading) {
         super.showNotify();
      }
   }

   public final void hideNotify() {
      if (!this.loading) {
         super.hideNotify();
      }
   }

   /**
    * A second call while loading does nothing. Priority 1 is Thread.MIN_PRIORITY, which keeps the
    * UI thread ahead of the loader.
    */
   public final void start() {
      if (!this.loading) {
         this.loading = true;
         Thread thread;
         (thread = new Thread(this)).setPriority(1);
         thread.start();
      }
   }

   private void load() {
      try {
         this.board = new BoardView(this);
         this.board.setInitial(0, this.values[0]);
         this.board.setInitial(1, this.values[1]);
         this.done = false;
         FixtureData.getInstance().rebuild();
         // With a saved state, the board is attached first and built afterwards, and begin() is
         // not called. savedState is cleared so that a later start() takes the settings path.
         if (this.savedState != null) {
            super.attach(this);
            this.savedState = null;
            this.setValue(0, this.values[0]);
            this.setValue(1, this.values[1]);
            FixtureData.getInstance().rebuild();
            this.board.build();
         } else {
            // Map the stored settings onto the match parameters, falling back to 3
            SaveData saveData = SaveData.getInstance();
            this.screen.mode = saveData.getValue(2);
            int choice;
            // Slot 2 keeps 0 to 2 as they are and turns any other stored value into 3; the raw
            // value written just above is replaced.
            switch(saveData.getValue(2)) {
            case 0:
               choice = 0;
               break;
            case 1:
               choice = 1;
               break;
            case 2:
               choice = 2;
               break;
            default:
               choice = 3;
            }

            this.screen.mode = choice;
            switch(saveData.getValue(4)) {
            case 0:
               choice = 0;
               break;
            case 1:
               choice = 1;
               break;
            case 2:
               choice = 2;
               break;
            case 3:
               choice = 3;
               break;
            case 4:
               choice = 4;
               break;
            case 5:
               choice = 5;
               break;
            case 6:
               choice = 6;
               break;
            default:
               choice = 3;
            }

            this.screen.setTeam(choice);
            // Slot 3 indexes the lengths 3, 5 and 10, so a stored 2 gives a length of 10; anything
            // else gives 3.
            switch(saveData.getValue(3)) {
            case 0:
               choice = 3;
               break;
            case 1:
               choice = 5;
               break;
            case 2:
               choice = 10;
               break;
            default:
               choice = 3;
            }

            this.screen.setLength(choice);
            // On this path the board is built before it is attached, and begin() comes last.
            this.board.build();
            super.attach(this);
            this.screen.begin();
         }

      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }
   }

   public final void dispose() {
      super.dispose();
      this.board = null;
   }

   public final void markReady() {
      this.done = true;
   }

   public final void run() {
      this.load();
      this.loading = false;
   }

   public final void actionOne() {
      SoundManager.getInstance().playTrack2();
   }

   public final void actionTwo() {
      SoundManager.getInstance().restartTrack();
   }

   public final void actionThree() {
      SoundManager.getInstance().playTrack0();
   }

   public final void actionFour() {
      SoundManager.getInstance().playTrack1();
   }

   /**
    * Skipped during loading, when the board may not be built yet.
    */
   public final void sizeChanged() {
      if (!this.loading) {
         super.sizeChanged();
         this.board.resize();
      }
   }

   public final void paintFrame(Graphics graphics, int width, int height) {
      if (this.loading) {
         graphics.setColor(10212831);
         graphics.fillRect(0, 0, width, height);
         graphics.setColor(10066329);
         ++this.tick;
         int language = SaveData.getInstance().getValue(1);
         Assets bundle;
         String text = (bundle = Assets.bundles[language]).getString(25);
         // Animated trailing dots while loading
         String dots = " . . . . . ";
         // Anchor 36 is BOTTOM|LEFT. The dots string is 11 characters and the prefix length is
         // (tick / 2) mod 11, so it grows by one character every two frames: tick 7 shows three
         // characters, and tick 22 wraps back to none.
         graphics.drawString(text + dots.substring(0, (this.tick >> 1) % dots.length()), 2, height - 2, 36);
      } else {
         if (this.board != null) {
            this.board.draw(graphics, width, height);
         }

      }
   }

   /**
    * Only type 0 triggers actions; other types, and every key during loading, are consumed. FIRE
    * or key 5 sends 9, key 0 sends 10, star sends 11, and UP, DOWN, LEFT and RIGHT send 1 to 4.
    * Key 9 is consumed with no action, and anything else returns false.
    */
   public final boolean handleKey(int keyCode, int gameAction, int type) {
      if (this.loading) {
         return true;
      } else if (type != 0) {
         return true;
      } else {
         if (gameAction != 8 && keyCode != 53) {
            if (keyCode == 48) {
               this.screen.sendKey(10);
            } else if (keyCode == 42) {
               this.screen.sendKey(11);
            } else if (gameAction == 1) {
               this.screen.sendKey(1);
            } else if (gameAction == 6) {
               this.screen.sendKey(2);
            } else if (gameAction == 2) {
               this.screen.sendKey(3);
            } else if (gameAction == 5) {
               this.screen.sendKey(4);
            } else if (keyCode != 57) {
               return false;
            }
         } else {
            this.screen.sendKey(9);
         }

         return true;
      }
   }
}
