package game2;

/**
 * Where requests go: Network writes every packet through one of these (Settings, the socket).
 */
public interface Connection {
	/**
	 * Every request from Network goes out through this one call.
	 */
	void send(Packet packet);
}
