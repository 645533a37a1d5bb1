import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of items with a title and soft key commands.
 */
public final class ScrollList2 extends GameScreen {
    
    // Drawing
    /** Initialise colour array */
    public static int[] colors = Palette.colors;
	
    /** Padding at top of list  */
    private int topPadding = 18;
	
    /** Padding at bottom of list */
    private int bottomPadding = 18;
	
    /** Height of view area */
    private int viewHeight = getHeight() - topPadding - bottomPadding;

    
    
    // State
	
    /** List of items */
    private Vector items = new Vector();
	
    /** List of heights */
    private Vector itemHeights = new Vector();
	
    /** Height of scroll list */
    private int totalHeight = 0;
	
    /** Scroll offset */
    private int scrollOffset = 0;
	
    /** Font height for screen scrolling */
    private int scrollStep = TextLine.lineHeight;
	
    /** Command listener */
    private CommandListener commandListener = null;
	
    /** Back command */
    private Command backCommand = null;
	
    /** OK command */
    private Command okCommand = null;

    /** Title */
    private String title;

    /** Index of the focused item */
    private int focusIndex = 0;    
    
    
    
    // Constructors
	
    /**
     * Constructs a scroll list.
     */
    public ScrollList2(String title) {
    	
        // A null title throws a NullPointerException.
        this.title = new String(title);
    }
   
    
    
    public void sizeChanged(int w, int h) {}
    
    public void itemSelected(int flow, String name, int screen, int action) {} 
    
    public void handleBack(int flow, String name, int screen, int action) {}
    
    public void handleSelection(int flow, String name, int screen, int action) {}
	
	
    
    // State
	
    public boolean hasCommandBar() {
	    return false;
	}
    
    
    public boolean hasTitle() {
	    return false;
	}
    
    
    /**
     * Checks if anything can be scrolled.
     * @return true if it can.
     */
    private boolean canScroll() {
        // Scrolling is possible only when the content is taller than the view. When they are
        // equal, nothing scrolls.
        if (totalHeight > viewHeight) {
            return true;
        } else {
            return false;
        }
    }
 
    
    /**
     * Adds a text item.
     * @param text the text item
     */
    public void addText(String text) {
    	// The text is wrapped to the screen width minus 12 pixels.
    	TextLine textItem = new TextLine(text, getWidth() - 12);
        addItem(textItem);
    }
    
    /**
     * Gets an item.
     * @param index the item index
     */
    public ListItem2 getItem(int index) {
        return (ListItem2) items.elementAt(index);
    }

    /**
     * Adds a list item.
     * @param item the list item
     */
    public void addItem(ListItem2 item) {
        items.size();
        items.addElement(item);
        // Heights are recorded when an item is added. paint uses these stored values, while
        // scrollToItem asks each item again.
        totalHeight += item.getHeight();
        itemHeights.addElement(new Integer(item.getHeight()));
    }
    
    /**
     * Draws a widget frame.
     * @param g the drawing context
     */
    private void drawFrame(Graphics g) {
	// If scrolling, draw the widget frame
	if (!canScroll()) { return; }
	
	g.setColor(colors[0]);
	
	g.setColor(colors[1]);
    }
    
