package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** An account with experience: achievements, SMS top-up, a server choice, settings. */
public class AccountMenusTest {
	/**
	 * Runs once: all tests share this session and its balances, so each one reads xu or lượng
	 * afresh before acting.
	 */
	@BeforeClass
	public static void login() throws Exception {
		enterAs("test", "123");
		assertTrue("lobby map", Emulator.waitScreen(20000, "game2.MapScreen"));
	}

	private static Object popup() throws Exception {
		return Emulator.get("game2.coreLG.GameCanvas", "popup");
	}

	/** The row of the named member in the clan's member list, or -1. */
	private static int memberRow(String name) throws Exception {
		Vector members = (Vector) Emulator.get(panel(), "myMembers");
		for (int i = 0; i < members.size(); i++) {
			if (name.equals(Emulator.get(members.elementAt(i), "label"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Waits until the name's presence equals in, so one helper covers both the join and the kick.
	 */
	private static boolean waitMember(final String name, final boolean in) throws Exception {
		return Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return (memberRow(name) >= 0) == in;
			}
		});
	}

	private static boolean waitPopup(final String text) throws Exception {
		return Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return text.equals(Emulator.popupText());
			}
		});
	}

	/** "Thành tích" lists the server's achievements; a reached one is claimed with "Nhận" and pays its reward. */
	@Test
	public void achievementClaimPaysReward() throws Exception {
		npc(1, 3);
		assertTrue("achievements", waitMode(22));
		Vector list = (Vector) Emulator.get(panel(), "achievementList");
		assertEquals("Tân binh", Emulator.get(list.elementAt(0), "title"));
		assertEquals(Byte.valueOf((byte) 1), Emulator.get(list.elementAt(0), "state")); // reached, not claimed
		// Final so the anonymous check can read it; the claim should raise it by exactly 500.
		final int xu = xu();
		row(0);
		Emulator.press(FIRE);
		// The first FIRE opens the row, the second presses its "Nhận" button.
		Emulator.press(FIRE); // "Nhận"
		assertTrue("reward", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return xu() == xu + 500;
			}
		}));
		list = (Vector) Emulator.get(panel(), "achievementList");
		// State goes from 1 (reached) to 2 (claimed), so it cannot be claimed twice.
		assertEquals(Byte.valueOf((byte) 2), Emulator.get(list.elementAt(0), "state"));
	}

	/** The captain's "Nạp vàng" by SMS: the server's question, then the phone is asked to send its text; unpaid, nothing changes. */
	@Test
	public void smsTopUpAsksThePhone() throws Exception {
		talk(2);
		pick("Nạp vàng");
		pick("Nạp qua SMS");
		assertTrue(waitPopup("Gửi tin nhắn nạp 10.000 đồng?"));
		int xu = xu();
		Emulator.press(SOFT_LEFT);
		assertTrue(Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return popup() == null;
			}
		}));
		// Only the request handed to the platform is checked; nothing is paid, so xu must stay the
		// same.
		assertEquals("NAP 1001", Emulator.get("game2.Platform", "lastBody"));
		assertEquals("sms://0000", Emulator.get("game2.Platform", "lastAddress"));
		assertEquals(xu, xu());
	}

	/** The commander offers a choice the server sent (-47); the pick goes back and the server pays it. */
	@Test
	public void serverChoiceIsAnswered() throws Exception {
		int xu = xu();
		talk(3);
		pick("Phần thưởng");
		pick("500 xu");
		assertTrue(waitPopup("Bạn nhận được 500 xu"));
		assertEquals(xu + 500, xu());
	}

	/** Server dialogs: a download link (86) asks before opening it; the server's screen (-99) closes back to the map. */
	@Test
	public void serverLinkAndScreen() throws Exception {
		talk(3);
		pick("Tải bản mới");
		assertTrue(waitPopup("Có bản mới của trò chơi, tải về không?"));
		Emulator.press(SOFT_RIGHT); // "Hủy"
		assertTrue(Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return popup() == null;
			}
		}));
		talk(3);
		pick("Bảng tin");
		assertTrue(Emulator.waitScreen(10000, "game2.PopupScreen"));
		Emulator.press(SOFT_RIGHT); // "Đóng"
		assertTrue(Emulator.waitScreen(5000, "game2.MapScreen"));
	}

	/**
	 * The chief's "Biệt đội": a message to the clan comes back in its list; a join request is accepted
	 * from the list and the new member is kicked ("Đuổi") from the member list; "Cửa hàng" sells for lượng.
	 */
	@Test
	public void clanMessageAndShop() throws Exception {
		npc(1, 0);
		assertTrue("clan", waitMode(21));
		row(0);
		Emulator.press(FIRE); // the first button of the row: write to the clan
		type("xin chào");
		assertTrue("message back", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				Vector messages = (Vector) Emulator.get("game2.ChatMessage2", "messages");
				return messages.size() > 0 && "xin chào".equals(((String[]) Emulator.get(messages.lastElement(), "lines"))[0]);
			}
		}));
		// A second client on its own connection, so the request arrives as it would from another
		// player.
		RawClient demo = new RawClient("demo", "demo");
		demo.send(-106, new RawClient.Body(2, 0, 0, 0, 1)); // "Xin vào" Đại bàng
		assertTrue("request", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				// Only the join request carries extraLines, which holds its accept button.
				return Emulator.get(((Vector) Emulator.get("game2.ChatMessage2", "messages")).firstElement(), "extraLines") != null;
			}
		}));
		row(2);
		Emulator.press(FIRE); // "Đồng ý"
		assertTrue("joined", waitMember("Demo", true));
		row(0);
		Emulator.press(RIGHT);
		Emulator.press(FIRE); // "Thành viên"
		// The panel rows of members sit two below their index in myMembers.
		row(memberRow("Demo") + 2);
		Emulator.press(FIRE);
		Emulator.press(RIGHT);
		Emulator.press(RIGHT); // "Đuổi"
		Emulator.press(FIRE);
		assertTrue("kicked", waitMember("Demo", false));
		// Demo must be told it has no clan, proving the kick reached the server.
		demo.read(-108, -1, -1, -1, -1); // no clan
		demo.close();
		row(1);
		tab(2);
		assertTrue(Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return panelInt("itemCount") == 3;
			}
		}));
		final Object me = Emulator.get("game2.coreLG.MyMidlet", "myPlayer");
		// Read before buying; the shop item costs 50 lượng.
		final int luong = ((Integer) Emulator.get(me, "luong")).intValue();
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Mua lượng"
		assertTrue("paid 50 lượng", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Integer) Emulator.get(me, "luong")).intValue() == luong - 50;
			}
		}));
	}

	/** The chief's "Rời đội" is refused (45): the clan keeps its chief. */
	@Test
	public void chiefCannotLeave() throws Exception {
		npc(1, 0);
		assertTrue("clan", waitMode(21));
		row(0);
		Emulator.press(RIGHT);
		Emulator.press(FIRE); // "Thành viên"
		Emulator.press(FIRE); // "Rời đội"
		assertEquals("Bạn có muốn rời đội không?", Emulator.popupText());
		Emulator.press(SOFT_LEFT); // "Có"
		assertTrue(waitPopup("Đội trưởng không thể rời đội."));
		Emulator.press(FIRE);
		// The chief's role 0 is unchanged after the refusal.
		assertEquals(Byte.valueOf((byte) 0), Emulator.get(Emulator.get("game2.Player", "focusPlayer"), "clanRole"));
	}

	/** "Chức năng" of the map's menu switches the graphics setting, kept in RMS until the restart it asks for. */
	@Test
	public void graphicsSettingIsStored() throws Exception {
		closeAll();
		Emulator.press(SOFT_LEFT);
		tab(3);
		row(6); // "Chức năng"
		Emulator.press(FIRE);
		// Reading the stored value first lets the test flip it from either state: 1 picks "Đồ họa
		// cao" and expects 0.
		int graphic = ((Integer) Emulator.call("game2.Format", "readInt", "graphic")).intValue();
		pick(graphic == 1 ? "Đồ họa cao" : "Đồ họa thấp");
		assertTrue(waitPopup("Vui lòng khởi động lại game để thay đổi cấu hình"));
		assertEquals(graphic == 1 ? 0 : 1, ((Integer) Emulator.call("game2.Format", "readInt", "graphic")).intValue());
		// The remaining tests share this MIDlet, so the popup is dropped rather than confirmed.
		Emulator.set("game2.coreLG.GameCanvas", "popup", null); // its OK quits the MIDlet
	}
}
