package game2;

/**
 * Bootstrap hook that every class calls first in its static initialiser, with its own class
 * number. Classes are only counted here; nothing else depends on the order.
 */
public final class Static {
	/** How many classes have registered so far. */
	public static int registered;

	private Static() {
	}

	public static void regClass(int id) {
		// The id is not stored; only the count changes.
		registered++;
	}
}
