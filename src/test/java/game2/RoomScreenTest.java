package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The room screen: quick match (-28 [1]), who sits in it (8), bet (19), map (11), ready (16), chat (9), leaving (14/15). */
public class RoomScreenTest {
	@BeforeClass
	public static void enterLobby() throws Exception {
		Lobby.enter();
	}

	private static int slotOf(String name) throws Exception {
		Object[] players = (Object[]) Emulator.get("game2.CharacterManager", "players");
		// Eight slots; a null entry is an empty seat.
		for (int i = 0; i < 8; i++) {
			if (players[i] != null && name.equals(Emulator.get(players[i], "playerName"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With present false, this waits for the name to leave every slot.
	 */
	private static boolean waitSlot(final String name, final boolean present) throws Exception {
		return Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return (slotOf(name) >= 0) == present;
			}
		});
	}

	@Test
	public void roomShowsWhoComesIsReadyTalksAndLeaves() throws Exception {
		talk(3);
		pick("Chiến đấu");
		pick("1 VS 1"); // -28 [1][1]: a new room of 4 seats, one bot
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
		assertTrue("the bot sits with me", waitSlot("Máy 2", true));
		assertNull("the wait box closed", Emulator.get("game2.coreLG.GameCanvas", "popup"));
		final Object room = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		assertEquals("the first person owns the room: start", "Bắt đầu", Emulator.get(Emulator.get(room, "leftButton"), "label"));

		Emulator.press(FIRE); // the room's menu
		pick("Cược");
		type("250");
		assertTrue("the bet is set", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Integer.valueOf(250).equals(Emulator.get(room, "bet"));
			}
		}));
		Emulator.press(FIRE);
		pick("Chọn map");
		assertTrue("map list", waitMode(17));
		row(2);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // its OK: 1092 -> 11 [map]
		assertTrue("the room is told the map", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Bản đồ: Núi đá".equals(Emulator.popupText());
			}
		}));
		assertEquals("the room shows it (75)", Byte.valueOf((byte) 2), Emulator.get("game2.GameSettings", "mapId"));
		Emulator.press(FIRE);

		RawClient demo = new RawClient("demo", "demo");
		// Demo joins with the room and board the client itself is showing, then an empty password.
		RawClient.Body join = new RawClient.Body(((Byte) Emulator.get("game2.GameSettings", "roomId")).intValue(),
				((Byte) Emulator.get("game2.GameSettings", "boardId")).intValue());
		join.writeUTF("");
		demo.send(8, join);
		assertTrue("Demo came in", waitSlot("Demo", true));
		// Read once and kept final so the anonymous checks below can use it.
		final int slot = slotOf("Demo");

		// Body(1) is the ready flag set to true.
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

		Emulator.press(FIRE);
		pick("Chat");
		type("xin chào"); // 9, as the battle sends it
		// My slot comes from my own name, the same way Demo's does.
		final int me = slotOf((String) Emulator.get(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"), "playerName"));
		assertTrue("my line by my slot", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "xin chào".equals(((String[]) Emulator.get("game2.GameSettings", "chatText"))[me]);
			}
		}));

		demo.send(15, new RawClient.Body());
		assertTrue("Demo's slot empties", waitSlot("Demo", false));
		Emulator.press(SOFT_RIGHT); // "Rời bàn": 15, back to the lobby map
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		demo.close();
	}

	/**
	 * Back from a room, the lobby map holds only who is on it now (the client dropped the lobby on
	 * joining: its own -98 [1]); a quick match's room names its own map (75).
	 */
	@Test
	public void lobbyIsFreshAfterARoomAndARoomNamesItsMap() throws Exception {
		// Demo must be on the map first, so his absence later shows the map was rebuilt.
		RawClient demo = new RawClient("demo", "demo");
		assertTrue("Demo on the map", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return LobbyPlayersTest.player("Demo") != null;
			}
		}));
		RoomListTest.joinRoom("P1-3 "); // a random map (100)
		RawClient.Body join = new RawClient.Body(1, 1);
		join.writeUTF("");
		demo.send(8, join);
		demo.read(76);
		Emulator.press(SOFT_RIGHT); // "Rời bàn"
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		assertNull("Demo, in his room, is not on the map", LobbyPlayersTest.player("Demo"));
		talk(3);
		pick("Chiến đấu");
		pick("1 VS 1");
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
		assertTrue("its map", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				// Waits for 0 and not the 100 of room P1-3 just left, so no map is carried over
				// from the earlier room.
				return Byte.valueOf((byte) 0).equals(Emulator.get("game2.GameSettings", "mapId"));
			}
		}));
		Emulator.press(SOFT_RIGHT);
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		demo.close();
	}

	/**
	 * "Bắt đầu" waits for every other person to be ready; a player who leaves during a match (14 in
	 * battle) is out of the room when it shows again, and the room names its own map.
	 */
	@Test
	public void leaverOfAMatchIsGoneAfterIt() throws Exception {
		RoomListTest.joinRoom("P1-3 "); // no bots: Demo alone on the other team
		RawClient demo = new RawClient("demo", "demo");
		// Room 1, board 3: the same room as "P1-3 ".
		RawClient.Body join = new RawClient.Body(1, 3);
		join.writeUTF("");
		demo.send(8, join);
		assertTrue("Demo came in", waitSlot("Demo", true));
		// Demo has not sent 16, so the start must be refused.
		Emulator.press(SOFT_LEFT); // "Bắt đầu" while Demo is not ready
		assertTrue("no start", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Còn người chơi chưa sẵn sàng.".equals(Emulator.popupText());
			}
		}));
		// Closes the refusal before Demo gets ready and the start is tried again.
		Emulator.press(FIRE);
		demo.send(16, new RawClient.Body(1));
		Emulator.press(SOFT_LEFT);
		assertTrue("battle screen", Emulator.waitScreen(15000, "game2.TrainingScreen"));
		demo.send(15, new RawClient.Body()); // his team is empty: the match ends (50)
		assertTrue("the result shows", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				// A non-empty status text is the match result.
				return !"".equals(Emulator.get("game2.TrainingScreen", "statusText"));
			}
		}));
		Emulator.press(FIRE); // closes the result: back to the room
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
		assertEquals("Demo's slot is empty", -1, slotOf("Demo"));
		// 100 is the random map the room was made with, not the map actually played.
		assertEquals("the room's own map again", Byte.valueOf((byte) 100), Emulator.get("game2.GameSettings", "mapId"));
		Emulator.press(SOFT_RIGHT); // "Rời bàn"
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		demo.close();
	}

	/**
	 * In a match the other player's walk (21) shows as he walks, not as a jump some 11 s later; fire
	 * let go after the turn has passed sends nothing, and the next turn starts with that charge dropped:
	 * an empty power bar, a walk (21), then a charge and a shot (22); the turn clock, stopped by the
	 * charge, runs again in the next turn (24).
	 */
	@Test
	public void battleShowsTheOthersWalkAndTakesNoShotOutOfTurn() throws Exception {
		RoomListTest.joinRoom("P1-3 ");
		RawClient demo = new RawClient("demo", "demo");
		RawClient.Body join = new RawClient.Body(1, 3);
		join.writeUTF("");
		demo.send(8, join);
		assertTrue("Demo came in", waitSlot("Demo", true));
		final int other = slotOf("Demo");
		demo.send(16, new RawClient.Body(1));
		assertTrue("Demo is ready", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((boolean[]) Emulator.get("game2.GameSettings", "ready"))[other];
			}
		}));
		Emulator.press(SOFT_LEFT);
		assertTrue("battle screen", Emulator.waitScreen(15000, "game2.TrainingScreen"));
		final int me = BattleTest.num("game2.TrainingScreen", "myIndex");
		demo.read(24, me); // the first turn is mine
		Emulator.Check myTurn = new Emulator.Check() {
			public boolean ok() throws Exception {
				return BattleTest.myTurn();
			}
		};
		assertTrue("my turn first", Emulator.waitFor(10000, myTurn));
		// Pressed without a release, so the charge is still held when the turn passes; it is let
		// go further down.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('5'); // charging (the clock stops) while the turn passes
		// Gives the client time to start charging before the turn is cut.
		Thread.sleep(400);
		Emulator.call(Emulator.call("game2.Network", "getInstance"), "sendRequestRefresh"); // 49, as the stand-in's time-out
		assertTrue("Demo's turn", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return BattleTest.num("game2.CharacterManager", "turnIndex") == other;
			}
		}));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased('5');
		assertTrue("the clock runs in his turn", Emulator.waitFor(2000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(Emulator.get(Emulator.get("game2.TrainingScreen", "director"), "running"));
			}
		}));

		final Object him = ((Object[]) Emulator.get("game2.CharacterManager", "players"))[other];
		// Worked example: Demo on slot 1 at posX 300 is sent to 295; on slot 0 he would go to 305.
		final int x = BattleTest.num(him, "posX") + (other % 2 == 0 ? 5 : -5);
		RawClient.Body walk = new RawClient.Body();
		walk.writeShort(x);
		walk.writeShort(BattleTest.num(him, "posY"));
		demo.send(21, walk);
		assertTrue("his walk shows", Emulator.waitFor(3000, new Emulator.Check() {
			public boolean ok() throws Exception {
				// Three seconds is far below the 11 s jump the walk must not show as.
				return BattleTest.num(him, "posX") == x;
			}
		}));
		demo.send(49, new RawClient.Body()); // he skips
		assertTrue("my turn again", Emulator.waitFor(10000, myTurn));
		final Object mine = ((Object[]) Emulator.get("game2.CharacterManager", "players"))[me];
		// A charge carried over from the cut-off turn would leave this above 0.
		assertEquals("my power bar starts empty", 0, BattleTest.num(mine, "chargeA"));
		final int from = BattleTest.num(mine, "posX");
		Emulator.hold(me % 2 == 0 ? '6' : '4', 500); // the cut-off charge was dropped: I walk
		assertTrue("I walk", Emulator.waitFor(2000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return BattleTest.num(mine, "posX") != from;
			}
		}));
		// My walk reaches Demo as 21 with my index.
		demo.read(21, me);
		Emulator.hold('5', 300);
		demo.read(22, 0, 0, me); // my shot
		// Demo leaving mid-match empties his team and ends the match, so no later turn needs
		// playing.
		demo.send(15, new RawClient.Body());
		assertTrue("the result shows", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return !"".equals(Emulator.get("game2.TrainingScreen", "statusText"));
			}
		}));
		Emulator.press(FIRE);
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
		Emulator.press(SOFT_RIGHT);
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		demo.close();
	}
}
