package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field. Keys type straight into it; on a phone the field can also hand its text
 * to the phone's own editor (focus), which returns it when the user confirms.
 */
public final class TextBox implements ActionListener, CommandListener {
	/** Any text. */
	public static final int TEXT = 0;
	/**
	 * NUMERIC limits typing to digits in the same way as numericOnly. PASSWORD draws stars and
	 * opens the phone editor in password mode.
	 */
	public static final int NUMERIC = 1;
	public static final int PASSWORD = 2;

	/**
	 * The field that last took a tap. Tapping another field unfocuses this one, so only one tapped
	 * field shows as focused.
	 */
	private static TextBox touched;

	public int x;
	public int y;
	public int width;
	public int height;
	public boolean focused;
	public String hint = "";
	public int inputType;
	/** Only digits are typed. */
	public boolean numericOnly;
	/** Caret position. */
	public int cursor;
	/** Set when the phone editor returned the text with OK; the owner clears it. */
	public boolean isSubmitted;
	/** The command that opens the phone editor for this field (the centre soft key). */
	public Button command = new Button("Nhập", this, 0, null);

	private String text = "";
	private int blink;
	private javax.microedition.lcdui.TextBox nativeBox;
	private Command okCommand;
	private Button onDone;
	/** The button to perform on the next update, after the phone editor returned with OK. */
	private Button donePending;

	public final String getText() {
		return text;
	}

	public final void setText(String value) {
		// A null value becomes "", so text is never null, and the caret moves to the end.
		text = value == null ? "" : value;
		cursor = text.length();
	}

	private boolean digitsOnly() {
		return numericOnly || inputType == NUMERIC;
	}

	public final void update() {
		blink++;
		// The button runs here, in the game loop, rather than in the editor's callback. The field
		// is cleared before perform, so a perform that reopens the editor can queue a new button.
		if (donePending != null) {
			Button button = donePending;
			donePending = null;
			button.perform();
		}
		// cursor is public, so it may have been set past the end.
		if (cursor > text.length()) {
			cursor = text.length();
		}
		// A field with no width takes no taps. The touch must be a tap, not a drag
		// (pointerReleased), and must have just ended (tapFlag).
		if (width > 0 && GameCanvas.pointerReleased && GameCanvas.tapFlag && GameCanvas.isPointerIn(x, y, width, height)) {
			if (touched != null && touched != this) {
				touched.focused = false;
			}
			touched = this;
			focused = true;
			// The tap is consumed so nothing under the field also acts on it.
			GameCanvas.tapFlag = false;
			focus();
		}
	}

	/**
	 * Types a key: a printable character is inserted at the caret, backspace/clear deletes.
	 * Other keys (arrows, soft keys, Enter) are left to the owner.
	 */
	public final void keyPress(int keyCode) {
		// Codes 8, -8 and 127 all delete the character before the caret. At the start of the text
		// they do nothing.
		if (keyCode == 8 || keyCode == -8 || keyCode == 127) {
			if (cursor > 0) {
				text = text.substring(0, cursor - 1) + text.substring(cursor);
				cursor--;
			}
		} else if (keyCode >= 32) {
			// Codes below 32 other than the delete codes are ignored. Negative codes never reach
			// here.
			char c = (char) keyCode;
			if (!digitsOnly() || (c >= '0' && c <= '9')) {
				if (cursor > text.length()) {
					cursor = text.length();
				}
				text = text.substring(0, cursor) + c + text.substring(cursor);
				cursor++;
			}
			// A typed digit, * or # is text here, not a game key.
			if (c >= '0' && c <= '9') {
				GameCanvas.keyPressed[c - '0'] = false;
			} else if (c == '*') {
				GameCanvas.keyPressed[10] = false;
			} else if (c == '#') {
				GameCanvas.keyPressed[11] = false;
			}
		}
	}

