package game3;

public abstract class PixelUtil {
    /**
     * The red and green differences are compared in their shifted positions. For example, red
     * values one apart differ by 65536, so n3 and n4 must be given in those units. Alpha is taken
     * from the raw arguments.
     */
    protected static boolean colorsDiffer(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int rgb = ColorUtil.toRgb(n);
        final int rgb2 = ColorUtil.toRgb(n2);
        return !(Math.abs((rgb & 0xFF0000) - (rgb2 & 0xFF0000)) <= n3 && Math.abs((rgb & 0xFF00) - (rgb2 & 0xFF00)) <= n4 && Math.abs((rgb & 0xFF) - (rgb2 & 0xFF)) <= n5 && Math.abs((n >> 24) - (n2 >> 24)) <= n6);
    }

    /**
     * Returns a new array of scaleFactor² times the pixel count for factors 2 and 3. Any factor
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
                array2 = new int[n * n2 * scaleFactor * scaleFactor];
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
