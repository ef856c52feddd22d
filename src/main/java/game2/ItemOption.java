package game2;

/**
 * One option line of an item: which option (attribute) and its value. The panels also use it
 * to compare an item with the equipped one: delta is the change, and compareOnly marks a line
 * the item lacks but the equipped item has.
 */
public final class ItemOption {
	public ItemType attribute;
	public int value;
	public int delta;
	public boolean compareOnly;

	public ItemOption() {
	}

	/** Options 15 (expiry hours), 16 (gem) and 17 (sockets) are data, not shown as lines. */
	public ItemOption(byte id, int value) {
		ItemType[] types = TrainingScreen.itemTypes;
		// An unknown id gets a nameless type that keeps the id, so its text is "".
		if (types != null && id >= 0 && id < types.length) {
			this.attribute = types[id];
		} else {
			this.attribute = new ItemType();
			this.attribute.id = id;
		}
		this.value = value;
	}

	private String textFor(int v) {
		if (attribute == null || attribute.name == null) {
			return "";
		}
		String name = attribute.name;
		// Only the first '#' is replaced: "Tấn công +#" with 5 gives "Tấn công +5".
		int at = name.indexOf('#');
		if (at < 0) {
			return name;
		}
		return name.substring(0, at) + v + name.substring(at + 1);
	}

	/** The option as shown in item info, "" when the option has no text. */
	public String getText() {
		return textFor(value);
	}

	/** A line the compared item lacks: its text at 0, with the loss, e.g. "Tấn công +0 (-5)". */
	public String getRemovedText() {
		String s = textFor(0);
		// An option without text shows no loss either.
		if (s.equals("")) {
			return s;
		}
		// delta is printed as it is: -5 shows as "(-5)", and a positive value has no plus sign.
		return s + " (" + delta + ")";
	}
}
