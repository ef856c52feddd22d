/*
 * Runs the start menu: it lays out a column of buttons, keeps the server list in static arrays,
 * and routes each button's action code through performAction. The number of buttons depends on
 * whether a saved account exists. The server list is either parsed from the built-in comma- and
 * colon-separated config by loadServerList, which also stores it under "MAlink" through
 * saveServers, or read back from those stored bytes by loadServers. The static fields are shared
 * by every instance and are read by render, tick and handleInput. The button at index 2 +
 * accountState is the server picker, and enter, reset and action 6 rewrite its label, so
 * buildButtons must run before those writes.
 */
package game3;

import d.coreLG.Game;
import d.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Also acts as the action target of every button it creates, and the numeric code given to each
 * MenuItem decides which branch of performAction runs.
 */
public final class ServerMenuScreen extends Dialog implements Screen {
    private MenuItem[] buttons;
    /**
     * Single floating button used outside the wide layout: first "download data" (action 2), then
     * the cancel button (action 4) once a download starts.
     */
    private MenuItem dialog;
    /**
     * The four server arrays are parallel and share one length, and serverIndex selects one entry
     * across all of them.
     */
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    private static byte[] serverFlags;
    /**
     * True only when the final comma-separated config entry is the bare string "0".
     */
    private static boolean lastIsLocal;
    /**
     * Set from the picker menu in action 6 and saved as "svselect" by connectToServer; must stay
     * below serverNames.length wherever a label is built.
     */
    public static int serverIndex;
    /**
     * Either 0 or 1; it shifts the index of every button after the first.
     */
    private int accountState;
    /**
     * Keyboard focus index; handleInput wraps it at both ends of the button array.
     */
    private static int selectedIndex;
    private static boolean busy;
    private static String serverConfig;
    /**
     * Makes connectToServer copy host and port and save the selection only once per instance.
     */
    private boolean linked = false;
    public static boolean dataLoaded;
    /**
     * Percentage from 0 to 100, drawn as the fill of the progress bar; reaching 100 also drops the
     * dialog in tick.
     */
    public static int loadProgress;
    public static int lastState;
    public static int menuTimer;
    public String dataName;
    public static boolean downloading;
    /**
     * -1 draws the default icon beside the server label; any other value picks row selectedServer
     * * 7 of the 7-pixel icon sheet.
     */
    public static int selectedServer;
    /**
     * Chooses between the full-background menu and the black download screen; set in enter and
     * cleared in reset.
     */
    public static boolean wideLayout;

    static {
        Static.regClass(50);
        cinitclone();
    }

    /**
     * Restores the defaults that clears wipes. The config holds one entry in the form
     * name:host:port:flag, and entries are separated by commas.
     */
    public static void cinitclone() { serverConfig = "Mobi Army 3:server.example:19150:0"; downloading = false; selectedServer = -1; }

