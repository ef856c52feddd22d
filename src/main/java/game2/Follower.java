package game2;

/**
 * The point the camera follows in its mode 3 (a quarter screen ahead of it).
 */
public final class Follower {
	/**
	 * One static point shared by the whole game; no instances are made.
	 */
	public static int x;
	public static int y;
}
