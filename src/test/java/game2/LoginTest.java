package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play on the server menu with nothing stored: the server names a guest, logs it in and the lobby map shows; the menu then counts the stored guest. */
public class LoginTest {
	@Test
	public void playLogsInAsGuestAndShowsLobby() throws Exception {
		// The stub server starts on a port it picks, and the MIDlet reads it from game.server.
		System.setProperty("game.server", "127.0.0.1:" + new stubserver.GameServer().start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		Object menu = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		// Action 3 plays as a new guest, as in Lobby.enterAs.
		Emulator.call(menu, "handleAction", Integer.valueOf(3), null);
		assertTrue("lobby map shown", Emulator.waitScreen(20000, "game2.MapScreen"));
		// the guest name the server gave (-58) is kept for "Chơi tiếp" and is the one logged in
		String guest = (String) Emulator.call("game2.Format", "readString", "userAo");
		assertNotNull(guest);
		Object me = Emulator.get("game2.coreLG.MyMidlet", "myPlayer");
		// The stored guest name must begin with the name shown for my player.
		assertTrue(guest.startsWith((String) Emulator.get(me, "playerName")));
		// No account is stored after a guest login, so armyUser reads back empty.
		assertEquals("", Emulator.call("game2.Format", "readString", "armyUser"));
		// with the guest stored the menu gains a row; reset (as after the data check) labels the server button, not the account one
		Emulator.call(menu, "reset");
		Object[] items = (Object[]) Emulator.get(menu, "menuItems");
		// Index 2 is the account row, and index 3 the server button.
		assertEquals("Chọn tài khoản", Emulator.get(items[2], "label"));
		assertTrue(((String) Emulator.get(items[3], "label")).startsWith("Máy chủ: "));
	}
}