    /**
     * Rebuilds the button array from scratch each time it is called, so any label set earlier is
     * lost and must be written again afterwards.
     */
    private void buildButtons() {
        // accountState is 1 when a saved account exists, which adds the "new game" button
        this.accountState = 0;
        String username = Assets.loadString("armyUser");
        // With no "armyUser" string, only a stored "userAo" byte record counts as an account; an
        // empty username falls back to the same check.
        if (username == null) {
            if (Assets.loadBytes("userAo") != null) {
                this.accountState = 1;
            }
        } else if (!username.equals("") || Assets.loadBytes("userAo") != null) {
            this.accountState = 1;
        }
        // On screen modes above 1 the last button, the configuration entry with action 8, is left
        // out: 3 or 4 buttons instead of 4 or 5.
        if (Graphics.screenMode > 1) {
            boolean isWide = Game.wide;
            this.buttons = new MenuItem[3 + this.accountState];
        } else {
            this.buttons = new MenuItem[4 + this.accountState];
        }
        // Example: screenMode 2 with an account gives 4 buttons, so the first y is height - 60 +
        // 28 = height - 32, and each later button sits 30 below the previous one.
        int y = Game.height - this.buttons.length * 15 + 28;
        for (int i = 0; i < this.buttons.length; ++i) {
            switch (i) {
                case 0: {
                    // Button 0 is always action 3; its label shows the stored username when there
                    // is one, otherwise a default label that changes if a "userAo" string exists.
                    this.buttons[0] = 
                        new MenuItem("", this, 3, null);
                    if (username == null) {
                        this.buttons[0].label = "Ch\u01a1i m\u1edbi";
                        if (Assets.loadString("userAo") != null) {
                            this.buttons[0].label = "Ch\u01a1i ti\u1ebfp";
                        }
                    } else if (username.equals("")) {
                        this.buttons[0].label = "Ch\u01a1i m\u1edbi";
                        if (Assets.loadString("userAo") != null) {
                            this.buttons[0].label = "Ch\u01a1i ti\u1ebfp";
                        }
                    } else {
                        this.buttons[0].label = "Ch\u01a1i TK: " + username;
                        // Cuts the label to 23 characters and then appends "...", so a shown
                        // account label is at most 26 characters long.
                        if (this.buttons[0].label.length() > 23) {
                            this.buttons[0].label = this.buttons[0].label.substring(0, 23);
                            MenuItem menuItem = this.buttons[0];
                            menuItem.label = String.valueOf(menuItem.label) + "...";
                        }
                    }
                    break;
                }
                case 1: {
                    // With an account, slot 1 becomes the new-game button (10100), and the
                    // account, server and config buttons move down one slot each.
                    if (this.accountState == 1) {
                        this.buttons[1] = 
                            new MenuItem("", this, 10100, null);
                        this.buttons[1].label = "Ch\u01a1i m\u1edbi";
                        break;
                    }
                    this.buttons[1] = 
                        new MenuItem("Ch\u1ecdn t\u00e0i kho\u1ea3n", this, 7, null);
                    break;
                }
                case 2: {
                    if (this.accountState == 1) {
                        this.buttons[2] = 
                            new MenuItem("Ch\u1ecdn t\u00e0i kho\u1ea3n", this, 7, null);
                        break;
                    }
                    this.buttons[2] = 
                        new MenuItem("", this, 5, null);
                    break;
                }
                case 3: {
                    if (this.accountState == 1) {
                        this.buttons[3] = 
                            new MenuItem("", this, 5, null);
                        break;
                    }
                    this.buttons[3] = 
                        new MenuItem("C\u1ea5u h\u00ecnh", this, 8, null);
                    break;
                }
                case 4: {
                    this.buttons[4] = 
                        new MenuItem("C\u1ea5u h\u00ecnh", this, 8, null);
                    break;
                }
            }
            this.buttons[i].y = y;
            this.buttons[i].pressable = 1;
            this.buttons[i].width = 160;
            this.buttons[i].height = 80;
            // Centers each fixed 160-pixel button; for example, a width of 240 gives x = 40.
            this.buttons[i].x = (Game.width - this.buttons[i].width) / 2;
            y += 30;
        }
    }

    public ServerMenuScreen() {
        System.getProperty("com.sonyericsson.imei");
        int screenWidth = Game.width;
        this.buildButtons();
        // Before the game is ready, focus starts on the first button so key navigation has a
        // target.
        if (!Game.ready) {
            ServerMenuScreen.selectedIndex = 0;
            this.updateSelection();
        }
    }

    /**
     * Splits the config on "," and then each entry on ":". Fields 0 to 3 become name, host, port
     * and flag, so an entry with fewer than four fields throws, and a port above 32767 makes
     * parseShort throw. Example: "A:h:19150:0" gives name "A", host "h", port 19150 and flag 0.
     * The parsed list then overwrites the stored copy and Game.refreshServers is told about it.
     */
    private static void loadServerList() {
        String s = ServerMenuScreen.serverConfig;
        new StringBuffer(" ").append(s);
        Format.flushLog();
        String[] array = Format.split(s.trim(), ",", 0);
        ServerMenuScreen.lastIsLocal = array[array.length - 1].equals("0");
        ServerMenuScreen.serverNames = new String[array.length];
        ServerMenuScreen.serverHosts = new String[array.length];
        ServerMenuScreen.serverPorts = new short[array.length];
        ServerMenuScreen.serverFlags = new byte[array.length];
        for (int i = 0; i < array.length; ++i) {
            String[] array2 = Format.split(array[i].trim(), ":", 0);
            ServerMenuScreen.serverNames[i] = array2[0];
            ServerMenuScreen.serverHosts[i] = array2[1];
            ServerMenuScreen.serverPorts[i] = Short.parseShort(array2[2]);
            ServerMenuScreen.serverFlags[i] = Byte.parseByte(array2[3].trim());
        }
        game3.ServerMenuScreen.saveServers();
        Game.refreshServers();
    }

