/*
 * Paints a modal message box onto a MIDP Graphics clip. The normal box is a framed dialog with a
 * title bar, soft-key labels, a type icon, wrapped message text and, for progress boxes, a
 * progress bar. A custom box (type 5) with showLoading set and the image field non-null instead
 * fills the whole clip with a "Please wait" screen, an animated spinner and a bar. paint does all
 * the drawing from instance fields and calls drawFrame for the border and title. isDismissKey
 * answers key presses separately. frame and the wait-text layout fields persist between paint
 * calls, so each repaint advances the animation by one step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MessageBox {
    /**
     * spriteWidth centres the spinner horizontally (half is subtracted from the text centre).
     * barGap adds extra vertical space between spinner and bar on the loading screen.
     */
    private static int spriteWidth, barGap;
    /**
     * The value 80 selects the four rotating spinnerFrame sprites, a white loading background and
     * a black bar outline. Any other value uses the spinner sprite's own frame sequence and a dark
     * background.
     */
    public int mode;
    private int waitY;
    private int dotsOffset;
    private int textWidth;
    private String waitText;
    private int fontHeight;
    private String title;
    /**
     * Bit flags read in paint: 1 puts OK on the right, 2 puts the positive label on the right, 4
     * puts the negative label on the left, and 8 puts Cancel on the left.
     */
    private int buttons;
    /**
     * 1 error, 2 warning, 3 information, 4 progress, 5 custom; any other value draws a grey frame
     * with no icon.
     */
    private int type;
    private String message;
    /**
     * Used directly as the fill width in pixels inside a bar outline 100 pixels wide, so 1 percent
     * equals one pixel.
     */
    private int progress;//length of progress bar in percent
    private boolean fullScreen;
    public Image image;
    public Sprite spinner;
    /**
     * In mode 80 it counts 0 to 15 and wraps. In other modes it is copied back from the spinner's
     * own frame index after each paint.
     */
    public int frame;
    public boolean showLoading;
    /**
     * Drawn centred in the clip, then cleared at the end of the text path, so it appears on one
     * such paint only.
     */
    private Image overlay;
    private String negativeText;
    private String positiveText;
    /**
     * One sprite per value of frame % 4; each is rotated by a quarter turn every fourth frame.
     */
    private Sprite spinnerFrame0, spinnerFrame1, spinnerFrame2, spinnerFrame3;

    public final boolean isDismissKey(int key) {
        // progress (4) and custom (5) boxes cannot be dismissed by a key
        if (type == 4) {
            return false;
        } else if (type == 5) {
            return false;
        } else {
            // abs makes the comparison work whether the platform reports a soft key negative or
            // positive; for example, -6 and 6 both compare as 6.
            int code = Math.abs(key);
            return code == DrawUtil.leftSoftKeyCode || code == DrawUtil.rightSoftKeyCode;
        }
    }

    /**
     * Draws a grey shadow offset 4 pixels down-right, then the white body, then a border in the
     * type colour. Inside it fills a title bar and a soft-key bar, each one font height plus 2
     * tall, and writes the title in outlined white text at the top left.
     */
    private final void drawFrame(javax.microedition.lcdui.Graphics g, int width, int height, int color) {
        if (!fullScreen) {
            g.setColor(0x00888888);
            g.fillRect(9, Screen.frameTop + 4, width, height);
            g.setColor(0x00ffffff);
            g.fillRect(5, Screen.frameTop, width, height);
            g.setColor(color);
            g.drawRect(5, Screen.frameTop, width, height);
            g.fillRect(7, Screen.frameTop + 2, width - 4, g.getFont().getHeight() + 2);
            // The bottom bar starts font height plus 4 above the frame bottom. With a font height
            // of 16 and a height of 200, it spans frameTop+180 to frameTop+198, leaving 2 pixels
            // inside the border.
            g.fillRect(7, Screen.frameTop + height - (g.getFont().getHeight() + 4), width - 4, g.getFont().getHeight() + 2);
            g.setColor(0x00ffffff);
            DrawUtil.drawOutlinedText(g, title, 9, Screen.frameTop + 2, 0, 0x00ffffff, g.LEFT | g.TOP);
        } else {
            // Full-screen mode ignores the passed size and uses the whole clip, with the frame at
            // the origin.
            int iScreenWidth = g.getClipWidth();
            int iScreenHeight = g.getClipHeight();
            g.setColor(0x00888888);
            g.fillRect(4, 4, iScreenWidth, iScreenHeight);
            g.setColor(0x00ffffff);
            g.fillRect(0, 0, iScreenWidth, iScreenHeight);
            g.setColor(color);
            g.drawRect(0, 0, iScreenWidth, iScreenHeight);
            g.fillRect(2, 2, iScreenWidth - 4, g.getFont().getHeight() + 2);
            g.fillRect(2, iScreenHeight - (g.getFont().getHeight() + 4), iScreenWidth - 4, g.getFont().getHeight() + 2);
            g.setColor(0x00ffffff);
            DrawUtil.drawOutlinedText(g, title, 4, 2, 0, 0x00ffffff, g.LEFT | g.TOP);
        }
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        // Despite their names, these hold the full clip height and width; they are halved only
        // where the overlay is centred.
        int iScreenCenterVertical = g.getClipHeight();
        int iScreenCenterHorizontal = g.getClipWidth();
        int color = 0x00aaaaaa;
        // This local icon shadows the image field; the field only gates the loading screen further
        // down.
        Image image = null;
        switch (type) {
            case 1: // error
                color = 0x00800000;
                image = DrawUtil.loadImage("imgError.png");
                break;

            case 3: // information
            case 4: // progress
                color = 0x00000000;
                image = DrawUtil.loadImage("imgInfo.png");
                break;
            case 5: // custom
                color = 0x00000000;
                image = null;
                break;
            case 2: // warning
                color = 0x00008000;
                image = DrawUtil.loadImage("imgWarning.png");
                break;
            default:
        }
        // Leaves a 5-pixel margin on each side to match the frame's x of 5. For a 240x320 clip
        // with a frameTop of 20, the box is 230 wide and 280 high.
        int width = g.getClipWidth() - 10;
        int height = g.getClipHeight() - Screen.frameTop * 2;
        if (fullScreen) {
            width = g.getClipWidth();
            height = g.getClipHeight();
        }
        drawFrame(g, width, height, color);
        String strLSK = "";
        String strRSK = "";
        // The order sets precedence: bit 1 (OK) is checked last and overrides the positive label,
        // and bit 8 overrides the negative label with Cancel.
        if ((this.buttons & 2) == 2) {
            if (positiveText != null) {
                strRSK = positiveText;
            } else {
                strRSK = Lang.get("keyYes");
            }
        }
        if ((this.buttons & 4) == 4) {
            if (negativeText != null) {
                strLSK = negativeText;
            } else {
                strLSK = Lang.get("keyNo");
            }
        }
        if (((this.buttons & 8) == 8) || (negativeText == Lang.get("keyCancel"))) {
            strLSK = Lang.get("keyCancel");
        }
        if ((this.buttons & 1) == 1) {
            strRSK = Lang.get("keyOK");
        }
        // Progress boxes draw no soft-key labels, which fits isDismissKey refusing every key for
        // type 4.
        if (type != 4) {
            if (!fullScreen) {
                DrawUtil.drawOutlinedText(g, strLSK, 9, Screen.frameTop + height - (g.getFont().getHeight() + 2), 0, 0x00ffffff, g.LEFT | g.TOP);
                DrawUtil.drawOutlinedText(g, strRSK, g.getClipWidth() - 9, Screen.frameTop + height - (g.getFont().getHeight() + 2), 0, 0x00ffffff, g.RIGHT | g.TOP);
            } else {
                DrawUtil.drawOutlinedText(g, strLSK, 4, height - (g.getFont().getHeight() + 2), 0, 0x00ffffff, g.LEFT | g.TOP);
                DrawUtil.drawOutlinedText(g, strRSK, g.getClipWidth() - 4, height - (g.getFont().getHeight() + 2), 0, 0x00ffffff, g.RIGHT | g.TOP);
            }
        }
        // The type icon is right-aligned against the frame's top-right corner.
        if (null != image) {
            if (!fullScreen) {
                g.drawImage(image, g.getClipWidth() - 5, Screen.frameTop, g.RIGHT | g.TOP);
            } else {
                g.drawImage(image, g.getClipWidth(), 0, g.RIGHT | g.TOP);
            }
        }
        if (null != overlay) {
            g.drawImage(overlay, iScreenCenterHorizontal / 2, iScreenCenterVertical / 2, g.HCENTER | g.VCENTER);
        }
        // The loading screen covers the whole clip and returns early, so the message is not
        // wrapped and overlay is not cleared on this path.
        if (this.image != null && showLoading && type == 5) {
            if (mode == 80) {
                g.setColor(0x00ffffff);
                int iScreenWidth = g.getClipWidth();
                int iScreenHeight = g.getClipHeight();
                g.drawRect(0, 0, iScreenWidth, iScreenHeight);
                g.fillRect(0, 0, iScreenWidth, iScreenHeight);
            } else {
                g.setColor(0x00000038);
                int iScreenWidth = g.getClipWidth();
                int iScreenHeight = g.getClipHeight();
                g.drawRect(0, 0, iScreenWidth, iScreenHeight);
                g.fillRect(0, 0, iScreenWidth, iScreenHeight);
            }
            // Every branch sets the same text and dots offset; only a 240-wide clip moves the text
            // 30 pixels lower. dotsOffset is the text width minus 15 and positions the animated
            // dots.
            if (g.getClipWidth() == 240) {
                waitY = Screen.frameTop + 30;
                waitText = "Please wait";
                dotsOffset = g.getFont().stringWidth(waitText) - 15;
                fontHeight = g.getFont().getHeight();
            } else if (g.getClipWidth() == 176) {
                waitY = Screen.frameTop;
                waitText = "Please wait";
                dotsOffset = g.getFont().stringWidth(waitText) - 15;
                fontHeight = g.getFont().getHeight();
            } else {
                waitY = Screen.frameTop;
                waitText = "Please wait";
                dotsOffset = g.getFont().stringWidth(waitText) - 15;
                fontHeight = g.getFont().getHeight();
            }
            // The text centre is the clip centre in full-screen mode, or the centre of the framed
            // box, which starts at x 5.
            int iMessageX = 0;
            if (fullScreen) {
                iMessageX = g.getClipWidth() / 2;
            } else {
                iMessageX = width / 2 + 5;
            }
            textWidth = g.getFont().stringWidth(message);
            // The message is drawn only if it fits on one line of the clip width; longer messages
            // are skipped here rather than wrapped.
            if (textWidth < g.getClipWidth()) {
                DrawUtil.drawOutlinedText(g, message, iMessageX, waitY, 0, 0x00ffffff, g.HCENTER | g.TOP);
            }
            int lineHeight = g.getFont().getHeight();
            DrawUtil.drawOutlinedText(g, waitText, iMessageX, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
            if (mode == 80) {
                // frame % 4 picks the sprite and frame / 4 picks the rotation. The transform is
                // set after painting, so each sprite shows the rotation chosen on its previous
                // turn. For example, at frame 5 spinnerFrame1 draws with the TRANS_NONE set at
                // frame 1, then switches to TRANS_ROT90 for frame 9.
                switch (frame % 4) {
                    case 0:
                        spinnerFrame0.setPosition(iMessageX - spriteWidth / 2, waitY + lineHeight + fontHeight);
                        spinnerFrame0.paint(g);
                        if (frame == 0) {
                            spinnerFrame0.setTransform(Sprite.TRANS_NONE);
                        } else if (frame == 4) {
                            spinnerFrame0.setTransform(Sprite.TRANS_ROT90);
                        } else if (frame == 8) {
                            spinnerFrame0.setTransform(Sprite.TRANS_ROT180);
                        } else if (frame == 12) {
                            spinnerFrame0.setTransform(Sprite.TRANS_ROT270);
                        }
                        break;

                    case 1:
                        spinnerFrame1.setPosition(iMessageX - spriteWidth / 2, waitY + lineHeight + fontHeight);
                        spinnerFrame1.paint(g);
                        if (frame == 1) {
                            spinnerFrame1.setTransform(Sprite.TRANS_NONE);
                        } else if (frame == 5) {
                            spinnerFrame1.setTransform(Sprite.TRANS_ROT90);
                        } else if (frame == 9) {
                            spinnerFrame1.setTransform(Sprite.TRANS_ROT180);
                        } else if (frame == 13) {
                            spinnerFrame1.setTransform(Sprite.TRANS_ROT270);
                        }
                        break;

                    case 2:
                        spinnerFrame2.setPosition(iMessageX - spriteWidth / 2, waitY + lineHeight + fontHeight);
                        spinnerFrame2.paint(g);
                        if (frame == 2) {
                            spinnerFrame2.setTransform(Sprite.TRANS_NONE);
                        } else if (frame == 6) {
                            spinnerFrame2.setTransform(Sprite.TRANS_ROT90);
                        } else if (frame == 10) {
                            spinnerFrame2.setTransform(Sprite.TRANS_ROT180);
                        } else if (frame == 14) {
                            spinnerFrame2.setTransform(Sprite.TRANS_ROT270);
                        }
                        break;

                    case 3:
                        spinnerFrame3.setPosition(iMessageX - spriteWidth / 2, waitY + lineHeight + fontHeight);
                        spinnerFrame3.paint(g);
                        if (frame == 3) {
                            spinnerFrame3.setTransform(Sprite.TRANS_NONE);
                        } else if (frame == 7) {
                            spinnerFrame3.setTransform(Sprite.TRANS_ROT90);
                        } else if (frame == 11) {
                            spinnerFrame3.setTransform(Sprite.TRANS_ROT180);
                        } else if (frame == 15) {
                            spinnerFrame3.setTransform(Sprite.TRANS_ROT270);
                        }
                        break;
                }
                // Wrapping after 15 gives a 16-step cycle: four sprites times four rotations.
                frame++;
                if (frame > 15) {
                    frame = 0;
                }
            } else {
                // The stored frame is pushed into the sprite, drawn, advanced by the sprite's own
                // sequence, and read back, so the dot logic below sees the next index.
                spinner.setFrame(frame);
                spinner.setPosition(iMessageX - spriteWidth / 2, waitY + lineHeight + fontHeight);
                spinner.paint(g);
                spinner.nextFrame();
                frame = spinner.getFrame();
            }
            // The bar is centred on a 100-pixel width; a 240-wide clip gives x = 70. The outline
            // is black on the white mode-80 background and white otherwise.
            if (mode == 80) {
                g.setColor(0x000000ff);
                g.fillRect((g.getClipWidth() - 100) / 2, waitY + lineHeight + fontHeight + barGap + 10, progress, 10);
                g.setColor(0x00000000);
                g.drawRect((g.getClipWidth() - 100) / 2, waitY + lineHeight + fontHeight + barGap + 10, 100, 10);
            } else {
                g.setColor(0x000000ff);
                g.fillRect((g.getClipWidth() - 100) / 2, waitY + lineHeight + fontHeight + barGap + 10, progress, 10);
                g.setColor(0x00ffffff);
                g.drawRect((g.getClipWidth() - 100) / 2, waitY + lineHeight + fontHeight + barGap + 10, 100, 10);
            }
            // The dots use frame after it has already been advanced above, so they follow the next
            // animation step. They are drawn on the "Please wait" line at iMessageX + dotsOffset -
            // 10.
            if (mode == 80) {
                if (frame == 0) {
                    DrawUtil.drawOutlinedText(g, "", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 1) {
                    DrawUtil.drawOutlinedText(g, ".", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 2) {
                    DrawUtil.drawOutlinedText(g, "..", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 3) {
                    DrawUtil.drawOutlinedText(g, "...", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 4) {
                    DrawUtil.drawOutlinedText(g, "", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 5) {
                    DrawUtil.drawOutlinedText(g, ".", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 6) {
                    DrawUtil.drawOutlinedText(g, "..", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 7) {
                    DrawUtil.drawOutlinedText(g, "...", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 8) {
                    DrawUtil.drawOutlinedText(g, "", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 9) {
                    DrawUtil.drawOutlinedText(g, "..", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 10) {
                    DrawUtil.drawOutlinedText(g, "...", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 11) {
                    DrawUtil.drawOutlinedText(g, "", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 12) {
                    DrawUtil.drawOutlinedText(g, ".", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 13) {
                    DrawUtil.drawOutlinedText(g, "..", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 14) {
                    DrawUtil.drawOutlinedText(g, "...", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 15) {
                    DrawUtil.drawOutlinedText(g, "", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
            } else {
                // Outside mode 80, only spinner frames 0 to 3 draw dots; higher frame indices draw
                // none.
                if (frame == 0) {
                    DrawUtil.drawOutlinedText(g, "", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 1) {
                    DrawUtil.drawOutlinedText(g, ".", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 2) {
                    DrawUtil.drawOutlinedText(g, "..", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
                if (frame == 3) {
                    DrawUtil.drawOutlinedText(g, "...", iMessageX + dotsOffset - 10, waitY + lineHeight, 0, 0x00ffffff, g.HCENTER | g.TOP);
                }
            }
            return;
        }
        g.setColor(0x00000000);
        int iNextStartline;
        int iStartline = 0;
        boolean bParsing = true;
        // Text starts one font height plus 5 below the top, clearing the title bar; framed boxes
        // also shift down by frameTop.
        int iTextPosY = g.getFont().getHeight() + 5;
        if (!fullScreen) {
            iTextPosY += Screen.frameTop;
        }
        // draw the message line by line, splitting at CRLF
        while (true == bParsing) {
            // Each CRLF-separated segment is wrapped by drawWrappedText, which returns the next y.
            // After the last segment, iStartline is set 2 past the end, indexOf fails, and the
            // length falls below iStartline, which ends the loop. Tracing "ab\r\ncd": draw 0..2,
            // start 4, draw 4..6, start 8, then stop. An empty message draws one empty segment and
            // stops.
            if ((iNextStartline = message.indexOf("\r\n", iStartline)) < 0) {
                iNextStartline = message.length();
            }
            if (iNextStartline >= iStartline) {
                if (!fullScreen) {
                    // The full frame width is passed as the wrap width, and the text is drawn in a
                    // dark colour on the white body.
                    iTextPosY = DrawUtil.drawWrappedText(message.substring(iStartline, iNextStartline), g, 5, iTextPosY, width, 0x00000040);
                } else {
                    iTextPosY = DrawUtil.drawWrappedText(message.substring(iStartline, iNextStartline), g, 0, iTextPosY, width, 0x00000040);
                }
            } else {
                bParsing = false;
            }
            iStartline = iNextStartline + 2;
        }
        // For progress boxes, the bar sits directly below the last wrapped line, centred on a
        // 100-pixel width.
        if (mode == 80) {
            if (type == 4) {
                g.setColor(0x000000ff);
                g.fillRect((g.getClipWidth() - 100) / 2, iTextPosY, progress, 10);
                g.setColor(0x00000000);
                g.drawRect((g.getClipWidth() - 100) / 2, iTextPosY, 100, 10);
            }
        } else {
            if (type == 4) {
                g.setColor(0x000000ff);
                g.fillRect((g.getClipWidth() - 100) / 2, iTextPosY, progress, 10);
                g.setColor(0x00000000);
                g.drawRect((g.getClipWidth() - 100) / 2, iTextPosY, 100, 10);
            }
        }
        // Clearing here means a caller must set overlay again before each paint that should show
        // it.
        overlay = null;
    }
}