	public final void paint(Graphics g) {
		g.setColor(focused ? 0xFFFFFF : 0xE8E8E8);
		g.fillRect(x, y, width, height);
		g.setColor(focused ? 0xF08000 : 0x606060);
		g.fillRect(x, y, width, 1);
		g.fillRect(x, y + height - 1, width, 1);
		g.fillRect(x, y, 1, height);
		g.fillRect(x + width - 1, y, 1, height);
		int textY = y + (height - FontSet.normalFont.getHeight()) / 2;
		if (text.length() == 0 && !focused) {
			FontSet.normalFont.drawString(g, fit(hint == null ? "" : hint, 0), x + 4, textY, 0);
			return;
		}
		String shown = text;
		if (inputType == PASSWORD) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		if (cursor > shown.length()) {
			cursor = shown.length();
		}
		// Text wider than the box is shown from the end, so the caret stays visible.
		String before = fit(shown.substring(0, cursor), 1);
		FontSet.normalFont.drawString(g, before, x + 4, textY, 0);
		// The part after the caret is cut from its end until both parts fit inside the 4 px
		// padding on each side.
		String after = shown.substring(cursor);
		int caretX = FontSet.normalFont.getWidth(before);
		while (after.length() > 0 && caretX + FontSet.normalFont.getWidth(after) > width - 8) {
			after = after.substring(0, after.length() - 1);
		}
		FontSet.normalFont.drawString(g, after, x + 4 + caretX, textY, 0);
		// The caret blinks 5 ticks on and 5 off, about 275 ms each at 55 ms a tick.
		if (focused && blink % 10 < 5) {
			g.setColor(0);
			g.fillRect(x + 4 + caretX, y + 3, 1, height - 6);
		}
	}

	/** The part of the text that fits the box: its start (from 0) or its end (from 1). */
	private String fit(String s, int from) {
		while (s.length() > 0 && FontSet.normalFont.getWidth(s) > width - 8) {
			s = from == 0 ? s.substring(0, s.length() - 1) : s.substring(1);
		}
		return s;
	}

	/** Opens the phone's editor on this field's text. */
	public final void focus() {
		focusFor(false, null);
	}

	/**
	 * Opens the phone's editor on this field's text. When it returns with OK the text is taken;
	 * with performNow the button is also performed, on the next update.
	 */
	public final void focusFor(boolean performNow, Button button) {
		focused = true;
		// Without performNow nothing runs on OK. Only the text and isSubmitted are set.
		onDone = performNow ? button : null;
		int constraints = digitsOnly() ? TextField.NUMERIC : (inputType == PASSWORD ? TextField.PASSWORD : TextField.ANY);
		try {
			// 500 is the editor's maximum length. If the current text is rejected (too long, or
			// not valid for the constraints), the editor opens empty instead.
			nativeBox = new javax.microedition.lcdui.TextBox(hint == null ? "" : hint, text, 500, constraints);
		} catch (IllegalArgumentException e) {
			nativeBox = new javax.microedition.lcdui.TextBox(hint == null ? "" : hint, "", 500, constraints);
		}
		okCommand = new Command("OK", Command.OK, 1);
		nativeBox.addCommand(okCommand);
		nativeBox.addCommand(new Command("Hủy", Command.BACK, 2));
		nativeBox.setCommandListener(this);
		GameCanvas.textBoxOpen = true;
		Display.getDisplay(MyMidlet.instance).setCurrent(nativeBox);
	}

	public final void commandAction(Command c, Displayable d) {
		// Cancel keeps the old text and leaves isSubmitted as it was.
		if (c == okCommand) {
			setText(nativeBox.getString());
			isSubmitted = true;
		}
		nativeBox = null;
		GameCanvas.textBoxOpen = false;
		Display.getDisplay(MyMidlet.instance).setCurrent(GameCanvas.instance);
		// The button is queued only after the canvas is shown again, and it runs on the next
		// update.
		if (c == okCommand) {
			donePending = onDone;
		}
		onDone = null;
	}

	/** The field's own command: open the phone editor. */
	public final void handleAction(int id, Object data) {
		focus();
	}
}
