/*
 * Holds one downloaded map's raw bytes along with its id, name, background id and spawn index. It
 * also derives the tile grid size from the first two shorts of those bytes.
 */
package game4;

public final class MapFile {

    public byte[] data;
    public byte mapId;
    public String mapName;
    public int tileRows;
    public int tileCols;
    public boolean visited;
    private short seed;
    public byte bgId;
    public short spawnIndex;
    private short[] mapSeedLetter = new short[5];

    public MapFile(byte[] d, byte id, String mn, short s, byte bg) {
        data = d;
        mapId = id;
        bgId = bg;
        spawnIndex = s;
        mapName = mn;
        // Reads the same first two shorts that loadMap reads as width and height. Division by 24
        // truncates, so 500 gives 20.
        tileCols = Diagnostics.readShortAt(0, d) / 24;
        tileRows = Diagnostics.readShortAt(2, d) / 24;
        new StringBuffer("map ID= ").append(id).append(" mapName= ").append(mn).append(" bgID= ").append(bg);
        Diagnostics.log();
        seed = mapSeedLetter[4];
    }
}
