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
 * byte is XORed. The client's first frame is an empty -27, plain; the key answers it, unencrypted,
 * as -27 [byte n][n bytes][UTF sessionId], and the client sends nothing more until it has it. The
 * client chains it (k[i+1] ^= k[i]) and keeps separate read and write positions.
 */
final class Conn implements Runnable {

	final GameServer server;
	final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private byte[] key;
	private int readPos, writePos;
	private boolean encrypted;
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

	/** Answers the client's -27 with a fresh key of n bytes (n = 0: no key, the session stays plain). */
	synchronized void sendKey(int n, String sessionId, Random rnd) throws IOException {
		Msg m = new Msg(-27);
		byte[] k = null;
		if (n > 0) {
			k = new byte[Math.min(n, 127)];
			for (int i = 0; i < k.length; i++)
				k[i] = (byte) (1 + rnd.nextInt(255));
			m.b(k.length);
			for (int i = 0; i < k.length; i++)
				m.b(i == 0 ? k[0] : k[i] ^ k[i - 1]); // the client undoes this chaining
			m.u(sessionId);
		} else {
			m.b(0);
		}
		write(m.cmd, m.body());
		key = k;
		encrypted = k != null;
	}

	private byte enc(int b) {
		if (!encrypted)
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

	/** Reads frames until the socket ends; every frame after the key has gone out is decrypted. */
	public void run() {
		try {
			while (!closed) {
				int b0 = in.read();
				if (b0 < 0)
					break;
				int b1 = in.readUnsignedByte();
				int b2 = in.readUnsignedByte();
				int cmd;
				int len;
				if (encrypted) {
					cmd = dec(b0);
					len = ((dec(b1) & 0xFF) << 8) | (dec(b2) & 0xFF);
				} else {
					cmd = (byte) b0;
					len = (b1 << 8) | b2;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				if (encrypted)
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
