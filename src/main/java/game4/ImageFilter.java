/*
 * Provides static pixel helpers: a per-channel colour comparison with separate red, green, blue
 * and alpha tolerances, and an enlarger for int pixel arrays. The enlarger hands 2x and 3x
 * requests to ImageScaler and builds 4x from two 2x passes.
 */
package game4;

public abstract class ImageFilter {
    
    /**
     * Each channel is shifted down to the range 0-255 before the difference is taken; alpha uses
     * an unsigned shift of the raw colour so that high alpha values stay positive.
     */
    protected static boolean colorsDiffer(final int color1, final int color2, final int redTolerance, final int greenTolerance, final int blueTolerance, final int alphaTolerance) {
        final int rgb1 = ColorUtil.toRgb(color1);
        final int rgb2 = ColorUtil.toRgb(color2);
        // The result is true as soon as any one channel's absolute difference exceeds its
        // tolerance. For example, red values of 200 and 190 with a red tolerance of 5 return true
        // whatever the other channels hold.
        return Math.abs(((rgb1 & 0xFF0000) >> 16) - ((rgb2 & 0xFF0000) >> 16)) > redTolerance || Math.abs(((rgb1 & 0xFF00) >> 8) - ((rgb2 & 0xFF00) >> 8)) > greenTolerance || Math.abs((rgb1 & 0xFF) - (rgb2 & 0xFF)) > blueTolerance || Math.abs((color1 >>> 24) - (color2 >>> 24)) > alphaTolerance;
    }
    
    /**
     * The output holds width*height*factor*factor ints; a 10x10 image at factor 3 gives 900. Any
     * factor other than 2, 3 or 4 returns the input array itself, not a new one.
     */
    public static int[] scalePixels(final int factor, final int[] pixels, final int width, final int height) {
        int[] result;
        switch (factor) {
            case 2: {
                result = new int[width * height * factor * factor];
                ImageScaler.scale2x(pixels, result, width, height, 48, 7, 6, 0, false, false);
                break;
            }
            case 3: {
                result = new int[width * height * factor * factor];
                ImageScaler.scale3x(pixels, result, width, height, 48, 7, 6, 0, false, false);
                break;
            }
            case 4: {
                // For factor 4 the image is doubled twice. A 10x10 input becomes 20x20 (400 ints)
                // in the temporary buffer, then 40x40 (1600 ints, which is 100*16), so the second
                // pass is given the doubled dimensions.
                final int[] doubled = new int[width * height * 4];
                ImageScaler.scale2x(pixels, doubled, width, height, 48, 7, 6, 0, false, false);
                result = new int[width * height * factor * factor];
                ImageScaler.scale2x(doubled, result, width * 2, height * 2, 48, 7, 6, 0, false, false);
                break;
            }
            default: {
                result = pixels;
                break;
            }
        }
        return result;
    }
}
