package game2;

import java.util.Hashtable;

/**
 * A Hashtable with a name, used the same way as the game's named lists (MenuList).
 */
public final class StringMap extends Hashtable {
	public final String name;

	/**
	 * The name is fixed here; the table's entries are not touched.
	 */
	public StringMap(String name) {
		this.name = name;
	}
}
