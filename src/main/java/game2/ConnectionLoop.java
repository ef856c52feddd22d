package game2;

/**
 * Started once by the Settings constructor: every half second it lets Settings check its
 * connection (reconnect after 5 s down, give up on a session silent for 15 s).
 */
public final class ConnectionLoop implements Runnable {
	private final Settings client;

	ConnectionLoop(Settings client) {
		this.client = client;
	}

	public final void run() {
		// shutdown is read before each sleep, so one more check can still run after it is set.
		while (!Settings.shutdown) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			this.client.checkConnection();
		}
	}
}
