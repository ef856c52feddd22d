package game2;

import javax.microedition.lcdui.Image;

/**
 * A piece of land of the battle map, placed at (x, y) in map coordinates. Its pixels (frames,
 * ARGB, image resolution) decide where the ground is; an impact cuts an elliptic crater out of
 * them. The image arrives from the server after the piece is built (MapManager.cacheImage); the
 * server may also send the pixels of a piece that already has craters (reply -92), which then
 * replace the image's own.
 */
public final class Hole {
	/** Position of this piece in MapManager.maps. */
	public int index;
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	/** The piece can be cut by impacts. */
	public boolean active;
	/** Pixels, imageWidth per row; null until the image or the server data has arrived. */
	public int[] frames;
	/** New pixels from the server wait to be shown. */
	public boolean ready;

	private Image image;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Image pixels per map pixel; Graphics.scale is taken only when positive, so it is never 0
	 * here.
	 */
	private int scale = 1;
	/** The pixels changed and the image must be rebuilt. */
	private boolean dirty;

	/** Rocks were already thrown out by the current impact. */
	private static boolean rocksThrown;
	/** The current impact cut land, and where it hit. */
	private static boolean landCut;
	private static int impactX;
	private static int impactY;
	/** The crater shape of the last impact type, one row of flags per crater line. */
	private static boolean[] mask;
	private static byte maskType = -1;
	private static int maskWidth;
	private static int maskHeight;

