package unnamed;

/**
 * Loading screen that shows one randomly chosen tip, word-wrapped to the screen.
 */
public final class TipScreen extends BaseScreen {
    private static TipScreen instance;
    public static int tipIndex;
    public static String[] tips;
    private static String[] wrappedTips;

    static {
        Static.regClass(51);
        cinitclone();
    }

    public static void cinitclone() {
        tips = new String[]{
            "Level 2 đến Đội trưởng để nạp tiền",
            "Sử dụng balo để mang được nhiều vật phẩm",
            "Cần quan sát tốc độ gió trước khi bắn",
            "Thời gian nạp đạn của súng là chìa khoá chiến thắng",
            "Khảm nạm trang bị để tăng tấn công",
            "Level 5 mới có thể đấu boss",
            "Đăng nhập mỗi ngày để nhận thưởng",
            "Không cung cấp thông tin tài khoản cho bất kỳ ai"
        };
    }

    public static TipScreen getInstance() {
        if (instance == null) {
            instance = new TipScreen();
        }
        return instance;
    }

    public final void paint(CanvasGraphics g) {
        Background.paint(g);
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        // Draw the logo centered above the tip text
        g.drawImage(IconSet.logo, coreLG.GameCanvas.halfWidth, coreLG.GameCanvas.halfHeight - 30, 3);

        coreLG.GameCanvas.drawLoadingIcon(coreLG.GameCanvas.halfWidth, coreLG.GameCanvas.halfHeight + 40, g);

        // Draw the wrapped tip lines, each 20px apart starting 60px below center
        for (int i = 0; i < wrappedTips.length; i++) {
            Fonts.drawText(g, wrappedTips[i], coreLG.GameCanvas.halfWidth, coreLG.GameCanvas.halfHeight + 60 + i * 20, 2);
        }
    }

    /**
     * Picks a random tip and word-wraps it to fit the screen width.
     */
    public static void pickTip() {
        // The tip index must stay within tips (8 entries) for the lookup below.
        int index = Debug.random(0, 7);
        tipIndex = index;
        // Wrap tip text to (screen width - 30px margin)
        wrappedTips = Fonts.menuFont.wrap(tips[tipIndex], BaseScreen.viewWidth - 30);
    }

    public final void onShow() {
        // Showing again while already current keeps the same tip instead of clearing the panels
        // and picking a new one.
        if (coreLG.GameCanvas.currentScreen == this) {
            return;
        }
        IconSet.infoPanel.removeAllElements();
        GameData.entries.removeAllElements();
        pickTip();
        super.onShow();
    }

    public static void clears() {
        instance = null;
        wrappedTips = null;
        tipIndex = 0;
        tips = null;
    }
}
