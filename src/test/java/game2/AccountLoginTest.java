package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Login with an account: the login screen's account and password go to the server; once it accepts them they
 * are stored, and the next Play on the server menu ("Chơi TK: ...") opens the login screen filled with them.
 */
public class AccountLoginTest {
	@Test
	public void accountLogsInAndIsStoredForPlay() throws Exception {
		// Set before Emulator.start so the MIDlet's fallback picks up the stub server's returned
		// port; the app property must be absent.
		System.setProperty("game.server", "127.0.0.1:" + new stubserver.GameServer().start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		// Kept so the same menu object can be shown and driven again after login.
		Object menu = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		Emulator.call(menu, "handleAction", Integer.valueOf(7), null); // "Chọn tài khoản"
		assertTrue("login screen", Emulator.isScreen("game2.Game"));
		Object login = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		Emulator.call(Emulator.get(login, "accountField"), "setText", "test");
		Emulator.call(Emulator.get(login, "passwordField"), "setText", "123");
		Emulator.call(login, "handleAction", Integer.valueOf(1), null); // "Đăng nhập"
		assertTrue("lobby map shown", Emulator.waitScreen(20000, "game2.MapScreen"));
		assertEquals("Tester", Emulator.get(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"), "playerName"));

		// back on the server menu, Play names the stored account and opens the login screen filled in
		Emulator.call(menu, "show");
		Object play = ((Object[]) Emulator.get(menu, "menuItems"))[0];
		assertEquals("Chơi TK: test", Emulator.get(play, "label"));
		Emulator.call(menu, "handleAction", Integer.valueOf(3), null);
		assertTrue(Emulator.isScreen("game2.Game"));
		// The login screen object is reused, so the earlier reference now holds the stored values.
		assertEquals("test", Emulator.call(Emulator.get(login, "accountField"), "getText"));
		assertEquals("123", Emulator.call(Emulator.get(login, "passwordField"), "getText"));
	}
}
