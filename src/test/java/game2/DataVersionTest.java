package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The data version check (-30 [vData][vItem][vMap]): at login the data the client lacks is downloaded
 * (-38 map, -31 images/parts/levels, -32 items) and stored with its version; data stored at the version the
 * server names is read back from the record store, and only an outdated set is asked for again.
 */
public class DataVersionTest {
	@Test
	public void onlyOutdatedDataIsDownloaded() throws Exception {
		System.setProperty("game.server", "127.0.0.1:" + new stubserver.GameServer().start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		Emulator.call(Emulator.get("game2.coreLG.GameCanvas", "currentScreen"), "handleAction", Integer.valueOf(3), null);
		assertTrue("lobby map shown", Emulator.waitScreen(20000, "game2.MapScreen"));
		byte[] stored = new byte[3];
		String[] names = { "vcData", "vcItem", "vcMap" };
		for (int i = 0; i < 3; i++) {
			stored[i] = ((Byte) Emulator.call("game2.Format", "loadByte", names[i])).byteValue();
			assertTrue(names[i] + " stored", stored[i] >= 0);
		}
		assertTrue("item table filled", ((java.util.Hashtable) Emulator.get("game2.ItemTable", "table")).size() > 0);

		Object handler = Emulator.call("game2.PacketHandler", "getInstance");
		Vector sent = (Vector) Emulator.get(Emulator.call("game2.Settings", "getInstance"), "pendingMessages");
		int before = dataRequests(sent);
		Emulator.call(handler, "onMessage", packet(-30, stored));
		assertEquals("current data is not asked for", before, dataRequests(sent));
		Emulator.call(handler, "onMessage", packet(-30, new byte[] { stored[0], stored[1], (byte) (stored[2] + 1) }));
		assertEquals("an outdated map set is asked for", before + 1, dataRequests(sent));
		assertEquals(-38, ((Byte) Emulator.get(sent.lastElement(), "command")).byteValue());
	}

	private static int dataRequests(Vector sent) throws Exception {
		int n = 0;
		for (int i = 0; i < sent.size(); i++) {
			byte cmd = ((Byte) Emulator.get(sent.elementAt(i), "command")).byteValue();
			n += cmd == -38 || cmd == -31 || cmd == -32 ? 1 : 0;
		}
		return n;
	}

	private static Object packet(int command, byte[] body) throws Exception {
		return Emulator.type("game2.Packet").getConstructor(byte.class, byte[].class).newInstance(Byte.valueOf((byte) command), body);
	}
}
