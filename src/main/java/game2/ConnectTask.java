package game2;

import java.io.IOException;

/**
 * Opens the connection that Settings.connect asked for, on its own thread. While it runs,
 * Settings.closing is set (a connection is being made); a ReconnectTask gives up on it after
 * 20 s. Once the socket is open it asks the server for the stream key (an empty -27, written at
 * once, ahead of anything queued), starts the reader and the send queue and tells the listener
 * onConnectOK. A failure that the timeout has not already reported is told as onConnectFailed.
 */
public final class ConnectTask implements Runnable {
	Settings client;
	private final String host;
	private final int port;

	ConnectTask(Settings client, String host, int port) {
		this.client = client;
		this.host = host;
		this.port = port;
	}

	public final void run() {
		// Cleared first, so a cancel left from an earlier attempt does not hide this attempt's
		// failure.
		Settings.cancelled = false;
		// The timeout starts before the blocking open, so a hang in open is still caught after 20
		// s.
		new Thread(new ReconnectTask(this)).start();
		this.client.closing = true;
		// set first, so the reader and the send queue started below keep running
		this.client.connected = true;
		try {
			open();
			this.client.listener.onConnectOK();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The pause lets a timeout or cancel that is already running set
				// Settings.cancelled first, so the failure is reported once.
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
			if (Settings.cancelled)
				return;
			if (this.client.listener != null) {
				// The connection is reset before the listener hears of the failure.
				Settings.resetConnectionOf(this.client);
				this.client.listener.onConnectFailed();
			}
		}
	}

	private void open() throws IOException {
		SocketWorker worker = new SocketWorker(this.host, this.port);
		Settings.setWorker(this.client, worker);
		Settings.setOutput(this.client, worker.openOutput());
		this.client.input = worker.openInput();
		// the key request goes out first, plain, before the reader can take in a key; the server
		// answers -27 with the key (MessageReader.handleKeyCommand)
		Settings.writeMessageTo(this.client, new Packet((byte) -27));
		// The reader starts only after the key request has been written.
		this.client.thread = new Thread(new MessageReader(this.client));
		this.client.thread.start();
		// The timestamps start now, so checkConnection measures silence from the open socket
		// rather than from earlier values.
		this.client.lastSendTime = System.currentTimeMillis();
		this.client.lastActivityTime = this.client.sessionStartTime = System.currentTimeMillis();
		new Thread(Settings.getSendQueue(this.client)).start();
		// Cleared only after every thread has started; an exception above leaves closing set.
		this.client.closing = false;
		// a session is open: from now on checkConnection watches it and resumes it when it drops
		this.client.idle = false;
	}
}
