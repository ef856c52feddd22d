package game3;

public abstract class PixelUtil {
    /**
     * Each channel is shifted down to 0-255 before the difference is taken; alpha uses an
     * unsigned shift.
     */
    protected static boolean colorsDiffer(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int rgb = ColorUtil.toRgb(n);
        final int rgb2 = ColorUtil.toRgb(n2);
        return !(Math.abs(((rgb & 0xFF0000) >> 16) - ((rgb2 & 0xFF0000) >> 16)) <= n3 && Math.abs(((rgb & 0xFF00) >> 8) - ((rgb2 & 0xFF00) >> 8)) <= n4 && Math.abs((rgb & 0xFF) - (rgb2 & 0xFF)) <= n5 && Math.abs((n >>> 24) - (n2 >>> 24)) <= n6);
    }

    /**
     * Returns a new array of scaleFactor² times the pixel count for factors 2, 3 and 4. Any factor
     * other than 2–4 returns the input array itself.
     */
    public static int[] scalePixels(final int scaleFactor, final int[] array, final int n, final int n2) {
        int[] array2;
        switch (scaleFactor) {
            case 2: {
                array2 = new int[n * n2 * scaleFactor * scaleFactor];
                ImageScaler.scale2x(array, array2, n, n2, 48, 7, 6, 0, false, false);
                break;
            }
            case 3: {
                array2 = new int[n * n2 * scaleFactor * scaleFactor];
                ImageScaler.scale3x(array, array2, n, n2, 48, 7, 6, 0, false, false);
                break;
            }
            case 4: {
                final int[] array3 = new int[n * n2 * 4];
                ImageScaler.scale2x(array, array3, n, n2, 48, 7, 6, 0, false, false);
                array2 = new int[n * n2 * scaleFactor * scaleFactor];
                ImageScaler.scale2x(array3, array2, n * 2, n2 * 2, 48, 7, 6, 0, false, false);
                break;
            }
            default: {
                array2 = array;
                break;
            }
        }
        return array2;
    }
}
