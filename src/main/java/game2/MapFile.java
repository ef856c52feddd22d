/*
 * Holds one map's raw bytes with its catalogue fields. The constructor divides the first two
 * shorts of the data, which loadMap reads as pixel width and height, by 24 to get tile columns and
 * rows; 480 wide gives 20 columns.
 */
package game2;

public final class MapFile
{
	public byte[] data;
	public byte bgId;
	public byte mapId;
	public String mapName;
	public short extraValue;
	public int tileRows;
	public int tileCols;
	public boolean active;
	
	
	private short[] slots = new short[5];
	private short bgSlot;
	

	public MapFile(byte[] mapData, byte mapId, String mapName,
			short extraValue, byte bgId)
	{
		this.data = mapData;
		this.mapId = mapId;
		this.bgId = bgId;
		this.extraValue = extraValue;
		this.mapName = mapName;
		
		tileCols = Debug.readShortAt(0, mapData) / 24;
		tileRows = Debug.readShortAt(2, mapData) / 24;
		new StringBuffer("map ID= ").append(mapId).append(" mapName= ")
			.append(mapName).append(" bgID= ")
			.append(bgId);
		Debug.log();
		
		bgSlot = slots[4];
	}
}
