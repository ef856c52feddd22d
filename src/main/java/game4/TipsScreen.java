/*
 * Shows a single shared loading popup with the logo, a loading animation and one randomly chosen
 * hint. open picks a new hint each time the popup is shown, and render draws that hint as wrapped
 * lines. open does nothing when the popup is already the current screen, so the hint does not
 * change mid-display.
 */
package game4;

import game4.coreLG.Game;

public final class TipsScreen extends Popup {
    private static TipsScreen instance;
    private static String[] wrappedTips;
    public static int tipIndex;
    public static String[] tips;
    
    static {
        Static.regClass(51);
        cinitclone();
    }
    
    public static void cinitclone() {
        TipsScreen.tips = new String[] { "Level 2 đến Đội trưởng để nạp tiền", 
                            "Sử dụng balo để mang được nhiều vật phẩm", 
                            "Cần quan sát tốc độ gió trước khi bắn", 
                            "Thời gian nạp đạn của súng là chìa khoá chiến thắng", 
                            "Khảm nạm trang bị để tăng tấn công", 
                            "Level 5 mới có thể đấu boss", 
                            "Đăng nhập mỗi ngày để nhận thưởng", 
                            "Không cung cấp thông tin tài khoản cho bất kỳ ai" };
    }
    
    /**
     * Lazily creates the single instance, which clears resets to null.
     */
    public static TipsScreen getInstance() {
        if (TipsScreen.instance == null) {
            TipsScreen.instance = new TipsScreen();
        }
        return TipsScreen.instance;
    }
    
    @Override
    public final void render(final GameGraphics graphics) {
        Config.paintLoadingBackground(graphics);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.drawImage(BattleScreen.logoImage, Game.halfWidth, Game.halfHeight - 30, 3);
        Game.drawLoading(Game.halfWidth, Game.halfHeight + 40, graphics);
        // Lines are drawn 20 pixels apart, starting 60 pixels below centre. wrappedTips must
        // already be set by pickRandomTip.
        for (int i = 0; i < TipsScreen.wrappedTips.length; ++i) {
            Fonts.drawWithBorder(graphics, TipsScreen.wrappedTips[i], Game.halfWidth, Game.halfHeight + 60 + i * 20, 2);
        }
    }
    
    /**
     * The index is drawn by Debug.random(0, 7) into the eight-entry tips array. The text is
     * wrapped to the screen width minus 30, leaving a 15-pixel margin on each side.
     */
    public static void pickRandomTip() {
        TipsScreen.tipIndex = Debug.random(0, 7);
        TipsScreen.wrappedTips = Fonts.medium.wrap(TipsScreen.tips[TipsScreen.tipIndex], Popup.screenWidth - 30);
    }
    
    @Override
    public final void open() {
        if (Game.currentScreen == this) {
            return;
        }
        // Both chat lists are emptied whenever the popup is newly shown.
        BattleScreen.chatList.removeAllElements();
        LobbyScreen.chatList.removeAllElements();
        pickRandomTip();
        super.open();
    }
    
    /**
     * tips is nulled here, so cinitclone must run again before pickRandomTip can index it.
     */
    public static void clears() {
        TipsScreen.instance = null;
        TipsScreen.wrappedTips = null;
        TipsScreen.tipIndex = 0;
        TipsScreen.tips = null;
    }
}
