/*
 * Keeps a shared, capped list of chat messages and draws each one as a row. addMessage replaces an
 * entry that has the same messageId, drops entries that have used up their show limit, and trims
 * the list to 20 entries. drawMessage picks a font from kind and selection, then draws the row
 * according to layout. clears leaves the list null until cinitclone runs again.
 */
package game4;

import e.coreLG.Game;

public final class ChatMessage2 {
	
	static {
		Static.regClass(36);
		cinitclone();
	}

	public static void cinitclone() {
		messages = new ItemList("v Message");
	}

	public int messageId;
	public int flags;
	public byte variant;
	public String text;
	public String[] lines;
	public String[] extraLines;
	public byte kind;
	public long timestamp;
	public int shown;
	public int limit;
	public int layout;
	public static ItemList messages;

	/**
	 * The scan stops at the first entry whose messageId matches. That entry is swapped in place,
	 * or moved to index 0 when bFront is set, and nothing else changes. Entries whose nonzero
	 * limit equals shown are removed during the scan, and i is stepped back so the next entry is
	 * not skipped. Only entries before a match are purged this way. With no match, target -1
	 * appends the message and any other target puts it at the front.
	 */
	public static void addMessage(ChatMessage2 chatMsg, int target, boolean bFront) {
		ChatMessage2 msg = null;
		for (int i = 0; i < messages.size(); i++) {
			msg = (ChatMessage2) messages.elementAt(i);
			if (msg.messageId == chatMsg.messageId) {
				messages.removeElement(msg);
				if (!bFront) {
					messages.insertElementAt(chatMsg, i);
				} else {
					messages.insertElementAt(chatMsg, 0);
				}
				return;
			}
			if (msg.limit != 0 && msg.shown == msg.limit) {
				messages.removeElement(msg);
				i--;
			}
		}
		if (target == -1) {
			messages.addElement(chatMsg);
		} else {
			messages.insertElementAt(chatMsg, 0);
		}
		if (messages.size() > 20) {
			messages.removeElementAt(messages.size() - 1);
		}
	}

	public final void drawMessage(Graphics g, int i, int j, boolean bSelected) {
		// A selected row always uses selectedFont. Otherwise kind 0, 1 and 2 pick the loss, gain
		// and fallback fonts, and any other kind keeps labelFont.
		Fonts aCFont = !bSelected ? Fonts.labelFont : Fonts.selectedFont;
		if (kind == 0) {
			aCFont = !bSelected ? Fonts.lossFont : Fonts.selectedFont;
		} else if (kind == 1) {
			aCFont = !bSelected ? Fonts.gainFont : Fonts.selectedFont;
		} else if (kind == 2) {
			aCFont = !bSelected ? Fonts.fallbackFont : Fonts.selectedFont;
		}
		if (layout == 0) {
			aCFont.drawText(g, text, i + 3, j + 1, 0, bSelected ? Fonts.labelFont : null);
			if (variant == 0) {
				(bSelected ? Fonts.shadowFont : Fonts.nameFont).drawText(g, new StringBuffer().append(lines[0]).append(lines.length > 1 ? "..." : "").toString(), i + 3, j + 11, 0);
			} else {
				(bSelected ? Fonts.shadowFont : Fonts.nameFont).drawText(g, new StringBuffer().append(lines[0]).append(lines.length > 1 ? "..." : "").toString(), i + 3, j + 11, 0);
			}
			Fonts aCFont2 = !bSelected ? Fonts.nameShadowFont : Fonts.shadowFont;
			// Elapsed time is split into days, hours and minutes. Only the two largest units are
			// shown, and a zero minute count is raised to 1 so the text never reads zero.
			int iTimeElapsed = 0;
			int iMinutes = 0;
			if (iTimeElapsed > 60) {
				iMinutes = iTimeElapsed / 60;
			}
			int iHours = 0;
			if (iMinutes > 60) {
				iHours = (iMinutes / 60);
				iMinutes %= 60;
			}
			int iDays = 0;
			if (iHours > 24) {
				iDays = (iHours / 24);
				iHours %= 24;
			}
			String s = "";
			if (iDays > 0) {
				s = new StringBuffer().append(s).append(iDays).toString();
				s = new StringBuffer().append(s).append("d").toString();
				s = new StringBuffer().append(s).append(iHours).append("h").toString();
			} else if (iHours > 0) {
				s = new StringBuffer().append(s).append(iHours).toString();
				s = new StringBuffer().append(s).append("h").toString();
				s = new StringBuffer().append(s).append(iMinutes).append("'").toString();
			} else {
				if (iMinutes == 0)  {
					iMinutes = 1;
				}
				s = new StringBuffer().append(s).append(iMinutes).toString();
				s = new StringBuffer().append(s).append("ph").toString();
			}
			s = new StringBuffer().append(s).append(" ").append(Strings.agoWord()).toString();
			aCFont2.drawText(g, s, i + Game.screen.charWidth - 3, j + 1, 1);
		}
		// Layout 2 shows the text over the current time. Layouts other than 0 and 2 draw nothing.
		if (layout == 2) {
			aCFont.drawText(g, text, i + 3, j + 1, 0);
			(bSelected ? Fonts.shadowFont : Fonts.timeFont).drawText(g, Strings.timeNowText(), i + 3, j + 11, 0);
		}
	}

	public static void clears() {
		messages = null;
	}

}
