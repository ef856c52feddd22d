/*
 * Shows a small notice panel at the top centre of the screen. loadMessage pulls a notice string
 * and records the start tick, drawMessage paints it each frame once it is due, and hideMessage or
 * clears take it down. All state is static and shared, so only one notice exists at a time and a
 * new loadMessage replaces the old text.
 */
package game3;

import d.coreLG.GraphicsUtil;

public class Banner {
   public String text;
   public String title;
   public String[] lines;
   public byte lineStyle;
   public byte alignment;
   public byte fontSize;
   public int tickCount;
   public int width;
   public int height;
   public int offset;
   public static boolean hasText;
   private static String message;
   private static String subMessage;
   public static int timeout;
   public static boolean isWide;
   static int startTick;

   public static void loadMessage() {
      startTick = GraphicsUtil.tick;
      String info = Strings.getNotice();
      int timeOut = 1000;
      String sub = null;

      if(info != null) {
         hasText = true;
         message = info;
         subMessage = sub;
         timeout = timeOut;
      }

      isWide = true;
   }

   public static void drawMessage(Graphics g) {
      // Waits 20 ticks after loadMessage before drawing, so a notice loaded at tick 100 first
      // shows at tick 120; nothing is drawn while hasText is false.
      if(GraphicsUtil.tick - startTick < 20 || !hasText || isWide && timeout > 4990) {
         return;
      }

      if(GraphicsUtil.popup != null) {
         return;
      }

      Dialog.drawPanelSized(g, GraphicsUtil.halfWidth - 75, 10, 150, 55);
      if(isWide) {
         GraphicsUtil.drawLoadingIcon(GraphicsUtil.halfWidth - Fonts.bold.stringWidth(message) / 2 - 10, 38, g);
         Fonts.colored.drawString(g, message, GraphicsUtil.halfWidth + 5, 31, 2);
      } else if(subMessage != null) {
         Fonts.bold.drawString(g, message, GraphicsUtil.halfWidth, 23, 2);
         Fonts.small.drawString(g, subMessage, GraphicsUtil.halfWidth, 40, 2);
      } else {
         Fonts.bold.drawString(g, message, GraphicsUtil.halfWidth, 31, 2);
      }
   }

   public static void hideMessage() {
      // Unlike clears, this leaves message as an empty string and keeps startTick.
      message = "";
      subMessage = null;
      isWide = false;
      timeout = 0;
      hasText = false;
   }

   static {
      Static.regClass(12);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
      hasText = false;
      message = null;
      subMessage = null;
      timeout = 0;
      isWide = false;
      startTick = 0;
   }
}
