/*
 * Abstract full-screen canvas for the app's screens that either passes key events on to the base
 * canvas or, while queueKeys is set, stores them as QueuedKey entries until flushKeyQueue hands
 * them to the subclass's handleKey. Presses and repeats are queued with type 0, releases with type
 * 1. Height is a fixed value chosen from the width, and the two label methods draw black text at
 * the bottom corners using that height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends BaseCanvas
{
    public boolean queueKeys;
    public Vector keyQueue;

    public BaseScreen()
    {
        super(true, Navigator.display, true);
        queueKeys = false;
        keyQueue = new Vector();
    }

    public BaseScreen(boolean fullscreen, Display display)
    {
        super(fullscreen, display, true);
        queueKeys = false;
        keyQueue = new Vector();
    }

    public final void showOnDisplay(Display display)
    {
        display.setCurrent(this);
    }

    /**
     * Only three widths are known: 128 gives 150, 176 gives 205 and 240 gives 299; any other width
     * returns -1.
     */
    public final int getHeight()
    {
        int ret = -1;
        switch(getWidth())
        {
            case 128: // '\200'
                ret = 150;
                break;

            case 176: // '\260'
                ret = 205;
                break;

            case 240: // 'ð'
                ret = 299;
                break;
        }
        return ret;
    }

    public abstract void handleKey(int i, int j);

    public final void keyPressed(int key)
    {
        if(queueKeys)
            keyQueue.addElement(new QueuedKey(key, 0));
        else
            super.keyPressed(key);
    }

    public final void keyRepeated(int key)
    {
        if(queueKeys)
            keyQueue.addElement(new QueuedKey(key, 0));
        else
            super.keyRepeated(key);
    }

    public final void keyReleased(int key)
    {
        if(queueKeys)
            keyQueue.addElement(new QueuedKey(key, 1));
        else
            super.keyReleased(key);
    }

    /**
     * Commands given to this class are discarded unless a subclass overrides this method, and the
     * same holds for the listener below.
     */
    public void addCommand(Command command)
    {
    }

    public void setCommandListener(CommandListener commandlistener)
    {
    }

    public void showNotify()
    {
    }

    public void hideNotify()
    {
    }

    public void paint(Graphics g)
    {
        super.paint(g);
    }

    /**
     * The size is read again on every pass, so keys that handleKey appends during the loop are
     * also handled before the queue is cleared.
     */
    public void flushKeyQueue()
    {
        for(int i = 0; i < keyQueue.size(); i++)
        {
            QueuedKey queuedkey;
            handleKey((queuedkey = (QueuedKey)keyQueue.elementAt(i)).keyCode, queuedkey.type);
        }

        keyQueue.removeAllElements();
    }

    /**
     * Any exception from the base lookup, such as one for a key code with no meaning, is swallowed
     * and 0 is returned.
     */
    public final int getGameAction(int keyCode)
    {
        int ret = 0;
        try {
            ret = super.getGameAction(keyCode);
        }
        catch(Exception exceptionCaught) {}
        return ret;
    }

    /**
     * Both labels sit 6 pixels in from the side and 4 pixels above the height that getHeight
     * reports.
     */
    public final void drawRightLabel(Graphics g, String text)
    {
    	g.setColor(0);
        if(text != null)
            g.drawString(text, getWidth() - 6, getHeight() - 4, Graphics.BASELINE | Graphics.RIGHT);
    }

    public final void drawLeftLabel(Graphics g, String text) {
    	   g.setColor(0);
           if(text != null)
               g.drawString(text, 6, getHeight() - 4, Graphics.BASELINE | Graphics.LEFT);
    }

}
