package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Training from its NPC: 83 starts a match against a target at once, played as training
 * with the tutorial; the in-battle menu leaves it ("Thoát", 15) for the lobby map, and
 * training starts again from there.
 */
public class TrainingTest {
	@Test
	public void trainingFromItsNpcAndLeavingByTheBattleMenu() throws Exception {
		Lobby.enter();
		RoomListTest.joinRoom("P1-1 "); // a room left first (15) must not keep the battle land from loading
		Emulator.press(SOFT_RIGHT);
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		talk(2);
		pick("Luyện tập");
		assertTrue("battle screen", Emulator.waitScreen(15000, "game2.TrainingScreen"));
		// offlineMode true is how the battle screen marks training.
		assertEquals(Boolean.TRUE, Emulator.get("game2.TrainingScreen", "offlineMode"));
		assertTrue("the tutorial greets", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				String text = Emulator.popupText();
				return text != null && text.startsWith("Chào mừng bạn đến khu vực tập luyện");
			}
		}));
		// Closes the greeting so the soft key below opens the battle menu.
		Emulator.press(FIRE);

		Emulator.press(SOFT_LEFT); // the battle menu
		assertTrue("battle menu", waitMode(16));
		tab(1);
		row(3); // "Thoát"
		Emulator.press(FIRE);
		assertTrue("asked", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Bạn có muốn thoát không?".equals(Emulator.popupText());
			}
		}));
		Emulator.press(SOFT_LEFT); // "Có": 15
		assertTrue("lobby map", Emulator.waitScreen(10000, "game2.MapScreen"));
		// The flag must be cleared on leaving, or the next battle would run as training.
		assertEquals("out of training", Boolean.FALSE, Emulator.get("game2.TrainingScreen", "offlineMode"));

		talk(2); // training again after leaving one: the battle screen shows again
		pick("Luyện tập");
		assertTrue("battle screen again", Emulator.waitScreen(15000, "game2.TrainingScreen"));
	}
}