    /**
     * Draws the background and version text first, then returns early while another screen is
     * pending, so buttons and progress are hidden during a transition.
     */
    public final void render(Graphics Graphics2D) {
        if (!ServerMenuScreen.wideLayout) {
            Graphics2D.translate(-Graphics2D.getTranslateX(), -Graphics2D.getTranslateY());
            Graphics2D.setClip(0, 0, Dialog.width, Dialog.height);
            Graphics2D.setColor(0);
            Graphics2D.fillRect(0, 0, Dialog.width, Dialog.height);
            if (!ServerMenuScreen.dataLoaded && !ServerMenuScreen.downloading) {
            }
        }
        else {
            Background.drawFull(Graphics2D);
        }
        Fonts.fontSmall.drawString(Graphics2D, 
            "v3.7.1", Game.width - 2, 2, 1);
        final int screenWidth = Game.width;
        if (Game.pendingScreen != null) {
            return;
        }
        if (ServerMenuScreen.wideLayout) {
            // The logo's y is height - 80, but never less than 45; a height of 100 gives 20, which
            // is raised to 45.
            final int g = Game.height - 80;
            final int n2 = 45;
            int n3;
            if (g < n2) {
                n3 = n2;
            }
            else {
                n3 = g;
            }
            Graphics2D.drawImage(TrainingScreen.logoImage, Game.centerX, n3, 3);
            for (int i = 0; i < this.buttons.length; ++i) {
                this.buttons[i].render(Graphics2D);
            }
            Graphics2D.setClip(0, 0, Dialog.width, Dialog.height);
            if (ServerMenuScreen.selectedServer == -1) {
                Game.drawIcon(6 - 1, this.buttons[2 + this.accountState].y + 0 + 10 + 1, Graphics2D);
            }
            else {
                // Places the icon 10 pixels left of where the centered server label starts: x =
                // (width - labelWidth) / 2 - 10.
                Graphics2D.drawRegion(ListPanel.iconImage, 0, ServerMenuScreen.selectedServer * 7, 7, 7, 0, (Game.width - Fonts.fontBold.stringWidth(this.buttons[2 + this.accountState].label) >> 1) - 10, this.buttons[2 + this.accountState].y + 9, 0);
            }
        }
        else if (!ServerMenuScreen.dataLoaded) {
            Graphics2D.drawImage(TrainingScreen.logoImage, Game.centerX, Game.height - 32, 3);
            if (ServerMenuScreen.downloading) {
                if (this.dialog != null) {
                    this.dialog.render(Graphics2D);
                }
                Fonts.fontMedium.drawString(Graphics2D, "\u0110ang t\u1ea3i d\u1eef li\u1ec7u", Game.width / 2, Game.height + 24, 2);
                // The first bar is drawn full, at 100, as the track, and the second bar is drawn
                // over it filled to loadProgress; both are 100 pixels wide and centered.
                TrainingScreen.drawProgressBar(TrainingScreen.progressBack, TrainingScreen.progressLeft, TrainingScreen.progressRight, Game.width / 2 - 50, Game.height + 45, 100, 100.0f, Graphics2D);
                TrainingScreen.drawProgressBar(TrainingScreen.progressFillBack, TrainingScreen.progressFillLeft, TrainingScreen.progressFillRight, Game.width / 2 - 50, Game.height + 45, 100, ServerMenuScreen.loadProgress, Graphics2D);
            }
            else {
                Fonts.fontMedium.drawString(Graphics2D, "T\u1ea3i " + this.dataName + " d\u1eef li\u1ec7u \u0111\u1ec3 ch\u01a1i", Game.centerX, Game.height + 24, 2);
                if (this.dialog != null) {
                    this.dialog.render(Graphics2D);
                }
            }
        }
    }

