package game2;

/**
 * An item option template from the item data: ItemOption.attribute points at one. Its name may
 * hold a '#' where the option's value goes, e.g. "Tấn công +#".
 */
public final class ItemType {
	public int id;
	/**
	 * May be null; ItemOption then shows the option as "".
	 */
	public String name;
}
