package game2;

/**
 * An invitation to a room (command 78): room and board to join and the board's name. Carried
 * by the accept button.
 */
public final class TradeRequest {
	/**
	 * This is a plain holder; nothing here checks the values.
	 */
	public byte menuId;
	public byte tabIndex;
	public String menuName;
}
