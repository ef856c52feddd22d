package game2;

/**
 * A crater cut into the land: the piece it was cut in (its index in MapManager.maps), its centre
 * and the bullet type that made it. The cuts of a match are kept in MapManager.holeInfo and can
 * be sent to the server (Network.sendMapHoles).
 */
public final class HoleInfo {
	/**
	 * The index in MapManager.maps, not Hole.id.
	 */
	public int id;
	public int x;
	public int y;
	public byte type;

	public HoleInfo(int id, int x, int y, byte type) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.type = type;
	}
}
