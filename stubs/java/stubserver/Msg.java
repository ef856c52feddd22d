/*
 * Stand-in for the game server (the real server is not part of this project).
 * Msg: one server-to-client message, a command byte and a body built with the writer methods.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A reply under construction; the writers chain and never throw. */
final class Msg {
	final int cmd;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private byte[] body;

	Msg(int cmd) {
		this.cmd = (byte) cmd;
	}

	Msg b(int v) {
		try {
			out.writeByte(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	Msg z(boolean v) {
		return b(v ? 1 : 0);
	}

	Msg s(int v) {
		try {
			out.writeShort(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	Msg i(int v) {
		try {
			out.writeInt(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** Java modified UTF-8, as DataInputStream.readUTF reads it. */
	Msg u(String v) {
		try {
			out.writeUTF(v == null ? "" : v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	Msg raw(byte[] v) {
		try {
			out.write(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** A byte array with an int length in front (the client's length-prefixed array). */
	Msg bytes(byte[] v) {
		return i(v.length).raw(v);
	}

	byte[] body() {
		if (body == null)
			body = bytes.toByteArray();
		return body;
	}
}
