package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The lobby map with a second player on it: walking, map chat, the commander's server menu, the lucky chest. */
public class LobbyMapTest {
	/**
	 * One connection serves every test in the class. State carries over between tests, so most of
	 * them start by closing what is open.
	 */
	private static RawClient other;

	@BeforeClass
	public static void enterLobby() throws Exception {
		Lobby.enter();
		other = new RawClient("demo", "demo");
		// Later tests look the other player up by name, so it must be in areaPlayers first.
		assertTrue("the other player is on my map", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return LobbyPlayersTest.player("Demo") != null;
			}
		}));
	}

	static int posX(Object player) throws Exception {
		return ((Integer) Emulator.get(player, "posX")).intValue();
	}

	/** The four NPCs stand on the map; holding 6 walks right, and where I stop is sent to the others (-98/2). */
	@Test
	public void keyWalksAndTheStopIsSent() throws Exception {
		Vector npcs = (Vector) Emulator.get("game2.MapScreen", "npcList");
		assertEquals(4, npcs.size());
		// Index 3 is the commander, which talkToCommander finds by role 3.
		assertEquals("Chỉ huy", Emulator.get(npcs.elementAt(3), "playerName"));
		Object me = LobbyPlayersTest.me();
		int x = posX(me);
		// Holding the key for 600 ms; the test checks only that x grew.
		Emulator.hold(RIGHT, 600);
		assertTrue("walked right", posX(me) > x);
		assertNull("an arrow key does not open the chat", Emulator.get("game2.coreLG.GameCanvas", "popup"));
		DataInputStream move = other.read(-98, 2, ((Number) Emulator.get("game2.MapScreen", "selectIndex")).intValue());
		assertEquals(posX(me), move.readShort());
	}

	/** Another player's move (-98/2) walks it over to the new place. */
	@Test
	public void otherPlayerWalksToItsNewPlace() throws Exception {
		final Object demo = LobbyPlayersTest.player("Demo");
		// 60 to the right of where it stands, with y unchanged.
		final int x = posX(demo) + 60;
		RawClient.Body move = new RawClient.Body(2);
		move.writeShort(x);
		move.writeShort(((Integer) Emulator.get(demo, "posY")).intValue());
		other.send(-98, move);
		assertTrue("walked there", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return posX(demo) == x && ((Number) Emulator.get(demo, "state")).intValue() == 0;
			}
		}));
	}

	/** The bubble over a player, or null. */
	private static String bubble(Object player) throws Exception {
		Vector effects = (Vector) Emulator.get("game2.coreLG.GameCanvas", "animations");
		for (int i = 0; i < effects.size(); i++) {
			Object e = effects.elementAt(i);
			// A bubble is a ChallengeDialog animation tied to its speaker by reference; its first
			// line is the text.
			if (e.getClass().getName().equals("game2.ChallengeDialog") && Emulator.get(e, "player") == player) {
				return ((String[]) Emulator.get(e, "lines"))[0];
			}
		}
		return null;
	}

	/** Typing opens the chat; Cancel closes it unsent, OK sends the line (-98/3), and each line on the map shows as a bubble over its speaker. */
	@Test
	public void chatLinesShowAsBubbles() throws Exception {
		closeAll();
		// The first typed key opens the chat, and the right soft key cancels it. The check on "hi"
		// below shows the 'x' did not carry over.
		Emulator.press('x');
		Emulator.press(SOFT_RIGHT);
		assertNull("Cancel closes the chat", Emulator.get("game2.coreLG.GameCanvas", "popup"));
		Emulator.press('h');
		Emulator.press('i');
		assertEquals("hi", Emulator.call(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "chatDialog"), "textField"), "getText"));
		Emulator.press(SOFT_LEFT);
		// The -98/3 the other player receives starts with my slot, then the line as UTF.
		assertEquals("hi", other.read(-98, 3, ((Number) Emulator.get("game2.MapScreen", "selectIndex")).intValue()).readUTF());
		RawClient.Body line = new RawClient.Body(3);
		line.writeUTF("chào");
		other.send(-98, line);
		final Object me = LobbyPlayersTest.me(), demo = LobbyPlayersTest.player("Demo");
		assertTrue("both bubbles", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "hi".equals(bubble(me)) && "chào".equals(bubble(demo));
			}
		}));
	}

	/** Targets the commander (role 3) and talks to it: the server sends its text and options (-98/11, -98/12). */
	private static Vector talkToCommander() throws Exception {
		closeAll();
		Object me = LobbyPlayersTest.me();
		// The same cycling as Lobby.talk with role 3, but the menu is kept so its items can be
		// read.
		for (int i = 0; i < 8 && (Emulator.get(me, "npc") == null || ((Number) Emulator.get(Emulator.get(me, "npc"), "role")).intValue() != 3); i++) {
			Emulator.press(SOFT_RIGHT);
		}
		Emulator.press(FIRE);
		// The menu object is taken right after fire and polled until it shows.
		final Object menu = Emulator.get("game2.coreLG.GameCanvas", "menu");
		assertTrue("the commander's menu", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(Emulator.get(menu, "isShowing"));
			}
		}));
		return (Vector) Emulator.get(menu, "items");
	}

	private static String speech() throws Exception {
		Object panel = Emulator.get("game2.InfoPanel", "current");
		// null while no info panel is up.
		return panel == null ? null : ((String[]) Emulator.get(panel, "lines"))[0];
	}

	/** The commander's options come from the server; an option's answer shows as a speech panel that its Close button clears. */
	@Test
	public void commanderMenuComesFromTheServer() throws Exception {
		Vector items = talkToCommander();
		assertEquals("Chiến đấu", Emulator.get(items.elementAt(0), "label"));
		assertEquals("Luật chơi", Emulator.get(items.elementAt(1), "label"));
		assertEquals("Sẵn sàng chiến đấu chưa?", speech());
		// One DOWN moves to index 1, "Luật chơi".
		Emulator.press(DOWN);
		Emulator.press(FIRE); // -98/12 [0]: the server answers with a -70 panel and a Close menu
		assertTrue("answer shown", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Hạ hết đội bạn để thắng.".equals(speech());
			}
		}));
		Emulator.press(FIRE);
		assertNull("Close clears the panel", speech());
	}

	/** The commander's "Rương may mắn" opens the 3×3 chest (119 [0]); opening a cell (119) shows nine prizes, costs a luong and puts one in the bag. */
	@Test
	public void chestOpensACell() throws Exception {
		Vector items = talkToCommander();
		assertEquals("Rương may mắn", Emulator.get(items.elementAt(2), "label"));
		// Two DOWNs reach index 2, the chest entry.
		Emulator.press(DOWN);
		Emulator.press(DOWN);
		Emulator.press(FIRE);
		final Object map = Emulator.get("game2.coreLG.GameCanvas", "mapScreen");
		assertTrue("chest grid", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(Emulator.get(map, "menuOpen"));
			}
		}));
		final Object myself = Emulator.get("game2.coreLG.MyMidlet", "myPlayer");
		// Taken before opening, so the cost must be exactly one luong and the gain exactly one
		// item.
		final int luong = ((Integer) Emulator.get(myself, "luong")).intValue(), bag = bagTotal();
		// One RIGHT from cell 0 selects cell 1.
		Emulator.press(RIGHT);
		assertEquals(1, Emulator.get(map, "selected"));
		Emulator.press(FIRE); // "Mở"
		assertTrue("prizes, price and prize", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				Object[] cells = (Object[]) Emulator.get(map, "slotItems");
				// All nine cells must be filled before the price and the prize are checked.
				for (int i = 0; i < 9; i++) {
					if (cells[i] == null) {
						return false;
					}
				}
				return ((Integer) Emulator.get(myself, "luong")).intValue() == luong - 1 && bagTotal() == bag + 1;
			}
		}));
		Emulator.press(FIRE); // "Đóng"
		assertEquals(Boolean.FALSE, Emulator.get(map, "menuOpen"));
	}

	private static int bagTotal() throws Exception {
		int n = 0;
		for (Object item : (Object[]) Emulator.get("game2.Player", "cardsB")) {
			// Every stack counts and null slots count 0, so a prize raises the total by one
			// whatever its name.
			n += item == null ? 0 : ((Number) Emulator.get(item, "amount")).intValue();
		}
		return n;
	}
}
