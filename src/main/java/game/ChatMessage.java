/*
 * Keeps one shared list of recent messages, at most 20 long, and draws an entry as a row.
 * insertRecent replaces an entry with the same messageId, either in its old slot or at the front.
 * It drops entries whose count has reached a non-zero maxCount, and otherwise adds the newcomer.
 * draw picks a font from kind and the selection flag, then lays out a title, a first body line and
 * an age label. After clears, cinitclone must run before insertRecent is used again.
 */
package game;

import game.coreLG.GameCore;

public final class ChatMessage {

    public int messageId;
    public int displayMode;
    public int timeCode;
    public String title;
    public long timestamp;
    public String[] lines;
    public byte style;
    public byte kind;
    public int count;
    /**
     * Zero means no limit; otherwise insertRecent removes the entry once count equals it.
     */
    public int maxCount;
    public String[] extraLines;
    public static ObjectList messages;

    /**
     * front only places a replacement (index 0 or the old slot); type only places a new entry, -1
     * for the end and anything else for the front.
     */
    public static void insertRecent(ChatMessage incoming, int type, boolean front) {
        for (int i = 0; i < messages.size(); ++i) {
            ChatMessage existing = (ChatMessage) messages.elementAt(i);
            if (existing.messageId == incoming.messageId) {
                messages.removeElement(existing);
                if (!front) {
                    messages.insertElementAt(incoming, i);
                } else {
                    messages.insertElementAt(incoming, 0);
                }
                return;
            }
            // Full counted entries are dropped while searching; i steps back so the element
            // shifted into index i is still checked.
            if (existing.maxCount != 0 && existing.count == existing.maxCount) {
                messages.removeElement(existing);
                i--;
            }
        }
        if (type == -1) {
            messages.addElement(incoming);
        } else {
            messages.insertElementAt(incoming, 0);
        }
        // One removal is enough here, since each call adds at most one entry.
        if (messages.size() > 20) {
            messages.removeElementAt(messages.size() - 1);
        }
    }


    public final void draw(GameGraphics g, int x, int y, boolean selected) {
        Fonts font = !selected ? Fonts.plainFont : Fonts.highlightFont;
        // Kinds 0 to 2 pick the loss, gain and notice fonts, and other kinds keep the plain font;
        // when selected, the highlight font is used in every case.
        if (this.kind == 0) {
            font = !selected ? Fonts.lossFont : Fonts.highlightFont;
        } else if (this.kind == 1) {
            font = !selected ? Fonts.gainFont : Fonts.highlightFont;
        } else if (this.kind == 2) {
            font = !selected ? Fonts.noticeFont : Fonts.highlightFont;
        }
        if (this.displayMode == 0) {
            font.drawStringOutlined(g, this.title, x + 3, y + 1, 0, selected ? Fonts.plainFont : null);
            // lines must hold at least one string; any further lines only show up as a trailing
            // ellipsis.
            if (this.style == 0) {
                (selected ? Fonts.selectedTextFont : Fonts.bodyFont).drawString(g, this.lines[0] + ((this.lines.length > 1) ? "..." : ""), x + 3, y + 11, 0);
            } else {
                (selected ? Fonts.selectedTextFont : Fonts.bodyFont).drawString(g, this.lines[0] + ((this.lines.length > 1) ? "..." : ""), x + 3, y + 11, 0);
            }
            Fonts font2 = !selected ? Fonts.shadowFont : Fonts.selectedTextFont;
            // The count is split by 60, then 60, then 24, and the largest non-zero unit chooses
            // the label format; the smallest form shows at least 1.
            int n = 0;
            String s = "";
            int n2 = 0;
            if (n > 60) {
                n2 = n / 60;
            }
            int n3 = 0;
            if (n2 > 60) {
                n3 = n2 / 60;
                n2 %= 60;
            }
            int n4 = 0;
            if (n3 > 24) {
                n4 = n3 / 24;
                n3 %= 24;
            }
            if (n4 > 0) {
                String s2 = s + n4;
                String s4;
                s = (s4 = s2 + "d") + (n3 + "h");
            } else if (n3 > 0) {
                String s3 = s + n3;
                String s5;
                s = (s5 = s3 + "h") + (n2 + "'");
            } else {
                if (n2 == 0) {
                    n2 = 1;
                }
                String s6 = s + n2;
                s += s6 + "ph";
            }
            font2.drawString(g, s + " " + Strings.elapsedSuffix(), x + GameCore.panel.width - 3, y + 1, 1);
        }
        // Mode 2 shows the title over a fixed placeholder line; modes other than 0 and 2 draw
        // nothing.
        if (this.displayMode == 2) {
            font.drawString(g, this.title, x + 3, y + 1, 0);
            (selected ? Fonts.selectedTextFont : Fonts.hintFont).drawString(g, Strings.placeholderLine(), x + 3, y + 11, 0);
        }
    }

    public static void clears() {
        ChatMessage.messages = null;
    }

    static {
        Static.regClass(36);
        cinitclone();
    }

    public static void cinitclone() {
        ChatMessage.messages = new ObjectList("v Message");
    }
}
