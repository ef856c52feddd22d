/*
 * Base for game screens, combining shared static GUI images with per-screen left, center and right
 * soft-key buttons. loadImages fills the frame, button and command-bar images that the panel and
 * bar drawing methods tile in 22- and 50-pixel steps. Each frame updateButtons takes key flags and
 * pointer hits from isButtonPressed and runs the matching button's perform, clearing the input so
 * that it fires once. open clears all input and makes the screen game.currentScreen, which
 * isActive and the hit tests read. Static state such as focusIndex, the latches and the screen
 * size is shared by every screen, and clears zeroes it.
 */
package game4;

import game4.coreLG.game;

import javax.microedition.lcdui.Image;

public abstract class Popup {
   /**
    * Screen size used for the full-screen clip in render and the width of the command bar; nothing
    * here sets it apart from clears, which zeroes it.
    */
   public static int screenWidth;
   public static int screenHeight;
   public static int layoutFlags;
   public Button leftButton;
   public Button centerButton;
   public Button rightButton;
   /**
    * Size of each soft-key hit box, 76 by 25 after cinitclone; isButtonPressed adds 10 to the
    * height.
    */
   public static int buttonWidth;
   public static int buttonHeight;
   private static Image cmdSheet;
   private static Image frameTopLeft;
   private static Image frameTop;
   private static Image frameTopRight;
   private static Image frameLeft;
   private static Image frameRight;
   private static Image frameBottomRight;
   private static Image frameBottom;
   private static Image frameBottomLeft;
   private static Image altFrameTopLeft;
   private static Image altFrameTop;
   private static Image altFrameTopRight;
   private static Image altFrameLeft;
   private static Image altFrameRight;
   private static Image altFrameBottomRight;
   private static Image altFrameBottom;
   private static Image altFrameBottomLeft;
   public static Image btn0Left;
   public static Image btn0Right;
   public static Image btn0Middle;
   public static Image btn1Left;
   public static Image btn1Right;
   public static Image btn1Middle;
   /**
    * The four latches are cleared together by resetInput and clears.
    */
   public static boolean latchA;
   public static boolean latchB;
   public static boolean latchC;
   public static boolean latchD;
   /**
    * Soft-key under the pointer: 0 left, 1 center, 2 right, -1 none; reset to -1 whenever a
    * command fires.
    */
   public static int focusIndex;

   static {
      Static.regClass(44);
      cinitclone();
   }

   /**
    * Restores the defaults that clears zeroes; after clears this must run again, or the soft-key
    * hit boxes are zero-sized and no pointer lands in them.
    */
   public static void cinitclone() {
      buttonWidth = 76;
      buttonHeight = 25;
      focusIndex = -1;
   }

