/*
 * Loads a fixed 50 by 20 grid of one-byte tiles from /rpg/<name> and turns each byte into a flag:
 * bytes 1 to 3 become 4, byte 9 becomes 5, and every other byte becomes 0. tileAt and isBlocked
 * answer pixel-coordinate queries on 24-pixel tiles from those flags. The grid size and images are
 * static and shared by every instance, while the byte and flag arrays belong to each instance, so
 * loadMap must run before any query.
 */
package game4;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {
   public static Image background;
   private static int state;
   private static int cursor;
   public static int viewCols;
   public static int viewRows;
   public static int mapCols;
   private static int mapRows;
   public static int pixelWidth;
   public static int pixelHeight;
   byte[] tileBytes;
   private int[] tileFlags;
   public static Image[] tileImages;

   static {
      Static.regClass(41);
      cinitclone();
   }

   // Tiles are 24 pixels square; anything off the map reads as 1000.
   public final int tileAt(int x, int y) {
      try {
         // Only the column is bounds-checked: x of 1199 reads column 49, 1200 gives 1000, and a y
         // past the last row throws and is caught, giving 1000. Integer division truncates, so x
         // from -23 to -1 still reads column 0.
         return x / 24 < mapCols ? this.tileFlags[y / 24 * mapCols + x / 24] : 1000;
      } catch (Exception ex) {
         return 1000;
      }
   }

   // Flags 2, 3 and 5 block movement, as does anything past the right or bottom edge.
   public final boolean isBlocked(int x, int y) {
      int col = x / 24;
      // The row is the one above the tile containing y, so y of 48 tests row 1; rows above the map
      // are clamped to row 0 rather than blocking.
      int row = y / 24 - 1;
      if (col <= mapCols - 1 && row <= mapRows - 1) {
         if (row < 0) {
            row = 0;
         }

         int flag;
         if ((flag = this.tileFlags[row * mapCols + col]) != 2 && flag != 3 && flag != 5) {
            return false;
         } else {
            return true;
         }
      } else {
         return true;
      }
   }

   public final void loadMap(String name) {
      // The sizes are reset before reading, so every later lookup assumes 50 by 20 whatever the
      // resource holds.
      state = 0;
      cursor = 0;
      mapCols = 50;
      mapRows = 20;
      viewCols = mapCols;
      viewRows = mapRows;
      pixelWidth = mapCols * 24;
      pixelHeight = mapRows * 24;

      try {
         InputStream stream = ResourceLoader.openResource((new StringBuffer("/rpg/")).append(name).toString());
         this.tileBytes = new byte[mapCols * mapRows];
         this.tileFlags = new int[mapCols * mapRows];
         for (int i = 0; i < mapCols * mapRows; ++i) {
            // At end of stream read returns -1, which stores as byte -1 and matches neither range,
            // so the tiles left in a short file get flag 0.
            this.tileBytes[i] = (byte)stream.read();
            // bytes 1..3 map to flag 4, byte 9 to flag 5
            if (this.tileBytes[i] > 0 && this.tileBytes[i] < 4) {
               this.tileFlags[i] = 4;
            } else if (this.tileBytes[i] == 9) {
               this.tileFlags[i] = 5;
            }
         }
      } catch (Exception ex) {
         // If opening fails, the arrays from any earlier load stay in place; if reading fails
         // partway, the remaining entries stay 0.
         ex.printStackTrace();
      }
   }

   /**
    * Each image slot is nulled before the shared array is dropped; background and tileImages are
    * static, so this clears them for every instance.
    */
   public final void unload() {
      background = null;
      if (tileImages != null) {
         for (int i = 0; i < tileImages.length; ++i) {
            tileImages[i] = null;
         }
      }

      tileImages = null;
      this.tileBytes = null;
      this.tileFlags = null;
   }

   public static void cinitclone() {
   }

   /**
    * Resets only the static fields; each instance's byte and flag arrays are left to unload.
    */
   public static void clears() {
      background = null;
      state = 0;
      cursor = 0;
      viewCols = 0;
      viewRows = 0;
      mapCols = 0;
      mapRows = 0;
      pixelWidth = 0;
      pixelHeight = 0;
      tileImages = null;
   }
}