    /**
     * Needs serverNames to be loaded and serverIndex in range, because the server label is built
     * from them.
     */
    public final void enter() {
        Camera.cameraY = 0;
        Camera.cameraX = 0;
        this.buildButtons();
        ServerMenuScreen.busy = false;
        AccountManager.pendingMessage = null;
        // The wide layout is chosen when a saved "vcBig" is positive or the screen mode is 1;
        // otherwise the wideLayout value left by reset stays.
        if (Assets.loadInt("vcBig") > 0 || Graphics.screenMode == 1) {
            ServerMenuScreen.wideLayout = true;
            Background.setMode(6);
        }
        game3.ServerMenuScreen.dataLoaded = true;
        this.buttons[2 + this.accountState].label = "M\u00e1y ch\u1ee7: " + ServerMenuScreen.serverNames[ServerMenuScreen.serverIndex];
        super.enter();
    }

    /**
     * Before the game is ready, it copies the focus index onto every button's selected flag each
     * frame. Outside the wide layout it pans the camera one pixel per tick.
     */
    public final void tick() {
        Background.update();
        if (!Game.ready) {
            for (int i = 0; i < this.buttons.length; ++i) {
                this.buttons[i].selected = (i == ServerMenuScreen.selectedIndex);
            }
        }
        if (!ServerMenuScreen.wideLayout) {
            ++Camera.cameraX;
            if (ServerMenuScreen.dataLoaded || ServerMenuScreen.loadProgress == 100) {
                this.dialog = null;
            }
        }
        super.tick();
    }

    /**
     * Changes nothing outside the wide layout and screen mode 1. Otherwise it also makes the
     * focused button the inherited middleButton, so the center key fires it.
     */
    private void updateSelection() {
        if (ServerMenuScreen.wideLayout || Graphics.screenMode == 1) {
            for (int i = 0; i < this.buttons.length; ++i) {
                if (i == ServerMenuScreen.selectedIndex) {
                    this.buttons[i].selected = true;
                }
                else {
                    this.buttons[i].selected = false;
                }
            }
            this.middleButton = this.buttons[ServerMenuScreen.selectedIndex];
        }
    }

