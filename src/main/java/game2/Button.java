package game2;

import game2.coreLG.GameCanvas;

/**
 * A command: a label, and an action id with its data that are sent to the listener when the
 * button is performed. A button with no listener goes to the current screen. Buttons that are not
 * placed by their owner (width or height 0) sit in the soft-key bar (see ButtonRenderer).
 */
public class Button {
	public String label;
	public ActionListener listener;
	public int id;
	public Object data;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean focused;
	public boolean visible;
	/** 0 for a normal button, 1 for a wide menu button. */
	public int level;

	public Button(String label, ActionListener listener, int id, Object data) {
		this.label = label;
		this.listener = listener;
		this.id = id;
		this.data = data;
	}

	public Button(String label, int id, Object data) {
		this(label, null, id, data);
	}

	public Button(String label, int id) {
		this(label, null, id, null);
	}

	/** Sends the action to the listener, or to the current screen when there is none. */
	public void perform() {
		if (listener != null) {
			listener.handleAction(id, data);
		} else if (GameCanvas.currentScreen instanceof ActionListener) {
			((ActionListener) GameCanvas.currentScreen).handleAction(id, data);
		}
	}

	private int boxWidth() {
		// Width 0 falls back to the shared soft-key width.
		return width != 0 ? width : UiScreen.buttonWidth;
	}

	private int boxHeight() {
		// Height is used only when it is positive and below the shared button height. Otherwise
		// the shared height is used, so the tap box is never taller than a button.
		return height > 0 && height < UiScreen.buttonHeight ? height : UiScreen.buttonHeight;
	}

	/** True once when a tap ends over the button. */
	public boolean isPressed() {
		if (GameCanvas.pointerReleased && GameCanvas.tapFlag && GameCanvas.isPointerIn(x, y, boxWidth(), boxHeight())) {
			// Clearing tapFlag consumes the tap, so only the first button checked under it reports
			// a press.
			GameCanvas.tapFlag = false;
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		// paintBox always draws the full shared height, even when height is smaller.
		paintBox(g, label, x, y, boxWidth(), focused);
	}

	/** Draws a button image of the given width with the label centred on it. */
	static void paintBox(Graphics g, String label, int x, int y, int w, boolean focused) {
		javax.microedition.lcdui.Image left = focused ? UiScreen.btn1Left : UiScreen.btn0Left;
		javax.microedition.lcdui.Image mid = focused ? UiScreen.btn1Mid : UiScreen.btn0Mid;
		javax.microedition.lcdui.Image right = focused ? UiScreen.btn1Right : UiScreen.btn0Right;
		int h = UiScreen.buttonHeight;
		// Without the middle image, a plain rectangle is drawn: orange when focused, blue
		// otherwise.
		if (mid == null) {
			g.setColor(focused ? 0xF0A000 : 0x1870B0);
			g.fillRect(x, y, w, h);
		} else {
			int leftW = left == null ? 0 : Graphics.imageWidth(left);
			int rightW = right == null ? 0 : Graphics.imageWidth(right);
			int midW = Graphics.imageWidth(mid);
			// Middle tiles run from the left cap to the right cap. The last tile may overlap the
			// right cap, which is drawn after it and covers it.
			for (int i = x + leftW; i < x + w - rightW; i += midW) {
				g.drawImage(mid, i, y, 0);
			}
			g.drawImage(left, x, y, 0);
			g.drawImage(right, x + w - rightW, y, 0);
		}
		// Vertically centred: height 30 and font height 14 put the text 8 px down.
		FontSet.selectedFont.drawString(g, label, x + w / 2, y + (h - FontSet.selectedFont.getHeight()) / 2, 2);
	}
}
