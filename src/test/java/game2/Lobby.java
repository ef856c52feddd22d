package game2;

import static org.junit.Assert.assertTrue;

/** Test steps a player takes in the lobby map, with the phone's keys. */
final class Lobby {
	/**
	 * Negative codes for the arrows, fire and soft keys, kept apart from typed characters, which
	 * tests press as their positive char codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** Starts the stand-in and the MIDlet, and plays as a guest up to the lobby map. */
	static void enter() throws Exception {
		enterAs(null, null);
		assertTrue("lobby map", Emulator.waitScreen(20000, "game2.MapScreen"));
	}

	/** Starts the stand-in and the MIDlet and plays as a guest (user null) or logs in with an account. */
	static void enterAs(String user, String password) throws Exception {
		// The MIDlet and RawClient both read the server address from game.server, so it must be
		// set before Emulator.start; start(0) returns the port to use.
		System.setProperty("game.server", "127.0.0.1:" + new stubserver.GameServer().start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		// Read only after waitScreen, so this is the server menu itself.
		Object menu = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
		Emulator.call(menu, "handleAction", Integer.valueOf(user == null ? 3 : 7), null); // "Chơi mới" / "Chọn tài khoản"
		if (user != null) {
			// After action 7 the current screen is the login screen, holding accountField and
			// passwordField.
			Object login = Emulator.get("game2.coreLG.GameCanvas", "currentScreen");
			Emulator.call(Emulator.get(login, "accountField"), "setText", user);
			Emulator.call(Emulator.get(login, "passwordField"), "setText", password);
			Emulator.call(login, "handleAction", Integer.valueOf(1), null);
		}
	}

	/** Index of the entry with the given label in the open command menu (GameCanvas.menu). */
	static int menuEntry(String label) throws Exception {
		java.util.Vector items = (java.util.Vector) Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "menu"), "items");
		for (int i = 0; i < items.size(); i++) {
			if (label.equals(Emulator.get(items.elementAt(i), "label"))) {
				return i;
			}
		}
		// -1 when no entry has the label; pick waits until this turns non-negative.
		return -1;
	}

	/** Picks the entry with the given label in the command menu (waiting for it to open). */
	static void pick(final String label) throws Exception {
		assertTrue(label, Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return menuEntry(label) >= 0;
			}
		}));
		// Looked up again after the wait. One DOWN per index from the top entry assumes the menu
		// opens with entry 0 selected.
		int n = menuEntry(label);
		for (int i = 0; i < n; i++) {
			Emulator.press(DOWN);
		}
		Emulator.press(FIRE);
	}

	static Object panel() throws Exception {
		return Emulator.get("game2.coreLG.GameCanvas", "panel");
	}

	static int panelInt(String field) throws Exception {
		return ((Number) Emulator.get(panel(), field)).intValue();
	}

	/** Closes dialogs (cancel, else OK), the command menu and the panel, back to the bare map. */
	static void closeAll() throws Exception {
		// Alternates the right soft key (cancel) and fire (OK), so a dialog that ignores one key
		// closes on the other. The cap of four keeps a dialog that never closes from hanging the
		// test.
		for (int i = 0; i < 4 && Emulator.get("game2.coreLG.GameCanvas", "popup") != null; i++) {
			Emulator.press(i % 2 == 0 ? SOFT_RIGHT : FIRE);
		}
		// The right soft key then closes the panel or the command menu, at most four times.
		for (int i = 0; i < 4 && (isOpen() || Boolean.TRUE.equals(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "menu"), "isShowing"))); i++) {
			Emulator.press(SOFT_RIGHT);
		}
	}

	static boolean isOpen() throws Exception {
		return Boolean.TRUE.equals(Emulator.get(panel(), "isOpen"));
	}

	/** Targets the NPC of the given role (right soft key cycles), opens its menu and picks entry n. */
	static void npc(int role, int entry) throws Exception {
		talk(role);
		for (int i = 0; i < entry; i++) {
			Emulator.press(DOWN);
		}
		Emulator.press(FIRE);
	}

	/** Targets the NPC of the given role (right soft key cycles) and opens its menu. */
	static void talk(int role) throws Exception {
		closeAll();
		// My own player is the areaPlayers entry at MapScreen.selectIndex.
		Object me = ((Object[]) Emulator.get("game2.CharacterManager", "areaPlayers"))[((Number) Emulator.get("game2.MapScreen", "selectIndex")).intValue()];
		// At most eight presses. If no NPC of the role is targeted by then, fire still acts on
		// whatever is targeted.
		for (int i = 0; i < 8; i++) {
			Object npc = Emulator.get(me, "npc");
			if (npc != null && ((Number) Emulator.get(npc, "role")).intValue() == role) {
				break;
			}
			Emulator.press(SOFT_RIGHT);
		}
		Emulator.press(FIRE);
	}

	/** Waits until the panel shows the given mode (MenuScreen.mode2). */
	static boolean waitMode(final int mode) throws Exception {
		return Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				// Also waits for any MessageBox to go, so the next key reaches the panel.
				return isOpen() && panelInt("mode2") == mode && !Boolean.TRUE.equals(Emulator.get("game2.MessageBox", "active"));
			}
		});
	}

	/** Moves to tab t of the open panel (closing the buttons of a selected row first). */
	static void tab(int t) throws Exception {
		// A selected row shows its buttons, and RIGHT would act on them; the right soft key closes
		// them first.
		if (Boolean.TRUE.equals(Emulator.get(panel(), "active"))) {
			Emulator.press(SOFT_RIGHT);
		}
		// At most six presses, stopping as soon as tab t shows.
		for (int i = 0; i < 6 && panelInt("tab") != t; i++) {
			Emulator.press(RIGHT);
		}
	}

	/** Moves the selection to row r of the open panel. */
	static void row(int r) throws Exception {
		// selectedIndex is read again after each press. The cap of 40 ends the loop if row r
		// cannot be reached.
		for (int i = 0; i < 40 && panelInt("selectedIndex") != r; i++) {
			Emulator.press(panelInt("selectedIndex") < r ? DOWN : UP);
		}
	}

	/** The amount of an item (by name) in a list of Items (Player.cardsB, cardsA...), 0 if none;
	 *  an item the client is still filling in (no template yet) is not counted. */
	static int count(String list, String name) throws Exception {
		int n = 0;
		// Adds the amounts of every stack with that name, so split stacks count together.
		for (Object item : (Object[]) Emulator.get("game2.Player", list)) {
			if (item != null && Emulator.get(item, "template") != null
					&& name.equals(Emulator.get(Emulator.get(item, "template"), "name"))) {
				n += ((Number) Emulator.get(item, "amount")).intValue();
			}
		}
		return n;
	}

	/** Index of the first item with the given name in a list of Items, -1 if none. */
	static int indexOf(String list, String name) throws Exception {
		Object[] items = (Object[]) Emulator.get("game2.Player", list);
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && name.equals(Emulator.get(Emulator.get(items[i], "template"), "name"))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the amount of an item in a list of Items is n. */
	static boolean waitCount(final String list, final String name, final int n) throws Exception {
		return Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return count(list, name) == n;
			}
		});
	}

	/** Text typed into the open input dialog (the phone's editor), then its OK (the left soft key). */
	static void type(String text) throws Exception {
		// The text is set on the field directly, not typed key by key.
		Emulator.call(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "popup"), "textField"), "setText", text);
		Emulator.press(SOFT_LEFT);
	}

	/** The player's xu. */
	static int xu() throws Exception {
		return ((Integer) Emulator.get(Emulator.get("game2.coreLG.MyMidlet", "myPlayer"), "xu")).intValue();
	}
}
