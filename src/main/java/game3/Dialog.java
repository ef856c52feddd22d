/*
 * Base for full-screen dialogs that share static layout, frame images and softkey input state.
 * enter clears input and makes the instance Game.currentDialog. handleInput maps keys 5, 12 and
 * 13, or pointer taps, to the middle, left and right MenuItems. render resets the graphics
 * transform and clip, then draws the command bar. isButtonPressed hit-tests three strips along the
 * bottom edge, and an active popup's commands take precedence over the dialog's own. loadImages
 * must run before the drawing helpers, which tile 22-pixel frame pieces around a filled centre;
 * clears nulls this shared state and cinitclone restores the button sizes.
 */
package game3;

import javax.microedition.lcdui.Image;

public abstract class Dialog {
    /**
     * render uses width and height as the clip size, and drawTopBar uses them to place and count
     * its tiles.
     */
    public static int width, height, depth;
    /**
     * Softkey commands for this dialog. Any of them may be null, and then the matching key is
     * consumed without doing anything.
     */
    public MenuItem leftButton, middleButton, rightButton;
    public static int buttonWidth, buttonHeight;

    private static Image cmdImage;
    private static Image frameTopLeft, frameTop, frameTopRight, frameLeft, frameRight, frameBottomRight, frameBottom,
            frameBottomLeft;
    private static Image altTopLeft, altTop, altTopRight, altLeft, altRight, altBottomRight, altBottom, altBottomLeft;

    public static Image btnLeft, btnRight, btnMid;
    public static Image btn2Left, btn2Right, btn2Mid;

    public static boolean pressedA, pressedB, pressedC, pressedD;
    /**
     * -1 means nothing is selected. Hit tests set it while the pointer is over a strip, and firing
     * a command sets it back to -1.
     */
    public static int selectedButton; // 0-left, 1-mid, 2-right

    public void handleInput() {

        // Each slot clears its key flag and pointerReleased before it performs, so a single press
        // fires a slot at most once. Several slots can still fire in one call if several keys are
        // set.
        if ((game3.coreLG.Game.keyPressed[5] || isButtonPressed(game3.coreLG.Game.currentDialog.middleButton))) {
            game3.coreLG.Game.keyPressed[5] = false;
            selectedButton = -1;
            game3.coreLG.Game.pointerReleased = false;
            if (middleButton != null) middleButton.perform();
        }
        if ((game3.coreLG.Game.keyPressed[12]
                || isButtonPressed(game3.coreLG.Game.currentDialog.leftButton))) {
            game3.coreLG.Game.keyPressed[12] = false;
            selectedButton = -1;
            game3.coreLG.Game.pointerReleased = false;
            if (leftButton != null) leftButton.perform();
        }
        if ((game3.coreLG.Game.keyPressed[13]
                || isButtonPressed(game3.coreLG.Game.currentDialog.rightButton))) {
            game3.coreLG.Game.keyPressed[13] = false;
            selectedButton = -1;
            game3.coreLG.Game.pointerReleased = false;
            if (rightButton != null) rightButton.perform();
        }

    }

    public final boolean isCurrent() {
        if (game3.coreLG.Game.currentDialog == this) {
            return true;
        }
        return false;
    }

    /**
     * The loop is bounded by keyPressed's length, so keyHeld must be at least as long.
     */
    public static void clearInput() {
        for (int i = 0; i < game3.coreLG.Game.keyPressed.length; ++i) {
            game3.coreLG.Game.keyHeld[i] = game3.coreLG.Game.keyPressed[i] = false;
        }
        pressedA = pressedB = pressedC = pressedD = false;
    }

    public void onKey(int k) {
    }

    /**
     * Input is cleared and game state reset before the dialog becomes current, so a key already
     * flagged when it opens cannot fire one of its commands.
     */
    public void enter() {
        clearInput();
        game3.coreLG.Game.resetState();
        game3.coreLG.Game.currentDialog = this;
    }

    public void tick() {
    }

    public void render(GameGraphics g) {
        // reset translation and clip region
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Dialog.width, Dialog.height);

