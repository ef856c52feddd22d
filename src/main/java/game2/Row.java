package game2;

/**
 * An item of the clan shop (server command -12): bought with xu (primary) or luong
 * (secondary); a price of -1 or 0 means it cannot be bought that way.
 */
public final class Row {
	public byte id;
	public String name;
	/**
	 * Compare against 0, not -1: both mean the item is not sold for that currency.
	 */
	public int primary;
	public int secondary;
	/** How long the item lasts, in hours. */
	public byte hours;
	public byte requiredLevel;
}
