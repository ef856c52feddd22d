/*
 * Holds a shared list of chat or notice entries with a cap of 20. The list is keyed by id, so a
 * new entry with an existing id replaces the old one rather than adding a second. Each entry draws
 * itself as a list row whose font depends on category and selection.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ChatMessage2 {

	public byte category;

	public String text;

	public int id;

	public int kind;

	public int priority;

	public byte flagA;

	public long timeStamp;

	public String[] lines;

	public int count;

	public int maxCount;

	public String[] extraLines;

	public static MenuList messages;

	static {
		Static.regClass(36);
		ChatMessage2.cinitclone();
	}

	/**
	 * clears() nulls the list, so this must run again before addMessage or any other use.
	 */
	public static void cinitclone() {
		ChatMessage2.messages = new MenuList("v Message");
	}

	/**
	 * A matching id is replaced at its old index, or at index 0 when toFront is set. Otherwise the
	 * message is appended when position is -1, and any other position puts it first.
	 */
	public static void addMessage(final ChatMessage2 message, final int position, final boolean toFront) {
		for (int i = 0; i < ChatMessage2.messages.size(); ++i) {
			final ChatMessage2 existing;
			if ((existing = (ChatMessage2) ChatMessage2.messages.elementAt(i)).id == message.id) {
				final ChatMessage2 replacement = message;
				ChatMessage2.messages.removeElement(existing);

				if (!toFront) {
					ChatMessage2.messages.insertElementAt(replacement, i);
					return;
				}
				ChatMessage2.messages.insertElementAt(replacement, 0);

				return;
			} else {
				// Removing while scanning forward shifts the next entry into index i, so i steps back.
				if (existing.maxCount != 0 && existing.count == existing.maxCount) {
					ChatMessage2.messages.removeElement(existing);
					i--;
				}
			}
		}
		if (position == -1) {
			ChatMessage2.messages.addElement(message);
		} else {
			ChatMessage2.messages.insertElementAt(message, 0);
		}
		// Since inserts never exceed the cap by more than one, dropping the last entry keeps the
		// list at 20.
		if (ChatMessage2.messages.size() > 20) {
			ChatMessage2.messages.removeElementAt(ChatMessage2.messages.size() - 1);
		}
	}

	public final void draw(final Graphics graphics, final int x, final int y, final boolean selected) {
		FontSet font = !selected ? FontSet.normalFont : FontSet.selectedFont;
		// Category picks red, green or blue for the title when unselected. Other categories keep
		// the normal font.
		if (this.category == 0) {
			font = (selected ? FontSet.selectedFont : FontSet.redFont);
		} else if (this.category == 1) {
			font = (selected ? FontSet.selectedFont : FontSet.greenFont);
		} else if (this.category == 2) {
			font = (selected ? FontSet.selectedFont : FontSet.blueFont);
		}
		if (this.kind == 0) {
			font.drawString(graphics, this.text, x + 3, y + 1, 0, selected ? FontSet.normalFont : null);
			// Only the first body line is shown; "..." marks that more lines exist.
			if (this.flagA == 0) {
				(selected ? FontSet.highlightFont : FontSet.normalFont).drawString(graphics, new StringBuffer(String.valueOf(this.lines[0])).append((this.lines.length > 1) ? "..." : "").toString(), x + 3, y + 11, 0);
			} else {
				(selected ? FontSet.highlightFont : FontSet.normalFont).drawString(graphics, new StringBuffer(String.valueOf(this.lines[0])).append((this.lines.length > 1) ? "..." : "").toString(), x + 3, y + 11, 0);
			}
			final FontSet timeFont = !selected ? FontSet.normalFont : FontSet.highlightFont;

			int seconds = 0;
			int minutes = 0;
			if (seconds > 60) {
				minutes = seconds / 60;
			}
			int hours = 0;
			if (minutes > 60) {
				hours = minutes / 60;
				minutes %= 60;
			}
			int days = 0;
			if (hours > 24) {
				days = hours / 24;
				hours %= 24;
			}
			String prefix = "";
			String elapsed;
			// Days format as e.g. "2d5h" and hours as "3h15'". Otherwise minutes, at least 1,
			// followed by "ph".
			if (days > 0) {
				String withDays = new StringBuffer(String.valueOf(prefix)).append(days).toString();
				final String withDayUnit = new StringBuffer(String.valueOf(withDays)).append("d").toString();
				elapsed = new StringBuffer(String.valueOf(withDayUnit)).append(hours).append("h").toString();
			} else if (hours > 0) {
				String withHours = new StringBuffer(String.valueOf(prefix)).append(hours).toString();
				final String withHourUnit = new StringBuffer(String.valueOf(withHours)).append("h").toString();
				elapsed = new StringBuffer(String.valueOf(withHourUnit)).append(minutes).append("'").toString();
			} else {
				if (minutes == 0) {
					minutes = 1;
				}
				String withMinutes = new StringBuffer(String.valueOf(prefix)).append(minutes).toString();
				elapsed = new StringBuffer(String.valueOf(withMinutes)).append("ph").toString();
			}
			timeFont.drawString(graphics, new StringBuffer(String.valueOf(elapsed)).append(" ").append(Strings.agoSuffix()).toString(), x + GameCanvas.panel.width - 3, y + 1, 1);
		}
		// Kind 2 rows show the title and a fixed subtitle from Strings, with no time.
		if (this.kind == 2) {
			font.drawString(graphics, this.text, x + 3, y + 1, 0);
			(selected ? FontSet.highlightFont : FontSet.normalFont).drawString(graphics, Strings.subtitleText(), x + 3, y + 11, 0);
		}
	}
	
	public static void clears() {
      messages = null;
   }
}
