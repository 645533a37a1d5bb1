import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing Utility Class
public final class DrawUtil
{
	//Local Instance of the Current Font
	private static Font font = null;

	//Current Image Path
	private static String imagePath = "";

	//Key codes, stored as magnitudes
	public static int rightSoftKeyCode = 0;
	public static int leftSoftKeyCode = 0;
	public static int starKeyCode = 0;

	public static int upKeyCode = 0;
	public static int leftKeyCode = 0;
	public static int rightKeyCode = 0;
	public static int downKeyCode = 0;
	public static int fireKeyCode = 0;

	//Vector of Arrow Images
	private static Vector arrowImages = new Vector();

	//No object Instance
	private DrawUtil() {}

	//Set the soft key codes; the select and pound codes are not kept
	public static void setSoftKeyCodes(int leftSoft, int rightSoft, int select, int pound, int star)
	{
		leftSoftKeyCode = Math.abs(leftSoft);
		rightSoftKeyCode = Math.abs(rightSoft);
		starKeyCode = Math.abs(star);
	}

	//Set the navigation key codes
	public static void setNavigationKeyCodes(int up, int down, int left, int right, int fire)
	{
		upKeyCode = Math.abs(up);
		leftKeyCode = Math.abs(left);
		rightKeyCode = Math.abs(right);
		downKeyCode = Math.abs(down);
		fireKeyCode = Math.abs(fire);
	}

	//Load the various arrows used by the Menus
	public static boolean loadArrows()
	{
		// True only when this call filled the vector. A second call returns false and keeps the
		// images already loaded.
		boolean result = false;
		try
		{
			//If the Vector has already been loaded then return false
			if (!arrowImages.isEmpty())
				return false;
			//Load the arrow images from SDK Folder
			arrowImages.addElement(loadBuiltinImage("imgUpArrow.png"));
			// Insertion order fixes the indices read by the getters: up arrow 0, down arrow 1, bar
			// arrow 2.
			arrowImages.addElement(loadBuiltinImage("imgDownArrow.png"));

			arrowImages.addElement(loadBuiltinImage("ArrowBarGrey.png"));
			result = true;
		}
		catch (Exception e)
		{
			System.out.println("Failed to load arrows: " + e.toString());
		}
		return result;
	}

	//Return the Up Arrow Image
	public static Image getUpArrow()
	{
		// Only emptiness is checked. After loadArrows all three slots exist, but the element
		// returned may be null.
		if (!arrowImages.isEmpty())
			return (Image) arrowImages.elementAt(0);
		return null;
	}

	//Return the Down Arrow Image
	public static Image getDownArrow()
	{
		if (!arrowImages.isEmpty())
			return (Image) arrowImages.elementAt(1);
		return null;
	}

	//Return the Left/Right Bar Arrow Image
	public static Image getBarArrow()
	{
		if (!arrowImages.isEmpty())
			return (Image) arrowImages.elementAt(2);
		return null;
	}

	//Loop Through the String and Break up  the Text into Size
	private static int findBreakIndex(String s, int i, int w, Font f)
	{
		//Loop Control Flag
		boolean test = true;

		//Break Point Index
		int index = 0;

		//Substrings to Calculate the length of After Adding another Word
		String oldS = "";
		String newS = null;

		while (test == true)
		{
			//Get the Next Breakpoint in the String
			index = s.indexOf(" ", i);

			//Check if it's the Last word in the String
			//If there is no longer a Space
			if (index < 0)
			{
				//The End of String
				test = false;
				//Get the Last Word of the String
				newS = s.substring(i, s.length());

				//Check if the Old String + the New Word are longer than the Width
				//A Word Alone on its Line Stays There, However Wide
				if (oldS.length() > 0 && f.stringWidth(oldS) + f.stringWidth(newS) > w)
					//If so set the Index
					index = i - 1;
			}
			else
			{
				//Get the Next Word from the Current Breakpoint then Space before the Next Breakpoint
				newS = s.substring(i, index);

				//Check if the length of the Current String + the Next Word will fit on the Screen
				//The First Word of a Line is Taken Even when it is Wider
				if (oldS.length() == 0 || f.stringWidth(oldS) + f.stringWidth(newS) < w)
				{
					//Add it to the Old String and put a Space before the Next Word
					oldS += newS + " ";

					//Iterate Through The String
					i = index + 1;
				}
				else
				{
					//If it would be longer than the width then Set the Index
					//The Index is the Last Break point before it Needs to Carry
					//Set the Loop Control to False
					index = i - 1;
					test = false;
				}
			}
		}
		return index;
	}

