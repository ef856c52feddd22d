package game2;

import java.util.Vector;

/**
 * A clan badge offered for sale (server command -103): an item icon id, or a negative id for a
 * plain colour from ChatDraft.colors; price in xu, count in luong.
 */
public final class IconEntry {
	/**
	 * Static and shared. add does not check for duplicates, and get returns the first match.
	 */
	public static Vector list = new Vector();

	public short id;
	public String name;
	public int price;
	public int count;

	/**
	 * Takes a short, while get takes an int; the short is widened to compare.
	 */
	public static boolean contains(short id) {
		return get(id) != null;
	}

	public static void add(IconEntry e) {
		list.addElement(e);
	}

	/** The entry with this id, or null. */
	public static IconEntry get(int id) {
		for (int i = 0; i < list.size(); i++) {
			IconEntry e = (IconEntry) list.elementAt(i);
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}
}
