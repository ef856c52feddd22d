package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Acting on another player on the lobby map: player info, add friend, and trade. */
public class LobbyPlayersTest {
	/**
	 * One connection serves every test in the class, so trade and friend state carry over.
	 */
	private static RawClient other;

	@BeforeClass
	public static void enterLobby() throws Exception {
		Lobby.enter();
		other = new RawClient("demo", "demo");
	}

	static Object me() throws Exception {
		return player(((Number) Emulator.get("game2.MapScreen", "selectIndex")).intValue());
	}

	private static Object player(int slot) throws Exception {
		return ((Object[]) Emulator.get("game2.CharacterManager", "areaPlayers"))[slot];
	}

	/** The player of that name on the map, or null. */
	static Object player(String name) throws Exception {
		for (Object p : (Object[]) Emulator.get("game2.CharacterManager", "areaPlayers")) {
			if (p != null && name.equals(Emulator.get(p, "playerName"))) {
				return p;
			}
		}
		return null;
	}

	static int myId() throws Exception {
		return ((Integer) Emulator.get(me(), "userId")).intValue();
	}

	/** Targets the player called Demo (the right soft key cycles the NPCs and players) and picks entry n of its menu. */
	static void act(int entry) throws Exception {
		closeAll();
		assertTrue("Demo on the map", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return player("Demo") != null;
			}
		}));
		// Compared by reference with Demo's player object, with at most eight presses.
		for (int i = 0; i < 8 && Emulator.get(me(), "targetPlayer") != player("Demo"); i++) {
			Emulator.press(SOFT_RIGHT);
		}
		Emulator.press(FIRE);
		// A player's menu has four entries. The tests here use 0 for trade, 2 for info and 3 for
		// friend.
		assertEquals(4, ((java.util.Vector) Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "menu"), "items")).size());
		for (int i = 0; i < entry; i++) {
			Emulator.press(DOWN);
		}
		Emulator.press(FIRE);
	}

	/** "Xem thông tin" asks for the player (-126) and the panel shows the answer. */
	@Test
	public void infoShowsThePlayer() throws Exception {
		act(2);
		assertTrue("info panel", waitMode(28));
		assertEquals("Demo", Emulator.get(Emulator.get(panel(), "hoveredProfile"), "playerName"));
	}

	/** "Kết bạn" sends the request (29 [1][id]) and the server's answer (33) is shown; asked again, the server's refusal (45) is shown. */
	@Test
	public void addFriendIsAnswered() throws Exception {
		// Two rounds on one connection: the first request is sent, the repeat is refused.
		for (final String answer : new String[] { "Đã gửi yêu cầu", "Không thể kết bạn với người chơi này." }) {
			act(3);
			assertTrue(answer, Emulator.waitFor(5000, new Emulator.Check() {
				public boolean ok() throws Exception {
					return answer.equals(Emulator.popupText());
				}
			}));
		}
	}

	/** Trade: invite, the other accepts; I offer 2 of 5 potions and lock, the other locks, both confirm and the potions leave my bag. */
	@Test
	public void tradeGivesTheOffer() throws Exception {
		final int potions = count("cardsB", "Hồi máu");
		// The trade offers 2, so at least 2 must be in the bag.
		assertTrue("potions to give", potions >= 2);
		act(0);
		// The invite reaches the other player as -98/9/0, followed by my id.
		assertEquals(myId(), other.read(-98, 9, 0).readInt());
		// [9][1][my id] accepts the invite.
		RawClient.Body accept = new RawClient.Body(9, 1);
		accept.writeInt(myId());
		other.send(-98, accept);
		assertTrue("trade page", waitMode(24));
		tab(1);
		row(0); // the money row: more than I have is refused, and no offer goes out
		Emulator.press(FIRE);
		// More than any balance here: a refusal is expected, and no offer goes out.
		type("99999999");
		assertEquals("Không đủ tiền", Emulator.popupText());
		// FIRE dismisses the refusal.
		Emulator.press(FIRE);
		tab(0);
		row(7); // the bag follows the seven worn slots
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Chọn": a stack asks how many
		// The count typed into the stack dialog; the left soft key confirms it.
		Emulator.press('2');
		Emulator.press(SOFT_LEFT);
		tab(1); // my offer, then the money, lock and confirm rows
		row(2);
		Emulator.press(FIRE);
		// The offer body: money as an int (0), the item count (1), a short that is skipped, then
		// the amount (2).
		DataInputStream offer = other.read(-98, 9, 6);
		assertEquals(0, offer.readInt());
		assertEquals(1, offer.readUnsignedByte());
		offer.readShort();
		assertEquals(2, offer.readByte());
		// [9][5] is the other player locking.
		other.send(-98, new RawClient.Body(9, 5));
		assertTrue("the other locked", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(Emulator.get(panel(), "hasPending"));
			}
		}));
		row(3);
		Emulator.press(FIRE);
		assertEquals("Bạn có chắc muốn giao dịch?", Emulator.popupText());
		Emulator.press(SOFT_LEFT);
		// The other player confirms with [9][7], and its own -98/9/7 is read before the bag is
		// checked.
		other.send(-98, new RawClient.Body(9, 7));
		other.read(-98, 9, 7);
		assertTrue("potions given", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return count("cardsB", "Hồi máu") == potions - 2;
			}
		}));
	}
}
