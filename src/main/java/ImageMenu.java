import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints a vertical menu of text labels with optional icons; key presses move a wrapping selection
 * or fire an OK or back command at the registered listener. The constructor adds the items and
 * sizes rows from the height left between the top and bottom bars. Each paint scrolls so the
 * selected row is fully visible, draws the shared off-screen buffer, then draws the visible rows
 * with slide and bounce offsets driven by frameCounter, followed by the title and command labels.
 */
public final class ImageMenu extends BaseScreen {

    public static int[] colors = new int[]{0x88b5beff, 0x88d5deff, 0x66ff0000};
    private static Font font;
    private static int fontHeight;
    private CommandListener commandListener;
    private Vector images = new Vector();
    private Vector labels = new Vector();
    /**
     * Bounds for itemHeight, which addItem sets to visibleHeight divided by the item count.
     */
    private int minItemHeight = 22;
    private int maxItemHeight = 42;
    private int itemHeight = 0;
    public int selectedIndex;
    private int maxImageWidth = 0;
    private String title;
    private int topBarHeight = 18;
    private int bottomBarHeight = 18;
    private int listTop;
    private int visibleHeight;
    private int scrollPos;
    private int lastScroll;
    private int frameCounter;
    private int animMode;
    /**
     * Static, so one off-screen image serves every menu; each constructor replaces it with a fresh
     * 176x200 image.
     */
    private static Image buffer;
    private boolean bufferValid;
    private Command okCommand;
    private Command backCommand;


	public final void sizeChanged(int i, int j) {
	}


    /**
     * visibleHeight is computed before the item loop because addItem divides by it; icons may be
     * null, otherwise it needs at least items.length entries.
     */
    public ImageMenu(String titleText, String[] items, Image[] icons) {
        listTop = topBarHeight;
        getWidth();
        visibleHeight = getHeight() - topBarHeight - bottomBarHeight;
        scrollPos = 0;
        lastScroll = 0;
        animMode = 0;
        bufferValid = false;
        okCommand = new Command(LocaleStrings.getInstance().getString(50), Command.SCREEN, 0);
        backCommand = null;
        title = new String(titleText);
        for(int i = 0; i < items.length; i++) {
            addItem(items[i], icons == null ? null : icons[i]);
        }

        buffer = Image.createImage(176, 200);
    }


    private void addItem(String label, Image image) {
        labels.addElement(label);
        images.addElement(image);
        if(image != null && image.getWidth() > maxImageWidth) {
            maxImageWidth = image.getWidth();
        }
        // Recomputed on every add, so after the constructor it reflects the full count: with
        // visibleHeight 164, 3 items give 54, capped at 42, and 10 items give 16, raised to 22.
        itemHeight = visibleHeight / labels.size();
        if(itemHeight < minItemHeight) {
            itemHeight = minItemHeight;
        }
        if(itemHeight > maxItemHeight) {
            itemHeight = maxItemHeight;
        }
    }


    public final void removeItem(int i) {
        labels.removeElementAt(i);
        images.removeElementAt(i);
    }


    public final void itemSelected(int index, String text, int action, int parent) {
    }


    public final void handleBack(int index, String text, int action, int parent) {
    }


    public final void handleSelection(int index, String text, int action, int parent) {
    }


	public final boolean isBlocked() {
		return false;
	}


	public final boolean updateState() {
		return false;
	}


    /**
     * Keeps only a BACK command as backCommand; other types are ignored, so OK stays the command
     * built in the constructor.
     */
    public final void addCommand(Command c) {
        if(c.getCommandType() == Command.BACK) {
            backCommand = c;
        }
    }


