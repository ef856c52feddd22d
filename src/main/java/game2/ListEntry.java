package game2;

/**
 * A row of the room list (server command -28): a room (id, count, map, players "n/max",
 * money), an area header (id -1) or a fixed "search"/"create" row.
 */
public final class ListEntry {
	/**
	 * -1 marks an area header row.
	 */
	public byte id;
	public String label;
	/** Room number; -1 on a "create" row. */
	public byte count;
	/** Map of the room, 100 for a random map. */
	public byte mapId;
	public String players;
	public int money;
	/** Index of the area the row belongs to. */
	public byte areaIndex;
}
