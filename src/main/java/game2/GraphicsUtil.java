package game2;

import javax.microedition.lcdui.Image;
import game2.coreLG.GameCanvas;

/**
 * The scene background of the battle, world map, server menu and tip screens: a sky gradient, a
 * band of far clouds and the scenery of the current background (theme). The scenery scrolls with
 * the camera, slower than the map (the same parallax shift the background effects use in
 * EffectManager). Its art is "/bg/bg" + id + ".png" (scenery strip, tiled sideways) and
 * "/bg/fg" + id + ".png" (front strip along the map bottom); when an image is missing the
 * scenery is drawn as plain hills. Low graphics (Sprites.lowGraphics) draws a flat sky and loads
 * no art.
 */
public final class GraphicsUtil {
	/** Sky top, sky bottom, hills and far-cloud colours of each background id (id mod 16). */
	private static final int[] SKY_TOP = { 0x3FA9F5, 0x66B8F0, 0x4A90D9, 0xF08A3C, 0x0B1A3A, 0x5AB4E8, 0x1E6FC0, 0x9CC7E8,
			0x3C4650, 0x4B3F8C, 0x2D8FD5, 0x3A1410, 0x5DB6E0, 0xF2A7A0, 0x101820, 0x45A5F0 };
	private static final int[] SKY_BOTTOM = { 0xBDE8FF, 0xE8F6FF, 0xD6EEFF, 0xFFD59A, 0x2C4A7A, 0xF6E2B0, 0x9FD8FF, 0xF2F8FF,
			0x8A98A6, 0xE7A0B8, 0xB8E6F5, 0xC0502A, 0xD8F2D0, 0xFFF0C8, 0x34465A, 0xCDEBFF };
	private static final int[] HILLS = { 0x6BA368, 0x7FB070, 0x8095A8, 0x8A5A44, 0x1E2E45, 0xC9A060, 0x3E7F5A, 0xE6EEF5,
			0x3A4A3E, 0x4A3A60, 0x3B7CA0, 0x2A1A18, 0x3F7A3A, 0x7A6A7A, 0x22303C, 0x5C9A60 };
	private static final int[] CLOUD = { 0xE6F4FF, 0xF4FAFF, 0xE0EEFA, 0xFFE2C0, 0x34507E, 0xFFF6E0, 0xCBE9FF, 0xFFFFFF,
			0xA4AEB8, 0xF0C0D0, 0xE0F4FA, 0x7A3020, 0xEEF8EA, 0xFFF8E8, 0x40546A, 0xEAF6FF };
	/** Height of the scenery strip; the map loader puts its top 160 px above the map bottom. */
	private static final int SCENERY_HEIGHT = 160;
	private static final int BAND = 8;

	/**
	 * Id of the background shown (the theme): 6 in the server menu, 15 on the world map, the
	 * map's own in battle; -1 before the first one is set. EffectManager picks its parallax from
	 * it.
	 */
	public static int quality = -1;
	/** Map y of the top of the scenery: the map height - 160, set when a map is loaded. */
	public static int bgOffset;
	/** Background effects are off (setting "effect" is 1, chosen with low graphics). */
	public static boolean disabled = Format.readInt("effect") == 1;
	/**
	 * When another player dies the server's drop height is applied to them at once, as to the own
	 * player; otherwise it is only kept (PacketHandler -122).
	 */
	public static boolean quickMode;

	private static Image scenery;
	private static Image front;
	/** Screen position of the scenery, from the camera (update). */
	private static int sceneryX;
	private static int sceneryY;
	/** Drift of the far clouds in 1/4 px (updateEffects). */
	private static int drift;

	/** Shows background id: its colours and, unless graphics are low, its art. */
	public static void setBackground(int id) {
		quality = id;
		scenery = null;
		front = null;
		if (!Sprites.lowGraphics) {
			scenery = GameCanvas.loadImage("/bg/bg" + id + ".png");
			front = GameCanvas.loadImage("/bg/fg" + id + ".png");
		}
		update();
	}

	/**
	 * Vertical parallax of the current background: the scenery moves by the camera y shifted right
	 * by this (as EffectManager draws the background effects).
	 */
	private static int shift() {
		switch (quality) {
		case 2:
			return 4;
		case 6:
			return 2;
		case 14:
		case 15:
			return 3;
		default:
			return 1;
		}
	}

	private static int theme() {
		// Ids above 15 wrap around the 16 colour sets, and the unset -1 uses set 0.
		return quality < 0 ? 0 : quality % SKY_TOP.length;
	}

