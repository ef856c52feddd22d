/*
 * Holds one downloaded map record: the raw layout bytes with its id, name, background id and an
 * extra value, plus the map size in tiles taken from the data's first two shorts.
 */
package game3;

public final class MapData {
   public byte[] data;
   public byte mapId;
   public String name;
   public byte bgId;
   public short extraValue;
   private short[] values;
   public int tileX;
   public int tileY;
   private short spare;
   public boolean visible;

   public MapData(byte[] data, byte mapId, String name, short extraValue, byte bgId) {
      this.values = new short[5];
      this.data = data;
      this.mapId = mapId;
      this.bgId = bgId;
      this.extraValue = extraValue;
      this.name = name;
      // Size in tiles at 24 pixels per tile: a stored width of 480 gives 20.
      this.tileX = Format.readShortAt(0, data) / 24;
      this.tileY = Format.readShortAt(2, data) / 24;
      new StringBuffer("map ID= ").append(mapId).append(" mapName= ").append(name).append(" bgID= ").append(bgId);
      Format.debug();
      this.spare = this.values[4];
   }
}
