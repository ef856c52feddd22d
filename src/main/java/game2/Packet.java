package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One network message: a command byte and a body. An outgoing packet is written through writer();
 * an incoming one is read through input(), over the whole body, so input().reset() goes back to
 * its start.
 */
public final class Packet {
	public byte command;
	private ByteArrayOutputStream outBytes;
	private DataOutputStream out;
	private ByteArrayInputStream inBytes;
	/**
	 * Only the output pair or the input pair is set, depending on the constructor.
	 */
	private DataInputStream in;

	/** An outgoing packet with an empty body. */
	public Packet(byte command) {
		this.command = command;
		this.outBytes = new ByteArrayOutputStream();
		this.out = new DataOutputStream(this.outBytes);
	}

	/** An incoming packet over a received body. */
	public Packet(byte command, byte[] data) {
		this.command = command;
		// A ByteArrayInputStream marks position 0 by default, so input().reset() goes back to the
		// start of the body.
		this.inBytes = new ByteArrayInputStream(data);
		this.in = new DataInputStream(this.inBytes);
	}

	public final DataOutputStream writer() {
		// null for an incoming packet, just as input() is null for an outgoing one.
		return this.out;
	}

	public final DataInputStream input() {
		return this.in;
	}

	/** The body written so far; null for an incoming packet. */
	public final byte[] getData() {
		if (this.outBytes == null)
			return null;
		return this.outBytes.toByteArray();
	}

	public final void cleanup() {
		// Failures on close are ignored.
		try {
			if (this.in != null)
				this.in.close();
			if (this.out != null)
				this.out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * A byte array written as an int length and that many bytes. Three of the blobs read this way
	 * (image, part and level data, cmd -31) travel in a message framed with a 4-byte length, so
	 * each may pass 64 KiB and needs an int length; the map data of -38 uses the same reader.
	 */
	public static byte[] readBytes(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		// The array is sized from the received length before any byte is read. A negative length
		// throws NegativeArraySizeException, and a shorter body throws EOFException.
		byte[] data = new byte[length];
		dis.readFully(data);
		return data;
	}
}
