package game2;

import javax.microedition.lcdui.Image;

/**
 * The game's graphics wrapper. Callers work in logical pixels; every coordinate and size is
 * multiplied by the zoom level ({@link #scale}) before it reaches the phone's Graphics, and the
 * images are loaded at that zoom ("/x" + scale + ".png"). A null image is not drawn.
 */
public final class Graphics {
	/** The zoom level: 1, 2 or 3. */
	public static int scale = 1;

	/** Diameter of the aiming arc drawn by drawAimArc (the aim circle image is 100 wide). */
	private static final int ARC_SIZE = 100;

	private final javax.microedition.lcdui.Graphics g;

	public Graphics(javax.microedition.lcdui.Graphics g) {
		this.g = g;
	}

	public final void setColor(int rgb) {
		g.setColor(rgb);
	}

	public final void fillRect(int x, int y, int w, int h) {
		// Both the position and the size are multiplied, e.g. at scale 2 a 10 x 5 rect at (3, 4)
		// fills 20 x 10 at (6, 8).
		g.fillRect(x * scale, y * scale, w * scale, h * scale);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1 * scale, y1 * scale, x2 * scale, y2 * scale);
	}

	/** A line between sub-pixel positions; a thick line is two pixels wide. */
	public final void drawLine(float x1, float y1, float x2, float y2, boolean thick) {
		int ax = (int) (x1 * scale), ay = (int) (y1 * scale);
		int bx = (int) (x2 * scale), by = (int) (y2 * scale);
		g.drawLine(ax, ay, bx, by);
		if (thick) {
			// The second line is one real pixel to the right, not one logical pixel, at every
			// zoom.
			g.drawLine(ax + 1, ay, bx + 1, by);
		}
	}

	public final void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		g.fillArc(x * scale, y * scale, w * scale, h * scale, startAngle, arcAngle);
	}

	/** The aiming arc of the gun: a circle of ARC_SIZE whose box starts at (x, y). */
	public final void drawAimArc(int x, int y, int startAngle, int arcAngle) {
		// The arc's size is scaled too, so it stays 100 logical pixels across.
		g.drawArc(x * scale, y * scale, ARC_SIZE * scale, ARC_SIZE * scale, startAngle, arcAngle);
	}

	public final void setClip(int x, int y, int w, int h) {
		g.setClip(x * scale, y * scale, w * scale, h * scale);
	}

	public final void clipRect(int x, int y, int w, int h) {
		g.clipRect(x * scale, y * scale, w * scale, h * scale);
	}

	public final void translate(int x, int y) {
		g.translate(x * scale, y * scale);
	}

	public final int getTranslateX() {
		// Integer division, so a raw translation that is not a multiple of scale rounds down, e.g.
		// 5 at scale 2 reads as 2.
		return g.getTranslateX() / scale;
	}

	public final int getTranslateY() {
		return g.getTranslateY() / scale;
	}

	public final void drawImage(Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x * scale, y * scale, anchor);
		}
	}

	public final void drawImage(Image img, float x, float y, int anchor) {
		if (img != null) {
			// The scaled float is truncated, e.g. 10.6 at scale 2 draws at 21.
			g.drawImage(img, (int) (x * scale), (int) (y * scale), anchor);
		}
	}

	public final void drawRegion(Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
		if (img != null) {
			// Source coordinates are scaled as well, since the images are loaded at the zoom.
			g.drawRegion(img, srcX * scale, srcY * scale, w * scale, h * scale, transform, x * scale, y * scale, anchor);
		}
	}

	public final void drawRegion(Image img, int srcX, int srcY, int w, int h, int transform, float x, float y, int anchor) {
		if (img != null) {
			g.drawRegion(img, srcX * scale, srcY * scale, w * scale, h * scale, transform, (int) (x * scale), (int) (y * scale), anchor);
		}
	}

	/** The phone's Graphics, for drawing text at real pixel size. */
	public final javax.microedition.lcdui.Graphics getGraphics() {
		return g;
	}

	/** Width of an image in logical pixels. */
	public static int imageWidth(Image img) {
		// e.g. an image 200 px wide at scale 2 is 100 logical pixels.
		return img.getWidth() / scale;
	}

	/** Height of an image in logical pixels. */
	public static int imageHeight(Image img) {
		return img.getHeight() / scale;
	}

	/**
	 * A copy of the image with every visible pixel blended towards the rgb colour by the given
	 * amount (0 keeps the image, 1 gives the flat colour); alpha is kept.
	 */
	public static Image tintImage(Image img, float amount, int rgb) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] pixels = new int[w * h];
		img.getRGB(pixels, 0, w, 0, 0, w, h);
		int tr = (rgb >> 16) & 0xFF, tg = (rgb >> 8) & 0xFF, tb = rgb & 0xFF;
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The unsigned shift keeps alpha in 0..255. Fully transparent pixels are left as they
			// are.
			int a = (p >>> 24);
			if (a == 0) {
				continue;
			}
			int r = (int) (((p >> 16) & 0xFF) * (1 - amount) + tr * amount);
			int gr = (int) (((p >> 8) & 0xFF) * (1 - amount) + tg * amount);
			int b = (int) ((p & 0xFF) * (1 - amount) + tb * amount);
			pixels[i] = (a << 24) | (r << 16) | (gr << 8) | b;
		}
		return Image.createRGBImage(pixels, w, h, true);
	}
}
