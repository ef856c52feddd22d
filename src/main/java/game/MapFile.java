/*
 * Holds one map's raw bytes with its id, name, background id and an extra short. width and height
 * are the shorts at offsets 0 and 2 divided by 24, so 480 gives 20.
 */
package game;

public final class MapFile {
    public byte[] data;
    public byte mapId;
    public String name;
    public int width;
    public int height;
    public short extra;
    public byte bgId;
    public boolean visible;
    private short[] tiles;
    private short startTile;

    public MapFile(byte[] mapData, byte id, String name, short extra, byte bgId) {
        this.tiles = new short[5];
        this.data = mapData;
        this.mapId = id;
        this.bgId = bgId;
        this.extra = extra;
        this.name = name;
        this.width = Debug.readShort(0, mapData) / 24;
        this.height = Debug.readShort(2, mapData) / 24;
        new StringBuffer("map ID= ").append(this.mapId).append(" mapName= ").append(name).append(" bgID= ").append(bgId);
        Debug.log();
        this.startTile = this.tiles[4];
    }
}
