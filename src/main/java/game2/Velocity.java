package game2;

/**
 * A whole-pixel 2-D velocity (x right, y down).
 */
public final class Velocity {
	public int x;
	public int y;

	/**
	 * Only whole pixels; a speed below one pixel per step cannot be held.
	 */
	public Velocity(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
