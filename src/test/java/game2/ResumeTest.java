package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Session resume: 5 s after the socket drops, Settings.checkConnection connects again with the same session
 * (retryCount < 4); after the new key it sends -127 [0][UTF session][int sent][int received] and the server's
 * -127 [2] lets the queue send again.
 */
public class ResumeTest {
	@Test
	public void droppedConnectionResumesTheSession() throws Exception {
		System.setProperty("game.server", "127.0.0.1:" + new stubserver.GameServer().start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		Emulator.call(Emulator.get("game2.coreLG.GameCanvas", "currentScreen"), "handleAction", Integer.valueOf(3), null);
		assertTrue("lobby map shown", Emulator.waitScreen(20000, "game2.MapScreen"));
		// The same client object is checked before and after the drop.
		final Object client = Emulator.call("game2.Settings", "getInstance");
		Object session = Emulator.get(client, "sessionId");

		// Closing the worker drops the connection.
		Emulator.call(Emulator.call("game2.Settings", "getWorker", client), "close"); // the line drops
		assertTrue("connection lost", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return !((Boolean) Emulator.get(client, "connected")).booleanValue();
			}
		}));
		// 15 s covers the 5 s wait before reconnecting. retryCount 1 means the first retry
		// succeeded.
		assertTrue("resumed", Emulator.waitFor(15000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Boolean) Emulator.get(client, "connected")).booleanValue()
						&& ((Boolean) Emulator.get(client, "active")).booleanValue()
						&& ((Integer) Emulator.get(client, "retryCount")).intValue() == 1;
			}
		}));
		// A resume keeps the session id from before the drop.
		assertEquals("same session", session, Emulator.get(client, "sessionId"));
		assertTrue("resume accepted", ((Boolean) Emulator.get(client, "synced")).booleanValue());
		// No popup is shown, and the map stays on screen.
		assertNull(Emulator.popupText());
		assertTrue(Emulator.isScreen("game2.MapScreen"));
	}
}
