package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		RawClient raw = new RawClient(socket, KEY); // the cipher both ways, from here on
		DataInputStream guest = raw.read(-58); // then the guest login and what connect() sends, encrypted
		assertEquals("", guest.readUTF()); // -58 [UTF ""][byte 1]
		assertEquals(1, guest.readByte());

		RawClient.Body body = new RawClient.Body();
		body.writeUTF("guest7");
		raw.send(-58, body); // the server names the guest
		// a 4-byte frame: only its command byte is XORed, so both key positions stay in step
		out.write(raw.enc(-41));
		out.write(new byte[] { 0, 0, 0, 6, 0, 3, 0, 0, 0, 0 }); // icon 3, no bytes
		DataInputStream fields = raw.read(1); // the client logs the guest in
		assertEquals("guest7", fields.readUTF());
		assertEquals("", fields.readUTF());
		assertEquals("3.7.1", fields.readUTF());
		assertEquals(1, fields.readByte());

		body = new RawClient.Body(0);
		body.writeUTF("Refused here");
		raw.send(4, body); // read in step after the 4-byte frame
		assertTrue("reason shown", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Refused here".equals(Emulator.popupText());
			}
		}));
		socket.close();
		server.close();
	}
}
