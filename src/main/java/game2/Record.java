package game2;

/**
 * A player row of the lists the server sends: search results (36), found players (78) and the
 * achievement list. Beside id and name some lists send the five equipment icons of the
 * player's character kind, kept in the row of that kind (flag).
 */
public final class Record {
	/** One row per gun kind (0 to 19, as Player.angleLimits). */
	private static final int KINDS = 20;

	public int id;
	public String name;
	/** Character kind whose icons were sent. */
	public byte flag;
	/**
	 * Every kind gets a row of five icons; only the row at flag is filled.
	 */
	public short[][] icons = new short[KINDS][5];
}
