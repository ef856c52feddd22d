/*
 * Stand-in for the game server (the real server is not part of this project).
 * Conn: one client socket, speaking the client's framing and XOR key stream.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

/**
 * Frames as Settings.writeMessage and MessageReader have them. Client to server:
 * [cmd:1][len:2][payload], every byte XORed once the client holds the key. Server to client:
 * [cmd:1][len:2][body], or for cmds -120/-31/-41/-60/-92 [cmd:1][len:4][body] where only the cmd
 * byte is XORed. The key goes out first, unencrypted, as -27 [byte n][n bytes][UTF sessionId];
 * the client chains it (k[i+1] ^= k[i]) and keeps separate read and write positions.
 */
final class Conn implements Runnable {

	/** What the client may send before it has read the key (connect and login screen). */
	private static final int[] EARLY = { -27, -102, -127, 18, 114, 1, -58, -71, 43, -60, -14, 2 };
	/** Every request the client's Network/PacketHandler can send. */
	private static final int[] REQUESTS = { -127, -126, -119, -118, -117, -113, -112, -111, -110, -109, -106, -105,
			-104, -103, -102, -99, -98, -92, -91, -71, -67, -66, -65, -62, -61, -60, -58, -57, -48, -47, -46, -44,
			-43, -41, -40, -38, -37, -33, -32, -31, -28, -27, -25, -14, -12, -4, 1, 2, 5, 8, 9, 11, 15, 16, 18, 19,
			20, 21, 22, 23, 26, 28, 29, 43, 49, 53, 54, 56, 58, 71, 72, 75, 78, 79, 81, 83, 85, 88, 103, 114, 119,
			126 };

	final GameServer server;
	final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private byte[] key;
	private int readPos, writePos;
	private boolean outEncrypted, inEncrypted;
	Session session;
	private volatile boolean closed;

	Conn(GameServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	static boolean isBig(int cmd) {
		return cmd == -120 || cmd == -31 || cmd == -41 || cmd == -60 || cmd == -92;
	}

	static boolean isControl(int cmd) {
		return cmd == -27 || cmd == -127 || cmd == -102;
	}

	private static boolean in(int[] set, int v) {
		for (int x : set)
			if (x == v)
				return true;
		return false;
	}

	/**
	 * Sends -27 with a fresh key of n bytes (n = 0: no key, the session stays plain). The chained
	 * key is chosen so a first encrypted request can never be read as a plain early one: its first
	 * byte XORed onto any request is not an early command, and its second byte turns a short
	 * length's high byte into a large one.
	 */
	synchronized void sendKey(int n, String sessionId, Random rnd) throws IOException {
		Msg m = new Msg(-27);
		byte[] k = null;
		if (n > 0) {
			k = new byte[Math.min(n, 127)];
			for (int tries = 0; tries < 1000; tries++) {
				for (int i = 0; i < k.length; i++)
					k[i] = (byte) (1 + rnd.nextInt(255));
				boolean ok = k.length < 2 || (k[1] & 0xFF) >= 0x40;
				for (int r : REQUESTS)
					if (in(EARLY, (byte) (r ^ k[0])))
						ok = false;
				if (ok)
					break;
			}
			m.b(k.length);
			for (int i = 0; i < k.length; i++)
				m.b(i == 0 ? k[0] : k[i] ^ k[i - 1]); // the client undoes this chaining
			m.u(sessionId);
		} else {
			m.b(0);
		}
		write(m.cmd, m.body());
		key = k;
		outEncrypted = k != null;
	}

	private byte enc(int b) {
		if (!outEncrypted)
			return (byte) b;
		byte r = (byte) (key[writePos++] ^ b);
		if (writePos >= key.length)
			writePos %= key.length;
		return r;
	}

	private byte dec(int b) {
		byte r = (byte) (key[readPos++] ^ b);
		if (readPos >= key.length)
			readPos %= key.length;
		return r;
	}

	void send(Msg m) {
		try {
			write(m.cmd, m.body());
		} catch (IOException e) {
			close();
		}
	}

	synchronized void write(int cmd, byte[] body) throws IOException {
		if (closed)
			return;
		out.write(enc(cmd));
		if (isBig(cmd)) {
			out.writeInt(body.length);
			out.write(body);
		} else {
			if (body.length > 0xFFFF)
				throw new IOException("body too long for cmd " + cmd + ": " + body.length);
			out.write(enc(body.length >> 8));
			out.write(enc(body.length));
			byte[] e = new byte[body.length];
			for (int i = 0; i < e.length; i++)
				e[i] = enc(body[i]);
			out.write(e);
		}
		out.flush();
	}

	/**
	 * Reads frames until the socket ends. While the key is new, a frame whose plain command is an
	 * early request and whose plain length is short is one the client wrote before it had the key;
	 * the first frame that is not marks the switch, and all later frames are decrypted.
	 */
	public void run() {
		try {
			while (!closed) {
				int b0 = in.read();
				if (b0 < 0)
					break;
				int b1 = in.readUnsignedByte();
				int b2 = in.readUnsignedByte();
				if (key != null && !inEncrypted) {
					boolean plain = in(EARLY, (byte) b0) && ((b1 << 8) | b2) <= 4096;
					if (!plain)
						inEncrypted = true;
				}
				int cmd;
				int len;
				if (inEncrypted) {
					cmd = dec(b0);
					len = ((dec(b1) & 0xFF) << 8) | (dec(b2) & 0xFF);
				} else {
					cmd = (byte) b0;
					len = (b1 << 8) | b2;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				if (inEncrypted)
					for (int i = 0; i < len; i++)
						body[i] = dec(body[i]);
				server.onFrame(this, cmd, body);
			}
		} catch (EOFException e) {
			// client went away
		} catch (IOException e) {
			if (!closed)
				GameServer.log("connection error: " + e);
		} finally {
			close();
			server.onClose(this);
		}
	}

	void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	boolean isClosed() {
		return closed;
	}
}
