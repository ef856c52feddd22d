package unnamed;

public abstract class ImageFilter {

	public static int[] scaleImage(int factor, int[] pix, int w, int h) {
		int[] scaled;
		switch (factor) {
		// Factor 1 or any unknown factor returns the input array itself, not a copy.
		case 4:
			int[] half = new int[w*h*4];
			ImageScaler.scale2x(pix, half, w, h, 48, 7, 6, 0, false, false);
			scaled = new int[w*h*factor*factor];
			ImageScaler.scale2x(half, scaled, w*2, h*2, 48, 7, 6, 0, false, false);
			return scaled;
			
		case 3:
			scaled = new int[w*h*factor*factor];
			ImageScaler.scale3x(pix, scaled, w, h, 48, 7, 6, 0, false, false);
			return scaled;
			
		case 2:
			scaled = new int[w*h*factor*factor];
			ImageScaler.scale2x(pix, scaled, w, h, 48, 7, 6, 0, false, false);
			return scaled;
			
		default:
			return pix;
		}
	}
	
	
	
	/**
	 * Determines whether two 32-bit argb colors differ by more than the given tolerances.
	 *
	 * @param argb1		32-bit argb format color 1.
	 * @param argb2		32-bit argb format color 2
	 * @param r			Red difference.
	 * @param g			Green difference.
	 * @param b			Blue difference.
	 * @param a			Alpha difference
	 *
	 * @returns			Boolean.
	 */
	
	protected static boolean colorDiffers( int argb1, int argb2, int r, int g, int b, int a ) {
		final int col1 = ColorUtil.toRgb(argb1);
		final int col2 = ColorUtil.toRgb(argb2);

		// Each channel is shifted down to the range 0-255 before the difference is taken;
		// alpha uses an unsigned shift so that high alpha values stay positive.
		return Math.abs(((col1 & 0xff0000) >> 16) - ((col2 & 0xff0000) >> 16)) > r
			||
			Math.abs(((col1 & 0xff00) >> 8) - ((col2 & 0xff00) >> 8)) > g
			||
			Math.abs((col1 & 0xff) - (col2 & 0xff)) > b
			||
			Math.abs((argb1 >>> 24) - (argb2 >>> 24)) > a;
	}	
}
