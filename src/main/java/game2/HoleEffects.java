package game2;

/**
 * The tinted rocks of the current impact, one per land id in each list: first holds the large
 * rocks, second the small ones. MapManager.onTouch refills them for every impact.
 */
public final class HoleEffects {
	/**
	 * The names only tell the lists apart; both are static and shared.
	 */
	public static MenuList first = new MenuList("rock 1");
	public static MenuList second = new MenuList("rock 2");

	/** Drops the rocks when the battle's images are let go. */
	public static void clear() {
		first.removeAllElements();
		second.removeAllElements();
	}

	public static boolean containsFirst(int landId) {
		return find(first, landId) != null;
	}

	public static boolean containsSecond(int landId) {
		return find(second, landId) != null;
	}

	/** The rock of that land in the list, or null. */
	public static HoleEffect find(MenuList list, int landId) {
		// The first rock with the land id wins, so a later duplicate is never found. Every element
		// must be a HoleEffect.
		for (int i = 0; i < list.size(); i++) {
			HoleEffect e = (HoleEffect) list.elementAt(i);
			if (e.landId == landId) {
				return e;
			}
		}
		return null;
	}
}
