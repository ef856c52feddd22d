package game2;

import javax.microedition.lcdui.Image;
import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

/**
 * The lobby: the menu screen the player returns to after training or an offline match. It
 * lists the entries of one lobby tab (menus[tab]) and also holds the static entry points the
 * NPC menus of the map use: matches, friends, profile, gem inlay and top-up.
 */
public final class Sprites extends UiScreen implements ActionListener {
	/**
	 * Entries of each lobby tab: 0 play, 1 equipment; 2 is the list the server sends at login
	 * (-14); menus[currentMode] is the top-up menu once the server has sent its texts.
	 */
	public static String[][] menus = { { "Khu vực", "Chiến đấu", "Luyện tập", "Bạn bè", "Xếp hạng", "Hồ sơ" },
			{ "Trang bị", "Nâng cấp", "Ghép ngọc", "Cửa hàng" }, new String[0], new String[0] };
	/**
	 * Index into menus of the top-up row; selectSide reads entries 0 and 1 of that row, so the row
	 * needs two entries by then.
	 */
	public static int currentMode = 3;
	/** Low graphics setting ("graphic" is 1); changing it takes a restart. */
	public static boolean lowGraphics = Format.readInt("graphic") == 1;
	/** The lobby is busy: a map that finishes loading then does not open the battle screen (MapManager.cacheImage). */
	public static boolean loaded;
	/** A training start was asked from the map; the lobby opens when the server answers. */
	public static boolean startPending;
	/** A stat reset was asked from the map. */
	public static boolean resetPending;

	/** Icons of the player info page: the "EXP" label, the rank sheet and the cup. */
	public static Image barSeparator = GameCanvas.loadImage("/exp.png");
	public static Image rankIcon = GameCanvas.loadImage("/gui/stat.png");
	public static Image scoreIcon = GameCanvas.loadImage("/cup.png");

	private static Sprites instance;
	/** Top-up for gold (0) or gems (1). */
	private static byte side;
	private static String cardSerial;
	private int tab;
	private int selected;

	public static Sprites getInstance() {
		if (instance == null) {
			instance = new Sprites();
		}
		return instance;
	}

	/** Opens the given lobby tab at its first entry. */
	public static void select(int tab) {
		getInstance().selectTab(tab, 0);
	}

	public final void selectTab(int tab, int item) {
		// A tab outside menus falls back to tab 0. The item is kept as given and is not checked
		// against the tab's length.
		this.tab = tab < 0 || tab >= menus.length ? 0 : tab;
		this.selected = item;
	}

	/** Closes what is open over the screen and drops the pending requests. */
	public static void reset() {
		GameCanvas.closeDialog();
		startPending = false;
		resetPending = false;
	}

	/** Asks how to top up gold (side 0) or gems (side 1): by phone card or by SMS. */
	public static void selectSide(byte which) {
		side = which;
		MenuList list = new MenuList("top up");
		// Ids 1 (card) and 2 (SMS) come back to handleAction. side is set first because the card
		// path sends it at the end.
		list.addElement(new Button(menus[currentMode][0], getInstance(), 1, null));
		list.addElement(new Button(menus[currentMode][1], getInstance(), 2, null));
		GameCanvas.menu.show(list);
	}

	/** Asks the server for the friend list; it opens when the list arrives. */
	public static void openSettings() {
		Network.getInstance().sendByteInt((byte) 0, 0);
		MessageBox.prepare();
	}

	/**
	 * Opens the gem page of the panel (inlay and merge). The bag the gems and items are picked
	 * from is its third tab, or on a wide screen a second panel beside it (as PacketHandler -121
	 * lays out the inventory).
	 */
	public static void openOptions() {
		// The bag goes beside the panel only when the screen holds two panel rows side by side;
		// otherwise it is a tab of the one panel.
		if (GameCanvas.width > 2 * MenuScreen.rowWidth) {
			GameCanvas.panel.showEmptyMenu();
			GameCanvas.panel.show();
			GameCanvas.tabletPanel = new MenuScreen();
			GameCanvas.tabletPanel.showFriendInfo();
			GameCanvas.tabletPanel.show();
		} else {
			GameCanvas.panel.showListMenu();
			GameCanvas.panel.show();
		}
	}

	/** Looks for a room of n against n. */
	public static void startMatch(byte n) {
		Network.getInstance().sendActionWithText((byte) 1, n, null);
		GameCanvas.showWaiting();
	}

	/** Asks for the player's own info page. */
	public static void openProfile() {
		Network.getInstance().sendIntRequest(MyMidlet.myPlayer.userId);
		MessageBox.prepare();
	}

	/** The player's progress to the next level, a 100 px bar. */
	public static void drawTopBar(Graphics g, int x, int y) {
		// With no player yet the bar is empty. expPercent is drawn as pixels, since the bar is
		// exactly 100 wide.
		int percent = MyMidlet.myPlayer == null ? 0 : MyMidlet.myPlayer.expPercent;
		g.setColor(0x203040);
		g.fillRect(x, y, 100, 5);
		g.setColor(0x40D040);
		g.fillRect(x, y, percent, 5);
	}

