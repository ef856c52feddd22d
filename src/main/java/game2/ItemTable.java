package game2;

import java.util.Hashtable;

/**
 * All item templates, keyed by the template id written as a string.
 */
public final class ItemTable {
	public static Hashtable table = new Hashtable();

	public static void add(ItemTemplate t) {
		// Keyed by the id as a string, so lookups must use String.valueOf(id). A second template
		// with the same id replaces the first.
		table.put(String.valueOf(t.id), t);
	}

	/** Returns null for an unknown id. */
	public static ItemTemplate get(String id) {
		return (ItemTemplate) table.get(id);
	}
}
