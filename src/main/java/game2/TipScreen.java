/*
 * Shows a loading screen with the logo, a cursor and one randomly picked tip wrapped to the screen
 * width. A single shared instance is created on first use. show clears both chat lists and picks a
 * new tip only when this screen is not already current, and draw reads the lines that pickTip
 * prepared.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class TipScreen extends UiScreen {
   private static TipScreen instance;
   private static String[] tipLines;
   public static int tipIndex;
   public static String[] tips;

   public static TipScreen getInstance() {
      if (instance == null) {
         instance = new TipScreen();
      }

      return instance;
   }

   public final void draw(Graphics g) {
      GraphicsUtil.drawBackground(g);
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.drawImage(TrainingScreen.logoImage, GameCanvas.halfWidth, GameCanvas.halfHeight - 30, 3);
      GameCanvas.drawCursor(GameCanvas.halfWidth, GameCanvas.halfHeight + 40, g);

      for(int i = 0; i < tipLines.length; ++i) {
         FontSet.whiteFont.drawString(g, tipLines[i], GameCanvas.halfWidth, GameCanvas.halfHeight + 60 + i * 20, 2);
      }

   }

   public static void pickTip() {
      int index;
      tipIndex = index = Debug.random(0, 7);
      tipLines = FontSet.whiteFont.wrap(tips[tipIndex], screenWidth - 30);
   }

   /**
    * The guard stops a repeated show from picking a new tip or clearing chat again while this
    * screen is displayed.
    */
   public final void show() {
      if (GameCanvas.currentScreen != this) {
         TrainingScreen.chatList.removeAllElements();
         MapScreen.chatList.removeAllElements();
         pickTip();
         super.show();
      }
   }

   public static void clears() {
      instance = null;
      tipLines = null;
      tipIndex = 0;
      tips = null;
   }

   static {
      Static.regClass(51);
      cinitclone();
   }

   public static void cinitclone() {
      tips = new String[]{"Level 2 đến Đội trưởng để nạp tiền", "Sử dụng balo để mang được nhiều vật phẩm", "Cần quan sát tốc độ gió trước khi bắn", "Thời gian nạp đạn của súng là chìa khoá chiến thắng", "Khảm nạm trang bị để tăng tấn công", "Level 5 mới có thể đấu boss", "Đăng nhập mỗi ngày để nhận thưởng", "Không cung cấp thông tin tài khoản cho bất kỳ ai"};
   }
}
