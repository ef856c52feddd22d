package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The room screen (job 17): a new room (-28 [1]), who sits in it (8), ready (16), chat (9), leaving (14/15). */
public class RoomScreenTest {
	private static int slotOf(String name) throws Exception {
		Object[] players = (Object[]) Emulator.get("game2.CharacterManager", "players");
		for (int i = 0; i < 8; i++) {
			if (players[i] != null && name.equals(Emulator.get(players[i], "playerName"))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean waitSlot(final String name, final boolean present) throws Exception {
		return Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return (slotOf(name) >= 0) == present;
			}
		});
	}

	@Test
	public void roomShowsWhoComesIsReadyTalksAndLeaves() throws Exception {
		Lobby.enter();
		RoomListTest.joinRoom("Tạo khu vực"); // -28 [1][area 0]: a new room of 4 seats, one bot
		assertTrue("the bot sits with me", waitSlot("Máy 2", true));
		Object room = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		assertEquals("the first person owns the room: start", "Bắt đầu", Emulator.get(Emulator.get(room, "leftButton"), "label"));

		RawClient demo = new RawClient("demo", "demo");
		RawClient.Body join = new RawClient.Body(((Byte) Emulator.get("game2.GameSettings", "roomId")).intValue(),
				((Byte) Emulator.get("game2.GameSettings", "boardId")).intValue());
		join.writeUTF("");
		demo.send(8, join);
		assertTrue("Demo came in", waitSlot("Demo", true));
		final int slot = slotOf("Demo");

		demo.send(16, new RawClient.Body(1));
		assertTrue("Demo is ready", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((boolean[]) Emulator.get("game2.GameSettings", "ready"))[slot];
			}
		}));
		RawClient.Body say = new RawClient.Body();
		say.writeUTF("chào");
		demo.send(9, say);
		assertTrue("Demo's line by his slot", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "chào".equals(((String[]) Emulator.get("game2.GameSettings", "chatText"))[slot]);
			}
		}));

		demo.send(15, new RawClient.Body());
		assertTrue("Demo's slot empties", waitSlot("Demo", false));
		Emulator.press(SOFT_RIGHT); // "Rời bàn": 15, back to the lobby map
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		demo.close();
	}
}