	/**
	 * Places the scenery for the camera: its bottom meets the screen bottom when the camera is at
	 * the map bottom, and it sinks slower than the map as the camera goes up.
	 */
	public static void update() {
		int h = GameCanvas.height;
		// Map pixels between the scenery bottom and the screen bottom. For example, with h 320, a
		// map 640 high (bgOffset 480) and camY 320, below is 0, so sceneryY is 160 and the
		// scenery's bottom sits at the screen bottom.
		int below = bgOffset + SCENERY_HEIGHT - h - Camera.camY;
		if (below < 0) {
			below = 0;
		}
		// As the camera rises the scenery sinks by below >> shift, slower than the map.
		sceneryY = h - SCENERY_HEIGHT + (below >> shift());
		// The scenery moves sideways at half its vertical rate.
		sceneryX = -(Camera.camX >> (shift() + 1));
	}

	/** Moves the far clouds left, a pixel every four ticks. */
	public static void updateEffects() {
		drift++;
		// Wrapped to keep the counter well away from int overflow.
		if (drift >= 1 << 20) {
			drift = 0;
		}
	}

	/** Paints the whole screen: sky, far clouds and scenery (screen coordinates). */
	public static void drawBackground(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int w = GameCanvas.width;
		int h = GameCanvas.height;
		int t = theme();
		if (Sprites.lowGraphics) {
			g.setColor(blend(SKY_TOP[t], SKY_BOTTOM[t], 1, 2));
			g.fillRect(0, 0, w, h);
			g.setColor(HILLS[t]);
			g.fillRect(0, sceneryY + SCENERY_HEIGHT / 2, w, h);
			return;
		}
		// The gradient ends at the middle of the scenery. Keeping it at least one band also keeps
		// blend from dividing by 0.
		int skyHeight = sceneryY + SCENERY_HEIGHT / 2;
		if (skyHeight < BAND) {
			skyHeight = BAND;
		}
		for (int y = 0; y < h; y += BAND) {
			g.setColor(y >= skyHeight ? SKY_BOTTOM[t] : blend(SKY_TOP[t], SKY_BOTTOM[t], y, skyHeight));
			g.fillRect(0, y, w, BAND);
		}
		drawClouds(g, w, t);
		if (scenery != null) {
			int iw = Graphics.imageWidth(scenery);
			// Java's % keeps the sign of sceneryX, so a positive remainder is moved back one tile
			// to start at or left of 0. With iw 200, 30 becomes -170.
			int x = sceneryX % iw;
			if (x > 0) {
				x -= iw;
			}
			for (; x < w; x += iw) {
				// Anchor 36 is BOTTOM | LEFT, so the strip's bottom sits at sceneryY + 160.
				g.drawImage(scenery, x, sceneryY + SCENERY_HEIGHT, 36);
			}
			return;
		}
		// no art: rounded hills along the scenery line, then their flat ground below
		g.setColor(HILLS[t]);
		int top = sceneryY + SCENERY_HEIGHT / 2;
		int x = sceneryX % 90;
		if (x > 0) {
			x -= 90;
		}
		for (int i = 0; x < w; x += 90, i++) {
			int hump = (i & 1) == 0 ? 50 : 34;
			// The humps are 150 wide every 90 px, so neighbours overlap without gaps.
			g.fillArc(x - 30, top - hump / 2, 150, hump, 0, 180);
		}
		g.fillRect(0, top, w, h - top);
	}

	/** Five flat clouds high in the sky, drifting left (behind the canvas clouds). */
	private static void drawClouds(Graphics g, int w, int t) {
		g.setColor(CLOUD[t]);
		int span = w + 80;
		for (int i = 0; i < 5; i++) {
			// The five clouds are spread evenly over the width + 80 and wrapped. Taking 80 off
			// lets a cloud, at most 80 wide, come in from beyond the left edge.
			int x = (i * span / 5 + sceneryX / 2 - (drift >> 2)) % span;
			if (x < 0) {
				x += span;
			}
			x -= 80;
			int y = 8 + (i * 37) % 60;
			g.fillArc(x, y, 60 + (i & 1) * 20, 12, 0, 360);
		}
	}

	/**
	 * Paints the front strip of the background along the map bottom, over the players (map
	 * coordinates: the camera is applied). Nothing without its art or with low graphics.
	 */
	public static void paintFront(Graphics g) {
		if (front == null || Sprites.lowGraphics) {
			return;
		}
		int iw = Graphics.imageWidth(front);
		int y = MapManager.mapHeight - Graphics.imageHeight(front);
		// Starts at the last tile edge at or left of camX, and the double modulus keeps that right
		// for a negative camX. With camX -30 and iw 100 it starts at -100.
		for (int x = Camera.camX - (Camera.camX % iw + iw) % iw; x < Camera.camX + GameCanvas.width; x += iw) {
			g.drawImage(front, x, y, 0);
		}
	}

	/** The colour part of the way from a to b (part of whole, 0..whole). */
	private static int blend(int a, int b, int part, int whole) {
		// Integer steps: part 0 gives a and part equal to whole gives b.
		int r = ((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * part / whole;
		int gr = ((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * part / whole;
		int bl = (a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * part / whole;
		return (r << 16) | (gr << 8) | bl;
	}
}
