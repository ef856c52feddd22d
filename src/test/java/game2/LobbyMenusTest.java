package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The supplies NPC's menus: shop, inventory and storage, stat points. */
public class LobbyMenusTest {
	@BeforeClass
	public static void enterLobby() throws Exception {
		Lobby.enter();
	}

	private static boolean waitXu(final int xu) throws Exception {
		return Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return xu() == xu;
			}
		});
	}

	/** "Quân trang" opens the server's shop; an item with both prices is bought with xu; paging past the top asks for the last page. */
	@Test
	public void shopBuysWithXuAndPages() throws Exception {
		npc(0, 1);
		assertTrue("shop", waitMode(0));
		assertEquals("Súng", ((String[][]) Emulator.get(panel(), "shopTabs"))[0][0]);
		tab(0);
		row(0);
		int xu = xu(), guns = count("cardsB", "Súng lục");
		Emulator.press(FIRE); // the row opens its buttons: "Mua xu", "Mua lượng"
		Emulator.press(FIRE);
		assertTrue("paid 1000 xu", waitXu(xu - 1000));
		assertTrue("gun in the bag", waitCount("cardsB", "Súng lục", guns + 1));

		tab(1); // "Trang bị": 13 items, 10 a page
		row(0);
		Emulator.press(UP);
		assertTrue("last page", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((int[]) Emulator.get(panel(), "counts"))[1] == 1 && ((Object[][]) Emulator.get("game2.Player", "cardGrid"))[1].length == 3;
			}
		}));

		// the waiting cursor is drawn in screen coordinates (top right), wherever the panel has slid
		closeAll();
		assertTrue("closed", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return !isOpen();
			}
		}));
		Emulator.set(panel(), "scrollX", Integer.valueOf(panelInt("baseX") + 50));
		String canvas = "game2.coreLG.GameCanvas";
		int width = ((Integer) Emulator.get(canvas, "width")).intValue();
		Object image = Emulator.call("javax.microedition.lcdui.Image", "createImage", Integer.valueOf(width), Integer.valueOf(100));
		Emulator.set(canvas, "waitTicks", Integer.valueOf(0));
		Emulator.set(canvas, "waitTimeout", Integer.valueOf(1000));
		Emulator.set(canvas, "isWaiting", Boolean.TRUE);
		Emulator.call(panel(), "paint", Emulator.type("game2.Graphics").getConstructors()[0].newInstance(Emulator.call(image, "getGraphics")));
		Emulator.set(canvas, "isWaiting", Boolean.FALSE);
		int[] dots = new int[2]; // the cursor's top and bottom dots; at most one is lit (white), the other grey
		Emulator.call(image, "getRGB", dots, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(width - 12), Integer.valueOf(5), Integer.valueOf(1), Integer.valueOf(1));
		Emulator.call(image, "getRGB", dots, Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(width - 12), Integer.valueOf(19), Integer.valueOf(1), Integer.valueOf(1));
		assertTrue("cursor at the top right", (dots[0] & 0xFFFFFF) == 0x808080 || (dots[1] & 0xFFFFFF) == 0x808080);
	}

	/** A one-price item offers 1, 10 or 50; the confirmation names the count and the total, and the bag gets them all. */
	@Test
	public void shopQuantityCostsCountTimesPrice() throws Exception {
		npc(0, 1);
		assertTrue("shop", waitMode(0));
		tab(2); // "Vật phẩm": Hồi máu, 200 xu
		row(0);
		int xu = xu(), potions = count("cardsB", "Hồi máu");
		Emulator.press(FIRE);
		Emulator.press(RIGHT); // "Mua 10"
		Emulator.press(FIRE);
		assertEquals("Bạn có muốn mua 10 vật phẩm Hồi máu với giá 2000 xu không?", Emulator.popupText());
		Emulator.press(SOFT_LEFT);
		assertTrue("paid 10 × 200", waitXu(xu - 2000));
		assertTrue("10 more", waitCount("cardsB", "Hồi máu", potions + 10));
		assertEquals(null, Emulator.get("game2.coreLG.GameCanvas", "popup"));
	}

	/** "Quân dụng" opens the inventory: hat off and on again, a bag item to the box and back, another into the balô and out. */
	@Test
	public void inventoryEquipsAndStores() throws Exception {
		npc(0, 0);
		assertTrue("inventory", waitMode(5));
		tab(2); // "Hành trang": 7 worn slots, then the bag
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Tháo ra"
		assertTrue("hat off", waitCount("cardsB", "Mũ vải", 1));
		assertEquals(null, ((Object[]) Emulator.get("game2.Player", "cardsC"))[0]);

		row(7 + indexOf("cardsB", "Mũ vải"));
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Trang bị"
		assertTrue("hat on", waitCount("cardsC", "Mũ vải", 1));
		assertEquals(0, count("cardsB", "Mũ vải"));

		int potions = count("cardsB", "Bay");
		row(7 + indexOf("cardsB", "Bay"));
		Emulator.press(FIRE);
		Emulator.press(RIGHT); // "Cất vào rương"
		Emulator.press(FIRE);
		assertTrue("in the box", waitCount("cardsA", "Bay", potions));
		tab(0);
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Lấy ra"
		assertTrue("back in the bag", waitCount("cardsB", "Bay", potions));

		tab(2);
		row(7 + indexOf("cardsB", "Hồi máu"));
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Cất vào balô": taken into battle
		assertTrue("in the balô", waitCount("cardsF", "Hồi máu", count("cardsB", "Hồi máu")));
		tab(1);
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Xóa"
		assertTrue("out of the balô", waitCount("cardsF", "Hồi máu", 0));
	}

	/** "Nâng cấp": each "Tăng" spends a point and adds the stat's step; with no point left the button is gone. */
	@Test
	public void statPointsRunOut() throws Exception {
		npc(0, 2);
		assertTrue("stats", waitMode(7));
		row(0);
		final Object me = Emulator.get("game2.coreLG.MyMidlet", "myPlayer");
		int points = ((Integer) Emulator.get(me, "freePoints")).intValue();
		short value = ((short[]) Emulator.get(panel(), "quantities"))[0];
		byte step = ((byte[]) Emulator.get(panel(), "costs"))[0];
		assertTrue(points > 0);
		Emulator.press(FIRE);
		for (int i = 0; i < points; i++) {
			final int left = points - i - 1;
			Emulator.press(FIRE); // "Tăng"
			assertTrue("point spent", Emulator.waitFor(10000, new Emulator.Check() {
				public boolean ok() throws Exception {
					return ((Integer) Emulator.get(me, "freePoints")).intValue() == left;
				}
			}));
		}
		assertEquals(value + points * step, ((short[]) Emulator.get(panel(), "quantities"))[0]);
		assertEquals(0, ((java.util.Vector) Emulator.get(panel(), "activeMenu")).size());
	}
}
