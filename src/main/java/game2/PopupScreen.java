package game2;

import game2.coreLG.GameCanvas;

/**
 * The screen the server opens with command -99. It carries no content of its own: it shows an
 * empty panel over the game background and its close key returns to the screen it replaced.
 */
public final class PopupScreen extends UiScreen implements ActionListener {
	private UiScreen previous;

	public PopupScreen() {
		rightButton = new Button("Đóng", this, 0, null);
	}

	public final void show() {
		// Showing the popup again must not store itself, or closing would return to the popup.
		if (GameCanvas.currentScreen != this) {
			previous = GameCanvas.currentScreen;
		}
		super.show();
	}

	public final void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawPanelSized(g, 10, 10, screenWidth - 20, screenHeight - 20 - buttonHeight);
		super.draw(g);
	}

	public final void handleAction(int id, Object data) {
		// When nothing was showing before, the close key does nothing.
		if (previous != null) {
			previous.show();
		}
	}
}