    /**
     * Paints the items, the title and the soft key labels.
     * @param g the graphics object to render with
     */
    public void paint(Graphics g) {
        int py = 0;
        
        // Render each item
        for (int i = 0; i < items.size(); i++) {
            ListItem2 item = (ListItem2) items.elementAt(i);
            // Items are drawn at x 5. The first item's y is 18 - scrollOffset, and each later item
            // follows the stored height of the item before it.
            item.paint(g, 5, py - scrollOffset + bottomPadding);
            py += ((Integer) itemHeights.elementAt(i)).intValue();
        }
        
        g.setFont(Font.getDefaultFont());
        
        g.setColor(colors[0]);
        
        // Draw title
        g.setColor(0);
        // The title is centred at half the screen width, on the top edge.
        g.drawString(title, getWidth() >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        
        // Softkey labels at bottom
        g.setColor(0);
        if (okCommand != null) { drawRightText(g, okCommand.getLabel()); }  
        if (backCommand != null) { drawLeftText(g, backCommand.getLabel()); }
        
        // Draw frame
        drawFrame(g);
        
    }

    
    /**
     * Overrides the default implementation to handle input events.
     * @param keyCode the key code
     * @param type the event type
     */
    public void handleKeyEvent(int keyCode, int type) {
        // Only event type 0 is handled. Every other type is ignored.
        if (type != 0) { return; }
        
        int action = getGameAction(keyCode);
        
        // An empty list has no item; only its soft keys act.
        ListItem2 focusItem = items.isEmpty() ? null : (ListItem2) items.elementAt(focusIndex);
        
        // The focused item handles the key first. Focus moves up only when the item does not use
        // the key and the previous item can take focus. A list whose focused item cannot take
        // focus scrolls by one line instead.
        if (action == -1 && focusItem != null) {
          if (focusItem.canFocus()) {
              if (!focusItem.move(0)) {
                  if (focusIndex > 0) {
                      ListItem2 newFocusItem = (ListItem2) items.elementAt(focusIndex - 1);
                      if (newFocusItem.canFocus()) {
                          focusIndex--;
                          scrollToItem(focusIndex);
                      }
                  }
              }
          } else {
              if (canScroll()) {
                  scrollOffset -= scrollStep;
              }
          }
        } else if (action == -6 && focusItem != null) {
          if (focusItem.canFocus()) {   
        	  if (!focusItem.move(1)) {
            	  if (focusIndex < items.size() - 1) {
            		  ListItem2 newFocusItem = (ListItem2) items.elementAt(focusIndex + 1);
            		  if (newFocusItem.canFocus()) {
                          focusIndex++;
                          scrollToItem(focusIndex);
                      }
            	  }
          	}
          } else {
              if (canScroll()) {  
                  scrollOffset += scrollStep;
              }
          }
        } else if (action == -20 && focusItem != null) {
        	focusItem.move(2);
        }
        else if (keyCode == -22) {
            if ((commandListener != null) && (okCommand != null)) {
                commandListener.commandAction(okCommand, null);
            }
        } else {
            if (keyCode != -21 || backCommand == null) {
                return;
            }
            if ((commandListener != null) && (backCommand != null)) {
                commandListener.commandAction(backCommand, null);
            }
        }
        
        // Check for scrolling overrun and correct
        if (canScroll()) {
            if (scrollOffset < 0) {
                scrollOffset = 0;
            } else if (scrollOffset >= totalHeight - viewHeight) {
                scrollOffset = totalHeight - viewHeight;
            }
        }
    }
	
    /**
     * Scrolls to a list item.
     * @param index the list item index
     */
    private void scrollToItem(int index) {
        // py is the top of the item relative to the view. An item spanning 180 to 220 in a view
        // 200 high scrolls down by 20. An item above the view scrolls up until its top is at 0.
        int py = -scrollOffset;
        
        for (int i = 0; i < index; i++) {
            py += ((ListItem2) items.elementAt(i)).getHeight();
        }
        
        int bottom = py + ((ListItem2) items.elementAt(index)).getHeight();
        if (bottom > viewHeight) {
            scrollOffset += bottom - viewHeight;
            py -= bottom - viewHeight;
        }
       
        if (py < 0) {
            scrollOffset += py;
        }
    }
	
    /**
     * Sets the command listener.
     * @param l the command listener
     */
    public void setCommandListener(CommandListener l) {
        commandListener = l;
    }
	
    /**
     * Adds a command.
     * @param cmd the command
     */
    public void addCommand(Command cmd) {
        // There is only one back and one other command. A later command of the same kind replaces
        // the earlier one.
        switch (cmd.getCommandType()) {
        case Command.BACK:
            backCommand = cmd;
            break;

        default:
            okCommand = cmd;
            break;
        }
    }
}
