package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The room list: the commander's "Chiến đấu" -> "Ngẫu nhiên" lists the rooms (-28); a locked room asks its password. */
public class RoomListTest {
	/** From the lobby map: the commander (role 3), "Chiến đấu", "Ngẫu nhiên"; waits for the room list (panel mode 8). */
	static void openRoomList() throws Exception {
		talk(3);
		pick("Chiến đấu");
		pick("Ngẫu nhiên");
		assertTrue("room list", waitMode(8));
	}

	/** Row of the room list with the given label ("P<room>-<board> "). */
	static int roomRow(String label) throws Exception {
		// Labels end in a space, so callers must pass "P1-1 " and not "P1-1".
		Vector rows = (Vector) Emulator.get(panel(), "records");
		for (int i = 0; i < rows.size(); i++) {
			if (label.equals(Emulator.get(rows.elementAt(i), "label"))) {
				return i;
			}
		}
		// -1 means the room is not listed; the search test relies on it to see room 1 gone.
		return -1;
	}

	/** Joins the room of that row (or creates one, on a "Tạo khu vực" row) with the keys; the room screen shows. */
	static void joinRoom(String label) throws Exception {
		openRoomList();
		row(roomRow(label));
		Emulator.press(FIRE);
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
		// Later key presses must reach the room screen, not the list still sliding out.
		assertTrue("the list slid away", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return !isOpen();
			}
		}));
	}

	/** Types into the open input box and presses its OK (left soft key). */
	private static void answer(String text) throws Exception {
		// The input box is up only when the canvas popup is the input dialog itself.
		assertTrue("input box", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Emulator.get("game2.coreLG.GameCanvas", "popup") == Emulator.get("game2.coreLG.GameCanvas", "inputDialog");
			}
		}));
		Emulator.call(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "inputDialog"), "textField"), "setText", text);
		Emulator.press(SOFT_LEFT);
	}

	@Test
	public void searchedRoomAsksItsPassword() throws Exception {
		Lobby.enter();
		openRoomList();
		// Greater than 0, not at least 0, because row 0 is the "Tìm khu vực" row.
		assertTrue(roomRow("P1-1 ") > 0);
		row(0); // "Tìm khu vực": room number, then area -> -28 [2]["2001"]
		Emulator.press(FIRE);
		answer("2");
		answer("1");
		assertTrue("only room 2 listed", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return roomRow("P1-1 ") < 0 && roomRow("P2-1 ") > 0;
			}
		}));
		row(roomRow("P2-1 ")); // Khu vực 2, board 1: password 123
		Emulator.press(FIRE); // 8 [2][1][""] -> -28 [1]: the password box
		assertEquals("OK", Emulator.get(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "inputDialog"), "leftButton"), "label"));
		answer("9"); // -28 [3]["9"] -> 45: refused
		assertTrue("wrong password", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Sai mật khẩu.".equals(Emulator.popupText());
			}
		}));
		// The first FIRE closes the refusal; the second is needed before answer finds the input
		// box open again.
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		answer("123"); // -28 [3]["123"] -> 76: the room screen
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
		assertNull("the wait box closed", Emulator.get("game2.coreLG.GameCanvas", "popup"));
		// mapId is a Byte, so an Integer 2 would never be equal.
		assertEquals("the room's map", Byte.valueOf((byte) 2), Emulator.get("game2.GameSettings", "mapId"));
		assertEquals(Byte.valueOf((byte) 2), Emulator.get("game2.GameSettings", "roomId"));
		assertEquals(Byte.valueOf((byte) 1), Emulator.get("game2.GameSettings", "boardId"));
		assertTrue("I sit in the room", ((Integer) Emulator.call("game2.CharacterManager", "indexOf",
				Emulator.get(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"), "userId"))).intValue() >= 0);
	}
}
