package game2;

/**
 * An item a player holds, wears, trades or can buy: its template plus what differs per copy
 * (amount, upgrade level, options, gems, prices, expiry). Built from server item lists.
 */
public final class Item {
	/**
	 * Shared with every copy of this kind; the per-copy values are the fields below.
	 */
	public ItemTemplate template;
	/** Option lines (server pairs of option id and value). */
	public ItemOption[] effects;
	public int amount;
	/** Upgrade level, shown as " (+n)". */
	public byte upgrade;
	public String info;
	public String expire;
	/** Set when the item has option 15: it runs out after days and hours. */
	public boolean hasExpire;
	public int days;
	public int hours;
	/** Icon ids (as strings) of the gems set in the item; gemCount counts option 16 lines. */
	public MenuList gems;
	public int gemCount;
	/** Gem sockets (option 17). */
	public int socket;
	public int priceXu;
	public int priceLuong;
	public String xuText;
	public String luongText;
	public int colorText;
	/** Position in the list it came from (bag slot, trade slot, menu index). */
	public int slot;
	public int index;
	/** Bag slot this combat item is bound to. */
	public byte combatSlot;
	/** Wear 0..100; no message read so far carries it, so an item counts as whole (100). */
	public int durability = 100;
	/** Worn or bound to a combat slot. */
	public boolean equipped;
	public boolean selected;
	public boolean inTrade;
}
