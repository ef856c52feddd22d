/*
 * Holds static pixel helpers: a colour comparison with a separate tolerance per channel, and an
 * integer upscaler that hands off to ImageScaler's 2x and 3x routines and chains two 2x passes for
 * a factor of 4.
 */
package game;

public abstract class ImageUtil {

	// Returns true when any channel difference exceeds its tolerance.
	protected static boolean colorsDiffer(int color1, int color2, int tolR,
			int tolG, int tolB, int tolA) {
		// Red, green and blue come from the ColorUtil.toRgb values at bits 16-23, 8-15 and 0-7,
		// while alpha is taken from the top byte of the raw arguments; false is returned only when
		// all four differences are within tolerance.
		int rgb1 = ColorUtil.toRgb(color1);
		int rgb2 = ColorUtil.toRgb(color2);
		if (Math.abs(((rgb1 & 16711680) >> 16) - ((rgb2 & 16711680) >> 16)) <= tolR
				&& Math.abs(((rgb1 & 65280) >> 8) - ((rgb2 & 65280) >> 8)) <= tolG
				&& Math.abs((rgb1 & 255) - (rgb2 & 255)) <= tolB
				&& Math.abs((color1 >>> 24) - (color2 >>> 24)) <= tolA) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The result holds width*height*scale*scale pixels; any scale other than 2, 3 or 4 returns src
	 * itself, not a copy.
	 */
	public static int[] scalePixels(int scale, int[] src, int width, int height) {
		int[] result;
		switch (scale) {
		case 2:
			result = new int[width * height * scale * scale];
			int heightCopy = height;
			int widthCopy = width;
			int[] dst = result;
			int[] srcCopy = src;
			ImageScaler.scale2x(src, dst, widthCopy, heightCopy, 48, 7, 6, 0, false,
					false);
			break;
		case 3:
			result = new int[width * height * scale * scale];
			heightCopy = height;
			widthCopy = width;
			dst = result;
			srcCopy = src;
			ImageScaler.scale3x(src, dst, widthCopy, heightCopy, 48, 7, 6, 0, false,
					false);
			break;
		case 4:
			// Factor 4 runs 2x into an intermediate buffer of width*height*4, then 2x again on
			// that buffer at doubled dimensions, e.g. 10x10 becomes 20x20 and then 40x40.
			int[] half = new int[width * height * 4];
			ImageScaler.scale2x(src, half, width, height, 48, 7, 6, 0, false, false);
			result = new int[width * height * scale * scale];
			ImageScaler.scale2x(half, result, width * 2, height * 2, 48, 7, 6, 0, false,
					false);
			break;
		default:
			result = src;
			break;
		}
		return result;
	}

}
