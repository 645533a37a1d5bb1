import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws up and down scroll arrows, optionally on a framed bar image,
 * inside a rectangular area.
 */
public final class ArrowBars {

	private int areaX=0;
	private int areaY=0;
	private int areaWidth=0;
	private int areaHeight=0;
	private int upperArrowY=-1;
	private int lowerArrowY=-1;
	private boolean upPending=false;
	private boolean downPending=false;
	private int layoutState=-1;
	private Image barImage=null;
	private boolean barEnabled=false;
	private int arrowColor=0xa6a2a2;
	private Image upArrowImage;
	private Image downArrowImage;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Arrow size comes from the up arrow image only. The bar image is loaded only when barEnabled,
	 * and paint() draws bars only in that case.
	 */
	public ArrowBars(boolean barEnabled) {
		DrawUtil.loadArrows();
		this.upArrowImage = DrawUtil.getUpArrow();
		this.downArrowImage = DrawUtil.getDownArrow();
		this.imageWidth = upArrowImage.getWidth();
		this.imageHeight = upArrowImage.getHeight();
		this.barEnabled = barEnabled;
		if(this.barEnabled) {
			barImage = DrawUtil.getBarArrow();
		}
	}

	public final void setArea(int posX, int posY, int width, int height) {
		areaX=posX;
		areaY=posY;
		areaWidth=width;
		areaHeight=height;
	}

	// Bits 0x1, 0x8 and 0x10 place a bar at the middle, top or bottom of the area.
	public final void layout(int posX, int posY) {
		// posX bits place the upper bar and posY bits the lower one. Bits 0x4, 0x2 and 0x40 mark
		// an axis as given without moving its bar. setArea() must run first, because positions are
		// taken from the current area.
		boolean xSet=false;
		boolean ySet=false;
		if((posX & 0x4)==0x4) {
			xSet=true;
		} else if((posX & 0x2)==0x2) {
			xSet=true;
		} else if((posX & 0x40)==0x40) {
			xSet=true;
		}
		if((posX & 0x1)==0x1) {
			upperArrowY=areaY+(areaHeight/2);
			xSet=true;
		} else if((posX & 0x8)==0x8) {
			upperArrowY=areaY;
			xSet=true;
		} else if((posX & 0x10)==0x10) {
			// Bottom placement leaves room for the bar and a margin. For example, areaY 0,
			// areaHeight 100 and imageHeight 10 give 86, and the bar (imageHeight+2 high) ends at
			// 98.
			upperArrowY=(areaY+areaHeight-imageHeight-4);
			xSet=true;
		}

		if((posY & 0x4)==0x4) {
			ySet=true;
		} else if((posY & 0x2)==0x2) {
			ySet=true;
		} else if((posY & 0x40)==0x40) {
			ySet=true;
		}
		if((posY & 0x1)==0x1) {
			lowerArrowY=areaY+(areaHeight/2);
			ySet=true;
		} else if((posY & 0x8)==0x8) {
			lowerArrowY=areaY;
			ySet=true;
		} else if((posY & 0x10)==0x10) {
			lowerArrowY=(areaY+areaHeight-imageHeight-4);
			ySet=true;
		}
		// State 10 means only one axis was given, so both arrows share upperArrowY. State 11 means
		// both were given, so the arrows are split across two bars.
		if(xSet || ySet) {
			layoutState=10;
			if(!xSet) upperArrowY=lowerArrowY;
		}
		if(xSet && ySet) {
			layoutState=11;
		}
	}

	public final void showUp() {
		upPending=true;
	}

	public final void showDown() {
		downPending=true;
	}

	/**
	 * Draws the top-left width x height part of the bar image, framed by two rectangles in
	 * arrowColor. The caller's color is restored, and exceptions are printed and swallowed.
	 */
	private void drawArrow(Graphics g, int x, int y, int width, int height) {
		try {
			int origColor = g.getColor();
			g.drawRegion(barImage, 0, 0, width, height, 0, x, y, Graphics.TOP|Graphics.LEFT);
			g.setColor(arrowColor);
			g.drawRect(x,y,width,height);
			g.drawRect(x+1,y+1,width-2,height-2);
			g.setColor(origColor);
		} catch (Exception e) {
			System.out.println("Error painting Arrow Bars: " + e.toString());
		}
	}

	/**
	 * Paints the bars and the pending arrows inside the area. Each arrow is
	 * painted once per call of showUp() or showDown().
	 *
	 * @param g the <code>Graphics</code> which should be used to paint.
	 * @param selected whether anything is painted at all.
	 */
	public final void paint(Graphics g, boolean selected) {
		if (selected) {
			// Save Clipping region
			int origPosX = g.getClipX();
			int origPosY = g.getClipY();
			int origWidth = g.getClipWidth();
			int origHeight = g.getClipHeight();
			// Clip to the area so nothing spills outside it; the caller's clip is restored below.
			g.setClip(areaX, areaY, areaWidth, areaHeight);
			switch(layoutState) {
			case 10:
				// Both paint in the middle
				if(barEnabled) {
					drawArrow(g,areaX, upperArrowY,areaWidth,imageHeight+2);
				}
				if (upPending==true) {
					// Clearing the flag before drawing makes each showUp() produce exactly one
					// painted arrow.
					upPending = false;
					// Up sits left of the centre and down right of it, 1px off each side. For
					// example, areaX 0, areaWidth 40 and imageWidth 8 give x 11 and 21.
					g.drawImage(upArrowImage, areaX + (areaWidth/2) - imageWidth - 1, upperArrowY+1, Graphics.TOP|Graphics.LEFT);
				}
				if (downPending==true) {
					downPending = false;
					g.drawImage(downArrowImage, areaX + (areaWidth/2) + 1, upperArrowY+1, Graphics.TOP|Graphics.LEFT);
				}
				break;
			case 11:
				// Split up and down
				if(barEnabled) {
					drawArrow(g,areaX,upperArrowY,areaWidth,imageHeight+2);
					drawArrow(g,areaX,lowerArrowY,areaWidth,imageHeight+2);
				}
				if (upPending==true) {
					upPending = false;
					g.drawImage(upArrowImage, areaX + (areaWidth/2), upperArrowY+1, Graphics.TOP|Graphics.HCENTER);
				}
				if (downPending==true) {
					downPending = false;
					g.drawImage(downArrowImage, areaX + (areaWidth/2), lowerArrowY+1, Graphics.TOP|Graphics.HCENTER);
				}
				break;
			default:
				break;
			}
			// Restore clip Region.
			g.setClip(origPosX, origPosY, origWidth, origHeight);
		}
	}

	/**
	 * Matches the height passed to drawArrow().
	 */
	public final int getBarHeight() {
		return imageHeight+2;
	}
}
