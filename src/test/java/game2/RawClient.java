package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A second player for the lobby tests: a bare socket to the stand-in speaking the client's framing
 * ([cmd][len:2][body], or [cmd][len:4][body] for the big replies) and its chained XOR key. FramingTest
 * uses it the other way round, as the server's end of the MIDlet's socket.
 */
final class RawClient {
	private final Socket socket;
	private final DataInputStream in;
	private byte[] key;
	/**
	 * Separate read and write positions in the key. Each moves one per byte and wraps at
	 * key.length.
	 */
	private int readPos, writePos;

	/** Connects to the stand-in the MIDlet uses (the game.server setting) and logs in. */
	RawClient(String user, String pass) throws IOException {
		// The port is what follows the last colon of game.server, the same server the MIDlet uses.
		this(new Socket("127.0.0.1", Integer.parseInt(System.getProperty("game.server").replaceAll(".*:", ""))), null);
		// Command -27 with a zero length, sent before any key exists.
		socket.getOutputStream().write(new byte[] { -27, 0, 0 }); // asks for the key, plain
		in.readByte(); // -27 [byte n][n chained key bytes][UTF session], sent plain
		in.readUnsignedShort();
		// A length byte, then the key bytes, each XORed with the key byte before it (the first
		// taken as is). For example, 5 then 3 gives the key 5, 6.
		key = new byte[in.readByte()];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (in.readByte() ^ (i > 0 ? key[i - 1] : 0));
		}
		// The session string is read and not kept.
		in.readUTF();
		Body b = new Body();
		b.writeUTF(user);
		b.writeUTF(pass);
		b.writeUTF("3.7.1");
		b.writeByte(1);
		send(1, b);
		// Blocks until a -98 reply whose body starts with 10 arrives.
		read(-98, 10); // the lobby's NPC list ends the login
	}

	/** Frames on a socket whose chained key is known. */
	RawClient(Socket socket, byte[] key) throws IOException {
		this.socket = socket;
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		// The login constructor passes null and sets the key before the first send or read.
		this.key = key;
	}

	/** A request body. */
	static final class Body extends DataOutputStream {
		Body(int... bytes) throws IOException {
			super(new ByteArrayOutputStream());
			for (int i = 0; i < bytes.length; i++) {
				writeByte(bytes[i]);
			}
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	void send(int cmd, Body body) throws IOException {
		byte[] data = body.bytes();
		byte[] frame = new byte[data.length + 3];
		frame[0] = (byte) cmd;
		// The length is two bytes, high byte first, so a body over 65535 bytes does not fit.
		frame[1] = (byte) (data.length >> 8);
		frame[2] = (byte) data.length;
		System.arraycopy(data, 0, frame, 3, data.length);
		// The whole frame is XORed with the running key, header included.
		for (int i = 0; i < frame.length; i++) {
			frame[i] = enc(frame[i]);
		}
		socket.getOutputStream().write(frame);
	}

	byte enc(int b) {
		byte r = (byte) (b ^ key[writePos]);
		writePos = (writePos + 1) % key.length;
		return r;
	}

	private int dec(int b) {
		int r = (b ^ key[readPos]) & 0xFF;
		readPos = (readPos + 1) % key.length;
		return r;
	}

	/** Skips replies up to one whose body starts with the given bytes under command cmd; returns the rest of it. */
	DataInputStream read(int cmd, int... head) throws IOException {
		while (true) {
			// Decoded to a signed byte, so the negative command codes compare directly.
			int c = (byte) dec(in.readUnsignedByte());
			// For these commands the 4-byte length and the body are read as sent. Only the command
			// byte moves readPos.
			boolean big = c == -120 || c == -31 || c == -41 || c == -60 || c == -92;
			byte[] data = new byte[big ? in.readInt() : dec(in.readUnsignedByte()) << 8 | dec(in.readUnsignedByte())];
			in.readFully(data);
			for (int i = 0; !big && i < data.length; i++) {
				data[i] = (byte) dec(data[i]);
			}
			// Replies that do not match are dropped but still move the key. One that never comes
			// ends in the 10 s socket timeout.
			boolean match = c == cmd && data.length >= head.length;
			for (int i = 0; match && i < head.length; i++) {
				match = data[i] == (byte) head[i];
			}
			if (match) {
				// The stream starts just after the matched head bytes.
				return new DataInputStream(new ByteArrayInputStream(data, head.length, data.length - head.length));
			}
		}
	}

	void close() throws IOException {
		socket.close();
	}
}
