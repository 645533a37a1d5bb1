/*
 * Supplies frames for drawing by grid position in one of two forms. The file constructor loads one
 * image cut into fixed cells, and drawFrame shows a cell by clipping. The palette constructor
 * reads a palette resource; loadPalette then calls loadFrames, which reads each frame's size and
 * palette indexes from the resource "/p" and builds one RGB image per frame. drawFrame uses the
 * single image when present, otherwise the decoded frames, and otherwise draws nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite frames loaded either from a single image or from palette-indexed frame data
 */
public final class SpriteSheet {
    private int[] palette;
    private Image[] frames;
    /**
     * Width and height of each frame, interleaved so that frame i is at 2i and 2i + 1, stored as
     * signed bytes.
     */
    private byte frameSizes[];
    private int columns, rows;
    /**
     * In image mode this is the fixed cell size; in frame mode it grows to the largest frame width
     * and height that are read.
     */
    private int cellWidth, cellHeight;
    public Image image;

    public SpriteSheet(final String fileName, int cellPixelWidth, int cellPixelHeight) {
        super();
        try {
            this.image = Image.createImage(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        setCellSize(cellPixelWidth, cellPixelHeight);
    }

    /**
     * Sole constructor
     * @param columns The number of frame columns
     * @param rows The number of frame rows
     * @param paletteResourceName The palette resource, or null to load nothing
     * @param paletteItemCount The number of palette entries
     */
    public SpriteSheet(final int columns, final int rows, final String paletteResourceName, int paletteItemCount) {
        super();
        this.columns = columns;
        this.rows = rows;
        this.palette = new int[paletteItemCount];
        // With a null name the palette stays zero-filled and no frames are loaded.
        if (paletteResourceName == null) {
            return;
        }
        loadPalette(paletteResourceName);
    }

    /**
     * Load all frames.
     */
    private void loadFrames() {
        InputStream is = getClass().getResourceAsStream("/p");
        DataInputStream dis = new DataInputStream(is);
        frames = new Image[columns * rows];
        int frameCount = columns * rows;
        frameSizes = new byte[frameCount << 1];
        int width;
        int height;
        int frameLength;
        int i = 0;
        for (int k = 0; k < rows; k++) {
            for (int j = 0; j < columns; j++) {
                try {
                    //Read frame width and height
                    width = dis.readByte();
                    height = dis.readByte();
                    frameLength = width * height;
                    frameSizes[i << 1] = (byte) width;
                    frameSizes[(i << 1) + 1] = (byte) height;
                    if (cellWidth < width) {
                        cellWidth = width;
                    }
                    if (cellHeight < height) {
                        cellHeight = height;
                    }
                    //Retrieve frame pixels
                    int tempData[] = new int[frameLength];
                    int tempIndex;
                    int p = 0;
                    while (p < frameLength) {
                        // The index is read as a signed byte and must lie between 0 and
                        // palette.length - 1.
                        tempIndex = dis.readByte();
                        tempData[p] = palette[tempIndex];
                        p++;
                    }
                    //Hack for transparency replacement
                    final int replacementColor = palette[21];
                    for (int n = 0; n < tempData.length; n++) {
                        if (tempData[n] == replacementColor) {
                            tempData[n] = tempData[n] & 0x00FFFFFF;
                        } else {
                            int color = tempData[n] | (0xFF) << 24;
                            tempData[n] = color;
                        }
                    }
                    //Create the frame
                    frames[i] = Image.createRGBImage(tempData, width, height, true);
                    i++;
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
        try {
            is.close();
            dis.close();
        } catch (Exception ignore) {
        }
        ;
    }

    private void loadPalette(final String paletteResourceName) {
        InputStream is = getClass().getResourceAsStream(paletteResourceName);
        DataInputStream dis = new DataInputStream(is);
        try {
            int A;
            int R;
            int G;
            int B;
            for (int n = 0; n < palette.length; n++) {
                // Each entry is a 16-bit value whose four nibbles are alpha, red, green and blue
                // from the top, and each nibble goes into the upper half of its 8-bit channel. For
                // example, 0xF84C gives A 15, R 8, G 4 and B 12, and so the palette value
                // 0xF08040C0.
                short color = dis.readShort();
                // o - blue4
                // 1 - blue3
                // 2 - blue2
                // 3 - blue1
                // 4 - green4
                // 5 - green3
                // 6 - green2
                // 7 - green1
                // 8 - red4
                // 9 - red3
                // A - red2
                // B - red1
                // C - alpha4
                // D - alpha3
                // E - alpha2
                // F - alpha1
                A = (color >> 4*3) & 0XF; //Find the value of the msb
                R = (color >> 4*2) & 0XF;
                G = (color >> 4*1) & 0XF;
                B = (color >> 4*0) & 0XF;
                palette[n] = (A << 28) | (R << 20) | (G << 12) | (B << 4);
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
        // Frames are built only after the palette is filled, because loadFrames maps every pixel
        // index through it.
        loadFrames();
        try {
            is.close();
            dis.close();
        } catch (Exception ignore) {
        }
        ;
    }

    private void setCellSize(int cellPixelWidth, int cellPixelHeight) {
        this.cellWidth = cellPixelWidth;
        this.cellHeight = cellPixelHeight;
    }

    public final void drawFrame(int gridX, int gridY, int worldX, int worldY, Graphics g) {
        if (image != null) {
            g.setClip(worldX, worldY, cellWidth, cellHeight);
            // gridY selects the column and gridX the row. For example, with 16×24 cells, gridX 2
            // and gridY 3, the sheet is drawn at worldX - 48, worldY - 48 while the clip shows a
            // single 16×24 cell at worldX, worldY; the clip is then reset to the full screen.
            g.drawImage(image, worldX - (gridY * cellWidth), worldY - (gridX * cellHeight), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            return;
        }
        if (this.frames == null) {
            return;
        }
        int transformType = Sprite.TRANS_NONE;
        //Some frames are drawn as mirrored copies of other frames
        if ((gridX >= 5 && gridX <= 7 && gridY < 8)) {
            gridX = 8 - gridX;
            transformType = Sprite.TRANS_MIRROR;
        } else if (((gridX == 8) || (gridX == 9)) && ((gridY == 4) || (gridY == 5))) {
            gridY = 7 - gridY;
            transformType = Sprite.TRANS_MIRROR;
        } else if ((gridY == 8) && (gridX != 5)) {
            gridX = 5;
        }
        // Frames are stored row by row, with columns frames per row.
        final int i = gridY + gridX * columns;
        int width = frameSizes[i << 1];
        int height = frameSizes[(i << 1) + 1];
        // The frame is centred on worldX, with its bottom edge 8 pixels below worldY: a 20×30
        // frame at 100, 100 is drawn from 90, 78.
        int drawX = worldX - (width >> 1);
        int drawY = worldY - height + 8;
        // A frame one pixel wide also gets its grid position written as text.
        if (width == 1) {
            //Draw Grid test            
            g.drawString("" + gridY + "," + gridX, drawX, drawY, Graphics.LEFT | Graphics.TOP);
        }
        // The clip extends 30 pixels below the screen so that frames near the bottom edge are not
        // cut off at the screen height.
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight + 30);
        g.drawRegion(frames[i], 0, 0, width, height, transformType, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        return;
    }
}
