/*
 * Shows a single static notice box. show fetches the notice text and marks the popup visible, draw
 * renders it in a panel near the top centre, and hide or clears reset that state.
 */
package game;

import game.coreLG.GameCore;

public class InfoPopup {
    public String title;
    public String subtitle;
    public String[] lines;
    public byte alignX;
    public byte alignY;
    public byte style;
    public int posX;
    public int posY;
    public int boxWidth;
    public int boxHeight;
    public static boolean visible;
    private static String text;
    private static String subText;
    public static int timer;
    public static boolean shown;
    static int startTime;

    public InfoPopup() {
    }

    public static void show() {
        startTime = GameCore.frameCount;
        String message = Strings.getNotice();
        int n = 1000;
        // A null notice leaves visibility as it was, but shown is still set.
        if (message != null) {
            visible = true;
            text = message;
            subText = null;
            timer = 1000;
        }

        shown = true;
    }

    public static void draw(Graphics g) {
        // Nothing is drawn during the first 20 frames after show, and nothing while a dialog is
        // open.
        if (GameCore.frameCount - startTime < 20) {
            return;
        } else if (!visible) {
            return;
        } else if (shown && timer > 4990) {
            return;
        }

        if (GameCore.dialog != null) {
            return;
        }

        DialogBase.drawPanel(g, GameCore.halfWidth - 75, 10, 150, 55);
        if (shown) {
            // The loading icon sits left of the text, offset by half the text's main-font width
            // plus 10.
            GameCore.drawLoadingIcon(GameCore.halfWidth - Fonts.main.getWidth(text) / 2 - 10, 38, g);
            Fonts.accent.drawString(g, text, GameCore.halfWidth + 5, 31, 2);
        } else if (subText != null) {
            Fonts.main.drawString(g, text, GameCore.halfWidth, 23, 2);
            Fonts.small.drawString(g, subText, GameCore.halfWidth, 40, 2);
        } else {
            Fonts.main.drawString(g, text, GameCore.halfWidth, 31, 2);
        }

    }

    public static void hide() {
        text = "";
        subText = null;
        shown = false;
        timer = 0;
        visible = false;
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(12);cinitclone();
    }

    public static void clears() {
        visible = false;
        text = null;
        subText = null;
        timer = 0;
        shown = false;
        startTime = 0;
    }
}
