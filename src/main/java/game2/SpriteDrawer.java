package game2;

import javax.microedition.lcdui.Image;
import game2.coreLG.GameCanvas;

/**
 * Registry of the game's small images by id: item and clan icons and the part images that
 * characters are drawn from. The image table (server "dataImage", command -31) says where each
 * id sits in the "Big" sheets; without those sheets an image comes from the record store
 * (scale + "Small" + id) or is asked from the server (-41), which fills smallImages[id].
 * <p>
 * Table layout: short n, then per id a byte sheet index (-1: none) and short x, y, w, h.
 */
public final class SpriteDrawer {
	/** Images loaded one by one; an entry exists once its image was looked for. */
	public static CachedImage[] smallImages;
	/** Material table of the land pieces (server command -53). */
	public static byte[] materials;
	private static short[][] table;
	private static Image[] bigSheets;

	/** Reads the image table; null reads the one stored in "dataImage". */
	public static void load(byte[] data) {
		if (data == null) {
			data = Format.loadBytes("dataImage");
		}
		table = null;
		if (data != null) {
			try {
				java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
				// If reading fails after the count, table keeps its size and the rows not read
				// stay zero.
				table = new short[in.readShort()][5];
				for (int i = 0; i < table.length; i++) {
					table[i][0] = in.readByte();
					for (int k = 1; k < 5; k++) {
						table[i][k] = in.readShort();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// No table gives an empty array; draw grows it on demand.
		smallImages = new CachedImage[table == null ? 0 : table.length];
	}

	/**
	 * Loads the Big sheets ("/Big0.png", "/Big1.png"... from the jar, else the downloaded
	 * records of the same names) once they are present.
	 */
	public static void applyBig() {
		java.util.Vector sheets = new java.util.Vector();
		// Sheets must be numbered without gaps: the first missing index ends the search, so Big2
		// is never loaded without Big1.
		for (int i = 0;; i++) {
			String name = "/Big" + i + ".png";
			Image img = GameCanvas.loadImage(name);
			if (img == null) {
				byte[] bytes = Format.loadBytes(name);
				if (bytes != null) {
					try {
						img = Image.createImage(bytes, 0, bytes.length);
					} catch (Exception e) {
						img = null;
					}
				}
			}
			if (img == null) {
				break;
			}
			sheets.addElement(img);
		}
		// bigSheets is replaced even when none were found, leaving an empty array.
		bigSheets = new Image[sheets.size()];
		sheets.copyInto(bigSheets);
	}

	/** Drops the images loaded one by one; they load again when next drawn. */
	public static void reset() {
		// Keeps the length, drops every entry.
		smallImages = new CachedImage[smallImages == null ? 0 : smallImages.length];
	}

	/**
	 * Draws image id at (x, y) (ints widen to float) with the given transform and anchor. A missing image is looked
	 * for in the record store and, if request is set, asked from the server; nothing is drawn
	 * until it arrives.
	 */
	public static void draw(Graphics g, int id, float x, float y, int transform, int anchor, boolean request) {
		if (id < 0) {
			return;
		}
		// A table row pointing to a loaded sheet wins over any single image.
		if (table != null && id < table.length && bigSheets != null) {
			short[] t = table[id];
			// Sheet index -1 means the id is not on a sheet.
			if (t[0] >= 0 && t[0] < bigSheets.length && bigSheets[t[0]] != null) {
				g.drawRegion(bigSheets[t[0]], t[1], t[2], t[3], t[4], transform, x, y, anchor);
				return;
			}
		}
		// Grows to exactly id + 1: id 500 with 100 entries gives 501.
		if (smallImages == null || id >= smallImages.length) {
			CachedImage[] grown = new CachedImage[id + 1];
			if (smallImages != null) {
				System.arraycopy(smallImages, 0, grown, 0, smallImages.length);
			}
			smallImages = grown;
		}
		CachedImage entry = smallImages[id];
		if (entry == null) {
			// The entry is stored before the lookup, so each id is looked for and requested at
			// most once until reset; later draws skip it while its image is null.
			entry = smallImages[id] = new CachedImage(null, id);
			byte[] bytes = Format.loadBytes(Graphics.scale + "Small" + id);
			if (bytes != null) {
				try {
					entry.image = Image.createImage(bytes, 0, bytes.length);
				} catch (Exception e) {
					entry.image = null;
				}
			}
			// A first draw with request false never asks the server, and later calls find the
			// entry and do not ask either.
			if (entry.image == null && request) {
				Network.getInstance().requestIcon(id);
			}
		}
		if (entry.image != null) {
			g.drawRegion(entry.image, 0, 0, Graphics.imageWidth(entry.image), Graphics.imageHeight(entry.image),
					transform, x, y, anchor);
		}
	}
}
