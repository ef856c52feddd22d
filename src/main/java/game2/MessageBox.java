/*
 * Shows one queued text message in a panel near the top of the screen. prepare pulls the next
 * message from Strings and records the start tick; render draws it once 20 ticks have passed and
 * no popup is open; hide clears it.
 */
package game2;

import game2.coreLG.GameCanvas;

public class MessageBox {
	public String title;
	public String description;

	public String[] lines;
	public byte type;
	public byte state;
	public byte rank;
	public int progress;
	public int target;
	public int percent;
	public int reward;
	public static boolean active = false;
	private static String message;
	private static String subMessage;

	public static int timer = 0;
	public static boolean done = false;
	static int startTick = 0;

	static {
		Static.regClass(12);
		cinitclone();
	}

	/**
	 * Sets done even when no message was queued; active then keeps its previous value.
	 */
	public static void prepare() {
		startTick = GameCanvas.gameTick;
			String aMessage = null;
			
			aMessage = Strings.takeMessage();
			if (aMessage != null) {
				active = true;
				message = aMessage;
				subMessage = null;
				timer = 1000;
			}		
		done = true;
	}

	public static void render(Graphics g) {
		if (GameCanvas.gameTick - startTick < 20)
			return;
		if (!active)
			return;
		if (done && timer > 4990)
			return;
		if (GameCanvas.popup != null)
			return;

		UiScreen.drawPanelSized(g, GameCanvas.halfWidth - 75, 10, 150, 55);

		// After prepare, done is true, so this cursor branch is used; the subMessage branch is
		// reached only while done is false.
		if (done) {
			GameCanvas.drawCursor(GameCanvas.halfWidth
					- FontSet.smallFont.getWidth(message) / 2 - 10, 38, g);
			FontSet.selectedFont.drawString(g, message, GameCanvas.halfWidth + 5,
					31, 2);
		} else if (subMessage != null) {
			FontSet.smallFont.drawString(g, message, GameCanvas.halfWidth, 23,
					2);
			FontSet.whiteFont.drawString(g, subMessage, GameCanvas.halfWidth, 40,
					2);
		} else {
			FontSet.smallFont.drawString(g, message, GameCanvas.halfWidth, 31,
					2);
		}
	}

	public static void hide() {
		message = "";
		subMessage = null;
		done = false;
		timer = 0;
		active = false;
	}

	public static void cinitclone() {
	}

	public static void clears() {
		active = false; message = null; subMessage = null; timer = 0; done = false; startTick = 0;
	}
}
