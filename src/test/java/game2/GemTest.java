package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** "Ghép ngọc": a gem is set in a bought hat ("Đính ngọc"), and five gems merge into a better one ("Nhập ngọc"). */
public class GemTest {
	@Test
	public void gemIsSetAndFiveMerge() throws Exception {
		Lobby.enter();
		npc(0, 1); // the shop: ten red gems ("Vật phẩm", one price) and a hat ("Trang bị")
		assertTrue("shop", waitMode(0));
		tab(2);
		row(3);
		Emulator.press(FIRE);
		Emulator.press(RIGHT); // "Mua 10"
		Emulator.press(FIRE);
		Emulator.press(SOFT_LEFT);
		assertTrue(waitCount("cardsB", "Ngọc đỏ", 10));
		tab(1);
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Mua xu"
		assertTrue(waitCount("cardsB", "Mũ vải", 1));

		npc(0, 3);
		assertTrue("gem page", waitMode(20));
		tab(2); // the bag: the hat (2 sockets) is the host
		row(7 + indexOf("cardsB", "Mũ vải"));
		Emulator.press(FIRE);
		Emulator.press(RIGHT);
		Emulator.press(RIGHT); // "Đính ngọc"
		Emulator.press(FIRE);
		row(7 + indexOf("cardsB", "Ngọc đỏ"));
		Emulator.press(FIRE);
		Emulator.press(RIGHT); // "Đính ngọc"
		Emulator.press(FIRE);
		assertEquals("host and gem picked: back on the inlay tab", 0, panelInt("tab"));
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Đính ngọc": -65 [hat][gem]
		assertTrue("gem used", waitCount("cardsB", "Ngọc đỏ", 9));
		Object hat = ((Object[]) Emulator.get("game2.Player", "cardsB"))[indexOf("cardsB", "Mũ vải")];
		assertEquals(1, ((java.util.Vector) Emulator.get(hat, "gems")).size());

		tab(2);
		row(7 + indexOf("cardsB", "Ngọc đỏ"));
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Nhập ngọc": to the merge tab
		tab(1);
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Nhập ngọc": -66
		assertTrue("merged", waitCount("cardsB", "Ngọc đỏ 2", 1));
		assertEquals(4, count("cardsB", "Ngọc đỏ"));
	}
}