    public final void handleInput() {
        if (!Game.ready) {
            if (ServerMenuScreen.wideLayout || Graphics.screenMode == 1) {
                // Each key flag is cleared as soon as it is read, so a held key moves the focus
                // once. Example with 4 buttons at index 3: key 8 gives 4, which wraps to 0.
                if (Game.keys[8]) {
                    Game.keys[8] = false;
                    if (++ServerMenuScreen.selectedIndex > this.buttons.length - 1) {
                        ServerMenuScreen.selectedIndex = 0;
                    }
                    this.updateSelection();
                }
                if (Game.keys[2]) {
                    Game.keys[2] = false;
                    if (--ServerMenuScreen.selectedIndex < 0) {
                        ServerMenuScreen.selectedIndex = this.buttons.length - 1;
                    }
                    this.updateSelection();
                }
            }
            super.handleInput();
        }
        else if (!ServerMenuScreen.wideLayout) {
            if (this.dialog != null && this.dialog.isActive()) {
                this.dialog.activate();
            }
            super.handleInput();
        }
        else {
            // In the wide layout each active button fires in array order, and null slots are
            // skipped.
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i] != null && this.buttons[i].isActive()) {
                    this.buttons[i].activate();
                }
            }
            super.handleInput();
        }
    }

    /**
     * Writes the record in this order: lastIsLocal as a boolean, the count as one byte, then for
     * each server its name and host as UTF, its port as a short and its flag as a byte.
     * loadServers reads the fields back in the same order, so the two methods must change
     * together.
     */
    private static void saveServers() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(ServerMenuScreen.lastIsLocal);
            dataOutputStream.writeByte(ServerMenuScreen.serverNames.length);
            for (int i = 0; i < ServerMenuScreen.serverNames.length; ++i) {
                dataOutputStream.writeUTF(ServerMenuScreen.serverNames[i]);
                dataOutputStream.writeUTF(ServerMenuScreen.serverHosts[i]);
                dataOutputStream.writeShort(ServerMenuScreen.serverPorts[i]);
                dataOutputStream.writeByte(ServerMenuScreen.serverFlags[i]);
            }
            Assets.saveBytes("MAlink", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In the loading, connecting and idle client states the built-in config is always parsed
     * again, which also replaces the stored copy. Otherwise the stored bytes are used, with the
     * config as the fallback when none are saved.
     */
    public static void loadServers() {
        if (Client.state == Client.stateLoading || Client.state == Client.stateConnecting || Client.state == Client.stateIdle) {
            loadServerList();
        }
        else {
            byte[] array;
            if ((array = Assets.loadBytes("MAlink")) == null) {
                loadServerList();
                return;
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                ServerMenuScreen.lastIsLocal = dataInputStream.readBoolean();
                final byte b = dataInputStream.readByte();
                ServerMenuScreen.serverNames = new String[b];
                ServerMenuScreen.serverHosts = new String[b];
                ServerMenuScreen.serverPorts = new short[b];
                ServerMenuScreen.serverFlags = new byte[b];
                for (int i = 0; i < b; ++i) {
                    ServerMenuScreen.serverNames[i] = dataInputStream.readUTF();
                    ServerMenuScreen.serverHosts[i] = dataInputStream.readUTF();
                    ServerMenuScreen.serverPorts[i] = dataInputStream.readShort();
                    ServerMenuScreen.serverFlags[i] = dataInputStream.readByte();
                }
                dataInputStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every call sends the name query and the version request; only the first call per instance
     * sets host and port from serverIndex.
     */
    public final void connectToServer() {
        if (!this.linked) {
            ServerMenuScreen.selectedServer = 2;
            Assets.saveInt("svselect", ServerMenuScreen.serverIndex);
            MyMidlet.host = game3.ServerMenuScreen.serverHosts[ServerMenuScreen.serverIndex];
            MyMidlet.port = game3.ServerMenuScreen.serverPorts[ServerMenuScreen.serverIndex];
            Format.log(String.valueOf(MyMidlet.host) + ":" + MyMidlet.port + ":link");
            this.linked = true;
        }
        NetSender.getInstance().sendNameQuery(MyMidlet.sessionName);
        NetSender.getInstance().sendVersion();
    }

    /**
     * Each known code matches at most one of the if blocks below. 10100 starts a new account by
     * logging in with an empty name and records the chosen server's name.
     */
    public final void performAction(final int n, final Object o) {
        new StringBuffer("perform ").append(n);
        Format.flushLog();
        if (n == 10100) {
            AccountManager.getInstance().clearSession();
            AccountManager.resetSession();
            Game.showWait(Strings.getLoadingText());
            NetSender.getInstance().sendLogin2("");
            Format.flushLog();
            AccountManager.selectedName = game3.ServerMenuScreen.serverNames[ServerMenuScreen.serverIndex];
        }
        if (n == 1000) {
            AccountManager.resetSession();
        }
        // Codes 1 and 4 put the shared server screen back into its download state through reset
        // and give the center key action 2, which starts the download.
        if (n == 1 || n == 4) {
            if (Game.serverScreen == null) {
                Game.serverScreen = new ServerMenuScreen();
            }
            if (!ServerMenuScreen.wideLayout) {
                TrainingScreen.scrollOffset = -100;
            }
            ServerMenuScreen.menuTimer = 0;
            ServerMenuScreen.loadProgress = 0;
            Game.serverScreen.reset();
            ServerMenuScreen.downloading = false;
            this.dialog.selected = true;
            this.middleButton = new MenuItem("", this, 2, null);
        }
        // Swaps the floating button for a cancel button (action 4). The dismiss request is sent
        // only while no download is running, and downloading is then set, so a repeat press does
        // not send it again.
        if (n == 2) {
            AccountManager.resetSession();
            this.dialog = new MenuItem("H\u1ee7y", this, 4, null);
            this.dialog.x = Game.width / 2 - Dialog.buttonWidth / 2;
            this.dialog.y = Game.height + 65;
            this.middleButton = new MenuItem("", this, 4, null);
            if (!ServerMenuScreen.downloading) {
                NetSender.getInstance().sendDismiss();
                if (!Game.ready) {
                    this.dialog.selected = true;
                    this.middleButton = new MenuItem("", this, 4, null);
                }
                ServerMenuScreen.downloading = true;
            }
        }
        if (n == 3) {
            Format.flushLog();
            AccountManager.getInstance().clearSession();
            // Each flag is true only for a stored value that is non-null and non-empty. When both
            // are false, a fresh session starts through sendLogin2; otherwise the login dialog
            // opens.
            final boolean b = Assets.loadString("armyUser") != null && !Assets.loadString("armyUser").equals("");
            final boolean b2 = Assets.loadString("userAo") != null && !Assets.loadString("userAo").equals("");
            if (!b && !b2) {
                AccountManager.resetSession();
                Game.showWait(Strings.getLoadingText());
                String s;
                if ((s = Assets.loadString("userAo")) != null && !s.equals("")) {
                    AccountManager.getInstance().autoLogin = true;
                    NetSender.getInstance().sendLogin(s, "", "3.7.1", (byte) 1);
                    Game.showWait(Strings.getLoadingText());
                }
                else {
                    NetSender.getInstance().sendLogin2("");
                    Format.flushLog();
                }
            }
            else {
                AccountManager.getInstance().openLogin();
            }
        }
        if (n == 5) {
            if (Client.state == Client.stateLoading || Client.state == Client.stateConnecting || Client.state == Client.stateIdle) {
                loadServerList();
            }
            // With a single server no menu is shown. Otherwise every entry fires action 6, and the
            // entries are listed in array order, so the menu index equals the server index.
            if (game3.ServerMenuScreen.serverNames.length == 1) {
                return;
            }
            final MenuList list = new MenuList("");
            for (int i = 0; i < game3.ServerMenuScreen.serverNames.length; ++i) {
                list.addElement(new MenuItem(game3.ServerMenuScreen.serverNames[i], this, 6, null));
            }
            Game.menu.setList(list);
        }
        // The menu index becomes serverIndex. buildButtons runs before the label write because it
        // replaces the button array.
        if (n == 6) {
            ServerMenuScreen.serverIndex = Game.menu.selectedIndex;
            if (Settings.getInstance().changed) {
                Settings.getInstance().reset();
                ServerMenuScreen.selectedServer = -1;
            }
            MyMidlet.host = game3.ServerMenuScreen.serverHosts[ServerMenuScreen.serverIndex];
            MyMidlet.port = game3.ServerMenuScreen.serverPorts[ServerMenuScreen.serverIndex];
            this.buildButtons();
            AccountManager.resetSession();
            this.buttons[2 + this.accountState].label = "M\u00e1y ch\u1ee7: " + game3.ServerMenuScreen.serverNames[ServerMenuScreen.serverIndex];
        }
        if (n == 7) {
            AccountManager.getInstance().clearSession();
        }
        if (n == 8) {
            boolean b3;
            if (Assets.loadInt("graphic") == 1) {
                b3 = true;
            }
            else {
                b3 = false;
            }
            final MenuList list2 = new MenuList("cau hinh");
            list2.addElement(new MenuItem("H\u00ecnh \u1ea3nh th\u1ea5p", this, 9, null));
            list2.addElement(new MenuItem("H\u00ecnh \u1ea3nh cao", this, 10, null));
            Game.menu.setList(list2);
            // Preselects entry 0, the first option, when the saved "graphic" setting is 1, and
            // entry 1 otherwise.
            if (b3) {
                Game.menu.selectedIndex = 0;
            }
            else {
                Game.menu.selectedIndex = 1;
            }
        }
        if (n == 9) {
            // Actions 9 and 10 save "graphic" and "effect" together, as 1 or as 0. The message's
            // button fires action 12, which quits, because the setting only applies after a
            // restart.
            Format.saveSetting("graphic", 1);
            Format.saveSetting("effect", 1);
            Game.showMessage("Vui l\u00f2ng kh\u1edfi \u0111\u1ed9ng l\u1ea1i game \u0111\u1ec3 thay \u0111\u1ed5i c\u1ea5u h\u00ecnh", new MenuItem(Strings.getRestartText(), this, 12, null));
        }
        if (n == 10) {
            Format.saveSetting("graphic", 0);
            Format.saveSetting("effect", 0);
            Game.showMessage("Vui l\u00f2ng kh\u1edfi \u0111\u1ed9ng l\u1ea1i game \u0111\u1ec3 thay \u0111\u1ed5i c\u1ea5u h\u00ecnh", new MenuItem(Strings.getRestartText(), this, 12, null));
        }
        if (n != 11) {
            if (n == 12) {
                MyMidlet.quit();
            }
        }
        else {
            // Action 11 logs in as a guest. Without a client user name, one is built from the
            // current time in milliseconds, then "a", then Format.randomInt(0, 100). It is saved
            // as "userAo" so that later button builds treat it as an account.
            AccountManager.getInstance().clearSession();
            AccountManager.resetSession();
            Game.showWait(Strings.getLoadingText());
            String userName = Client.getUserName();
            if (userName == null || userName.equals("")) {
                userName = String.valueOf(System.currentTimeMillis()) + "a" + Format.randomInt(0, 100);
            }
            Assets.saveString("userAo", userName);
            NetSender.getInstance().sendLogin2(userName);
            Format.flushLog();
        }
    }

    /**
     * Returns the screen to the download state: the layout is not wide, progress is 0, and both
     * flags are false. It then places the download button (action 2) and enters the screen.
     */
    public final void reset() {
        Camera.cameraY = 0;
        Camera.cameraX = 0;
        this.buildButtons();
        ServerMenuScreen.wideLayout = false;
        ServerMenuScreen.loadProgress = 0;
        game3.ServerMenuScreen.dataLoaded = false;
        game3.ServerMenuScreen.downloading = false;
        ServerMenuScreen.menuTimer = 0;
        Strings.getLoadingText();
        final ServerMenuScreen serverMenuScreen = this;
        serverMenuScreen.buttons[2 + serverMenuScreen.accountState].label = "M\u00e1y ch\u1ee7: " + game3.ServerMenuScreen.serverNames[ServerMenuScreen.serverIndex];
        if (!ServerMenuScreen.wideLayout) {
            serverMenuScreen.dialog = new MenuItem("T\u1ea3i d\u1eef li\u1ec7u", serverMenuScreen, 2, null);
            serverMenuScreen.dialog.selected = true;
            serverMenuScreen.dialog.x = Game.width / 2 - Dialog.buttonWidth / 2;
            serverMenuScreen.dialog.y = Game.height + 45;
            // Keeps the button above the bottom edge: if height + 45 were 330 with bottomY 320, y
            // becomes 294.
            if (serverMenuScreen.dialog.y > Game.bottomY - 26) {
                serverMenuScreen.dialog.y = Game.bottomY - 26;
            }
        }
        if (!Game.ready) {
            ServerMenuScreen.selectedIndex = 0;
            serverMenuScreen.updateSelection();
        }
        super.enter();
    }

    /**
     * Nulls serverConfig along with the rest, so loadServerList cannot run again until cinitclone
     * has restored the defaults. selectedServer is set to 0 here, not -1.
     */
    public static void clears() {
        ServerMenuScreen.serverNames = null;
        ServerMenuScreen.serverHosts = null;
        ServerMenuScreen.serverPorts = null;
        ServerMenuScreen.selectedIndex = 0;
        ServerMenuScreen.busy = false;
        ServerMenuScreen.serverFlags = null;
        ServerMenuScreen.lastIsLocal = false;
        ServerMenuScreen.serverConfig = null;
        ServerMenuScreen.serverIndex = 0;
        ServerMenuScreen.dataLoaded = false;
        ServerMenuScreen.loadProgress = 0;
        ServerMenuScreen.lastState = 0;
        ServerMenuScreen.menuTimer = 0;
        ServerMenuScreen.downloading = false;
        ServerMenuScreen.selectedServer = 0;
        ServerMenuScreen.wideLayout = false;
    }
}
