/*
 * Draws one frame of a top-down match view from a GameSession model: a tiled field with rods,
 * glowing pitch lines, players with walking animations, the ball and its shadow, bobbing markers,
 * HUD banners and a blinking score. paint is the entry point, and its call order sets the overlap:
 * board and lines, ground-level markers, a grounded ball, players, the background image, an
 * airborne ball, top-level markers, then HUD and score. setForm must run for both sides before
 * loadForms, which reads formIds, and loadForms must run before paint, which needs the sheets and
 * the ticks array. The static layout points start in world units, and the first drawGrid call
 * overwrites them with screen projections that every later frame reuses.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelLoader {
   /**
    * Per-side logo images set by setForm and drawn next to the score and in the state-16 banner.
    */
   private Image[] images = new Image[2];
   private int[] formIds = new int[2];
   /**
    * Per-side, per-player animation accumulators that drawPieceSet grows by each player's speed
    * every frame. loadForms allocates it.
    */
   private int[][] ticks;
   private SpriteSheet[] formSprites = new SpriteSheet[2];
   /**
    * Drawn beneath each player's sprite at offset (-4, +2) from the player's projected position.
    */
   private Image playerImage = DrawUtil.loadImage("splayer.png");
   /**
    * Drawn at the ball's ground projection (z = 0), offset by (1, 4), before the ball sprite.
    */
   private Image ballImage = DrawUtil.loadImage("sball.png");
   private SpriteSheet ballSprite;

   /**
    * Static images shared by every instance and loaded once when the class initialises.
    */
   private static Image fieldImage = DrawUtil.loadImage("field.png");
   private static Image verticalMarkImage = DrawUtil.loadImage("bvm.png");
   private static Image horizontalMarkImage = DrawUtil.loadImage("bhm.png");
   private static Image verticalKnobImage = DrawUtil.loadImage("bvk.png");
   private static Image horizontalKnobImage = DrawUtil.loadImage("bhk.png");
   private static Image panelImage = DrawUtil.loadImage("panel.png");
   private static Image targetImage = DrawUtil.loadImage("tg.png");
   private static Image backgroundImage = DrawUtil.loadImage("bg.png");

   /**
    * Drives the score blink through bits 4 to 7. drawHud resets it to 0 whenever the play state is
    * not 0.
    */
   private int blinkCounter;
   /**
    * Drives the marker bob height and the 8-frame ring animation under the ball holder.
    */
   private int frameCounter;
   private CameraController camera = new CameraController();
   private SpriteSheet marks1Sprite;
   private SpriteSheet marks2Sprite;
   private SpriteSheet seSprite;
   private GameSession model;
   /**
    * Pose animation table filled in the static initialiser.
    */
   private static int[][][] tileMap;
   /**
    * 22 layout points, in world units until the first drawGrid call and in screen units relative
    * to a default camera afterwards.
    */
   private static int[] tileXs;
   private static int[] tileYs;
   /**
    * Eight upright points, with boxFlags passed as their heights during projection. Point 0
    * anchors targetImage and point 4 anchors backgroundImage.
    */
   private static int[] boxXs;
   private static int[] boxYs;
   private static int[] boxFlags;
   /**
    * Set once the layout arrays have been replaced by their projections. Nothing clears it, so the
    * projection never runs again.
    */
   private static boolean layoutReady;

   public LevelLoader(GameSession model) {
      this.model = model;
   }

   /**
    * formIds pick the sheets. When both ids give the same level, side 1 loads an "r" sheet named
    * by the score of its id. ticks gets one slot per player index below GameSession.getTeamSize().
    * An exception is only printed, and fields not yet assigned stay null.
    */
   public final void loadForms() {
      try {
         String formPath = "/form/";
         this.formSprites[0] = new SpriteSheet(9, 10, formPath + this.formIds[0], 22);
         Resources resources;
         String formName;
         
         // When both sides resolve to the same kit class, side 1 switches to an alternate sheet so
         // the two teams can be told apart.
         if ((resources = Resources.getInstance()).getKitClass(this.formIds[0]) == resources.getKitClass(this.formIds[1])) {
            formName = "r" + resources.getAltKit(this.formIds[1]);
         } else {
            formName = "" + this.formIds[1];
         }

         this.formSprites[1] = new SpriteSheet(9, 10, formPath + formName, 22);
         this.ballSprite = new SpriteSheet("/ball.png", 5, 5);
         this.marks1Sprite = new SpriteSheet("/marks1.png", 8, 8);
         this.marks2Sprite = new SpriteSheet("/marks2.png", 8, 8);
         this.seSprite = new SpriteSheet("/se.png", 22, 16);
         this.ticks = new int[2][GameSession.getTeamSize()];
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * side indexes the two-slot arrays, so only 0 and 1 are valid. formId indexes the logo array
    * from Resources.
    */
   public final void setForm(int side, int formId) {
      this.images[side] = Resources.getInstance().getLogos()[formId];
      this.formIds[side] = formId;
   }

   /**
    * Call once per frame. Each 16 calls move the score blink phase by one step.
    */
   public final void tick() {
      ++this.blinkCounter;
      ++this.frameCounter;
   }

   public final void paint(Graphics g, int width, int height) {
      WorldPoint ball = new WorldPoint();
      this.model.getBall(ball);
      // The camera is updated before any drawing, so every layer in this frame projects through
      // the same camera position.
      this.updateCamera();
      this.drawBoard(g, width, height, this.camera);
      this.drawPieceLayer(g, width, height, this.camera, 0);
      // A grounded ball is drawn before the players so they cover it. An airborne ball waits until
      // after the players and the background image so it shows above them.
      if (ball.z == 0) {
         this.drawBall(g, width, height);
      }

      this.drawPieces(g, width, height, this.camera);
      // Drawn after the players, so this image covers any player near its anchor point.
      drawBackground(g, width, height, this.camera);
      if (ball.z != 0) {
         this.drawBall(g, width, height);
      }

      // Layer 1 draws the off-screen arrows above everything except the HUD.
      this.drawPieceLayer(g, width, height, this.camera, 1);
      this.drawHud(g, width, height);
      this.drawScore(g, width);
   }

   private void drawAim(Graphics g, int width, int height, Point tiltX) {
      int[] ground = new int[3];
      // The apex is the holder's ground point. The base runs 640 world units either side of the
      // position from getAimPoint, and the triangle is drawn only when that returns true. 5631573
      // is the RGB value 0x55EE55.
      if (this.model.getAimPoint(ground)) {
         g.setColor(5631573);
         Point left = new Point(0, 0);
         Point right = new Point(0, 0);
         this.camera.toScreen(new WorldPoint(ground[0] + 640, ground[1]), left, width, height);
         this.camera.toScreen(new WorldPoint(ground[0] - 640, ground[1]), right, width, height);
         g.fillTriangle(tiltX.posX, tiltX.posY, left.posX, left.posY, right.posX, right.posY);
      }
   }

   /**
    * In states 1, 2, 3, 6, 10 and 14 the camera follows the next player, or the ball holder if
    * there is no next player. In every other state it follows the ball. If the chosen query
    * returns false, the camera keeps its last target.
    */
   private void updateCamera() {
      WorldPoint point = new WorldPoint();
      switch(this.model.getPlayState()) {
      case 1:
      case 2:
      case 3:
      case 6:
      case 10:
      case 14:
         Bounds owner = new Bounds();
         if (this.model.getNextPlayer(owner)) {
            this.camera.follow(new WorldPoint(owner.x, owner.y));
         } else if (this.model.getBallHolder(owner)) {
            this.camera.follow(new WorldPoint(owner.x, owner.y));
         }
         break;
      default:
         if (this.model.getBall(point)) {
            this.camera.follow(new WorldPoint(point.x, point.y));
         }
      }

   }

   private void drawBoard(Graphics g, int width, int height, CameraController cam) {
      g.setColor(30464);
      Point rods = new Point(0, 0);
      cam.toScreen(new WorldPoint(0, 0), rods, width, height);
      int fieldWidth = 111;
      int fieldHeight = 74;
      // Tiles start one tile width left of the origin's remainder, so the grid covers the screen's
      // left edge. For example, an origin at x = 250 gives 250 % 111 = 28 and baseX = -83, so the
      // columns start at -92 and 19. A negative origin such as -50 keeps a negative remainder
      // (-50), which moves the first column further left to -170.
      int baseX = rods.posX % fieldWidth - fieldWidth;
      int baseY = rods.posY % fieldHeight - fieldHeight;

      // Draws 6 columns by 7 rows of field tiles, covering 666 by 518 pixels from the base point.
      // Anchor 20 is TOP|LEFT.
      for(int row = 0; row < 7; ++row) {
         for(int col = 0; col < 6; ++col) {
            int px = fieldWidth * col + baseX - 9;
            int py = fieldHeight * row + baseY + 2;
            if (px < width && py < height && px + fieldImage.getWidth() > 0) {
               fieldImage.getHeight();
            }

            g.drawImage(fieldImage, px, py, 20);
         }
      }

      // Five rod positions, i = -1 to 3. Even i uses the knob image and odd i (including -1, since
      // -1 & 1 = 1) uses the mark image. Each i is drawn twice: once relative to the world origin
      // and once shifted by the difference between layout points 2 and 0.
      for(int i = -1; i < 4; ++i) {
         Image horizontalRod = (i & 1) == 0 ? horizontalKnobImage : horizontalMarkImage;
         int vx = -3 + (i - 1) * fieldWidth + rods.posX;
         // The integer division rounds toward zero. For i = -1 this gives 74 * -4 / 3 = -98, not
         // -99.
         int vy = 3 + fieldHeight * (i - 3) / 3 + rods.posY;
         if (vx < width && vy < height && vx + horizontalRod.getWidth() > 0 && vy + horizontalRod.getHeight() > 0) {
            g.drawImage(horizontalRod, vx, vy, 20);
         }

         // Uses tileXs and tileYs, so the shift depends on whether drawGrid has already projected
         // the layout.
         vx = 3 + i * fieldWidth + rods.posX + tileXs[2] - tileXs[0];
         vy = -1 + fieldHeight * (i + 2) / 3 + rods.posY + tileYs[2] - tileYs[0];
         if (vx < width && vy < height && vx + horizontalRod.getWidth() > 0 && vy + horizontalRod.getHeight() > 0) {
            g.drawImage(horizontalRod, vx, vy, 20);
         }
      }

      // Vertical rods follow the same knob and mark alternation. Only the first copy is clipped
      // against the screen.
      for(int i = -1; i < 4; ++i) {
         Image verticalRod = (i & 1) == 0 ? verticalKnobImage : verticalMarkImage;
         int vx = rods.posX + (-i - 3) * (fieldWidth - fieldHeight);
         int vy = rods.posY + fieldHeight * i;
         if (vx < width && vy < height && vx + verticalRod.getWidth() > 0 && vy + verticalRod.getHeight() > 0) {
            g.drawImage(verticalRod, vx, vy, 20);
         }

         g.drawImage(verticalRod, rods.posX + -i * (fieldWidth - fieldHeight) + tileXs[1] - tileXs[0], rods.posY + fieldHeight * i + tileYs[1] - tileYs[0], 20);
      }

      // Runs last so the pitch lines sit on top of the tiles and rods.
      drawGrid(g, width, height, cam);
   }

   private static void drawBackground(Graphics g, int width, int height, CameraController cam) {
      Point origin = new Point(0, 0);
      cam.toScreen(new WorldPoint(0, 0), origin, width, height);
      // boxXs[4] and boxYs[4] are screen projections by this point, because drawBoard's drawGrid
      // call runs earlier in paint. Subtracting half the screen and adding the origin's projection
      // turns them into camera-relative positions. Anchor 36 is BOTTOM|LEFT.
      g.drawImage(backgroundImage, boxXs[4] - 25 + origin.posX - (width >> 1), boxYs[4] + 30 + origin.posY - (height >> 1), 36);
   }

   /**
    * Four darker copies offset one pixel right, left, down and up, then a brighter centre line,
    * give a line about three pixels thick.
    */
   private static void drawGlowLine(Graphics g, int x1, int y1, int x2, int y2) {
      g.setColor(87, 187, 87);
      g.drawLine(x1 + 1, y1, x2 + 1, y2);
      g.drawLine(x1 - 1, y1, x2 - 1, y2);
      g.drawLine(x1, y1 + 1, x2, y2 + 1);
      g.drawLine(x1, y1 - 1, x2, y2 - 1);
      g.setColor(137, 247, 137);
      g.drawLine(x1, y1, x2, y2);
   }

   /**
    * A darker arc one pixel outside and one inside, then the brighter arc on top, gives the same
    * three-pixel glow for ellipses.
    */
   private static void drawGlowArc(Graphics g, int x, int y, int w, int h, int start, int angle) {
      g.setColor(97, 207, 97);
      g.drawArc(x - 1, y - 1, w + 2, h + 2, start, angle);
      g.drawArc(x + 1, y + 1, w - 2, h - 2, start, angle);
      g.setColor(137, 247, 137);
      g.drawArc(x, y, w, h, start, angle);
   }

   private void drawGrid(Graphics g, int width, int height, CameraController cam) {
      // The static layout points are projected once and replaced by their projections
      if (!layoutReady) {
         int[] projectedXs = new int[tileXs.length];
         int[] projectedYs = new int[tileXs.length];
         // The projection uses a fresh CameraController and this call's width and height, so later
         // size changes do not re-project the layout. Line points get height 0, and box points use
         // boxFlags as heights, which raises points 1, 2, 5 and 6.
         layoutReady = true;
         int[] heights = new int[tileXs.length];
         CameraController projector;
         (projector = new CameraController()).toScreenArray(tileXs, tileYs, heights, projectedXs, projectedYs, width, height);
         tileXs = projectedXs;
         tileYs = projectedYs;
         int[] projectedBoxXs = new int[boxXs.length];
         int[] projectedBoxYs = new int[boxXs.length];
         projector.toScreenArray(boxXs, boxYs, boxFlags, projectedBoxXs, projectedBoxYs, width, height);
         boxXs = projectedBoxXs;
         boxYs = projectedBoxYs;
      }

      int[] screenXs = new int[tileXs.length];
      int[] screenYs = new int[tileXs.length];
      Point vec = new Point(0, 0);
      cam.toScreen(new WorldPoint(0, 0), vec, width, height);

      // Every frame, the stored projections are shifted by the origin's current screen position
      // minus the screen centre, which moves the whole layout with the camera.
      for(int i = 0; i < tileXs.length; ++i) {
         screenXs[i] = tileXs[i] + vec.posX - (width >> 1);
         screenYs[i] = tileYs[i] + vec.posY - (height >> 1);
      }

      // The midpoint of opposite corners 0 and 3 is the pitch centre, which gets an 80 by 52 ring
      // and a 4 by 2 spot.
      int centerX = screenXs[0] + screenXs[3] >> 1;
      int centerY = screenYs[0] + screenYs[3] >> 1;
      drawGlowArc(g, centerX - 40, centerY - 27, 80, 52, 0, 360);
      drawGlowArc(g, centerX - 2, centerY - 1, 4, 2, 0, 360);
      drawGlowArc(g, screenXs[20] - 2, screenYs[20] - 1, 4, 2, 0, 360);
      // Spot 20 gets an arc from 198 to 310 degrees, the part below the spot. Spot 21 gets the
      // mirrored arc from 18 to 130 degrees, above it.
      drawGlowArc(g, screenXs[20] - 40, screenYs[20] - 30, 80, 60, 198, 112);
      drawGlowArc(g, screenXs[21] - 2, screenYs[21] - 1, 4, 2, 0, 360);
      drawGlowArc(g, screenXs[21] - 40, screenYs[21] - 30, 80, 60, 18, 112);
      // Corners 0, 1, 3 and 2 outline the pitch, and the next line joins the midpoints of the two
      // long sides. The rectangles 4-7, 8-11, 12-15 and 16-19 are drawn with three sides each,
      // leaving open the side on the outline.
      drawGlowLine(g, screenXs[0], screenYs[0], screenXs[1], screenYs[1]);
      drawGlowLine(g, screenXs[1], screenYs[1], screenXs[3], screenYs[3]);
      drawGlowLine(g, screenXs[3], screenYs[3], screenXs[2], screenYs[2]);
      drawGlowLine(g, screenXs[2], screenYs[2], screenXs[0], screenYs[0]);
      drawGlowLine(g, screenXs[2] + screenXs[0] >> 1, screenYs[2] + screenYs[0] >> 1, screenXs[3] + screenXs[1] >> 1, screenYs[3] + screenYs[1] >> 1);
      drawGlowLine(g, screenXs[5], screenYs[5], screenXs[7], screenYs[7]);
      drawGlowLine(g, screenXs[7], screenYs[7], screenXs[6], screenYs[6]);
      drawGlowLine(g, screenXs[6], screenYs[6], screenXs[4], screenYs[4]);
      drawGlowLine(g, screenXs[8], screenYs[8], screenXs[9], screenYs[9]);
      drawGlowLine(g, screenXs[9], screenYs[9], screenXs[11], screenYs[11]);
      drawGlowLine(g, screenXs[10], screenYs[10], screenXs[8], screenYs[8]);
      drawGlowLine(g, screenXs[13], screenYs[13], screenXs[15], screenYs[15]);
      drawGlowLine(g, screenXs[15], screenYs[15], screenXs[14], screenYs[14]);
      drawGlowLine(g, screenXs[14], screenYs[14], screenXs[12], screenYs[12]);
      drawGlowLine(g, screenXs[16], screenYs[16], screenXs[17], screenYs[17]);
      drawGlowLine(g, screenXs[17], screenYs[17], screenXs[19], screenYs[19]);
      drawGlowLine(g, screenXs[18], screenYs[18], screenXs[16], screenYs[16]);
      g.drawImage(targetImage, boxXs[0] - 25 + vec.posX - (width >> 1), boxYs[0] + 15 + vec.posY - (height >> 1), 36);
   }

   private void drawBall(Graphics g, int width, int height) {
      int drawX;
      int y;
      int x;
      Point screen;
      WorldPoint shadowPos;
      WorldPoint ballPos;
      WorldPoint ball = new WorldPoint();
      if (this.model.getBall(ball)) {
         if (this.ballImage != null) {
            shadowPos = new WorldPoint(ball.x, ball.y, 0);
            screen = new Point(0, 0);
            this.camera.toScreen(shadowPos, screen, width, height);
            drawX = screen.posX + 1;
            x = screen.posY + 4;
            g.drawImage(this.ballImage, drawX, x, 20);
         }

         ballPos = new WorldPoint(ball.x, ball.y, ball.z);
         screen = new Point(0, 0);
         this.camera.toScreen(ballPos, screen, width, height);
         drawX = screen.posX;
         y = screen.posY + 2;
         // Precedence makes & 3 apply to the whole sum, so both indices stay in 0 to 3, even for
         // negative coordinates. For x = 100 and y = 300: (3 + 2) & 3 = 1 and (9 - 0) & 3 = 1. The
         // frame therefore changes about every 32 world units of movement, which makes the ball
         // appear to roll.
         this.ballSprite.drawFrame((ball.x >> 5) + (ball.y >> 7) & 3, (ball.y >> 5) - (ball.x >> 7) & 3, drawX, y, g);
      }

   }

   private void drawPieces(Graphics g, int width, int height, CameraController cam) {
      // Side 1 is drawn first, so side 0 players cover side 1 players where they overlap.
      this.drawPieceSet(g, width, height, 1, cam);
      this.drawPieceSet(g, width, height, 0, cam);
   }

   private void drawPieceLayer(Graphics g, int width, int height, CameraController cam, int layer) {
      Bounds owner = new Bounds();
      // The ball holder gets kind 0 and the next player kind 1. owner is reused, so the second
      // query overwrites the first result.
      if (this.model.getBallHolder(owner)) {
         this.drawMark(g, width, height, owner, cam, 0, layer);
      }

      if (this.model.getNextPlayer(owner)) {
         this.drawMark(g, width, height, owner, cam, 1, layer);
      }

   }

   private void drawMark(Graphics g, int width, int height, Bounds owner, CameraController cam, int kind, int layer) {
      // The marker bobs with a period of 8 frames. frameCounter & 7 = 0 to 7 gives heights 1340,
      // 1260, 1180, 1100, 1180, 1260, 1340, 1420.
      WorldPoint markPos = new WorldPoint(owner.x, owner.y, Math.abs((this.frameCounter & 7) - 3) * 80 + 1100);
      WorldPoint groundPos = new WorldPoint(owner.x, owner.y, 0);
      Point pos = new Point(0, 0);
      Point ground = new Point(0, 0);
      this.camera.toScreen(markPos, pos, width, height);
      this.camera.toScreen(groundPos, ground, width, height);
      int x = pos.posX;
      int y = pos.posY;
      int drawX = x;
      int drawY = y;
      // When the marker is off screen, it is clamped to the nearest edge (0, or width or height
      // minus 10), and dir records the edge: 0 top, 2 right, 4 bottom, 6 left. At corners, the x
      // and y comparisons choose between the two edges. An on-screen marker keeps -1 and falls
      // back to 4. dir / 2 selects sprite row 0 to 3.
      int dir = -1;
      if (x < 0) {
         drawX = 0;
         dir = 6;
      }

      if (x > width) {
         drawX = width - 10;
         dir = 2;
      }

      if (y < 0) {
         drawY = 0;
         if (dir != -1) {
            if (dir == 2) {
               if (y > x - width) {
                  dir = 0;
               }
            } else if (-y > -x) {
               dir = 0;
            }
         } else {
            dir = 0;
         }
      }

      if (y > height) {
         drawY = height - 10;
         if (dir != -1) {
            if (dir == 2) {
               if (y > x - width) {
                  dir = 4;
               }
            } else if (y > -x) {
               dir = 4;
            }
         } else {
            dir = 4;
         }
      }

      if (dir == -1) {
         dir = 4;
      }

      // The next player gets only a layer-1 arrow. The holder gets the aim triangle and an 8-frame
      // ring at its ground point on layer 0, and an arrow on layer 1.
      if (kind == 1) {
         if (layer == 1) {
            this.marks2Sprite.drawFrame(0, dir / 2, drawX, drawY, g);
         }
      } else if (layer == 0) {
         this.drawAim(g, width, height, ground);
         this.seSprite.drawFrame(0, this.frameCounter & 7, ground.posX - 11, ground.posY - 2, g);
      } else {
         this.marks1Sprite.drawFrame(0, dir / 2, drawX, drawY, g);
      }

   }

   private void drawPiece(Graphics g, int width, int height, Bounds owner, SpriteSheet spriteSheet, int ticks) {
      WorldPoint worldPos = new WorldPoint(owner.x, owner.y);
      Point pos = new Point(0, 0);
      this.camera.toScreen(worldPos, pos, width, height);
      int x = pos.posX;
      int y = pos.posY;
      g.drawImage(this.playerImage, x - 4, y + 2, 20);
      int[][] animations = tileMap[owner.pose];
      // While moving, the frame skips idle entry 0. For example, ticks = 700 gives 2100 >> 10 = 2,
      // and with 7 entries 2 % 6 + 1 = 3. Two-entry poses always pick entry 1. A stationary player
      // shows entry 0.
      int[] frameInfo = animations[owner.moving ? (3 * ticks >> 10) % (animations.length - 1) + 1 : 0];
      int offsetY = 0;
      // Frames in row 8 are drawn 5 pixels right and 10 pixels down of the usual spot: offsetY =
      // -10 gives x + 5 and y + 10.
      if (frameInfo[1] == 8) {
         offsetY -= 10;
      }

      spriteSheet.drawFrame(frameInfo[0], frameInfo[1], x - (offsetY >> 1), y - offsetY, g);
   }

   private void drawPieceSet(Graphics g, int width, int height, int side, CameraController cam) {
      Bounds owner = new Bounds();

      // Players are visited from the highest index down, so lower-indexed players are drawn on
      // top. A player's ticks grow only in frames where getUnitBounds returns true.
      for(int i = GameSession.getTeamSize() - 1; i >= 0; --i) {
         if (this.model.getUnitBounds(side, i, owner)) {
            int speedX = Math.abs(owner.velX);
            int speedY = Math.abs(owner.velY);
            // The shift applies to the whole sum. Speeds 4 and 2 advance ticks by (4 + 2 +
            // 4) >> 1 = 5.
            this.ticks[side][i] += speedX + speedY + (speedX > speedY ? speedX : speedY) >> 1;
            this.drawPiece(g, width, height, owner, this.formSprites[side], this.ticks[side][i]);
         }
      }

   }

   private static void drawBanner(Graphics g, String text, Image coin, String score, int width, int y) {
      // The panel is anchored BOTTOM|LEFT at y. Text wraps to width - 42 pixels. If it needs more
      // than one line, the font switches to small bold system and the text is wrapped again. That
      // font stays set on g for later drawing.
      g.drawImage(panelImage, 0, y, 36);
      int textOffset = 0;
      String[] lines;
      if ((lines = TextWrapper.wrapText(text, g.getFont(), width - 42)).length > 1) {
         g.setFont(Font.getFont(0, 1, 8));
         lines = TextWrapper.wrapText(text, g.getFont(), width - 42);
      }

      // Lines overlap by 8 pixels, and the block is centred vertically around y - 18 + lineHeight
      // / 2. For example, with a 14-pixel font (lineHeight 6) and two lines, the baselines fall at
      // y - 18 and y - 12.
      int lineHeight = g.getFont().getHeight() - 8;
      int lineCount = lines.length;

      for(int offset = 0; offset < lineCount; ++offset) {
         g.drawString(lines[offset], 40, y - 18 + lineHeight / 2 - (lineCount - 1) * lineHeight / 2 + offset * lineHeight, 68);
      }

      if (coin != null) {
         // The coin is placed after the width of the whole unwrapped text plus 8 pixels, and the
         // score is placed 8 pixels after the coin.
         textOffset = 0 + (g.getFont().stringWidth(text) + 8);
         g.drawImage(coin, 40 + textOffset, y - 18 + lineHeight / 2, 36);
         textOffset += coin.getWidth() + 8;
         g.drawString(score, 40 + textOffset, y - 18 + lineHeight / 2, 68);
      }

   }

   private void drawText(Graphics g, String text, int width, int y) {
      drawBanner(g, text, null, null, width, y);
   }

   private void drawStatusColor(Graphics g) {
      // Looks up the card status of the booked player on the active team. 1 gives yellow, 2 gives
      // red, and any other value keeps white.
      int status = this.model.getCards(this.model.getActiveTeam(), this.model.getBookedPlayer(this.model.getActiveTeam()));
      g.setColor(16777215);
      switch(status) {
      case 1:
         g.setColor(250, 250, 0);
         break;
      case 2:
         g.setColor(250, 0, 0);
      }

   }

   private void drawScore(Graphics g, int width) {
      // The score is visible only while (blinkCounter >> 4) & 15 is 0, i.e. the first 16 of every
      // 256 ticks. drawHud resets blinkCounter whenever getPlayState() is not 0, which keeps the score
      // shown then.
      if ((this.blinkCounter >> 4 & 15) == 0) {
         g.setColor(255, 255, 255);
         // The first logo is drawn at (2, 6) and the second at width + 38. The score is centred
         // between them (anchor 17 is TOP|HCENTER) with a leading space. The minute is
         // right-aligned at the top-right corner (anchor 24 is TOP|RIGHT). A 20-pixel logo puts
         // the second logo at x = 58 and the score centre at x = 37.
         int teamWidth = this.images[0].getWidth();
         g.drawImage(this.images[0], 2, 6, 20);
         g.drawImage(this.images[1], teamWidth + 36 + 2, 6, 20);
         int[] score = this.model.getTeamScores();
         String text = " " + score[0] + ":" + score[1];
         g.drawString(text, 2 + teamWidth + 15, 2, 17);
         g.drawString(this.formatMoves(), width - 4, 0, 24);
      }

   }

   private String formatMoves() {
      int moves;
      // Pads to two digits: 7 becomes "07", while 45 and 120 stay as they are.
      return (moves = this.model.getMinute()) < 10 ? "0" + moves : "" + moves;
   }

   private void drawHud(Graphics g, int width, int height) {
      // The banner's bottom edge sits one pixel below the given height.
      int bannerY = height + 1;
      SaveData.getInstance();
      LocaleStrings strings = LocaleStrings.instance;
      g.setColor(255, 255, 255);
      // Each non-zero play state maps to a fixed string index. States 11 and 15 also depend on the
      // period. A state with no case draws no banner but still resets blinkCounter.
      if (this.model.getPlayState() != 0) {
         this.blinkCounter = 0;
         String title = "";
         switch(this.model.getPlayState()) {
         case 1:
            title = strings.getString(0);
            this.drawText(g, title, width, bannerY);
            break;
         case 2:
            title = strings.getString(1);
            this.drawText(g, title, width, bannerY);
            break;
         case 3:
         case 14:
            title = strings.getString(6);
            this.drawText(g, title, width, bannerY);
            break;
         case 4:
            title = strings.getString(2);
            this.drawText(g, title, width, bannerY);
            break;
         case 6:
         case 7:
            title = strings.getString(3);
            this.drawText(g, title, width, bannerY);
            break;
         case 9:
            title = strings.getString(4);
            this.drawText(g, title, width, bannerY);
            break;
         case 10:
            title = strings.getString(5);
            this.drawText(g, title, width, bannerY);
            break;
         case 11:
            if (this.model.getPeriod() == 2) {
               title = strings.getString(8);
               this.drawText(g, title, width, bannerY);
            } else {
               title = strings.getString(7);
               this.drawText(g, title, width, bannerY);
            }
            break;
         case 12:
            title = strings.getString(9);

            this.drawText(g, title, width, bannerY);
            break;
         case 15:
            title = "";
            int[] scores;
            if (this.model.getPeriod() == 0) {
               title = strings.getString(10);
               this.drawText(g, title, width, bannerY);
            } else if (this.model.getPeriod() == 2) {
               title = strings.getString(12);
               this.drawText(g, title, width, bannerY);
            } else {
               // In period 1, or any period other than 0 and 2, the message depends on the score:
               // string 13 when side 0 leads, 14 when side 1 leads, and 15 on a draw.
               if ((scores = this.model.getTeamScores())[0] > scores[1]) {
                  title = strings.getString(13);
               } else if (scores[0] < scores[1]) {
                  title = strings.getString(14);
               } else if (this.model.getPeriod() != 2) {
                  title = strings.getString(15);
               }

               if (this.model.getPeriod() == 1) {
                  this.drawText(g, title, width, bannerY);
               } else {
                  this.drawText(g, title, width, bannerY);
               }
            }
         }
      }

      // This banner uses the logo of the side from getActiveTeam. drawStatusColor only sets the colour
      // for later drawing.
      if (this.model.getPlayState() == 16) {
         this.model.getActiveTeam();
         // The banner text is string 40. The text after the logo is string 39 followed by the
         // booked player's number.
         String kickText = " " + strings.getString(39);
         String kickOrd = kickText + " " + this.model.getBookedPlayer(this.model.getActiveTeam());
         drawBanner(g, strings.getString(40), this.images[this.model.getActiveTeam()], kickOrd, width, bannerY);
         this.drawStatusColor(g);
      }

   }

   static {
      // Indexed by owner.pose, each entry lists {column, row} frames of the form sheet, with
      // entry 0 as the idle pose. Entries of two equal frames show no animation. All 34 slots are
      // filled.
      tileMap = new int[34][][];
      // The eight directional poses, 0 to 7, use columns 7 down to 1 for poses 1 to 7 and column 0
      // for pose 0, each with a 7-row walk cycle.
      tileMap[0] = new int[][]{{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}};
      tileMap[1] = new int[][]{{7, 0}, {7, 1}, {7, 2}, {7, 3}, {7, 4}, {7, 5}, {7, 6}};
      tileMap[2] = new int[][]{{6, 0}, {6, 1}, {6, 2}, {6, 3}, {6, 4}, {6, 5}, {6, 6}};
      tileMap[3] = new int[][]{{5, 0}, {5, 1}, {5, 2}, {5, 3}, {5, 4}, {5, 5}, {5, 6}};
      tileMap[4] = new int[][]{{4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, 4}, {4, 5}, {4, 6}};
      tileMap[5] = new int[][]{{3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 5}, {3, 6}};
      tileMap[6] = new int[][]{{2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 6}};
      tileMap[7] = new int[][]{{1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 6}};
      // Five-entry poses repeat each frame, so with (3 * ticks >> 10) % 4 + 1 each of the two
      // frames is shown for two steps.
      tileMap[8] = new int[][]{{0, 0}, {8, 0}, {8, 0}, {8, 1}, {8, 1}};
      tileMap[9] = new int[][]{{4, 0}, {9, 0}, {9, 0}, {9, 1}, {9, 1}};
      tileMap[10] = new int[][]{{8, 5}, {8, 5}};
      tileMap[11] = new int[][]{{8, 2}, {8, 2}};
      tileMap[12] = new int[][]{{9, 2}, {9, 2}};
      tileMap[13] = new int[][]{{9, 5}, {9, 5}};
      tileMap[16] = new int[][]{{8, 4}, {8, 4}};
      tileMap[17] = new int[][]{{8, 3}, {8, 3}};
      tileMap[15] = new int[][]{{9, 3}, {9, 3}};
      tileMap[14] = new int[][]{{9, 4}, {9, 4}};
      tileMap[30] = new int[][]{{4, 7}, {4, 7}};
      tileMap[31] = new int[][]{{3, 7}, {3, 7}};
      tileMap[32] = new int[][]{{2, 7}, {2, 7}};
      tileMap[33] = new int[][]{{1, 7}, {1, 7}};
      tileMap[26] = new int[][]{{0, 7}, {0, 7}};
      tileMap[27] = new int[][]{{7, 7}, {7, 7}};
      tileMap[28] = new int[][]{{6, 7}, {6, 7}};
      tileMap[29] = new int[][]{{5, 7}, {5, 7}};
      tileMap[22] = new int[][]{{4, 8}, {4, 8}};
      tileMap[23] = new int[][]{{3, 8}, {3, 8}};
      tileMap[24] = new int[][]{{2, 8}, {2, 8}};
      tileMap[25] = new int[][]{{1, 8}, {1, 8}};
      tileMap[18] = new int[][]{{0, 8}, {0, 8}};
      tileMap[19] = new int[][]{{7, 8}, {7, 8}};
      tileMap[20] = new int[][]{{6, 8}, {6, 8}};
      tileMap[21] = new int[][]{{5, 8}, {5, 8}};
      // The sizes match the indices filled below: 22 layout points and 8 box points.
      tileXs = new int[22];
      tileYs = new int[22];
      boxXs = new int[8];
      boxYs = new int[8];
      boxFlags = new int[8];
      layoutReady = false;
      // Pitch line and goal points in world coordinates
      int fieldWidth = 308 << 7;
      int fieldHeight = 480 << 7;
      // 308 << 7 = 39424 and 480 << 7 = 61440, so the outline runs from (1024, 2560) to (38400,
      // 58880).
      int right = fieldWidth - 1024;
      int bottom = fieldHeight - 2560;
      tileXs[0] = 1024;
      tileYs[0] = 2560;
      tileXs[1] = right;
      tileYs[1] = 2560;
      tileXs[2] = 1024;
      tileYs[2] = bottom;
      tileXs[3] = right;
      tileYs[3] = bottom;
      // The wide rectangle spans x 9391 to 30034 and reaches 8448 units in from each end line. The
      // narrow one spans 15028 to 24407 and reaches 2816 units.
      tileXs[4] = 9391;
      tileYs[4] = 2560;
      tileXs[5] = 30034;
      tileYs[5] = 2560;
      tileXs[6] = 9391;
      tileYs[6] = 11008;
      tileXs[7] = 30034;
      tileYs[7] = 11008;
      tileXs[10] = 9391;
      tileYs[10] = bottom;
      tileXs[11] = 30034;
      tileYs[11] = bottom;
      tileXs[8] = 9391;
      tileYs[8] = bottom - 8448;
      tileXs[9] = 30034;
      tileYs[9] = bottom - 8448;
      tileXs[12] = 15028;
      tileYs[12] = 2560;
      tileXs[13] = 24407;
      tileYs[13] = 2560;
      tileXs[14] = 15028;
      tileYs[14] = 5376;
      tileXs[15] = 24407;
      tileYs[15] = 5376;
      tileXs[18] = 15028;
      tileYs[18] = bottom;
      tileXs[19] = 24407;
      tileYs[19] = bottom;
      tileXs[16] = 15028;
      tileYs[16] = bottom - 2816;
      tileXs[17] = 24407;
      tileYs[17] = bottom - 2816;
      // Both spots sit on the centre x, 19712 = 39424 / 2, and 5632 units from their end lines.
      tileXs[20] = 19712;
      tileYs[20] = 8192;
      tileXs[21] = 19712;
      tileYs[21] = bottom - 5632;
      // The box points lie between x 17843 and 21580 on each end line. Pairs share a ground
      // position, and the 1228 height on points 1, 2, 5 and 6 lifts their projection above that of
      // points 0, 3, 4 and 7.
      boxXs[0] = 17843;
      boxYs[0] = 2560;
      boxFlags[0] = 0;
      boxXs[1] = 17843;
      boxYs[1] = 2560;
      boxFlags[1] = 1228;
      boxXs[2] = 21580;
      boxYs[2] = 2560;
      boxFlags[2] = 1228;
      boxXs[3] = 21580;
      boxYs[3] = 2560;
      boxFlags[3] = 0;
      boxXs[4] = 17843;
      boxYs[4] = bottom;
      boxFlags[4] = 0;
      boxXs[5] = 17843;
      boxYs[5] = bottom;
      boxFlags[5] = 1228;
      boxXs[6] = 21580;
      boxYs[6] = bottom;
      boxFlags[6] = 1228;
      boxXs[7] = 21580;
      boxYs[7] = bottom;
      boxFlags[7] = 0;
   }
}