	/**
	 * img may be null: the image then arrives later through setImage, and frames stay null until
	 * then.
	 */
	public Hole(int id, short x, short y, Image img, boolean destructible) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.active = destructible;
		if (img != null) {
			setImage(img);
		}
	}

	/**
	 * Width of the crater an impact of the given bullet type cuts, in map pixels. It is also the
	 * width of the area where players are knocked loose.
	 */
	public static int getWidth(byte type) {
		// Type 49 takes the blast size sent with its path when there is one, and 40 otherwise.
		switch (type) {
		case 49:
			return ItemCheck.sizeX > 0 ? ItemCheck.sizeX : 40;
		case 57:
			return 80;
		case 61:
			return 60;
		case 17:
		case 19:
			return 50;
		default:
			return 36;
		}
	}

	public static int getHeight(byte type) {
		switch (type) {
		case 49:
			return ItemCheck.sizeY > 0 ? ItemCheck.sizeY : 30;
		case 57:
			return 60;
		case 61:
			return 45;
		case 17:
		case 19:
			return 40;
		default:
			return 28;
		}
	}

	/** A new impact begins: its rocks have not been thrown yet. */
	public static void resetFlags() {
		rocksThrown = false;
		landCut = false;
	}

	/** Forgets the crater shape, so the next cut builds it for its own type. */
	public static void clearFlags() {
		mask = null;
		maskType = -1;
	}

	public final void setImage(Image img) {
		if (img == null) {
			return;
		}
		// width and height are in map pixels. An image 120 pixels wide at scale 2 gives width 60.
		scale = Graphics.scale > 0 ? Graphics.scale : 1;
		imageWidth = img.getWidth();
		imageHeight = img.getHeight();
		width = imageWidth / scale;
		height = imageHeight / scale;
		// Server pixels of another length do not fit this image, so they are replaced by the
		// image's own.
		if (frames != null && frames.length == imageWidth * imageHeight) {
			// pixels from the server came first: they already show the craters
			dirty = true;
			image = img;
			return;
		}
		image = img;
		frames = new int[imageWidth * imageHeight];
		img.getRGB(frames, 0, imageWidth, 0, 0, imageWidth, imageHeight);
	}

	/** The pixel at (px, py) of this piece, in map pixels from its top left corner; 0 outside. */
	public final int pixelAt(int px, int py) {
		if (frames == null || px < 0 || py < 0 || px >= width || py >= height) {
			return 0;
		}
		// The top-left image pixel of the scale x scale block is sampled. At scale 2, imageWidth
		// 120 and (3, 1): 1*2*120 + 3*2 = 246.
		int i = py * scale * imageWidth + px * scale;
		return i < frames.length ? frames[i] : 0;
	}

	/** Cuts the crater of an impact of the given type centred at (cx, cy) in map coordinates. */
	public final void onTouch(int cx, int cy, byte type) {
		// The point is kept even when nothing is cut, so triggerHit throws rocks at the last
		// impact point.
		impactX = cx;
		impactY = cy;
		if (frames == null || !active) {
			return;
		}
		buildMask(type);
		// Converts the crater's top-left corner from map coordinates into image pixels of this
		// piece.
		int left = (cx - maskWidth / 2 - x) * scale;
		int top = (cy - maskHeight / 2 - y) * scale;
		int w = maskWidth * scale;
		int h = maskHeight * scale;
		boolean cut = false;
		for (int j = 0; j < h; j++) {
			int py = top + j;
			if (py < 0 || py >= imageHeight) {
				continue;
			}
			for (int i = 0; i < w; i++) {
				int px = left + i;
				// The mask is in map pixels, so each mask cell covers scale x scale image pixels.
				if (px < 0 || px >= imageWidth || !mask[(j / scale) * maskWidth + i / scale]) {
					continue;
				}
				int k = py * imageWidth + px;
				// Only land that was really removed counts, so an impact in empty air records no
				// HoleInfo and burns no edge.
				if (frames[k] != 0) {
					frames[k] = 0;
					cut = true;
				}
			}
		}
		if (cut) {
			landCut = true;
			burnEdge(left, top, w, h);
			dirty = true;
			// Records the piece's index in MapManager.maps, not its id.
			MapManager.holeInfo.addElement(new HoleInfo(index, cx, cy, type));
		}
	}

	/** Darkens the visible pixels bordering the cut area. */
	private void burnEdge(int left, int top, int w, int h) {
		for (int py = top - 1; py <= top + h; py++) {
			// The outer rows and columns are skipped so the four neighbours read below stay inside
			// frames.
			if (py < 1 || py >= imageHeight - 1) {
				continue;
			}
			for (int px = left - 1; px <= left + w; px++) {
				if (px < 1 || px >= imageWidth - 1) {
					continue;
				}
				int k = py * imageWidth + px;
				int p = frames[k];
				// Fully transparent and black pixels are left as they are.
				if (p == 0 || (p & 0x00FFFFFF) == 0) {
					continue;
				}
				if (frames[k - 1] == 0 || frames[k + 1] == 0 || frames[k - imageWidth] == 0 || frames[k + imageWidth] == 0) {
					// Alpha is kept and each colour channel halved. OR 0x010101 keeps the colour
					// from becoming 0. For example, 0xFF80C040 becomes 0xFF416121.
					frames[k] = (p & 0xFF000000) | ((p >> 1) & 0x007F7F7F) | 0x010101;
				}
			}
		}
	}

	private static void buildMask(byte type) {
		// The mask is shared by all pieces and rebuilt only for a new type or after clearFlags.
		if (mask != null && maskType == type) {
			return;
		}
		maskType = type;
		maskWidth = getWidth(type);
		maskHeight = getHeight(type);
		mask = new boolean[maskWidth * maskHeight];
		// inside the ellipse: (dx/a)^2 + (dy/b)^2 <= 1, in whole numbers
		long a = maskWidth;
		long b = maskHeight;
		for (int j = 0; j < maskHeight; j++) {
			// dx and dy are doubled distances from the centre to the pixel centre, so the test
			// uses the full width and height instead of half axes. long keeps the products of four
			// factors from overflowing for large blast sizes.
			long dy = 2 * j + 1 - b;
			for (int i = 0; i < maskWidth; i++) {
				long dx = 2 * i + 1 - a;
				mask[j * maskWidth + i] = dx * dx * b * b + dy * dy * a * a <= a * a * b * b;
			}
		}
	}

	/**
	 * The impact point lies on this piece: if the impact cut land, it throws out a few rocks, in
	 * the tinted rock colours of this land if there are any. Only the first piece hit does.
	 */
	public final void triggerHit() {
		// Both flags are static: only the first piece to call this after a cut throws, and the cut
		// may be in another piece.
		if (rocksThrown || !landCut) {
			return;
		}
		rocksThrown = true;
		for (int i = 0; i < 4; i++) {
			Explosion rock = new Explosion(impactX, impactY, Explosion.ROCK);
			// Rocks 0 and 2 take the large-rock tint, 1 and 3 the small one. Without a tint the
			// explosion keeps its own image.
			HoleEffect tint = HoleEffects.find(i % 2 == 0 ? HoleEffects.first : HoleEffects.second, id);
			if (tint != null) {
				rock.image = tint.image;
			}
		}
	}

	/** Shows new pixels: a cut, or pixels sent by the server. */
	public final void update() {
		if (ready) {
			ready = false;
			// Pixels are shown only when their count matches the image; otherwise they wait for
			// setImage.
			if (frames != null && frames.length == imageWidth * imageHeight) {
				dirty = true;
			}
		}
		if (dirty && frames != null && imageWidth > 0) {
			dirty = false;
			// Processes alpha, so cut pixels (0) show as transparent.
			image = Image.createRGBImage(frames, imageWidth, imageHeight, true);
		}
	}

	public final void draw(Graphics g) {
		if (image != null) {
			g.drawImage(image, x, y, 0);
		}
	}
}
