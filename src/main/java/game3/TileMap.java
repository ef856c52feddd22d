/*
 * Grid of 24-pixel tiles, fixed at 50 by 20, that getTile and isBlocked query by pixel position.
 * loadMap reads one byte per tile from a resource under /rpg/ and turns it into collision types,
 * so it must run before either query because it allocates tileTypes. release drops the instance
 * arrays and the shared images, and clears zeroes the static sizes.
 */
package game3;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {

    private static int startX, startY;
    static public int viewCols, viewRows;
    public static int mapCols;
    private static int mapRows;
    public static int pixelWidth, pixelHeight;
    public static Image backgroundImage;
    byte[] tileData;
    public static Image tileImages[];
    private int[] tileTypes;

    final public int getTile(int x, int y) {
        try {
            // Example: x 30, y 50 gives column 1, row 2, index 101. A column at or past mapCols,
            // or any index error, returns 1000.
            return x / 24 < mapCols ? tileTypes[x / 24 + y / 24 * mapCols] : 1000;
        } catch (Exception e) {
            // outside of the map
        }
        return 1000;
    }

    // checks the tile one row above the given point; outside of the map counts as blocked
    public final boolean isBlocked(int x, int y) {
        int tx = x / 24, ty = y / 24 - 1;
        if ((tx > mapCols - 1) || (ty > mapRows - 1)) {
            return true;
        }
        // Points in the top row check row 0 instead of row -1.
        if (ty < 0) {
            ty = 0;
        }
        int t_type = tileTypes[tx + ty * mapCols];
        // Types 2, 3 and 5 block; loadMap produces 5 from byte 9.
        if (t_type == 2 || t_type == 3 || t_type == 5) {
            return true;
        }
        return false;
    }

    public final void loadMap(String path) {
        // The size is fixed rather than read from the file. The stream supplies one byte per tile
        // in row-major order.
        startX = startY = 0;

        mapCols = 50;
        mapRows = 20;

        viewCols = mapCols;
        viewRows = mapRows;

        pixelWidth = mapCols * 24;
        pixelHeight = mapRows * 24;

        try {
            InputStream s = Assets.openStream("/rpg/" + path);
            int mapi = 0;
            tileData = new byte[mapCols * mapRows];
            tileTypes = new int[mapCols * mapRows];
            while (mapi < mapCols * mapRows) {
                // At the end of the stream read returns -1, which is stored as byte -1 and leaves
                // the tile type at 0.
                tileData[mapi] = (byte) s.read();
                // tile codes 1-3 and 9 get their own collision types
                if (tileData[mapi] > 0 && tileData[mapi] < 4) {
                    tileTypes[mapi] = 4;
                } else if (tileData[mapi] == 9) {
                    tileTypes[mapi] = 5;
                }

                mapi++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void release() {
        backgroundImage = null;

        if (tileImages != null)
            for (int a = 0; a < tileImages.length; a++)
                tileImages[a] = null;
        tileImages = null;
        tileData = null;
        tileTypes = null;
    }

    public static void cinitclone() {
    }

    public static void clears() {

        backgroundImage = null;
        startX = 0;
        startY = 0;
        viewCols = 0;
        viewRows = 0;
        mapCols = 0;
        mapRows = 0;
        pixelWidth = 0;
        pixelHeight = 0;
        tileImages  = null;
    }

    static {
        Static.regClass(41);
        cinitclone();
    }
}