    public final void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }


    private void paintSelectionColors(Graphics g) {
        if(itemHeight > minItemHeight) {
            return;
        }
        int i = labels.size();
        g.setColor(colors[0]);
        g.setColor(colors[1]);
    }


    public final void paint(Graphics g) {
        g.setFont(font);
        frameCounter++;
        int width = getWidth();
        int height = getHeight();
        // Scrolls down just enough to show the selected row's bottom: itemHeight 22, selectedIndex
        // 8, visibleHeight 164 and scrollPos 0 give 198 - 164 = 34.
        scrollPos += Math.max(0, itemHeight * (selectedIndex + 1) - scrollPos - visibleHeight);
        // Then scrolls up if the selected row's top is above scrollPos; selecting row 0 at
        // scrollPos 34 subtracts 34.
        scrollPos -= Math.max(0, scrollPos - itemHeight * selectedIndex);
        // bufferValid true means the buffer matches the current scroll; a scroll change clears it.
        if(scrollPos != lastScroll) {
            bufferValid = false;
            lastScroll = scrollPos;
        }
        if(!bufferValid) {
            Graphics graphics1 = buffer.getGraphics();
            for(int k = 0; k < labels.size(); k++) {
            }

            bufferValid = true;
        }
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);

        for(int l = 0; l < labels.size(); l++) {
            // horizontal slide-in offset of the label
            int offsetX = 2 * Math.max(0, 6 - 2 * frameCounter + l * 2);
            // Adds a pulse peaking at 6 when ((2*frameCounter+32-2*l) & 63) is 6, so it recurs
            // every 32 frames, then squares the sum; frameCounter 1 and l 2 give 16 plus 0, a
            // 256-pixel shift.
            offsetX += Math.max(0, 6 - Math.abs(((2 * frameCounter + 32 - l * 2) & 0x3f) - 6));
            offsetX *= offsetX;
            int itemPos = listTop + itemHeight * l - scrollPos;
            // Rows lying entirely above the screen or below its height are skipped.
            if(itemPos + itemHeight >= 0 && itemPos <= height) {
                if(l == selectedIndex) {
                    g.setColor(11141290);
                } else {
                    g.setColor(0xff);
                }
                Image image;
                if((image = (Image)images.elementAt(l)) != null) {
                    if(animMode == 0) {
                        g.drawImage(image, 1, itemPos + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                   } else {
                        // the image is a sheet of 5 frames per row and one row per item
                        int createSpeed = 0;
                        // The column bounces 4,3,2,1,0,1,2,3 as frames pass; the selected row
                        // cycles (2*frameCounter+l+3)%5 instead and bobs vertically by bounce
                        // squared minus 7, from -7 to 9.
                        int stoneStatus = Math.abs((frameCounter + l + 3) % 8 - 4);
                        if(l == selectedIndex) {
                            stoneStatus = (frameCounter * 2 + l + 3) % 5;
                            int bounce = Math.abs((frameCounter & 7) - 3);
                            createSpeed = bounce * bounce - 7;
                        }
                        int frameWidth = image.getWidth() / 5;
                        int frameHeight = image.getHeight() / 6;
                        int imageY = itemPos + (itemHeight - frameHeight >> 1) + createSpeed;
                        // Clips to one cell and shifts the sheet so column stoneStatus of row l
                        // lands at (1, imageY), then restores a full-screen clip.
                        g.setClip(1, imageY, frameWidth, frameHeight);
                        g.drawImage(image, 1 - frameWidth * stoneStatus, imageY - frameHeight * l, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 0, getWidth(), getHeight());
                    }
                }
                String lbl = (String)labels.elementAt(l);
                // Labels start past the widest icon, or past one sheet column when frames are
                // animated.
                int imageWidth = maxImageWidth;
                if(animMode != 0) {
                    imageWidth = maxImageWidth / 5;
                }
                g.drawString(lbl, offsetX + 2 + imageWidth, itemPos + (itemHeight - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
            }
        }

        g.setColor(colors[0]);
        g.setColor(0);
        g.drawString(title, width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getDefaultFont());
        if(okCommand != null) {
            drawRightLabel(g, okCommand.getLabel());
        }
        if(backCommand != null) {
        	drawLeftLabel(g, backCommand.getLabel());
        }
        paintSelectionColors(g);
    }

    /**
     * Moves the selection or fires a command; only key presses (eventType 0) are handled.
     */
    public final void handleKey(int keyCode, int eventType) {
        if(eventType != 0) {
            return;
        }
        int action = 0;
        // Game action -1 moves up and -6 down; game action -20 or key -22 fires okCommand, and key
        // -21 fires backCommand if one was added, each with a null Displayable.
        if((action = getGameAction(keyCode)) == -1) {
            selectedIndex--;
        } else if(action == -6) {
            selectedIndex++;
        } else if(action == -20 || keyCode == -22) {
            if(commandListener != null) {
                commandListener.commandAction(okCommand, null);
            }
        } else if(keyCode == -21 && backCommand != null) {
            if(commandListener != null) {
                commandListener.commandAction(backCommand, null);
            }
        } else {
            return;
        }
        // Wraps the selection at both ends; with no items, moving up leaves -1.
        if(selectedIndex < 0) {
            selectedIndex = labels.size() - 1;
        } else if(selectedIndex >= labels.size()) {
            selectedIndex = 0;
        }
    }

    static {
        // Small plain system font shared by all menus; fontHeight centres labels in their rows.
        font = Font.getFont(0, 0, 8);
        fontHeight = font.getHeight();
        buffer = null;
    }
}
