package game2;

/**
 * What PacketHandler tells the game about the connection and the server's notices (login result,
 * chat, room changes, friends). SearchScreen implements it.
 */
public interface MessageHandler {
	void onConnectOK();

	void onConnectionFail();

	void onDisconnected();

	/** Login refused, with the server's reason. */
	void onRoomMessage(String reason);

	/**
	 * A successful login; a refused one goes to onRoomMessage.
	 */
	void onLoginSuccess();

	void onChat(String text, int senderId);

	/** The server's answer to a friend request. */
	void onFriendAction(int result);

	/** Mail or world chat; id -1 is a popup message. */
	void onServerMessage(BonusEntry entry);

	void onSearchResult(MenuList results);

	void onPrivateChat(String text);

	void onListInfo(String title, String link, byte type);

	/** A player left or was removed from the room, with the server's message. */
	void onKicked(int playerId, String text);

	/** A player moved to another slot (team) of the room. */
	void onBonus(int playerId, byte slot);

	void onReadyChanged(int playerId, boolean ready);

	void onFriendList(MenuList friends);

	void showAchievements();

	void onNotification(String text);

	void onInfoText(String text);
}
