package game2;

/**
 * Pixel-art enlargement by 2 and 3 (the Scale2x/Scale3x rules): an edge pixel takes the colour
 * of the neighbours it lies between when they match, so diagonals stay sharp. Two colours match
 * when ImageFilter.colorsDiffer finds them within the tolerances.
 */
public final class ImageScaler extends ImageFilter {
	/**
	 * A coordinate outside the image wraps on a tiling axis, and otherwise clamps to the edge.
	 * With w 10, x -1 wraps to 9 or clamps to 0. The neighbours are at most one pixel away, so a
	 * single +w is enough.
	 */
	private static int at(int[] src, int w, int h, int x, int y, boolean wrapX, boolean wrapY) {
		if (x < 0 || x >= w) {
			x = wrapX ? (x + w) % w : (x < 0 ? 0 : w - 1);
		}
		if (y < 0 || y >= h) {
			y = wrapY ? (y + h) % h : (y < 0 ? 0 : h - 1);
		}
		return src[y * w + x];
	}

	private static boolean same(int a, int b, int tr, int tg, int tb, int ta) {
		return !colorsDiffer(a, b, tr, tg, tb, ta);
	}

	/** Writes the w x h image src, doubled, into dst (2w x 2h). */
	public static void scale2(int[] src, int[] dst, int w, int h, int tr, int tg, int tb, int ta, boolean wrapX, boolean wrapY) {
		int dw = w * 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int e = src[y * w + x];
				int b = at(src, w, h, x, y - 1, wrapX, wrapY);
				int d = at(src, w, h, x - 1, y, wrapX, wrapY);
				int f = at(src, w, h, x + 1, y, wrapX, wrapY);
				int hh = at(src, w, h, x, y + 1, wrapX, wrapY);
				int e0 = e, e1 = e, e2 = e, e3 = e;
				// A pixel is only reshaped where both the vertical and the horizontal neighbour
				// pairs differ; otherwise it becomes four copies of itself.
				if (!same(b, hh, tr, tg, tb, ta) && !same(d, f, tr, tg, tb, ta)) {
					if (same(d, b, tr, tg, tb, ta)) e0 = d;
					if (same(b, f, tr, tg, tb, ta)) e1 = f;
					if (same(d, hh, tr, tg, tb, ta)) e2 = d;
					if (same(hh, f, tr, tg, tb, ta)) e3 = f;
				}
				// Pixel (x, y) fills the 2x2 block at (2x, 2y) in a row 2w long. With w 4 at (1,
				// 1): 2*8 + 2 = 18.
				int o = (y * 2) * dw + x * 2;
				dst[o] = e0;
				dst[o + 1] = e1;
				dst[o + dw] = e2;
				dst[o + dw + 1] = e3;
			}
		}
	}

	/** Writes the w x h image src, tripled, into dst (3w x 3h). */
	public static void scale3(int[] src, int[] dst, int w, int h, int tr, int tg, int tb, int ta, boolean wrapX, boolean wrapY) {
		int dw = w * 3;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = at(src, w, h, x - 1, y - 1, wrapX, wrapY);
				int b = at(src, w, h, x, y - 1, wrapX, wrapY);
				int c = at(src, w, h, x + 1, y - 1, wrapX, wrapY);
				int d = at(src, w, h, x - 1, y, wrapX, wrapY);
				int e = src[y * w + x];
				int f = at(src, w, h, x + 1, y, wrapX, wrapY);
				int g = at(src, w, h, x - 1, y + 1, wrapX, wrapY);
				int hh = at(src, w, h, x, y + 1, wrapX, wrapY);
				int i = at(src, w, h, x + 1, y + 1, wrapX, wrapY);
				// The 3x3 block is stored row by row; cell 4, the centre, always stays e.
				int[] out = {e, e, e, e, e, e, e, e, e};
				if (!same(b, hh, tr, tg, tb, ta) && !same(d, f, tr, tg, tb, ta)) {
					boolean db = same(d, b, tr, tg, tb, ta);
					boolean bf = same(b, f, tr, tg, tb, ta);
					boolean dh = same(d, hh, tr, tg, tb, ta);
					boolean hf = same(hh, f, tr, tg, tb, ta);
					if (db) out[0] = d;
					// An edge cell takes a neighbour only where the corner rule agrees and the far
					// corner differs from e, which keeps lines one pixel thin.
					if ((db && !same(e, c, tr, tg, tb, ta)) || (bf && !same(e, a, tr, tg, tb, ta))) out[1] = b;
					if (bf) out[2] = f;
					if ((db && !same(e, g, tr, tg, tb, ta)) || (dh && !same(e, a, tr, tg, tb, ta))) out[3] = d;
					if ((bf && !same(e, i, tr, tg, tb, ta)) || (hf && !same(e, c, tr, tg, tb, ta))) out[5] = f;
					if (dh) out[6] = d;
					if ((dh && !same(e, i, tr, tg, tb, ta)) || (hf && !same(e, g, tr, tg, tb, ta))) out[7] = hh;
					if (hf) out[8] = f;
				}
				int o = (y * 3) * dw + x * 3;
				for (int k = 0; k < 9; k++) {
					// k / 3 is the row inside the block and k % 3 the column.
					dst[o + (k / 3) * dw + k % 3] = out[k];
				}
			}
		}
	}
}
