package game2;

import game2.coreLG.GameCanvas;

/**
 * The clan badge picker. The server sends the badges on offer (command -103, kept in
 * IconEntry.list); the popup shows them in a grid and sends the choice: with no clan and a clan
 * name in text it creates that clan, otherwise it changes the badge of the player's clan (whose
 * picker gets the input field's text, MenuScreen.showPanel). Badges with a negative id are plain
 * colours from colors.
 */
public final class ChatDraft {
	/** Colour of badge -i; 0 is drawn black with a white border. */
	public static int[] colors = { 0, 0xE02020, 0x20A020, 0x2050E0, 0xF0D020, 0xC030C0, 0x20C0C0, 0xFFFFFF, 0xF08020,
			0x808080, 0 };
	/** Names of the colour badges, by their place in the server's list plus one. */
	public static String[] defaultNames = { "", "Đỏ", "Xanh lá", "Xanh dương", "Vàng", "Tím", "Lục lam", "Trắng", "Cam",
			"Xám", "Đen" };
	/** Page of the badge list and number of pages, as the server sent them. */
	public static byte fundLevel;
	public static byte fundState;

	/**
	 * Cells are 26 px square, 5 to a row.
	 */
	private static final int CELL = 26;
	private static final int COLUMNS = 5;

	/** Name of the clan to create. */
	public String text;
	public boolean visible;
	private int selected;

	/** Opens the picker; keepSelection leaves the cursor where it was. */
	public final void show(boolean keepSelection) {
		// The cursor is also reset when the list has shrunk, so selected stays within the list.
		if (!keepSelection || selected >= IconEntry.list.size()) {
			selected = 0;
		}
		visible = true;
		GameCanvas.resetKeys();
	}

	private int rows() {
		// Rounds up: 11 badges make 3 rows.
		return (IconEntry.list.size() + COLUMNS - 1) / COLUMNS;
	}

	private int left() {
		return (GameCanvas.width - COLUMNS * CELL) / 2;
	}

	private int top() {
		// The 30 px below the grid leaves room for the price line that paint draws under it.
		return (GameCanvas.height - rows() * CELL - 30) / 2;
	}

	/** Keys 2/4/6/8 move, 5 or the left soft key picks, the right soft key closes. */
	public final void update() {
		int n = IconEntry.list.size();
		// The right soft key closes before any other key is read.
		if (GameCanvas.keyPressed[13]) {
			visible = false;
		} else if (n > 0) {
			if (GameCanvas.keyPressed[4] && selected > 0) {
				selected--;
			}
			if (GameCanvas.keyPressed[6] && selected < n - 1) {
				selected++;
			}
			// Up and down move a whole row, and only when the target is inside the list.
			if (GameCanvas.keyPressed[2] && selected >= COLUMNS) {
				selected -= COLUMNS;
			}
			if (GameCanvas.keyPressed[8] && selected + COLUMNS < n) {
				selected += COLUMNS;
			}
			if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12]) {
				pick((IconEntry) IconEntry.list.elementAt(selected));
			}
			if (GameCanvas.pointerReleased) {
				for (int i = 0; i < n; i++) {
					if (GameCanvas.isPointerIn(left() + i % COLUMNS * CELL, top() + i / COLUMNS * CELL, CELL, CELL)) {
						// The first tap selects a cell. A second tap on the same cell picks it.
						if (selected == i) {
							pick((IconEntry) IconEntry.list.elementAt(i));
						}
						selected = i;
					}
				}
			}
		}
		// Keys and pointer are cleared every tick, so one press acts only once.
		GameCanvas.resetKeys();
		GameCanvas.clearPointer();
	}

	private void pick(IconEntry badge) {
		visible = false;
		// Creating a clan needs a name and no clan yet. The name is dropped once it is sent.
		if (text != null && !text.equals("") && Player.focusPlayer.clan == null) {
			Network.getInstance().sendClanAction((byte) 2, badge.id, text, (byte) 0);
			text = null;
		} else if (Player.focusPlayer.clan != null) {
			Network.getInstance().sendClanAction((byte) 4, badge.id, Player.focusPlayer.clan.slogan, (byte) 0);
		}
		MessageBox.prepare();
	}

	public final void paint(Graphics g) {
		int n = IconEntry.list.size();
		int x0 = left();
		int y0 = top();
		UiScreen.drawPanelSized(g, x0 - 6, y0 - 6, COLUMNS * CELL + 12, rows() * CELL + 42);
		for (int i = 0; i < n; i++) {
			IconEntry badge = (IconEntry) IconEntry.list.elementAt(i);
			int cx = x0 + i % COLUMNS * CELL + CELL / 2;
			int cy = y0 + i / COLUMNS * CELL + CELL / 2;
			if (i == selected) {
				g.setColor(0xFFE030);
				g.fillRect(cx - CELL / 2, cy - CELL / 2, CELL, CELL);
			}
			if (badge.id < 0) {
				// Negative ids index colors by -id. Ids past the end of the table draw black.
				int c = -badge.id < colors.length ? colors[-badge.id] : 0;
				// The border is white around black and black around every other colour, so a black
				// badge stays visible.
				g.setColor(c == 0 ? 0xFFFFFF : 0);
				g.fillRect(cx - 7, cy - 4, 14, 8);
				g.setColor(c);
				g.fillRect(cx - 6, cy - 3, 12, 6);
			} else {
				SpriteDrawer.draw(g, badge.id, cx, cy, 0, 3, true);
			}
		}
		// Skipped when the list is empty, since selected is then 0.
		if (selected < n) {
			IconEntry badge = (IconEntry) IconEntry.list.elementAt(selected);
			// The price shows in xu when it is set, otherwise the count in lượng.
			String price = badge.price > 0 ? Format.formatMoney(badge.price) + " xu"
					: Format.formatMoney(badge.count) + " lượng";
			FontSet.titleFont.drawString(g, badge.name + ": " + price, GameCanvas.width / 2, y0 + rows() * CELL + 8, 2);
		}
	}
}
