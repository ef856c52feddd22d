/*
 * Watchdog for one connect attempt, run on its own thread. After sleeping twenty seconds, it
 * checks whether the client is still marked connecting. If so, it stops the heartbeat, flags the
 * attempt cancelled, clears the connection flags, reports failure to the listener and restarts the
 * ping timers.
 */
package game4;

public final class ConnectTimeoutTask implements Runnable {
	private ConnectTask task;

	ConnectTimeoutTask(ConnectTask task) {
		this.task = task;
	}

	public final void run() {
		try {
			// An interrupt only ends the wait early; the connecting check below still runs.
			Thread.sleep(20000L);
		} catch (InterruptedException e) {
		}
		if (this.task.client.connecting) {
			try {
				SocketClient.getHeartbeat(task.client).stop();
			} catch (Exception e) {

			}
			SocketClient.cancelled = true;
			this.task.client.connecting = false;
			this.task.client.connected = false;
			if (this.task.client.synced) {
				boolean wasResumed = this.task.client.resumed;
			}
			this.task.client.listener.onConnectFailed();
			this.task.client.lastCheckTime = this.task.client.lastPingTime = System
					.currentTimeMillis();
			this.task.client.resyncing = false;
			System.out.println("is cancel= " + SocketClient.cancelled);
		}
	}
}
