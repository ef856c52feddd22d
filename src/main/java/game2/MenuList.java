package game2;

import java.util.Vector;

/** A Vector with a name, kept only to tell lists apart when debugging. */
public class MenuList extends Vector {
	/**
	 * Only a label: equals and hashCode stay Vector's, so lists compare by their elements.
	 */
	public final String name;

	public MenuList(String name) {
		this.name = name;
	}
}
