package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The framing and key exchange of Settings and MessageReader, seen from a server on a loopback socket:
 * frames are [cmd][len:2][body]; the client asks for the key with an empty -27 and sends nothing more until
 * it has it; the key -27 [n][n bytes][UTF session] is chained (k[i+1] ^= k[i]) and then XORs every byte both
 * ways, each way with its own position; -41 (like -31, -60...) carries a 4-byte length and a plain body.
 */
public class FramingTest {
	private static final byte[] KEY = { 5, 5 ^ 9, 5 ^ 9 ^ 17 }; // sent as 5, 9, 17
	private int readPos;
	private int writePos;

	@Test
	public void keyExchangeAndFramesBothWays() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("game.server", "127.0.0.1:" + server.getLocalPort());
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		Emulator.call(Emulator.get("game2.coreLG.GameCanvas", "currentScreen"), "handleAction", Integer.valueOf(3), null);
		server.setSoTimeout(20000);
		Socket socket = server.accept();
		socket.setSoTimeout(20000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());

		assertEquals(-27, in.readByte()); // the key request comes first, and nothing else until the key
		assertEquals(0, in.readUnsignedShort());
		Thread.sleep(300);
		assertEquals(0, in.available());
		out.write(new byte[] { -27, 0, 6, 3, 5, 9, 17, 0, 0 }); // key 5, 9, 17; empty session id
		byte[] guest = null;
		for (byte cmd = 0; cmd != -102;) { // then the guest login (-58) and what connect() sends, encrypted
			cmd = decrypt(in.readByte());
			byte[] body = readBody(in, (decrypt(in.readByte()) & 0xFF) << 8 | decrypt(in.readByte()) & 0xFF);
			guest = cmd == -58 ? body : guest;
		}
		assertEquals("[0, 0, 1]", java.util.Arrays.toString(guest)); // -58 [UTF ""][byte 1]

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		new DataOutputStream(body).writeUTF("guest7");
		send(out, -58, body.toByteArray()); // the server names the guest
		// a 4-byte frame: only its command byte is XORed, so both key positions stay in step
		out.write(encrypt(new byte[] { -41 }));
		out.write(new byte[] { 0, 0, 0, 6, 0, 3, 0, 0, 0, 0 }); // icon 3, no bytes
		assertEquals(1, decrypt(in.readByte())); // the client logs the guest in
		byte[] login = readBody(in, (decrypt(in.readByte()) & 0xFF) << 8 | decrypt(in.readByte()) & 0xFF);
		DataInputStream fields = new DataInputStream(new ByteArrayInputStream(login));
		assertEquals("guest7", fields.readUTF());
		assertEquals("", fields.readUTF());
		assertEquals("3.7.1", fields.readUTF());
		assertEquals(1, fields.readByte());

		body.reset();
		new DataOutputStream(body).writeByte(0);
		new DataOutputStream(body).writeUTF("Refused here");
		send(out, 4, body.toByteArray()); // read in step after the 4-byte frame
		assertTrue("reason shown", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Refused here".equals(Emulator.popupText());
			}
		}));
		socket.close();
		server.close();
	}

	private byte[] readBody(DataInputStream in, int len) throws Exception {
		byte[] body = new byte[len];
		in.readFully(body);
		for (int i = 0; i < len; i++) {
			body[i] = decrypt(body[i]);
		}
		return body;
	}

	private void send(DataOutputStream out, int cmd, byte[] body) throws Exception {
		out.write(encrypt(new byte[] { (byte) cmd, (byte) (body.length >> 8), (byte) body.length }));
		out.write(encrypt(body));
		out.flush();
	}

	private byte[] encrypt(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] ^= KEY[writePos++ % KEY.length];
		}
		return b;
	}

	private byte decrypt(byte b) {
		return (byte) (b ^ KEY[readPos++ % KEY.length]);
	}
}