   /**
    * One try covers every load, so the first failure stops all later loads and leaves those images
    * as they were; the exception is printed, not rethrown.
    */
   public static void loadImages() {
      try {
         game.loadImage("/cup.png");
         cmdSheet = game.loadImage("/gui2/cmd.png");
         frameTopLeft = game.loadImage("/gui2/popup00.png");
         frameTop = game.loadImage("/gui2/popup01.png");
         frameTopRight = game.loadImage("/gui2/popup02.png");
         frameLeft = game.loadImage("/gui2/popup03.png");
         frameRight = game.loadImage("/gui2/popup04.png");
         frameBottomRight = game.loadImage("/gui2/popup05.png");
         frameBottom = game.loadImage("/gui2/popup06.png");
         frameBottomLeft = game.loadImage("/gui2/popup07.png");
         altFrameTopLeft = game.loadImage("/gui2/popup10.png");
         altFrameTop = game.loadImage("/gui2/popup11.png");
         altFrameTopRight = game.loadImage("/gui2/popup12.png");
         altFrameLeft = game.loadImage("/gui2/popup13.png");
         altFrameRight = game.loadImage("/gui2/popup14.png");
         altFrameBottomRight = game.loadImage("/gui2/popup15.png");
         altFrameBottom = game.loadImage("/gui2/popup16.png");
         altFrameBottomLeft = game.loadImage("/gui2/popup17.png");
         btn0Left = game.loadImage("/gui2/btn0left.png");
         btn0Middle = game.loadImage("/gui2/btn0mid.png");
         btn0Right = game.loadImage("/gui2/btn0right.png");
         btn1Left = game.loadImage("/gui2/btn1left.png");
         btn1Middle = game.loadImage("/gui2/btn1mid.png");
         btn1Right = game.loadImage("/gui2/btn1right.png");
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public static void drawCmdBar(GameGraphics g) {
      // One 50-pixel tile more than fits, so the strip reaches the right edge: a width of 240
      // gives 5 tiles covering 0 to 249, drawn 20 pixels above the bottom.
      int count = screenWidth / 50 + 1;

      for(int i = 0; i < count; ++i) {
         g.drawImage(cmdSheet, i * 50, screenHeight - 20, 0);
      }

   }

   public void render(GameGraphics g) {
      // translate is relative, so adding the negated current offsets returns to the origin; with
      // the full-screen clip, commands draw in screen coordinates whatever state the caller left
      // behind.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, screenWidth, screenHeight);
      boolean touchScreen = game.touchScreen;
      // Soft-key commands are drawn only when no dialog is open and the menu is hidden.
      if (game.dialog == null && !game.menu.visible) {
         MenuRenderer renderer = game.menuRenderer;
         MenuRenderer.drawCommands(g, this.leftButton, this.centerButton, this.rightButton);
      }

   }

   public void onSetup() {
   }

   public final boolean isActive() {
      if (game.currentScreen == this) {
         return true;
      } else {
         return false;
      }
   }

   // Keys 5, 12 and 13 trigger the center, left and right commands.
   public void updateButtons() {
      // Hits are tested against the current screen's buttons, but this screen's own buttons are
      // performed. Clearing pointerPressed after a hit makes later pointer checks in the same call
      // fail, so one tap fires at most one command; the order is center, left, right.
      if (game.keyPressed[5] || isButtonPressed(game.currentScreen.centerButton)) {
         game.keyPressed[5] = false;
         focusIndex = -1;
         game.pointerPressed = false;
         if (this.centerButton != null) {
            this.centerButton.perform();
         }
      }

      if (game.keyPressed[12] || isButtonPressed(game.currentScreen.leftButton)) {
         game.keyPressed[12] = false;
         focusIndex = -1;
         game.pointerPressed = false;
         if (this.leftButton != null) {
            this.leftButton.perform();
         }
      }

      if (game.keyPressed[13] || isButtonPressed(game.currentScreen.rightButton)) {
         game.keyPressed[13] = false;
         focusIndex = -1;
         game.pointerPressed = false;
         if (this.rightButton != null) {
            this.rightButton.perform();
         }
      }

   }

   /**
    * Clears both the pressed and held flags for every key index, so no key stays down across a
    * screen change.
    */
   public static void resetInput() {
      for (int i = 0; i < game.keyPressed.length; ++i) {
         game.keyPressed[i] = game.keyHeld[i] = false;
      }

      latchA = false;
      latchB = false;
      latchC = false;
      latchD = false;
   }

   /**
    * Input is cleared before the switch, so a key or tap still pending from the previous screen
    * cannot fire a command on this one.
    */
   public void open() {
      resetInput();
      game.resetPointer();
      game.currentScreen = this;
   }

   public void onCommand(int command) {
   }

   // Hit-tests the bottom soft-key areas; buttons with their own position test themselves.
   public static boolean isButtonPressed(Button button) {
      // A button with both x and y nonzero tests itself; a button at x 0 or y 0 is treated as a
      // bottom soft-key. Each soft-key box spans buttonHeight + 10 pixels from height -
      // buttonHeight - 5, and fires only when pointerReleased and pointerPressed are both set.
      // focusIndex changes as soon as the pointer is over a box, even without a release.
      if (button == null) {
         return false;
      } else if (button.x != 0 && button.y != 0) {
         return button.isPressed();
      } else {
         if (game.dialog != null) {
            // Subtraction binds tighter than the shift, so the center box starts at (width - 76) /
            // 2; with width 240 that is 82, and all three boxes start 30 pixels above the bottom.
            if (game.dialog.centerCommand != null && game.isPointerIn(game.width - buttonWidth >> 1, game.height - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               focusIndex = 1;
               // While a dialog is open, only the dialog's three commands count; focusIndex
               // follows the pointer even when the button passed in is another one.
               if (button == game.dialog.centerCommand && game.pointerReleased && game.pointerPressed) {
                  return true;
               }
            }

            if (game.dialog.leftCommand != null && game.isPointerIn(0, game.height - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               focusIndex = 0;
               if (button == game.dialog.leftCommand && game.pointerReleased && game.pointerPressed) {
                  return true;
               }
            }

            if (game.dialog.rightCommand != null && game.isPointerIn(game.width - buttonWidth, game.height - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               focusIndex = 2;
               if (button == game.dialog.rightCommand && game.pointerReleased && game.pointerPressed) {
                  return true;
               }
            }
         } else {
            // Without a dialog, the button must be the current screen's button for that slot, so a
            // button from another screen never matches.
            if (button == game.currentScreen.leftButton && game.isPointerIn(0, game.height - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               focusIndex = 0;
               if (game.pointerReleased && game.pointerPressed) {
                  return true;
               }
            }

            if (button == game.currentScreen.rightButton && game.isPointerIn(game.width - buttonWidth, game.height - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               focusIndex = 2;
               if (game.pointerReleased && game.pointerPressed) {
                  return true;
               }
            }

            if (button == game.currentScreen.centerButton && game.isPointerIn(game.width - buttonWidth >> 1, game.height - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               focusIndex = 1;
               if (game.pointerReleased && game.pointerPressed) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   // Fixed 96-pixel wide panel, 26 pixels per row, built from 22-pixel tiles.
   public static void drawCompactPanel(GameGraphics g, int x, int y, int rows) {
      // For 3 rows the height is 98 and sideCount is 3: side tiles go at 22 and 44, and the last
      // one is pinned at 54 to meet the bottom corners. The third top tile, at 66, runs under the
      // right corner at 74, which is drawn after it.
      int height = rows * 26 + 20;
      int sideCount = height / 22 - 1;
      g.drawImage(frameTopLeft, x, y, 0);

      for(int i = 0; i < 3; ++i) {
         g.drawImage(frameTop, x + 22 + i * 22, y, 0);
         g.drawImage(frameBottom, x + 22 + i * 22, y + height - 22, 0);
      }

      g.drawImage(frameTopRight, x + 96 - 22, y, 0);

      // The last side tile is placed at height - 44 rather than on the 22-pixel grid, so the edge
      // closes even when the height is not a multiple of 22.
      for(int i = 0; i < sideCount; ++i) {
         if (i == sideCount - 1) {
            int offset = height - 44;
            g.drawImage(frameLeft, x, y + offset, 0);
            g.drawImage(frameRight, x + 96 - 22, y + offset, 0);
         } else {
            g.drawImage(frameLeft, x, y + 22 + i * 22, 0);
            g.drawImage(frameRight, x + 96 - 22, y + 22 + i * 22, 0);
         }
      }

      g.drawImage(frameBottomLeft, x, y + height - 22, 0);
      g.drawImage(frameBottomRight, x + 96 - 22, y + height - 22, 0);
      g.setColor(40416);
      // The fill covers only the inside of the 22-pixel border, 96 - 44 = 52 pixels wide.
      g.fillRect(x + 22, y + 22, 52, height - 44);
   }

   public static void drawPanel(GameGraphics g, int x, int y, int width, int height) {
      // Same tiling as drawCompactPanel with any width: cols - 1 edge tiles go on the grid, then
      // one more is pinned at width - 44. A width of 100 gives tiles at 22 and 44, the pinned one
      // at 56 and the right corner at 78. Width and height of at least 44 keep the pinned tiles
      // inside the panel.
      int cols = width / 22 - 1;
      int sideCount = height / 22 - 1;
      g.drawImage(frameTopLeft, x, y, 0);

      for(int i = 0; i < cols - 1; ++i) {
         g.drawImage(frameTop, x + 22 + i * 22, y, 0);
         g.drawImage(frameBottom, x + 22 + i * 22, y + height - 22, 0);
      }

      g.drawImage(frameTop, x + width - 44, y, 0);
      g.drawImage(frameBottom, x + width - 44, y + height - 22, 0);
      g.drawImage(frameTopRight, x + width - 22, y, 0);

      for(int i = 0; i < sideCount; ++i) {
         if (i == sideCount - 1) {
            int offset = height - 44;
            g.drawImage(frameLeft, x, y + offset, 0);
            g.drawImage(frameRight, x + width - 22, y + offset, 0);
         } else {
            g.drawImage(frameLeft, x, y + 22 + i * 22, 0);
            g.drawImage(frameRight, x + width - 22, y + 22 + i * 22, 0);
         }
      }

      g.drawImage(frameBottomLeft, x, y + height - 22, 0);
      g.drawImage(frameBottomRight, x + width - 22, y + height - 22, 0);
      g.setColor(40416);
      g.fillRect(x + 22, y + 22, width - 44, height - 44);
   }

   /**
    * Same geometry as drawPanel, drawn with the alternate frame tiles and a different interior
    * fill colour.
    */
   public static void drawAltPanel(GameGraphics g, int x, int y, int width, int height) {
      int cols = width / 22 - 1;
      int sideCount = height / 22 - 1;
      g.drawImage(altFrameTopLeft, x, y, 0);

      for(int i = 0; i < cols - 1; ++i) {
         g.drawImage(altFrameTop, x + 22 + i * 22, y, 0);
         g.drawImage(altFrameBottom, x + 22 + i * 22, y + height - 22, 0);
      }

      g.drawImage(altFrameTop, x + width - 44, y, 0);
      g.drawImage(altFrameBottom, x + width - 44, y + height - 22, 0);
      g.drawImage(altFrameTopRight, x + width - 22, y, 0);

      for(int i = 0; i < sideCount; ++i) {
         if (i == sideCount - 1) {
            int offset = height - 44;
            g.drawImage(altFrameLeft, x, y + offset, 0);
            g.drawImage(altFrameRight, x + width - 22, y + offset, 0);
         } else {
            g.drawImage(altFrameLeft, x, y + 22 + i * 22, 0);
            g.drawImage(altFrameRight, x + width - 22, y + 22 + i * 22, 0);
         }
      }

      g.drawImage(altFrameBottomLeft, x, y + height - 22, 0);
      g.drawImage(altFrameBottomRight, x + width - 22, y + height - 22, 0);
      g.setColor(16769464);
      g.fillRect(x + 22, y + 22, width - 44, height - 44);
   }

   public static boolean isStageUnlocked() {
      // True once Config.progress reaches 48.
      if (Config.progress >= 48) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isBlinkOn() {
      // Needs the same progress as isStageUnlocked and an even game.tick, so from there on it
      // switches between true and false every tick.
      if (Config.progress >= 48 && game.tick % 2 == 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Zeroes every static field, including the button size, and leaves focusIndex at 0, whereas
    * cinitclone sets it to -1.
    */
   public static void clears() {
      screenWidth = 0;
      screenHeight = 0;
      layoutFlags = 0;
      buttonWidth = 0;
      buttonHeight = 0;
      cmdSheet = null;
      frameTopLeft = null;
      frameTop = null;
      frameTopRight = null;
      frameLeft = null;
      frameRight = null;
      frameBottomRight = null;
      frameBottom = null;
      frameBottomLeft = null;
      altFrameTopLeft = null;
      altFrameTop = null;
      altFrameTopRight = null;
      altFrameLeft = null;
      altFrameRight = null;
      altFrameBottomRight = null;
      altFrameBottom = null;
      altFrameBottomLeft = null;
      btn0Left = null;
      btn0Right = null;
      btn0Middle = null;
      btn1Left = null;
      btn1Right = null;
      btn1Middle = null;
      latchA = false;
      latchB = false;
      latchC = false;
      latchD = false;
      focusIndex = 0;
   }
}
