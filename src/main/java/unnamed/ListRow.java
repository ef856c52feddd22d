/*
 * Keeps one static loading panel: show takes its text from Strings and marks it active, draw
 * paints a panel with a spinner and the text, and hide resets everything.
 */
package unnamed;

import coreLG.MainCanvas;

public class ListRow {
    public String title;
    public String subtitle;
    public String[] lines;
    public byte scrollSpeed;
    public byte align;
    public byte style;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public static boolean active;
    private static String text;
    private static String subText;
    public static int progress;
    public static boolean done;
    static int startTick;

    public static void show() {
        startTick = MainCanvas.tick;
        String str = Strings.getLoadingText();
        int value = 1000;
        Object obj = null;
        String strCopy = str;
        // When the text is null nothing becomes active, but done is still set.
        if (str != null) {
            active = true;
            text = strCopy;
            subText = null;
            progress = value;
        }
        done = true;
    }

    public static void draw(CanvasGraphics g) {
        // Drawing waits 20 ticks after show. It is also skipped when the panel is inactive, when a
        // popup is open, or when done is set with progress above 4990; the 1000 that show sets
        // stays below that.
        if (MainCanvas.tick - startTick < 20) {
            return;
        }
        if (!active) {
            return;
        }
        if (done && progress > 4990) {
            return;
        }
        if (MainCanvas.popup != null) {
            return;
        }
        Screen.drawPanel(g, MainCanvas.halfWidth - 75, 10, 150, 55);
        if (done) {
            // The spinner is placed 10 px left of where the text would start in the regular font,
            // though the text itself is drawn in bold, 5 px right of centre.
            MainCanvas.drawLoadingIcon(MainCanvas.halfWidth - FontSet.regular.getWidth(text) / 2 - 10, 38, g);

            FontSet.bold.drawString(g, text, MainCanvas.halfWidth + 5, 31, 2);
        } else {
            if (subText != null) {
                FontSet.regular.drawString(g, text, MainCanvas.halfWidth, 23, 2);
                FontSet.small.drawString(g, subText, MainCanvas.halfWidth, 40, 2);
            } else {
                FontSet.regular.drawString(g, text, MainCanvas.halfWidth, 31, 2);
            }
        }
    }

    public static void hide() {
        text = "";
        subText = null;
        done = false;
        progress = 0;
        active = false;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        active = false;
        text = null;
        subText = null;
        progress = 0;
        done = false;
        startTick = 0;
    }

    static {
        Static.regClass(12);
        cinitclone();
    }
}
