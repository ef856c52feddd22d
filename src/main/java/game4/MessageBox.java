/*
 * Shows one banner message in a panel near the top of the screen, with all state kept in static
 * fields. start picks up any pending message and switches to the wide layout. draw renders the
 * message once its delays have passed, and hide blanks it.
 */
package game4;

import game4.coreLG.Game;

public class MessageBox {

    public static boolean active;

    private static String text;

    public String title;
    public String subtitle;
    public String[] options;
    public byte anchor;
    public byte tone;
    public byte style;
    
    public int offsetX;
    public int offsetY;
    public int padding;
    public int lineGap;
    private static String subText;

    public static int timer;

    public static boolean wide;
    static int startTick;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public static void start() {


        startTick = Game.tick;

        // With no pending message, the previous text stays, yet wide is still set below.
        String pendingMsg = Strings.pendingMessage();
        if (pendingMsg != null)
        {
            active = true;
            text = pendingMsg; 
            subText = null;
            timer = 1000;
        }

        wide = true;
    }

    public static void cinitclone() {
    }

    public static void clears() {

        active = false;
        text = null;
        subText = null;
        timer = 0;

        wide = false;
        startTick = 0;
    }

    public static void draw(Graphics g) {

        // Nothing is drawn for 20 ticks after start.
        if (Game.tick - startTick < 20) {
            return;
        }
        
        if (!active) 
            return;

        if (wide) {
            // Wide messages stay hidden while timer is above 4990.
            if (timer > 4990)
            {
                return;
            }
        }

        if (Game.overlay != null)
            return;

        int panelTop = 10;
        int panelHeight = 55;
        int panelWidth = 150;

        Popup.drawPanel(
                g,
                (Game.centerX - (panelWidth / 2)),
                panelTop,
                panelWidth,
                panelHeight);

        if (wide) {

            // The header sits left of centre by half the big-font width of the text, while the
            // text itself starts 5 pixels right of centre in the small font.
            Game.drawHeader(Game.centerX - (Fonts.big.stringWidth(text) / 2) - 10, 38, g);
            int x = Game.centerX + 5;
            int y = 31;
            Fonts.small.draw(g, text, x, y, 2);

        } else if (subText != null) {

            Fonts.big.draw(
                    g,
                    text,
                    Game.centerX,
                    23,
                    2);
            Fonts.medium.draw(g, subText, Game.centerX, 40, 2);
        } else {

            Fonts.big.draw(g, text, Game.centerX, 31, 2);
        }
    }

    public static void hide() {

        text = "";
        subText = null;
        wide = false;
        timer = 0;
        active = false;
    }
}
