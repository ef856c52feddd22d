package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The intel NPC's menus and the mail list: friends (26), mail and world chat (27), ranking (28), clan (25). */
public class SocialMenusTest {
	@BeforeClass
	public static void enterLobby() throws Exception {
		Lobby.enter();
	}

	private static String myName() throws Exception {
		return (String) Emulator.get(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"), "playerName");
	}

	/** Opens the ranking ("Xếp hạng") and selects the row of the named player. */
	private static void rankingRow(String name) throws Exception {
		npc(1, 2);
		assertTrue("ranking", waitMode(18));
		// Only the first row that holds the name is selected; if no row holds it, nothing is
		// selected and the test goes on.
		Object[] rows = ((Object[][]) Emulator.get("game2.Player", "playerGrid"))[0];
		for (int i = 0; i < rows.length; i++) {
			if (name.equals(Emulator.get(rows[i], "playerName"))) {
				row(i);
			}
		}
	}

	private static Vector mails() throws Exception {
		return (Vector) Emulator.get(panel(), "chatHistory");
	}

	/** Waits for the newest mail (the row under the world-chat row) to have the given text. */
	private static boolean waitMail(final String text) throws Exception {
		return Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				// Row 0 is always the world-chat row, so a mail needs at least two rows.
				return mails().size() > 1 && text.equals(new BonusEntryView(mails().elementAt(1)).text);
			}
		});
	}

	/** "Xếp hạng" lists the server's top players, most experience first. */
	@Test
	public void rankingListsTopPlayers() throws Exception {
		rankingRow("Admin");
		// Mode 18 is the ranking, so its tab names sit at index 18.
		assertEquals("Kinh nghiệm", ((String[][][]) Emulator.get(panel(), "tabNames"))[18][0][0]);
		Object[] rows = ((Object[][]) Emulator.get("game2.Player", "playerGrid"))[0];
		assertEquals("Admin", Emulator.get(rows[0], "playerName"));
		assertEquals("Tester", Emulator.get(rows[1], "playerName"));
	}

	/** "Kết bạn" on a ranking row adds a friend; the friend list shows them and "Xóa bạn" removes them. */
	@Test
	public void friendsAddAndRemove() throws Exception {
		rankingRow("Tester");
		Emulator.press(FIRE);
		Emulator.press(RIGHT); // "Kết bạn"
		Emulator.press(FIRE);
		assertTrue(Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Đã gửi yêu cầu".equals(Emulator.popupText());
			}
		}));
		npc(1, 1); // "Bạn bè"
		assertTrue("friends", waitMode(9));
		final Vector friends = (Vector) Emulator.get(panel(), "friendList2");
		assertEquals(1, friends.size());
		assertEquals("Tester", Emulator.get(friends.elementAt(0), "playerName"));
		Emulator.press(FIRE);
		Emulator.press(RIGHT); // "Xóa bạn"
		Emulator.press(FIRE);
		assertTrue("removed", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Vector) Emulator.get(panel(), "friendList2")).isEmpty();
			}
		}));
	}

	/** "Tán gẫu" sends a mail (to oneself here); it lands under the world-chat row, is answered from the list; world chat pops up. */
	@Test
	public void mailAndWorldChat() throws Exception {
		// A mail to oneself comes back into one's own list, so no second client is needed.
		rankingRow(myName());
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Tán gẫu"
		type("hello");
		assertTrue("mail in", waitMail("hello"));
		assertEquals(myName(), new BonusEntryView(mails().elementAt(1)).title);

		closeAll();
		Emulator.press(SOFT_LEFT); // the map's menu: "Chức năng" tab, "Tin nhắn"
		tab(3);
		row(0);
		Emulator.press(FIRE);
		assertTrue("mail list", waitMode(6));
		row(1);
		Emulator.press(FIRE);
		Emulator.press(RIGHT);
		Emulator.press(RIGHT); // "Trả lời"
		Emulator.press(FIRE);
		type("again");
		assertTrue("answer in", waitMail("again"));

		row(0); // "Chat thế giới"
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Chat"
		type("all");
		assertTrue(Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return (myName() + ": all").equals(Emulator.popupText());
			}
		}));
	}

	/** The list keeps the world-chat row and the 19 newest mails. */
	@Test
	public void mailListKeepsTwentyRows() throws Throwable {
		Object net = Emulator.call("game2.Network", "getInstance");
		// publicLookup finds sendIntString only if it and its class are public.
		MethodHandle send = MethodHandles.publicLookup().findVirtual(net.getClass(), "sendIntString",
				MethodType.methodType(void.class, int.class, String.class));
		int me = ((Integer) Emulator.get(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"), "userId")).intValue();
		// Worked numbers: 25 mails go out and 19 stay, m24 down to m6, newest first under the
		// world-chat row.
		for (int i = 0; i < 25; i++) {
			send.invoke(net, me, "m" + i);
		}
		assertTrue(waitMail("m24"));
		assertEquals(20, mails().size());
		// Id -9999 marks the world-chat row.
		assertEquals(-9999, new BonusEntryView(mails().elementAt(0)).id);
		assertEquals("m6", new BonusEntryView(mails().elementAt(19)).text);
	}

	/** Waits until the player's clan has the given name (null: no clan). */
	private static boolean waitClan(final String name) throws Exception {
		return Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				Object clan = Emulator.get(Emulator.get("game2.Player", "focusPlayer"), "clan");
				// A null clan matches only a null name.
				return clan == null ? name == null : Emulator.get(clan, "name").equals(name);
			}
		});
	}

	/**
	 * "Biệt đội" without a clan lists the clans; "Xin vào" and yes asks its chief, who accepts (-104);
	 * "Rời đội" takes the player off the chief's list; "Lập đội" founds a clan with a name and a badge.
	 */
	@Test
	public void clanJoinLeaveAndFound() throws Exception {
		RawClient chief = new RawClient("test", "123");
		npc(1, 0);
		assertTrue("clan", waitMode(21));
		row(2); // the first clan
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Xin vào"
		assertEquals("Bạn có muốn chọn Đại bàng", Emulator.popupText());
		Emulator.press(SOFT_LEFT);
		// The first int of the chief's -106 is the request's id, which the accept must echo.
		int request = chief.read(-106, 2).readInt(); // the request's id
		RawClient.Body accept = new RawClient.Body();
		accept.writeInt(request);
		// Byte 1 accepts the request.
		accept.writeByte(1);
		chief.send(-104, accept);
		assertTrue("joined", waitClan("Đại bàng"));
		Emulator.press(FIRE); // OK on "Đã gửi yêu cầu vào biệt đội."
		row(0);
		Emulator.press(RIGHT);
		Emulator.press(FIRE); // "Thành viên"
		Emulator.press(FIRE); // "Rời đội"
		Emulator.press(SOFT_LEFT); // "Có"
		assertTrue("left", waitClan(null));
		// The chief's -107 carries the id of the player who left.
		assertEquals(Emulator.get(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"), "userId"), chief.read(-107, 1).readInt());
		npc(1, 0);
		assertTrue("no clan", waitMode(21));
		row(0);
		Emulator.press(RIGHT);
		Emulator.press(FIRE); // "Lập đội"
		Emulator.press(SOFT_LEFT); // "Có"
		type("Hổ");
		assertTrue("badges", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				Object picker = Emulator.get(panel(), "popup");
				return picker != null && Boolean.TRUE.equals(Emulator.get(picker, "visible"));
			}
		}));
		Emulator.press(RIGHT);
		Emulator.press(FIRE); // the second badge
		assertTrue("founded", waitClan("Hổ"));
		assertEquals(Short.valueOf((short) -2), Emulator.get(Emulator.get(Emulator.get("game2.Player", "focusPlayer"), "clan"), "icon"));
		accept = new RawClient.Body(); // the old request's row, answered again: the player is in a clan now
		accept.writeInt(request);
		accept.writeByte(1);
		chief.send(-104, accept);
		chief.send(-105, new RawClient.Body(0, 0, 0, 1));
		assertEquals("Đại bàng took nobody in", 2, chief.read(-105, 0, 0, 0, 1).readByte());
		chief.close();
	}

	/** A mail row (BonusEntry) read through reflection. */
	private static final class BonusEntryView {
		final int id;
		final String title, text;

		BonusEntryView(Object entry) throws Exception {
			id = ((Integer) Emulator.get(entry, "id")).intValue();
			title = (String) Emulator.get(entry, "title");
			text = (String) Emulator.get(entry, "text");
		}
	}
}