	/** The base line under the level bar. */
	public static void drawBottomBar(Graphics g, int x, int y) {
		g.setColor(0x203040);
		g.fillRect(x, y, 100, 2);
	}

	public final void show() {
		leftButton = new Button("Chọn", this, 100, null);
		rightButton = new Button("Tab", this, 101, null);
		super.show();
	}

	public final void handleAction(int id, Object data) {
		switch (id) {
		// Card top-up takes three steps. 1 asks for the serial, 3 keeps it and asks for the card
		// code, and 4 sends both with side. 5 cancels at any step.
		case 1:
			GameCanvas.closeDialog();
			GameCanvas.inputDialog.init("Số seri", new Button("OK", this, 3, null), new Button("Hủy", this, 5, null), 0);
			GameCanvas.inputDialog.show();
			break;
		case 2:
			GameCanvas.closeDialog();
			Network.getInstance().sendGuiProvider(MyMidlet.provider);
			break;
		case 3:
			// Kept in a static so it survives the input dialog being set up again for the code.
			cardSerial = GameCanvas.inputDialog.textField.getText();
			GameCanvas.inputDialog.init("Mã thẻ", new Button("OK", this, 4, null), new Button("Hủy", this, 5, null), 0);
			GameCanvas.inputDialog.show();
			break;
		case 4:
			// The serial and code go in one request, so nothing is sent if the user cancels at the
			// second dialog.
			Network.getInstance().sendTopUp(cardSerial, GameCanvas.inputDialog.textField.getText(), side);
			GameCanvas.closeDialog();
			GameCanvas.showWaiting();
			break;
		case 5:
			GameCanvas.closeDialog();
			break;
		case 100:
			open(selected);
			break;
		case 101:
			// Only tabs 0 and 1 cycle here. Tab 2 and the top-up row open only through select or
			// selectTab.
			selectTab((tab + 1) % 2, 0);
			break;
		default:
			break;
		}
	}

	/** Runs entry i of the current tab. */
	private void open(int i) {
		if (tab == 0) {
			switch (i) {
			case 0:
				GameCanvas.mapScreen.show();
				break;
			case 1:
				Network.getInstance().sendActionWithText((byte) 0, (byte) -1, null);
				GameCanvas.showWaiting();
				break;
			case 2:
				// Set before the request so that the server's answer knows to open the lobby.
				startPending = true;
				Network.getInstance().sendQueryInventory();
				GameCanvas.showWaiting();
				break;
			case 3:
				openSettings();
				break;
			case 4:
				Network.getInstance().sendTopRequest((byte) -1);
				MessageBox.prepare();
				break;
			case 5:
				openProfile();
				break;
			default:
				break;
			}
		} else if (tab == 1) {
			switch (i) {
			case 0:
				GameCanvas.panel.showMainMenu();
				GameCanvas.panel.show();
				break;
			case 1:
				// Set before the request so that the answer can be matched to this reset.
				resetPending = true;
				Network.getInstance().sendResetOption();
				MessageBox.prepare();
				break;
			case 2:
				openOptions();
				break;
			case 3:
				Network.getInstance().sendCommand103();
				MessageBox.prepare();
				break;
			default:
				break;
			}
		}
	}

	/** Keys 2 and 8 or a tap move through the entries; 5, the left key or a second tap opens one. */
	public final void updateButtons() {
		String[] entries = menus[tab];
		if (GameCanvas.keyPressed[2] && selected > 0) {
			selected--;
		}
		if (GameCanvas.keyPressed[8] && selected < entries.length - 1) {
			selected++;
		}
		if (GameCanvas.pointerReleased) {
			for (int i = 0; i < entries.length; i++) {
				// Same geometry as draw: rows 24 px apart from y 40, each 22 high. Row 2 spans y
				// 88..110.
				if (GameCanvas.isPointerIn(20, 40 + i * 24, GameCanvas.width - 40, 22)) {
					// The first tap on a row only selects it. A tap on the row already selected
					// opens it.
					if (i == selected) {
						open(i);
					}
					selected = i;
					GameCanvas.clearPointer();
				}
			}
		}
		// Cleared before the base class runs, so the same press of 2 or 8 is not also handled
		// there.
		GameCanvas.keyPressed[2] = false;
		GameCanvas.keyPressed[8] = false;
		super.updateButtons();
	}

	public final void draw(Graphics g) {
		g.setColor(0x0C3A5A);
		g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		String[] entries = menus[tab];
		for (int i = 0; i < entries.length; i++) {
			int y = 40 + i * 24;
			g.setColor(i == selected ? 0x6095 : 0xB1DFF2);
			g.fillRect(20, y, GameCanvas.width - 40, 22);
			(i == selected ? FontSet.titleFont : FontSet.normalFont).drawString(g, entries[i], GameCanvas.width / 2, y + 5, 2);
		}
		super.draw(g);
	}
}
