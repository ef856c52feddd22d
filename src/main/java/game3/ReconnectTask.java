/*
 * Acts as a watchdog for a connect attempt. After sleeping 20 seconds, if the client is still
 * marked cancelled, it stops the keep-alive timer, clears connected and cancelled, and sets the
 * global cancelRequested. It then reports onConnectFailed and restarts the sync timers.
 */
package game3;

public final class ReconnectTask implements Runnable {
	private ConnectTask task;

	ReconnectTask(final ConnectTask task) {
		this.task = task;
	}

	public final void run() {
		try {
			Thread.sleep(20000L);
		} catch (InterruptedException ex) {
		}
		final ConnectTask task;
		if ((task = this.task).client.cancelled) {
			try {
				// Any failure here is ignored, including a timer that is already null.
				SocketClient.getKeepAlive(task.client).stop();
			} catch (Exception ex2) {
			}
			SocketClient.cancelRequested = true;
			task.client.cancelled = false;
			task.client.connected = false;
			if (task.client.synced || task.client.reconnecting) {
			}
			task.client.listener.onConnectFailed();
			task.client.lastSyncTime = (task.client.lastTickTime = System.currentTimeMillis());
			task.client.syncing = false;
			System.out.println(new StringBuffer("is cancel= ")
					.append(SocketClient.cancelRequested).toString());
		}
	}
}
