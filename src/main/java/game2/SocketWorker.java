package game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The open socket of one connection. Settings closes it on reset, ReconnectTask on a connect
 * timeout; the streams opened from it are closed by Settings itself.
 */
public final class SocketWorker {
	private SocketConnection socket;

	/** Opens socket://host:port; blocks until the connection is made or fails. */
	SocketWorker(String host, int port) throws IOException {
		// Only the low 16 bits of port are used: -1 becomes 65535, 70000 becomes 4464.
		this.socket = (SocketConnection) Connector.open(new StringBuffer("socket://").append(host).append(":")
				.append(port & 0xFFFF).toString());
	}

	final DataInputStream openInput() throws IOException {
		return this.socket.openDataInputStream();
	}

	final DataOutputStream openOutput() throws IOException {
		return this.socket.openDataOutputStream();
	}

	public final void close() {
		try {
			if (this.socket != null)
				this.socket.close();
		} catch (IOException e) {
		}
		// The field is cleared even if close throws, so a second close does nothing.
		this.socket = null;
	}
}
