package game2;

/** Battle flags that the players read. */
public final class NetState {
	/**
	 * The other players' barrels turn step by step to the angle the server sent; set once the
	 * turn has passed to another player.
	 */
	public static boolean animateAngles;
	/** The battle is held: queued falls wait and landings are not reported meanwhile. */
	public static boolean waiting;

	/**
	 * Holds static flags only and is never instantiated.
	 */
	private NetState() {
	}
}
