/*
 * Shows a loading screen with the logo, an icon and one randomly chosen tip from a fixed list of
 * eight. The tip is word-wrapped and drawn centered, one line every 20 pixels. Entering the screen
 * clears both chat lists and picks a new tip, unless this screen is already current.
 */
package game3;

import d.coreLG.Game;

public final class TipScreen extends Dialog {
    private static String[] wrappedLines;
    public static int tipIndex;
    /**
     * Created on first use by getInstance and dropped by clears.
     */
    private static TipScreen instance;
    public static String[] tips;

    static {
        Static.regClass(51);
        cinitclone();
    }

    public static void cinitclone() { tips = new String[] { "Level 2 \u0111\u1ebfn \u0110\u1ed9i tr\u01b0\u1edfng \u0111\u1ec3 n\u1ea1p ti\u1ec1n", "S\u1eed d\u1ee5ng balo \u0111\u1ec3 mang \u0111\u01b0\u1ee3c nhi\u1ec1u v\u1eadt ph\u1ea9m", "C\u1ea7n quan s\u00e1t t\u1ed1c \u0111\u1ed9 gi\u00f3 tr\u01b0\u1edbc khi b\u1eafn", "Th\u1eddi gian n\u1ea1p \u0111\u1ea1n c\u1ee7a s\u00fang l\u00e0 ch\u00eca kho\u00e1 chi\u1ebfn th\u1eafng", "Kh\u1ea3m n\u1ea1m trang b\u1ecb \u0111\u1ec3 t\u0103ng t\u1ea5n c\u00f4ng", "Level 5 m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ea5u boss", "\u0110\u0103ng nh\u1eadp m\u1ed7i ng\u00e0y \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng", "Kh\u00f4ng cung c\u1ea5p th\u00f4ng tin t\u00e0i kho\u1ea3n cho b\u1ea5t k\u1ef3 ai" }; }

    public static TipScreen getInstance() {
        if (TipScreen.instance == null) {
            TipScreen.instance = new TipScreen();
        }
        return TipScreen.instance;
    }

    public final void render(final Graphics Graphics2D) {
        Background.drawSky(Graphics2D);
        Graphics2D.translate(-Graphics2D.getTranslateX(), -Graphics2D.getTranslateY());
        Graphics2D.drawImage(TrainingScreen.logoImage, Game.centerX, Game.height - 30, 3);
        Game.drawIcon(Game.centerX, Game.height + 40, Graphics2D);
        // Needs wrappedLines to be set, which pickRandomTip does on enter.
        for (int i = 0; i < TipScreen.wrappedLines.length; ++i) {
            Fonts.drawCentered(Graphics2D, TipScreen.wrappedLines[i], Game.centerX, Game.height + 60 + i * 20, 2);
        }
    }

    public static void pickRandomTip() {
        // The index comes from Format.randomInt(0, 7) and is used directly on the eight-entry tips
        // array; the tip is wrapped to the dialog width minus 30.
        TipScreen.tipIndex = Format.randomInt(0, 7);
        TipScreen.wrappedLines = Fonts.fontBold.wrap(TipScreen.tips[TipScreen.tipIndex], Dialog.width - 30);
    }

    @Override
    public final void enter() {
        // Returning early keeps the current tip and chat lists when the screen is entered again.
        if (Game.currentScreen == this) {
            return;
        }
        TrainingScreen.chatList.removeAllElements();
        MapScreen.chatList.removeAllElements();
        pickRandomTip();
        super.enter();
    }

    /**
     * Nulls tips as well, so pickRandomTip needs cinitclone to run again.
     */
    public static void clears() {
        TipScreen.instance = null;
        TipScreen.wrappedLines = null;
        TipScreen.tipIndex = 0;
        TipScreen.tips = null;
    }
}
