package game2;

/**
 * A clan as the server describes it: in the top-clan and search lists, as the player's own
 * clan, and as the clan badge on other players (there often only the icon is set).
 */
public final class ItemSlot {
	public int id;
	/** Place in the top-clan list. */
	public int order;
	/**
	 * On a badge of another player the fields other than icon may be left at 0 or null.
	 */
	public String name;
	public String slogan;
	/** First wrapped line of a long slogan (80 characters or more), else null. */
	public String shortSlogan;
	/** Clan badge: an item icon id, or minus an index into ChatDraft.colors. */
	public short icon;
	public int members;
	public int maxMembers;
	public int score;
	public String info;
	public int level;
	public byte flag;
}
