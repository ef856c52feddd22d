package game2;

public abstract class ImageFilter {
   /**
    * Each channel is shifted down to 0-255 before the difference is taken; alpha uses an unsigned
    * shift so that high alpha values stay positive.
    */
   protected static boolean colorsDiffer(int color, int otherColor, int redTolerance, int greenTolerance, int blueTolerance, int alphaTolerance) {
      int rgb = ColorUtil.toRgb(color);
      int otherRgb = ColorUtil.toRgb(otherColor);
      if (Math.abs(((rgb & 16711680) >> 16) - ((otherRgb & 16711680) >> 16)) <= redTolerance && Math.abs(((rgb & '\uff00') >> 8) - ((otherRgb & '\uff00') >> 8)) <= greenTolerance && Math.abs((rgb & 255) - (otherRgb & 255)) <= blueTolerance && Math.abs((color >>> 24) - (otherColor >>> 24)) <= alphaTolerance) {
         return false;
      }

      return true;
   }

   /**
    * Scale 2, 3 or 4 returns a new array of width * height * scale * scale pixels (10x10 at scale
    * 3 gives 900); scale 4 is scale 2 twice. Other scales return the input array itself.
    */
   public static int[] resizeArray(int scale, int[] pixels, int width, int height) {
      int[] result = pixels;
      switch(scale) {
      case 2:
         result = new int[width * height * scale * scale];
         ImageScaler.scale2(pixels, result, width, height, 48, 7, 6, 0, false, false);
         break;
      case 3:
         result = new int[width * height * scale * scale];
         ImageScaler.scale3(pixels, result, width, height, 48, 7, 6, 0, false, false);
         break;
      case 4:
         int[] half = new int[width * height * 4];
         ImageScaler.scale2(pixels, half, width, height, 48, 7, 6, 0, false, false);
         result = new int[width * height * scale * scale];
         ImageScaler.scale2(half, result, width * 2, height * 2, 48, 7, 6, 0, false, false);
      }

      return result;
   }
}
