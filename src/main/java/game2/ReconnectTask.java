/*
 * Acts as a 20-second timeout for a connection attempt. If the client is still flagged closing
 * when the wait ends, it closes the socket worker, sets the global cancelled flag, clears the
 * connection flags, reports onConnectFailed to the listener, and restarts the reconnect wait
 * timers.
 */
package game2;

public final class ReconnectTask
  implements Runnable
{
  private ConnectTask owner;

  ReconnectTask(ConnectTask task)
  {
    this.owner = task;
  }

  public final void run()
  {
    try
    {
      // An interrupt ends the wait early, but the closing check below still runs.
      Thread.sleep(20000L);
    }
    catch (InterruptedException e)
    {
    }
    if (this.owner.client.closing) {
      try
      {
        // Any failure here is ignored, including a missing worker.
        Settings.getWorker(this.owner.client).close();
      }
      catch (Exception e)
      {
      }
      Settings.cancelled = true;
      this.owner.client.closing = false;
      this.owner.client.connected = false;
      if (this.owner.client.synced);
      boolean pendingReset = this.owner.client.pendingReset;
      this.owner.client.listener.onConnectFailed();
      // Resetting lastSyncTime makes checkConnection wait another 5 seconds before its next retry.
      this.owner.client.lastTickTime = (this.owner.client.lastSyncTime = System.currentTimeMillis());
      this.owner.client.reconnecting = false;
      System.out.println(new StringBuffer().append("is cancel= ").append(Settings.cancelled).toString());
    }
  }
}
