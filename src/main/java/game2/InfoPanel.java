package game2;

import game2.coreLG.MyMidlet;

/**
 * The speech panel of an NPC or of the server: wrapped text shown for a time, above a point of
 * the map or at the top of the screen. The canvas paints InfoPanel.current over the screen.
 */
public final class InfoPanel implements ActionListener {
	/** The panel on screen, or null. */
	public static InfoPanel current;
	/** Receives the buttons of the menu shown with a server panel (-70): the last panel shown. */
	public static ActionListener owner;

	/**
	 * Text is wrapped to WIDTH - 10 and drawn at px + 5, which leaves 5 pixels on each side.
	 */
	private static final int WIDTH = 160;

	private String[] lines;
	private long endTime;
	private boolean onMap;
	private int x;
	private int y;

	/** Shows the text at the top of the screen for durationMs milliseconds. */
	public static void show(String text, int durationMs) {
		InfoPanel panel = new InfoPanel();
		panel.lines = FontSet.normalFont.wrap(text, WIDTH - 10);
		panel.endTime = System.currentTimeMillis() + durationMs;
		// A new panel replaces the one on screen and takes over the menu buttons.
		current = panel;
		owner = panel;
	}

	/** The buttons of a server panel: 1000 opens the link given as data, 1001 closes the panel. */
	public final void handleAction(int id, Object data) {
		if (id == 1000 && data instanceof String) {
			// A failed link request is only printed; the panel still closes below.
			try {
				MyMidlet.instance.platformRequest((String) data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (id == 1000 || id == 1001) {
			// Only closes the panel if it is still the one shown, so a button of an older panel
			// leaves a newer one up.
			if (current == this) {
				current = null;
			}
			owner = null;
		}
	}

	/** Shows what an NPC says above the map point (x, y); the avatar picture is not drawn. */
	public static void show(int avatarId, String text, int durationMs, int x, int y) {
		show(text, durationMs);
		// show has just set current to the new panel.
		current.onMap = true;
		current.x = x;
		current.y = y;
	}

	/** Drops the panel once its time is over. */
	public final void update() {
		if (current == this && System.currentTimeMillis() > endTime) {
			current = null;
		}
	}

	/** Draws the panel in screen coordinates. */
	public final void paint(Graphics g) {
		int lineH = FontSet.normalFont.getHeight();
		// The lines plus 4 pixels of padding above and below.
		int h = lines.length * lineH + 8;
		int px;
		int py;
		if (onMap) {
			px = x - Camera.camX - WIDTH / 2;
			// Centred over the map point, with its bottom edge at the point.
			py = y - Camera.camY - h;
		} else {
			px = (UiScreen.screenWidth - WIDTH) / 2;
			py = 25;
		}
		// Kept 2 pixels inside the screen at the sides and top.
		if (px < 2) {
			px = 2;
		} else if (px + WIDTH > UiScreen.screenWidth - 2) {
			px = UiScreen.screenWidth - 2 - WIDTH;
		}
		if (py < 2) {
			py = 2;
		}
		g.setColor(0x000000);
		// The black fill one pixel larger than the panel forms its border.
		g.fillRect(px - 1, py - 1, WIDTH + 2, h + 2);
		g.setColor(0xFFF6D8);
		g.fillRect(px, py, WIDTH, h);
		for (int i = 0; i < lines.length; i++) {
			FontSet.normalFont.drawString(g, lines[i], px + 5, py + 4 + i * lineH, 0);
		}
	}
}
