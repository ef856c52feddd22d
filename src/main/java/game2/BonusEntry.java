package game2;

/**
 * A mail or world-chat row of the message list: who sent it (id; -9999 is the world-chat row)
 * under a title, and the text.
 */
public final class BonusEntry {
	/**
	 * Compare with -9999 to tell the world-chat row from mail.
	 */
	public int id;
	public String title;
	public String text;
}
