package game2;

/**
 * Extra values of the last shot message (server 22/84): the number of bullets, and the second
 * angle and force some bullet types carry (14 and 40: angle and force; 44, 45 and 47: angle).
 */
public final class BattleShot {
	public static byte angle;
	public static byte force;
	public static int bulletCount;

	/** Called when a match starts. */
	public static void reset() {
		// Zeroed at match start so values from a previous shot do not carry over.
		angle = 0;
		force = 0;
		bulletCount = 0;
	}
}
