package game2;

/**
 * An item definition from the item data (server command -32, RMS "dataItem"), shared by every
 * item of that kind. Items look it up with ItemTable.get(String.valueOf(id)).
 */
public final class ItemTemplate {
	public short id;
	/** Item kind, e.g. 5, 10, 12, 14 or 15; the panels sort and place icons by it. */
	public byte type;
	public byte gender;
	public String name;
	public String description;
	/**
	 * A signed byte: any value above 127 reads as negative.
	 */
	public byte requiredLevel;
	public byte grade;
	public short iconId;
	/** Part sprite set (head, leg, body, hat, wing) this item puts on the character. */
	public short part;
	public boolean upgradable;

	public ItemTemplate(short id, byte type, byte gender, String name, String description, byte requiredLevel,
			byte grade, short iconId, short part, boolean upgradable) {
		this.id = id;
		this.type = type;
		this.gender = gender;
		this.name = name;
		this.description = description;
		this.requiredLevel = requiredLevel;
		this.grade = grade;
		this.iconId = iconId;
		this.part = part;
		this.upgradable = upgradable;
	}
}
