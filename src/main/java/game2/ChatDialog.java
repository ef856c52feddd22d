package game2;

import game2.coreLG.GameCanvas;

/**
 * The text input dialog (chat, quantities, passwords): a title, a text field, OK on the left soft
 * key and cancel on the right. It is drawn over the current screen while it is the canvas dialog.
 */
public final class ChatDialog extends UiScreen {
	public final TextBox textField = new TextBox();
	private String title = "";

	/** Sets the title, the OK and cancel buttons (unlabelled ones read OK and back) and the input type (see TextBox). */
	public final void init(String title, Button ok, Button cancel, int inputType) {
		this.title = title;
		if (ok != null && (ok.label == null || ok.label.length() == 0)) {
			ok.label = Strings.okLabel();
		}
		if (cancel != null && (cancel.label == null || cancel.label.length() == 0)) {
			cancel.label = Strings.backLabel();
		}
		leftButton = ok;
		rightButton = cancel;
		// The centre soft key is the text field's own command.
		centerButton = textField.command;
		textField.inputType = inputType;
		// Each init clears the text left from the previous use.
		textField.setText("");
		textField.focused = true;
	}

	/** Opens the dialog over the current screen. */
	public final void show() {
		resetInput();
		GameCanvas.popup = this;
	}

	public final void onEnter() {
		// The box is capped at 220 px and kept 10 px from each edge. Example: screen width 176
		// gives a 156 px box and a 136 px field at x 20.
		int w = Math.min(screenWidth - 20, 220);
		textField.width = w - 20;
		textField.height = 20;
		textField.x = (screenWidth - w) / 2 + 10;
		textField.y = screenHeight / 2 - 4;
		textField.update();
	}

	/** The dialog's own soft keys: key 12/left OK, key 13/right cancel, key 5/centre. */
	public final void updateButtons() {
		updateDialogButtons();
	}

	/** A typed key goes to the text field; Enter confirms like the left soft key. */
	public final void onKey(int key) {
		if (key == 10) {
			// Enter becomes a left soft-key press. The centre key is cleared so the field's own
			// command does not run as well.
			GameCanvas.keyPressed[5] = false;
			GameCanvas.keyPressed[12] = true;
			return;
		}
		textField.keyPress(key);
	}

	public final void draw(Graphics g) {
		// Undoes any translation left by the screen underneath, so the dialog draws in screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);
		// The frame derives from the field: 10 px on each side and 30 px above it.
		int w = textField.width + 20;
		int h = 60;
		int x = textField.x - 10;
		int y = textField.y - 30;
		g.setColor(0x0E3A5C);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, 1);
		g.fillRect(x, y + h - 1, w, 1);
		g.fillRect(x, y, 1, h);
		g.fillRect(x + w - 1, y, 1, h);
		FontSet.titleFont.drawString(g, title, x + w / 2, y + 6, 2);
		textField.paint(g);
		ButtonRenderer.paint(g, leftButton, centerButton, rightButton);
	}
}
