/*
 * Base for full-screen canvases with a fixed 176-pixel width that can buffer key events instead of
 * handling them at once. While queueKeys is set, press and repeat events are stored with type 0
 * and releases with type 1. processQueuedKeys() later replays them through handleKeyEvent. It also
 * draws soft-key-style text in the bottom corners.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends BaseCanvas {
   public boolean queueKeys = false;
   public Vector keyQueue = new Vector();

   public GameScreen() {
      super(true, ScreenManager.display, true);
   }

   public GameScreen(boolean fullScreen, Display display) {
      super(fullScreen, display, true);
   }

   public final void show(Display display) {
      display.setCurrent(this);
   }

   public final int getWidth() {
      return 176;
   }

   /**
    * Only GameMenu and HomeScreen report a height of 205; every other subclass gets -1.
    */
   public final int getHeight() {
      int height = -1;
      if (this instanceof GameMenu) {
         height = 205;
      } else if (this instanceof HomeScreen) {
         height = 205;
      }

      return height;
   }

   public final void keyPressed(int keyCode) {
      if (this.queueKeys) {
         this.keyQueue.addElement(new QueuedKey(keyCode, 0));
      } else {
         super.keyPressed(keyCode);
      }

   }

   public final void keyRepeated(int keyCode) {
      if (this.queueKeys) {
         this.keyQueue.addElement(new QueuedKey(keyCode, 0));
      } else {
         super.keyRepeated(keyCode);
      }

   }

   public final void keyReleased(int keyCode) {
      if (this.queueKeys) {
         this.keyQueue.addElement(new QueuedKey(keyCode, 1));
      } else {
         super.keyReleased(keyCode);
      }

   }

   public abstract void handleKeyEvent(int keyCode, int type);

   public void paint(Graphics graphics) {
      super.paint(graphics);
   }

   public void showNotify() {
   }

   public void hideNotify() {
   }

   /**
    * Here the command calls do nothing, so only subclasses that override them take part in command
    * handling.
    */
   public void setCommandListener(CommandListener listener) {
   }

   public void addCommand(Command command) {
   }

   /**
    * Events replay in arrival order. size() is re-read on each pass, so events queued during the
    * replay are also handled before the queue is emptied.
    */
   public void processQueuedKeys() {
      for(int i = 0; i < this.keyQueue.size(); ++i) {
         QueuedKey key = (QueuedKey)this.keyQueue.elementAt(i);
         this.handleKeyEvent(key.code, key.type);
      }

      this.keyQueue.removeAllElements();
   }

   /**
    * Any exception from the platform lookup yields 0.
    */
   public final int getGameAction(int keyCode) {
      int action = 0;

      try {
         action = super.getGameAction(keyCode);
      } catch (Exception e) {
         ;
      }

      return action;
   }

   /**
    * Anchor 72 is BASELINE|RIGHT: the text ends 6 pixels from the right edge, with its baseline 4
    * pixels above the bottom.
    */
   public final void drawRightText(Graphics graphics, String text) {
      graphics.setColor(0);
      if (text != null) {
         graphics.drawString(text, this.getWidth() - 6, this.getHeight() - 4, 72);
      }

   }

   /**
    * Anchor 68 is BASELINE|LEFT, mirroring drawRightText 6 pixels from the left edge.
    */
   public final void drawLeftText(Graphics graphics, String text) {
      graphics.setColor(0);
      if (text != null) {
         graphics.drawString(text, 6, this.getHeight() - 4, 68);
      }

   }
}
