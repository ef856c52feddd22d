/*
 * Holds one message record plus the shared messages list, which addMessage keeps unique by
 * messageId and capped at 20 while pruning finished entries. draw renders an entry in a font
 * chosen by channel and selection: kind 0 shows the title, the first body line and an age label,
 * and kind 2 shows the title and progress text.
 */
package game3;

public final class Message {
    public int messageId;
    public int kind;
    public int code;
    public String title;
    public long sentAt;
    public String[] bodyLines;
    public byte style;
    public byte channel;
    public int progress;
    public int goal;
    public String[] extraLines;
    public static MenuList messages;

    /**
     * A matching messageId is replaced either at the top or in its old position, and the early
     * return skips the append and the size cap. Otherwise position -1 appends at the end and any
     * other value inserts at index 0.
     */
    public static void addMessage(Message msg, int position, boolean toTop) {
        for(int i = 0; i < messages.size(); i++) {
            Message existing = (Message)messages.elementAt(i);
            if(existing.messageId == msg.messageId) {
                messages.removeElement(existing);
                if(toTop) {
                    messages.insertElementAt(msg, 0);
                } else {
                    messages.insertElementAt(msg, i);
                }

                return;
            }

            // Finished entries (progress equal to a non-zero goal) are dropped during the scan.
            // Removing shifts the list, so the index steps back to visit the following element.
            if(existing.goal != 0 && existing.progress == existing.goal) {
                messages.removeElement(existing);
                i--;
            }
        }

        if(position == -1) {
            messages.addElement(msg);
        } else {
            messages.insertElementAt(msg, 0);
        }

        // One removal is enough because each call adds at most one entry; at 21 entries, index 20
        // is dropped.
        if(messages.size() > 20) {
            messages.removeElementAt(messages.size() - 1);
        }

    }

    public final void draw(Graphics gfx, int x, int y, boolean isSelected) {
        // Channel 0 uses the small font, 1 bold, 2 gold and anything else normal; selection
        // overrides all of them with the selected font.
        Fonts font = !isSelected ? Fonts.normal : Fonts.selected;
        if(channel == 0) {
            font = !isSelected ? Fonts.small : Fonts.selected;
        } else if(channel == 1) {
            font = !isSelected ? Fonts.bold : Fonts.selected;
        } else if(channel == 2) {
            font = !isSelected ? Fonts.gold : Fonts.selected;
        }

        if(kind == 0) {
            font.drawText(gfx, title, x + 3, y + 1, 0, isSelected ? Fonts.normal : null);
            if(style == 0) {
                (isSelected ? Fonts.white : Fonts.plainText).drawText(gfx, bodyLines[0] + (bodyLines.length > 1 ? "..." : ""), x + 3, y + 11, 0);
            } else {
                (isSelected ? Fonts.white : Fonts.plainText).drawText(gfx, bodyLines[0] + (bodyLines.length > 1 ? "..." : ""), x + 3, y + 11, 0);
            }

            // Each larger unit is taken only when the smaller one exceeds its limit, and the
            // remainder is kept; with seconds at 0 the minute branch below shows 1.
            int seconds = 0;
            String prefix = "";
            int minutes = 0;
            if(seconds > 60) {
                minutes = seconds / 60;
            }

            int hours = 0;
            if(minutes > 60) {
                hours = minutes / 60;
                minutes %= 60;
            }

            int days = 0;
            if(hours > 24) {
                days = hours / 24;
                hours %= 24;
            }

            String age;
            if(days > 0) {
                age = (prefix + days) + "d";
                age = age + hours + "h";
            } else if(hours > 0) {
                age = (prefix + hours) + "h";
                age = age + minutes + "'";
            } else {
                // Zero minutes are shown as 1, so the label never reads 0.
                if(minutes == 0) {
                    minutes = 1;
                }

                age = (prefix + minutes) + "ph";
            }

            (!isSelected ? Fonts.dark : Fonts.white).drawText(gfx, age + " " + Strings.timeUnit(), x + d.coreLG.Game.frame.width - 3, y + 1, 1);
        }

        if(kind == 2) {
            font.drawText(gfx, title, x + 3, y + 1, 0);
            (isSelected ? Fonts.white : Fonts.dim).drawText(gfx, Strings.progressText(), x + 3, y + 11, 0);
        }

    }

    /**
     * Drops the shared list; cinitclone must run again before addMessage is used.
     */
    public static void clears() {
        messages = null;
    }

    public static void cinitclone() {
        messages = new MenuList("v Message");
    }

    static {
        // Registers class id 36 with Static, then creates the list.
        Static.regClass(36);
        cinitclone();
    }
}