        boolean commandsHidden = game3.coreLG.Game.commandsHidden;
        if (game3.coreLG.Game.activePopup == null && !game3.coreLG.Game.overlay.visible) {
            Menu.drawCommands(g, leftButton, middleButton, rightButton);
        }
    }

    /**
     * Returns true only when the pointer is inside the button's strip and both pointerPressed and
     * pointerReleased are set. Hovering alone only updates selectedButton.
     */
    public static boolean isButtonPressed(MenuItem button) {
        if (button == null) {
            return false;
        } else if (button.x != 0 && button.y != 0) {
            return button.isPressed();
        } else if (game3.coreLG.Game.activePopup != null) {
            if (game3.coreLG.Game.activePopup.middleCommand != null) {
                // The middle strip is centred: with screenWidth 240 and buttonWidth 76,
                // (240-76)>>1 puts it at x 82. Every strip is 35 pixels tall and starts 30 pixels
                // above the bottom edge.
                if (game3.coreLG.Game.isPointerIn(game3.coreLG.Game.screenWidth - buttonWidth >> 1, game3.coreLG.Game.screenHeight - buttonHeight - 5, buttonWidth,
                        buttonHeight + 10)) {
                    selectedButton = 1;
                    if (button == game3.coreLG.Game.activePopup.middleCommand && game3.coreLG.Game.pointerPressed && game3.coreLG.Game.pointerReleased) {
                        return true;
                    }
                }
            }
            // The left strip starts at x 0. When strips overlap, the last one tested sets
            // selectedButton.
            if (game3.coreLG.Game.activePopup.leftCommand != null && game3.coreLG.Game.isPointerIn(0, game3.coreLG.Game.screenHeight - buttonHeight - 5, buttonWidth,
                    buttonHeight + 10)) {
                selectedButton = 0;
                if (button == game3.coreLG.Game.activePopup.leftCommand && game3.coreLG.Game.pointerPressed && game3.coreLG.Game.pointerReleased) {
                    return true;
                }
            }
            // The right strip starts at screenWidth minus buttonWidth, for example x 164 on a
            // 240-pixel screen.
            if (game3.coreLG.Game.activePopup.rightCommand != null && game3.coreLG.Game.isPointerIn(game3.coreLG.Game.screenWidth - buttonWidth, game3.coreLG.Game.screenHeight - buttonHeight - 5, buttonWidth,
                    buttonHeight + 10)) {
                selectedButton = 2;
                if (button == game3.coreLG.Game.activePopup.rightCommand && game3.coreLG.Game.pointerPressed && game3.coreLG.Game.pointerReleased) {
                    return true;
                }
            }

            return false;
        }

        // The identity check limits each strip to the slot that the given button occupies in the
        // current dialog, so a tap over one strip cannot fire another slot's command.
        if (button == game3.coreLG.Game.currentDialog.leftButton && game3.coreLG.Game.isPointerIn(0, game3.coreLG.Game.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
            selectedButton = 0;
            if (game3.coreLG.Game.pointerPressed && game3.coreLG.Game.pointerReleased) {
                return true;
            }
        }
        if (button == game3.coreLG.Game.currentDialog.rightButton && game3.coreLG.Game.isPointerIn(game3.coreLG.Game.screenWidth - buttonWidth, game3.coreLG.Game.screenHeight - buttonHeight - 5, buttonWidth,
                buttonHeight + 10)) {
            selectedButton = 2;
            if (game3.coreLG.Game.pointerPressed && game3.coreLG.Game.pointerReleased) {
                return true;
            }
        }
        if (button == game3.coreLG.Game.currentDialog.middleButton && game3.coreLG.Game.isPointerIn(game3.coreLG.Game.screenWidth - buttonWidth >> 1, game3.coreLG.Game.screenHeight - buttonHeight - 5, buttonWidth,
                buttonHeight + 10)) {
            selectedButton = 1;
            if (game3.coreLG.Game.pointerPressed && game3.coreLG.Game.pointerReleased) {
                return true;
            }
        }
        return false;
    }

    /**
     * All loads share one try block, so the first failure leaves every field after it unassigned
     * and only prints the trace.
     */
    public static void loadImages() {
        try {
            game3.coreLG.Game.loadImage("/cup.png");
            cmdImage = game3.coreLG.Game.loadImage("/gui2/cmd.png");

            frameTopLeft = game3.coreLG.Game.loadImage("/gui2/popup00.png");
            frameTop = game3.coreLG.Game.loadImage("/gui2/popup01.png");
            frameTopRight = game3.coreLG.Game.loadImage("/gui2/popup02.png");
            frameLeft = game3.coreLG.Game.loadImage("/gui2/popup03.png");
            frameRight = game3.coreLG.Game.loadImage("/gui2/popup04.png");
            frameBottomRight = game3.coreLG.Game.loadImage("/gui2/popup05.png");
            frameBottom = game3.coreLG.Game.loadImage("/gui2/popup06.png");
            frameBottomLeft = game3.coreLG.Game.loadImage("/gui2/popup07.png");

            altTopLeft = game3.coreLG.Game.loadImage("/gui2/popup10.png");
            altTop = game3.coreLG.Game.loadImage("/gui2/popup11.png");
            altTopRight = game3.coreLG.Game.loadImage("/gui2/popup12.png");
            altLeft = game3.coreLG.Game.loadImage("/gui2/popup13.png");
            altRight = game3.coreLG.Game.loadImage("/gui2/popup14.png");
            altBottomRight = game3.coreLG.Game.loadImage("/gui2/popup15.png");
            altBottom = game3.coreLG.Game.loadImage("/gui2/popup16.png");
            altBottomLeft = game3.coreLG.Game.loadImage("/gui2/popup17.png");

            btnLeft = game3.coreLG.Game.loadImage("/gui2/btn0left.png");
            btnMid = game3.coreLG.Game.loadImage("/gui2/btn0mid.png");
            btnRight = game3.coreLG.Game.loadImage("/gui2/btn0right.png");
            btn2Left = game3.coreLG.Game.loadImage("/gui2/btn1left.png");
            btn2Mid = game3.coreLG.Game.loadImage("/gui2/btn1mid.png");
            btn2Right = game3.coreLG.Game.loadImage("/gui2/btn1right.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawTopBar(GameGraphics g) {
        // Tiles 50-pixel steps of cmdImage along y height-20. For width 240 that gives 240/50+1 =
        // 5 copies, the last one starting at x 200.
        for (int i = 0; i < width / 50 + 1; i++)
            g.drawImage(cmdImage, i * 50, height - 20, 0);
    }

    public static void drawPanel(GameGraphics g, int x, int y, int rcnt) {
        // The width is fixed at 96: the corners sit at x and x+74, with three 22-pixel top and
        // bottom pieces between them. The height grows by 26 per row; for rcnt 2, h is 72 and py
        // is 2.
        int w = 96, h = 26 * rcnt + 20, py = h / 22 - 1;

        g.drawImage(frameTopLeft, x, y, 0);
        for (int i = 0; i < 3; i++) {
            g.drawImage(frameTop, x + 22 + i * 22, y, 0);
            g.drawImage(frameBottom, x + 22 + i * 22, y + h - 22, 0);
        }
        g.drawImage(frameTopRight, x + w - 22, y, 0);
        // The last side piece is pinned to h-44 so it meets the bottom corner even when h is not a
        // multiple of 22. For h 72 the pieces sit at y+22 and y+28 and overlap.
        for (int j = 0; j < py; j++)
            if (j != py - 1) {
                g.drawImage(frameLeft, x, y + 22 + j * 22, 0);
                g.drawImage(frameRight, x + w - 22, y + 22 + j * 22, 0);
            } else {
                g.drawImage(frameLeft, x, y + h - 44, 0);
                g.drawImage(frameRight, x + w - 22, y + h - 44, 0);
            }
        g.drawImage(frameBottomLeft, x, y + h - 22, 0);
        g.drawImage(frameBottomRight, x + w - 22, y + h - 22, 0);

        g.setColor(0x9de0);

        // The fill spans only the area inside the 22-pixel border.
        g.fillRect(x + 22, y + 22, w - 44, h - 44);

    }

    public static void drawPanelSized(GameGraphics g, int x, int y, int w, int h) {
        // Works like drawPanel for any size. It lays px-1 top and bottom pieces from x+22, then
        // one more pinned at w-44 to close the edge. For w 100, px is 3 and the pieces land at 22,
        // 44 and 56.
        int px = w / 22 - 1, py = h / 22 - 1;

        g.drawImage(frameTopLeft, x, y, 0);
        for (int i = 0; i < px - 1; i++) {
            g.drawImage(frameTop, x + 22 + i * 22, y, 0);
            g.drawImage(frameBottom, x + 22 + i * 22, y + h - 22, 0);
        }
        g.drawImage(frameTop, x + w - 44, y, 0);
        g.drawImage(frameBottom, x + w - 44, y + h - 22, 0);
        g.drawImage(frameTopRight, x + w - 22, y, 0);
        for (int j = 0; j < py; j++)
            if (j != py - 1) {
                g.drawImage(frameLeft, x, y + 22 + j * 22, 0);
                g.drawImage(frameRight, x + w - 22, y + 22 + j * 22, 0);
            } else {
                g.drawImage(frameLeft, x, y + h - 44, 0);
                g.drawImage(frameRight, x + w - 22, y + h - 44, 0);
            }
        g.drawImage(frameBottomLeft, x, y + h - 22, 0);
        g.drawImage(frameBottomRight, x + w - 22, y + h - 22, 0);

        g.setColor(0x9de0);

        g.fillRect(x + 22, y + 22, w - 44, h - 44);

    }

    /**
     * Uses the same tiling as drawPanelSized, with the alternate frame set and a different fill
     * colour.
     */
    public static void drawAltPanel(GameGraphics g, int x, int y, int w, int h) {
        int px = w / 22 - 1, py = h / 22 - 1;

        g.drawImage(altTopLeft, x, y, 0);
        for (int i = 0; i < px - 1; i++) {
            g.drawImage(altTop, x + 22 + i * 22, y, 0);
            g.drawImage(altBottom, x + 22 + i * 22, y + h - 22, 0);
        }
        g.drawImage(altTop, x + w - 44, y, 0);
        g.drawImage(altBottom, x + w - 44, y + h - 22, 0);
        g.drawImage(altTopRight, x + w - 22, y, 0);
        for (int j = 0; j < py; j++)
            if (j != py - 1) {
                g.drawImage(altLeft, x, y + 22 + j * 22, 0);
                g.drawImage(altRight, x + w - 22, y + 22 + j * 22, 0);
            } else {
                g.drawImage(altLeft, x, y + h - 44, 0);
                g.drawImage(altRight, x + w - 22, y + h - 44, 0);
            }
        g.drawImage(altBottomLeft, x, y + h - 22, 0);
        g.drawImage(altBottomRight, x + w - 22, y + h - 22, 0);

        g.setColor(0xffe1b8);

        g.fillRect(x + 22, y + 22, w - 44, h - 44);

    }

    public static boolean isReady() {
        if (Progress.count >= 48) return true;
        return false;
    }

    /**
     * Uses the same threshold of 48 on Progress.count as isReady, but is true only on even frames,
     * so once ready it alternates every frame.
     */
    public static boolean isBlinking() {
        if (Progress.count >= 48) {
            if (game3.coreLG.Game.frameCounter % 2 == 0) return true;
        }
        return false;
    }

    /**
     * Called from the static initializer, and needed again after clears before any hit test uses
     * the strip size.
     */
    public static void cinitclone() {
        buttonWidth = 76;
        buttonHeight = 25;
        selectedButton = -1;
    }

    /**
     * Nulls every image and zeroes the sizes, leaving selectedButton at 0 (left) rather than -1.
     * The drawing helpers need loadImages again before use.
     */
    public static void clears() {
        width = 0;
        height = 0;
        depth = 0;
        buttonWidth = 0;
        buttonHeight = 0;
        cmdImage = null;
        frameTopLeft = null;
        frameTop = null;
        frameTopRight = null;
        frameLeft= null;
        frameRight = null;
        frameBottomRight = null;
        frameBottom = null;
        frameBottomLeft = null;
        altTopLeft = null;
        altTop = null;
        altTopRight = null;
        altLeft = null;
        altRight = null;
        altBottomRight = null;
        altBottom = null;
        altBottomLeft = null;
        btnLeft = null;
        btnRight = null;
        btnMid = null;
        btn2Left = null;
        btn2Right = null;
        btn2Mid = null;
        pressedA = false;
        pressedB = false;
        pressedC = false;
        pressedD = false;
        selectedButton = 0;
    }

    static {
        // Registration with Static happens before cinitclone sets the defaults.
        Static.regClass(44);
        cinitclone();
    }
}
