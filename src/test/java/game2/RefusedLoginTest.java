package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A login the server refuses (4 [byte][UTF reason]) shows the server's reason and stays on the login screen. */
public class RefusedLoginTest {
	@Test
	public void refusedLoginShowsServersReason() throws Exception {
		System.setProperty("game.server", "127.0.0.1:" + new stubserver.GameServer().start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		// Action 7 opens the account login, as in Lobby.enterAs.
		Emulator.call(Emulator.get("game2.coreLG.GameCanvas", "currentScreen"), "handleAction", Integer.valueOf(7), null);
		Object login = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		Emulator.call(Emulator.get(login, "accountField"), "setText", "test");
		Emulator.call(Emulator.get(login, "passwordField"), "setText", "wrong");
		Emulator.call(login, "handleAction", Integer.valueOf(1), null);
		// the stand-in's reason for a wrong password (stubs/data/config.txt, msgBadPassword)
		assertTrue("reason shown", Emulator.waitFor(20000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Sai mật khẩu.".equals(Emulator.popupText());
			}
		}));
		// Still on game2.Game, and no player object was made.
		assertTrue(Emulator.isScreen("game2.Game"));
		assertNull(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"));
	}
}