	//Return the Index where the Text should be Truncated
	//so the Period Characters can be added to make it look right
	//Texts should based on the current Font and
	//Formatting Settings of the Graphics
	//
	//But it  would only use the ".." Suffix
	public static int getTruncateIndex(Graphics g, int width, String s)
	{
		int shorter = -1;
		String sPer = "..";
		Font f = g.getFont();

		int sW = f.stringWidth(s);

		if (sW < width)
			return shorter;

		String sTemp = s + sPer;
		// This is the width of "..". It is measured as the difference so the loop can add it to
		// each prefix width.
		int sum = f.stringWidth(sTemp) - sW;
		int len = sTemp.length();

		//Find where the Text should be Cut off
		shorter = len - 2;
		// The first pass re-measures the whole string. The loop stops at a prefix of one
		// character, so the result is never below 1 even if nothing fits.
		while (shorter > 0 && sW + sum > width)
		{
			sW = f.stringWidth(sTemp.substring(0, shorter));
			shorter--;
		}

		return shorter + 1;
	}

	//Wrap Text on to Multiple Lines
	public static int drawWrappedText(String s, Graphics g, int x, int y, int w, int anchor)
	{
		//Flag for the Loop
		boolean test = true;

		int index = 0;
		int i = 0;

		//Width of Area
		int width = w - 4;

		while (test == true)
		{
			//Get the End of the Current Substring based on the Last break
			//by trying maintain w
			index = findBreakIndex(s, i, width, g.getFont());

			//If there is no longer a Break Point then set the Index to the
			//End of the string
			if (index < 0)
			{
				//The End of String
				index = s.length();
				test = false;
			}

			// Only anchor values 4 (Graphics.LEFT), 2 and 64 draw anything. Any other value still
			// advances y. Centred lines ignore x and w and use half the clip width.
			switch (anchor)
			{
				//Left Justified
				case Graphics.LEFT:
					g.drawString(s.substring(i, index), x + 2, y, Graphics.TOP | Graphics.LEFT);
					break;
					//Right Justified
				case 2:
					g.drawString(s.substring(i, index), x + width, y, Graphics.TOP | Graphics.RIGHT);
					break;

					//Centered
				case 64:
					g.drawString(s.substring(i, index), g.getClipWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
					break;

			}

			//Set i to the Firt char after the Breakpoint
			i = index + 1;
			//Increment the Y Offset based on the Height
			y += g.getFont().getHeight();
		}
		// The returned y is the top of the line below the last one drawn.
		return y;
	}


	//Return the Height of the Current Font + 2
	public static int getLineHeight() {
		// Uses the stored font, or the default font, plus 2 pixels of line spacing, the same as
		// applyFont.
		return (getFont().getHeight() + 2);
	}

	//Store the Font of the current Graphics Object
	public static int applyFont(Graphics g)
	{
		//Store the Current font of the Graphics
		font = g.getFont();
		//Return the Height + 2
		return (g.getFont().getHeight() + 2);
	}

	//Return the Current Font
	public static Font getFont()
	{
		//If the font has not yet been Set Yest
		if (null == font)
			return Font.getDefaultFont();
		else
			return font;
	}

	//Set the Current font
	public static void setFont(Font f) {
		// Passing null makes getFont fall back to the default font.
		font = f;
	}

	//Load an Image from the the non-SDK Folder
	public static Image loadImage(String sName)
	{
		// Returns null when the name is null or the image cannot be created. Errors are printed,
		// not thrown.
		if (sName == null)
			return null;

		Image img = null;

		//Get the Full Path
		String sFull = imagePath + "/" + sName;
		try
		{
			//Create the ImageObject
			img = Image.createImage(sFull);
		}
		catch (Exception e)
		{
			//Catch Erros Here
			System.out.println("Image load error : Image path : " + sFull + e.toString());
		}
		return img;
	}

	//Load an Image From the SDK Folder
	private static Image loadBuiltinImage(String sName)
	{
		Image img = null;
		// Returns null when the image cannot be created.
		String sFull = "/KCsdk/Images/" + sName;
		try
		{
			//Create the Image Object
			img = Image.createImage(sFull);
		}
		catch (Exception e)
		{
			//Catch Errors Here
			System.out.println("Error Loading Image - Image Path: " + sFull);
		}

		return img;
	}

	//Draw Text with an Outline
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int a, int b, int anchor)
	{
			// The eight one-pixel offsets in colour a form the outline. The text in colour b is
			// drawn last so it covers their centres.
			int lastColor = g.getColor();

		// Draw the Outline in color a
		g.setColor(a);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x + 1, y - 1, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x - 1, y + 1, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x - 1, y - 1, anchor);

		// Draw the text in color b
		g.setColor(b);
		g.drawString(s, x, y, anchor);

		// Return to the previous color
		g.setColor(lastColor);
	}


}
