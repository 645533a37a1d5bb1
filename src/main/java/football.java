/*
 * Serves as the MIDlet entry point. The first startApp builds the Navigator on the display, loads
 * messages for the device locale and sets the soft key codes; startApp calls after a pause skip
 * this. pauseApp re-initialises the main menu commands, and quitApp ends the MIDlet through the
 * static instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class football extends MIDlet {

    public static football instance;
    private boolean started;
	
    public football() {
        started = true;
        instance = this;
    }

    public final void startApp() throws MIDletStateChangeException {
        if(started) {
            started = false;
            new Navigator(Display.getDisplay(this), this);
            Lang.load(System.getProperty("microedition.locale"), "/messages.properties");
            DrawUtil.setSoftKeyCodes(-7, -6, -5, Canvas.KEY_POUND, Canvas.KEY_STAR);
        }
    }

    public final void pauseApp() {
        MainMenu mainMenu = Navigator.instance.mainMenu;
        if(mainMenu != null) { mainMenu.initCommands(); }
    }

    public final void destroyApp(boolean cond) {
    }

    public void quitApp()
    {
        try
        {
            // Any exception from notifyDestroyed is ignored.
            instance.notifyDestroyed();
        }
        catch (Exception ignored)
        { }
    }
}
