package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** An account the server asks for identity details, then the tip shown while training starts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IdentityTest {
	private static final String[] FIELDS = { "nameField", "dayField", "monthField", "yearField", "addressField",
			"idNumberField", "issueDateField", "issuePlaceField", "phoneField" };

	/**
	 * "Thoát" on the form goes back to the login screen typed into; the nine-field form refuses an empty field;
	 * filled in, it goes to the server and the login goes on to the lobby.
	 */
	@Test
	public void a_identityFormBeforeLobby() throws Exception {
		enterAs("moi", "moi");
		assertTrue("identity form", Emulator.waitScreen(20000, "game2.IdentityForm"));
		Emulator.press(SOFT_RIGHT); // "Thoát": back to the login screen typed into (its account is the one stored)
		assertEquals("moi", Emulator.call(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "currentScreen"), "accountField"), "getText"));
		Emulator.press(SOFT_LEFT); // "Đăng nhập" again
		assertTrue("identity form again", Emulator.waitScreen(20000, "game2.IdentityForm"));
		Object form = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		for (int i = 0; i < FIELDS.length - 1; i++) {
			Emulator.call(Emulator.get(form, FIELDS[i]), "setText", "1");
		}
		Emulator.press(SOFT_LEFT); // OK with the phone field empty
		assertEquals("Vui lòng điền đầy đủ thông tin", Emulator.popupText());
		assertTrue(Emulator.isScreen("game2.IdentityForm"));
		Emulator.press(FIRE);
		Emulator.call(Emulator.get(form, "phoneField"), "setText", "0123");
		Emulator.press(SOFT_LEFT);
		assertTrue("lobby map", Emulator.waitScreen(20000, "game2.MapScreen"));
	}

	/** "Luyện tập" shows the tip screen with one of its tips while the training is asked for. */
	@Test
	public void b_tipWhileTrainingStarts() throws Exception {
		talk(2);
		pick("Luyện tập");
		assertTrue("tip screen", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Emulator.get("game2.TipScreen", "instance") != null;
			}
		}));
		String[] tips = (String[]) Emulator.get("game2.TipScreen", "tips");
		String tip = tips[((Integer) Emulator.get("game2.TipScreen", "tipIndex")).intValue()];
		StringBuilder shown = new StringBuilder();
		for (String line : (String[]) Emulator.get("game2.TipScreen", "tipLines")) {
			shown.append(shown.length() > 0 ? " " : "").append(line);
		}
		assertEquals(tip, shown.toString());
	}
}
