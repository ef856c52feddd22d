/*
 * Loads a fixed 50 by 20 stage of 24-pixel tiles from a resource, one byte per tile, and turns
 * each byte into a collision type. getTileAt and isBlocked convert pixel coordinates into a
 * row-major index into that type array, so loadMap must run first. unload drops the per-map
 * arrays, while clears resets the static sizes and images.
 */
package game2;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {
	public static Image mapImage;
	public static Image[] tileImages;
	/** Collision type per tile: 4 for tile bytes 1 to 3, 5 for tile byte 9. **/
	private int[] tileTypes;
	byte[] tileBytes;
	private static int scrollY;
	private static int scrollX;
	public static int viewRows;
	public static int viewCols;
	public static int rows;
	public static int cols;
	/**
	 * The width/height of stage measured in pixels.
	 */
	public static int pixelWidth;
	public static int pixelHeight;

	static {
		Static.regClass(41);
		cinitclone();
	}

	public TileMap() {

	}

	/**
	 * Pixel 50,30 gives column 2, row 1, index 1*50+2 = 52. A column past the right edge, a
	 * negative or too large index, or a map not yet loaded returns 1000 through the catch.
	 */
	public final int getTileAt(int x, int y) {
		int tileType;
		try {
			if (x / 24 >= cols) return 1000;
			tileType = tileTypes[((y / 24) * cols + x / 24)];
			return tileType;
		} catch (Exception e) {
			return 1000;
		}
	}

	public final boolean isBlocked(int x, int y) {
		x /= 24;
		y /= 24;
		// Tests the tile one row above the given point, clamped to row 0; points past the right or
		// bottom edge count as blocked.
		y -= 1;
		int tileType;
		if (x > cols - 1 || y > rows - 1) {
			return true;
		}
		if (y < 0) {
			y = 0;
		}

		if ((tileType = tileTypes[(y * cols + x)]) == 2 || tileType == 3
				|| tileType == 5) {
			return true;
		}
		return false;
	}

	public final void loadMap(String mapName) {
		TileMap.scrollX = 0;
		TileMap.scrollY = 0;
		cols = 50;
		rows = 20;
		viewCols = cols;
		viewRows = rows;
		
		pixelWidth = cols * 24;
		pixelHeight = rows * 24;
		try {

			InputStream is;
			is = ResourceLoader.open("/rpg/" + mapName);
			tileBytes = new byte[cols * rows];
			tileTypes = new int[cols * rows];
			for (int i = 0; i < cols * rows; i++) {
				// At end of stream read returns -1, which casts to byte -1 and leaves the type at
				// 0.
				tileBytes[i] = (byte) is.read();
				if (tileBytes[i] > 0 && tileBytes[i] < 4) {
					tileTypes[i] = 4;
				} else if (tileBytes[i] == 9) {
					tileTypes[i] = 5;
				}
			}

			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void unload() {
		mapImage = null;
		if (tileImages != null) {
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = null;
			}
		}
		tileImages = null;
		tileBytes = null;
		tileTypes = null;
	}

	public static void clears() {
		mapImage = null;
		scrollX = 0;
		scrollY = 0;
		viewCols = 0;
		viewRows = 0;
		cols = 0;
		rows = 0;
		pixelWidth = 0;
		pixelHeight = 0;
		tileImages = null;
	}

	public static void cinitclone(){
	}

}
