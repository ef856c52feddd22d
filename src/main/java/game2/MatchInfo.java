package game2;

/**
 * The match being played: its map type (the mode byte of the match start) and how many player
 * slots it has. Director.start fills it before the players are loaded.
 */
public final class MatchInfo {
	/** Type 7 hides dead players. */
	public static int mapType;
	/**
	 * Counts slots, not players present.
	 */
	public static int playerCount;
}
