package game2;

/**
 * Told by the socket (Settings and its threads) about messages and the state of the connection.
 */
public interface ConnectionListener {
	/** A message came in that is not the key exchange (-27) nor the session sync (-127). */
	void onMessage(Packet packet);

	void onConnectOK();

	/**
	 * Comes after Settings.resetConnectionOf, and never for an attempt that was cancelled.
	 */
	void onConnectFailed();

	void onDisconnected();
}
