package game2;

import game2.coreLG.GameCanvas;

/**
 * The soft-key bar: the left, centre and right buttons of a screen in the bottom slots that
 * UiScreen.isTouched tests. A button with an empty label is not drawn.
 */
public final class ButtonRenderer {
	public static void paint(Graphics g, Button left, Button center, Button right) {
		int w = UiScreen.buttonWidth;
		// The bar sits on the bottom edge and is one button height tall.
		int y = GameCanvas.height - UiScreen.buttonHeight;
		paintSlot(g, left, 0, y, UiScreen.focusIndex == 0);
		// Example: screen width 240 and button width 80 put the centre slot at x 80.
		paintSlot(g, center, (GameCanvas.width - w) >> 1, y, UiScreen.focusIndex == 1);
		paintSlot(g, right, GameCanvas.width - w, y, UiScreen.focusIndex == 2);
	}

	private static void paintSlot(Graphics g, Button button, int x, int y, boolean focused) {
		if (button != null && button.label != null && button.label.length() > 0) {
			// A button's own focused flag also highlights it, besides the focus index.
			Button.paintBox(g, button.label, x, y, UiScreen.buttonWidth, focused || button.focused);
		}
	}
}
