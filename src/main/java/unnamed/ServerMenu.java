/*
 * Runs the start screen for choosing an account, a server and graphics settings, and for
 * downloading game data. It keeps the server list in parallel static arrays, which come either
 * from the stored "MAlink" record or from the serverConfig string. Parsing the config string also
 * writes that record. buildMenu lays out a column of buttons whose count and indices depend on
 * whether a saved account exists, and performAction dispatches each button's integer code. In
 * bigVersion mode it shows the logo and the menu; otherwise it shows a download prompt with a
 * dialog button and a progress bar. The server arrays must be filled before onShow, reset or
 * performAction(6) read serverNames[selectedServer].
 */
package unnamed;

import coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerMenu extends BaseScreen implements ActionHandler
{
    /**
     * Buttons in top-to-bottom order; the server button is always at index 2 + hasAccount, which
     * paint, onShow, reset and performAction(6) rely on.
     */
    private MenuCommand[] menuItems;
    /**
     * Either 0 or 1, and used as an index offset: it adds one button and pushes the server and
     * settings buttons down one slot.
     */
    private int hasAccount;
    private boolean linked = false;
    private MenuCommand dialog;
    /**
     * serverNames, serverAddrs, serverPorts and serverTypes are parallel arrays indexed by server
     * and are always allocated together with the same length.
     */
    public static String[] serverNames;
    public static String[] serverAddrs;
    public static short[] serverPorts;
    private static byte[] serverTypes;
    private static boolean lastServerFlag;
    private static String serverConfig;
    /**
     * Index into the server arrays; it must stay below serverNames.length.
     */
    public static int selectedServer;
    public static boolean loading;
    /**
     * Drawn as a fill out of 100 on a 100-pixel bar; tick drops the dialog once it reaches 100.
     */
    public static int progress;
    public static int spareCounter;
    public String loadingName;
    public static int retryCount;
    public static boolean downloading;
    /**
     * -1 makes paint draw a loading icon beside the server button; any other value selects a
     * 7-pixel-high row of StatusIcons.sheet, for example 2 selects the row starting at y 14.
     */
    public static int pendingAction;
    public static boolean bigVersion;
    /**
     * Static, so the keyboard focus position is shared by every ServerMenu instance and survives
     * rebuilding the menu.
     */
    private static int cursor;
    private static boolean reloading;

    static
    {
        Static.regClass(50);
        ServerMenu.cinitclone();
    }

    /**
     * Restores the static defaults and is run from the static initializer, so the config string
     * and pendingAction are set before any instance exists.
     */
    public static void cinitclone()
    {
        // entries "name:host:port:type", separated by ','
        ServerMenu.serverConfig = "Mobi Army 3:play.server.example:19150:0";
        ServerMenu.downloading = false;
        ServerMenu.pendingAction = -1;
    }

    /**
     * A saved account counts when the "armyUser" string is non-empty or an "userAo" byte record
     * exists, giving hasAccount 1. Devices with deviceType above 1 get 3 + hasAccount buttons and
     * others get 4 + hasAccount, so only the longer layout reaches the final settings button.
     */
    private void buildMenu() {
        this.hasAccount = 0;
        final String value = Storage.loadString("armyUser");
        if (value == null ? Storage.loadBytes("userAo") != null : !value.equals("") || Storage.loadBytes("userAo") != null) {
            this.hasAccount = 1;
        }
        if (CanvasGraphics.deviceType > 1)
        {
            boolean deployAndroid = coreLG.GameCanvas.DEPLOY_ANDROID;
            this.menuItems = new MenuCommand[3 + this.hasAccount];
        }
        else
            this.menuItems = new MenuCommand[4 + this.hasAccount];
        // Centres the column around mid-screen. For example, with 4 buttons and halfHeight 160, y
        // starts at 160 - 60 + 28 = 128, and the buttons sit at 128, 158, 188 and 218 because of
        // the 30-pixel step below.
        int y = coreLG.GameCanvas.halfHeight - (15 * this.menuItems.length) + 28;
        for (int i = 0; i < this.menuItems.length; ++i) {
            switch (i) {
                case 0: {
                    // The first button always carries action code 3; only its caption varies,
                    // depending on the stored account name and guest record.
                    this.menuItems[0] = new MenuCommand("", this, 3, null);
                    if (value == null) {
                        this.menuItems[0].caption = "Chơi mới";
                        if (Storage.loadString("userAo") != null) {
                            this.menuItems[0].caption = "Chơi tiếp";
                        }
                        break;
                    }
                    if (value.equals("")) {
                        this.menuItems[0].caption = "Chơi mới";
                        if (Storage.loadString("userAo") != null) {
                            this.menuItems[0].caption = "Chơi tiếp";
                        }
                        break;
                    }
                    // The prefix plus the name is cut to 23 characters and then "..." is appended,
                    // so the caption is at most 26 characters long.
                    this.menuItems[0].caption = "Chơi TK: " + value;
                    if (this.menuItems[0].caption.length() > 23) {
                        this.menuItems[0].caption = this.menuItems[0].caption.substring(0, 23);
                        final MenuCommand first = this.menuItems[0];
                        first.caption += "...";
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.hasAccount == 1) {
                        // Code 10100 starts a fresh guest login, and this button exists only when
                        // an account is already stored.
                        this.menuItems[1] = new MenuCommand("", this, 10100, null);
                        this.menuItems[1].caption = "Chơi mới";
                        break;
                    }
                    this.menuItems[1] = new MenuCommand("Chọn tài khoản", this, 7, null);
                    break;
                }
                case 2: {
                    if (this.hasAccount == 1) {
                        this.menuItems[2] = new MenuCommand("Chọn tài khoản", this, 7, null);
                        break;
                    }
                    // Code 5 opens the server picker; its empty caption is filled in later with
                    // the selected server name.
                    this.menuItems[2] = new MenuCommand("", this, 5, null);
                    break;
                }
                case 3: {
                    if (this.hasAccount == 1) {
                        this.menuItems[3] = new MenuCommand("", this, 5, null);
                        break;
                    }
                    this.menuItems[3] = new MenuCommand("Cấu hình", this, 8, null);
                    break;
                }
                case 4: {
                    this.menuItems[4] = new MenuCommand("Cấu hình", this, 8, null);
                    break;
                }
            }
            // Every button is 160 wide and horizontally centred. Moving y by 30 while each button
            // is 80 tall means the touch areas overlap, while the captions stay 30 pixels apart.
            this.menuItems[i].y = y;
            final MenuCommand item = this.menuItems[i];
            item.style = 1;
            item.width = 160;
            item.height = 80;
            item.x = (coreLG.GameCanvas.screenWidth - item.width) / 2;
            y += 30;
        }
    }

    /**
     * Builds the buttons at once. Without a touch screen, focus starts on the first button.
     */
    public ServerMenu() {
        final String imei = System.getProperty("com.sonyericsson.imei");
        final int screenWidth = coreLG.GameCanvas.screenWidth;
        this.buildMenu();
        if (!coreLG.GameCanvas.touchScreen) {
            ServerMenu.cursor = 0;
            this.refreshCursor();
        }
    }

    /**
     * Splits serverConfig on ',' into entries and each entry on ':' into name, host, port and
     * type. An entry with fewer than four parts, or a port or type that is not numeric or does not
     * fit short or byte, throws here. The default config holds one entry, giving arrays of length
     * 1 with port 19150, which is within the short range of up to 32767. The result is saved and
     * GameCanvas is notified.
     */
    private static void parseServerConfig() {
        final String trim = ServerMenu.serverConfig.trim();
        final StringBuffer sb = new StringBuffer(" ");
        sb.append(trim);

        Debug.trace();
        final String[] entries = Debug.split(trim, ",", 0);
        ServerMenu.lastServerFlag = entries[entries.length - 1].equals("0");
        ServerMenu.serverNames = new String[entries.length];
        ServerMenu.serverAddrs = new String[entries.length];
        ServerMenu.serverPorts = new short[entries.length];
        ServerMenu.serverTypes = new byte[entries.length];
        for (int i = 0; i < entries.length; ++i) {
            final String[] parts = Debug.split(entries[i].trim(), ":", 0);
            ServerMenu.serverNames[i] = parts[0];
            ServerMenu.serverAddrs[i] = parts[1];
            ServerMenu.serverPorts[i] = Short.parseShort(parts[2]);
            ServerMenu.serverTypes[i] = Byte.parseByte(parts[3].trim());
        }
        saveServerList();
        coreLG.GameCanvas.onServerListLoaded();
    }

    /**
     * In the small mode the whole viewport is first reset to an untranslated origin and filled
     * black. While a popup is open, only the version text is drawn on top of the background.
     */
    public final void paint(final CanvasGraphics graphics) {
        if (!ServerMenu.bigVersion) {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, BaseScreen.viewWidth, BaseScreen.viewHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, BaseScreen.viewWidth, BaseScreen.viewHeight);
            if (!((ServerMenu.loading) || (ServerMenu.downloading))) {
            }
        } else {
            Background.paintLarge(graphics);
        }
        Fonts.smallFont.drawString(graphics, "v3.7.1", coreLG.GameCanvas.screenWidth - 2, 2, 1);
        final int screenWidth = coreLG.GameCanvas.screenWidth;
        if (coreLG.GameCanvas.popup == null) {
            if (ServerMenu.bigVersion) {
                // The logo sits 80 pixels above centre but never higher than y 45; for example,
                // halfHeight 100 gives 20, which is raised to 45.
                int top = coreLG.GameCanvas.halfHeight - 80;
                if (top < 45) {
                    top = 45;
                }
                graphics.drawImage(IconSet.logo, coreLG.GameCanvas.halfWidth, top, 3);
                for (int i = 0; i < this.menuItems.length; ++i) {
                    this.menuItems[i].paint(graphics);
                }
                graphics.setClip(0, 0, BaseScreen.viewWidth, BaseScreen.viewHeight);
                if (ServerMenu.pendingAction == -1) {
                    coreLG.GameCanvas.drawLoadingIcon(5, this.menuItems[2 + this.hasAccount].y + 11, graphics);
                }
                else {
                    // The icon goes 10 pixels left of where the centred server caption begins,
                    // because the subtraction binds before the shift. For example, a width of 240
                    // and a caption 100 wide give (140 >> 1) - 10 = 60.
                    graphics.drawRegion(StatusIcons.sheet, 0, ServerMenu.pendingAction * 7, 7, 7, 0, (coreLG.GameCanvas.screenWidth - Fonts.menuFont.getWidth(this.menuItems[2 + this.hasAccount].caption) >> 1) - 10, this.menuItems[2 + this.hasAccount].y + 9, 0);
                }
            }
            else if (!ServerMenu.loading) {
                graphics.drawImage(IconSet.logo, coreLG.GameCanvas.halfWidth, coreLG.GameCanvas.halfHeight - 32, 3);
                if (!ServerMenu.downloading) {
                    Fonts.normalFont.drawString(graphics, "Tải " + this.loadingName + " dữ liệu để chơi", coreLG.GameCanvas.halfWidth, coreLG.GameCanvas.halfHeight + 24, 2);
                    if (this.dialog != null) {
                        this.dialog.paint(graphics);
                    }
                }
                else {
                    if (this.dialog != null) {
                        this.dialog.paint(graphics);
                    }

                    Fonts.normalFont.drawString(graphics, "Đang tải dữ liệu", coreLG.GameCanvas.screenWidth / 2, coreLG.GameCanvas.halfHeight + 24, 2);
                    // The first bar is drawn completely full as a track, and the second fills the
                    // same 100-pixel span by the amount in progress.
                    IconSet.drawBar(IconSet.barBackLeft, IconSet.barBackMid, IconSet.barBackRight, coreLG.GameCanvas.screenWidth / 2 - 50, coreLG.GameCanvas.halfHeight + 45, 100, 100.0f, graphics);
                    IconSet.drawBar(IconSet.barFillLeft, IconSet.barFillMid, IconSet.barFillRight, coreLG.GameCanvas.screenWidth / 2 - 50, coreLG.GameCanvas.halfHeight + 45, 100, ServerMenu.progress, graphics);
                }
            }
        }
    }

    /**
     * Without a touch screen, the focused flag of every button is recomputed from the cursor on
     * each frame. In the small mode the dialog is discarded as soon as loading starts or progress
     * hits 100.
     */
    public final void tick() {
        Background.update();
        if (!coreLG.GameCanvas.touchScreen) {
            for (int j = 0; j < this.menuItems.length; ++j) {
                this.menuItems[j].focused = (j == ServerMenu.cursor);
            }
        }
        if (!ServerMenu.bigVersion) {
            Stats.frameCount++;
            if (ServerMenu.loading || ServerMenu.progress == 100) {
                this.dialog = null;
            }
        }
        super.tick();
    }

    /**
     * Works only in the big mode or on deviceType 1. The cursor must be within menuItems, since it
     * indexes the array directly to set the screen focus.
     */
    private void refreshCursor() {
        if ((ServerMenu.bigVersion) || (CanvasGraphics.deviceType == 1)) {
            for (int i = 0; i < this.menuItems.length; ++i) {
                if (i == ServerMenu.cursor) {
                    this.menuItems[i].focused = true;
                }
                else {
                    this.menuItems[i].focused = false;
                }
            }
            this.focus = this.menuItems[ServerMenu.cursor];
        }
    }

    /**
     * On touch screens in the small mode, only the dialog is polled, and the early return keeps
     * super.handleInput from running twice. In the big mode every button is polled. With keys,
     * flags 8 and 2 move the cursor down and up, and each flag is cleared so one press moves one
     * step.
     */
    public final void handleInput() {
        if (coreLG.GameCanvas.touchScreen) {
            if (!ServerMenu.bigVersion) {
                if (dialog != null && dialog.isPressed()) {
                    dialog.perform();
                }
                super.handleInput();
                return;
            } else {
                for (int j = 0; j < this.menuItems.length; ++j) {
                    if (this.menuItems[j] != null) {
                        if (!this.menuItems[j].isPressed()) continue;
                        this.menuItems[j].perform();
                    }
                }
            }
        } else if (ServerMenu.bigVersion || CanvasGraphics.deviceType == 1) {
            if (coreLG.GameCanvas.keys[8]) {
                coreLG.GameCanvas.keys[8] = false;
                // The cursor wraps around: with 4 buttons, moving down from 3 goes to 0, and
                // moving up from 0 goes to 3.
                if (++ServerMenu.cursor > this.menuItems.length - 1) {
                    ServerMenu.cursor = 0;
                }
                refreshCursor();
            }
            if (coreLG.GameCanvas.keys[2]) {
                coreLG.GameCanvas.keys[2] = false;
                if (--ServerMenu.cursor < 0) {
                    ServerMenu.cursor = this.menuItems.length - 1;
                }
                refreshCursor();
            }
        }
        super.handleInput();
    }

    /**
     * Record layout: a boolean flag, a byte count, and then for each server a UTF name, a UTF
     * address, a short port and a byte type. loadServerList reads these fields in the same order.
     * The count must stay below 128 for readByte to return it unchanged.
     */
    private static void saveServerList() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(ServerMenu.lastServerFlag);
            dataOutputStream.writeByte(ServerMenu.serverNames.length);
            for (int i = 0; i < ServerMenu.serverNames.length; ++i) {
                dataOutputStream.writeUTF(ServerMenu.serverNames[i]);
                dataOutputStream.writeUTF(ServerMenu.serverAddrs[i]);
                dataOutputStream.writeShort(ServerMenu.serverPorts[i]);
                dataOutputStream.writeByte(ServerMenu.serverTypes[i]);
            }
            // The bytes are stored before the stream is closed; any failure is only printed, so no
            // record is written and the in-memory arrays stay as parsed.
            Storage.saveBytes("MAlink", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When Client.state is one of the three LOADINFO states, the config string is always parsed
     * again. Otherwise the stored record is used, and the config is parsed only if no record
     * exists. An IOException partway through leaves the arrays allocated but partly filled.
     */
    public static void loadServerList() {
        if (Client.state != Client.LOADINFO_ERROR && Client.state != Client.LOADINFO_LOADING && Client.state != Client.LOADINFO_COMPLETE) {
            final byte[] b = Storage.loadBytes("MAlink");
            if (b == null) {
                parseServerConfig();
                return;
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                ServerMenu.lastServerFlag = dataInputStream.readBoolean();
                ServerMenu.serverNames = new String[dataInputStream.readByte()];
                ServerMenu.serverAddrs = new String[ServerMenu.serverNames.length];
                ServerMenu.serverPorts = new short[ServerMenu.serverNames.length];
                ServerMenu.serverTypes = new byte[ServerMenu.serverNames.length];
                for (int i = 0; i < ServerMenu.serverNames.length; ++i) {
                    ServerMenu.serverNames[i] = dataInputStream.readUTF();
                    ServerMenu.serverAddrs[i] = dataInputStream.readUTF();
                    ServerMenu.serverPorts[i] = dataInputStream.readShort();
                    ServerMenu.serverTypes[i] = dataInputStream.readByte();
                }
                dataInputStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            parseServerConfig();
        }
    }

    /**
     * Turns on the big mode with background style 6 when the stored "vcBig" is positive or
     * deviceType is 1. It marks loading and labels the server button, so serverNames must already
     * be loaded.
     */
    public final void onShow() {
        Stats.frameTimer = 0;
        Stats.frameCount = 0;
        buildMenu();
        ServerMenu.reloading = false;
        Game.pending = null;
        if (Storage.loadInt("vcBig") > 0 || CanvasGraphics.deviceType == 1) {
            ServerMenu.bigVersion = true;
            Background.setStyle(6);
        }
        ServerMenu.loading = true;
        this.menuItems[2 + this.hasAccount].caption = "Máy chủ: " + ServerMenu.serverNames[ServerMenu.selectedServer];
        super.onShow();
    }

    /**
     * Only the first call copies the selected host and port into MyMidlet and stores the choice
     * under "svselect"; later calls reuse those values. Every call connects using MyMidlet.url and
     * starts the network.
     */
    public final void connect() {
        if (!linked) {
            ServerMenu.pendingAction = 2;
            Storage.saveInt("svselect", ServerMenu.selectedServer);
            MyMidlet.host = ServerMenu.serverAddrs[ServerMenu.selectedServer];
            MyMidlet.port = ServerMenu.serverPorts[ServerMenu.selectedServer];
            Debug.log(new StringBuffer(String.valueOf(MyMidlet.host)).append(":").append(MyMidlet.port).append(":link").toString());
            this.linked = true;
        }
        Network.getInstance().connect(MyMidlet.url);
        Network.getInstance().start();
    }

    /**
     * Each action code is checked in its own if block, and since the codes differ, at most one
     * block runs per call. Codes 1 and 4 reset the download screen, 2 starts a download, 3 and
     * 10100 and 11 log in, 5 and 6 pick a server, 8 to 10 change graphics, and 12 quits.
     */
    public final void performAction(final int i, final Object o) {
        final StringBuffer sb = new StringBuffer("perform ");
        sb.append(i);

        Debug.trace();
        if (i == 10100) {
            final Game game = Game.getInstance();
            game.show();
            Game.clearState();
            coreLG.GameCanvas.showWaiting(ItemData.loadingText());
            Network.getInstance().loginGuest("");

            Debug.trace();
            Game.serverName = ServerMenu.serverNames[ServerMenu.selectedServer];
        }
        if (i == 1000) {
            Game.clearState();
        }
        // Code 4 is the cancel button that code 2 creates. If no shared ServerMenu exists yet, one
        // is made so that reset has an instance to restore.
        if (i == 1 || i == 4) {
            if (coreLG.GameCanvas.serverMenu == null) {
                coreLG.GameCanvas.serverMenu = new ServerMenu();
            }
            if (!ServerMenu.bigVersion) {
                IconSet.introOffset = -100;
            }
            ServerMenu.retryCount = 0;
            ServerMenu.progress = 0;
            coreLG.GameCanvas.serverMenu.reset();
            ServerMenu.downloading = false;
            this.dialog.focused = true;
            this.focus = new MenuCommand("", this, 2, null);
        }
        // Replaces the dialog with a cancel button (code 4) placed 65 pixels below centre. The
        // data request is sent only while not already downloading, so pressing it again does not
        // request twice.
        if (i == 2) {
            Game.clearState();
            this.dialog = new MenuCommand("Hủy", this, 4, null);
            this.dialog.x = coreLG.GameCanvas.screenWidth / 2 - BaseScreen.buttonWidth / 2;
            this.dialog.y = coreLG.GameCanvas.halfHeight + 65;
            this.focus = new MenuCommand("", this, 4, null);
            if (!ServerMenu.downloading) {
                Network.getInstance().requestData();
                if (!coreLG.GameCanvas.touchScreen) {
                    this.dialog.focused = true;
                    this.focus = new MenuCommand("", this, 4, null);
                }
                ServerMenu.downloading = true;
            }
        }
        // If a non-empty account name or guest id is stored, the game's own login runs. Otherwise
        // state is cleared, the waiting screen appears and a guest login starts.
        if (i == 3) {
            Debug.trace();
            Game.getInstance().show();
            boolean hasArmyUser = false;
            if (Storage.loadString("armyUser") != null && !Storage.loadString("armyUser").equals("")) {
                hasArmyUser = true;
            }
            boolean hasGuestUser = true;
            if (Storage.loadString("userAo") == null || Storage.loadString("userAo").equals("")) {
                hasGuestUser = false;
            }
            if (hasArmyUser || hasGuestUser) {
                Game.getInstance().login();
            }
            else {
                Game.clearState();
                coreLG.GameCanvas.showWaiting(ItemData.loadingText());
                final String guestUser = Storage.loadString("userAo");
                if (guestUser != null && !guestUser.equals("")) {
                    Game.getInstance().guestLogin = true;
                    Network.getInstance().login(guestUser, "", "3.7.1", (byte) 1);
                    coreLG.GameCanvas.showWaiting(ItemData.loadingText());
                }
                else {
                    Network.getInstance().loginGuest("");

                    Debug.trace();
                }
            }
        }
        // Inside the three LOADINFO states the config is parsed again first. The picker opens only
        // when there is more than one server, and each entry carries code 6.
        if (i == 5) {
            if (Client.state == Client.LOADINFO_ERROR || Client.state == Client.LOADINFO_LOADING || Client.state == Client.LOADINFO_COMPLETE) {
                parseServerConfig();
            }
            if (ServerMenu.serverNames.length != 1) {
                final ItemList list = new ItemList("");
                for (int j = 0; j < ServerMenu.serverNames.length; ++j) {
                    final MenuCommand element = new MenuCommand(ServerMenu.serverNames[j], this, 6, null);
                    list.addElement(element);
                }
                coreLG.GameCanvas.menu.show(list);
            }
        }
        // The picker's selected index is used directly as the server index, which relies on the
        // list being built in the same order as serverNames. The menu is rebuilt before the
        // caption is set, because buildMenu creates new buttons.
        if (i == 6) {
            ServerMenu.selectedServer = coreLG.GameCanvas.menu.selectedIndex;
            final Settings settings = Settings.getInstance();
            if (settings.visible) {
                Settings.getInstance().hide();
                ServerMenu.pendingAction = -1;
            }
            MyMidlet.host = ServerMenu.serverAddrs[ServerMenu.selectedServer];
            MyMidlet.port = ServerMenu.serverPorts[ServerMenu.selectedServer];
            buildMenu();
            Game.clearState();
            this.menuItems[2 + this.hasAccount].caption = "Máy chủ: " + ServerMenu.serverNames[ServerMenu.selectedServer];
        }
        if (i == 7) {
            final Game game = Game.getInstance();
            game.show();
        }
        // The stored "graphic" value 1 preselects the low option at index 0, and any other value
        // preselects index 1.
        if (i == 8) {
            final boolean lowGraphics = Storage.loadInt("graphic") == 1;
            final ItemList settingsList = new ItemList("cau hinh");
            final MenuCommand lowItem = new MenuCommand("Hình ảnh thấp", this, 9, null);
            settingsList.addElement(lowItem);
            final MenuCommand highItem = new MenuCommand("Hình ảnh cao", this, 10, null);
            settingsList.addElement(highItem);
            coreLG.GameCanvas.menu.show(settingsList);
            if (lowGraphics) {
                coreLG.GameCanvas.menu.selectedIndex = 0;
            }
            else {
                coreLG.GameCanvas.menu.selectedIndex = 1;
            }
        }
        // Codes 9 and 10 store 1 or 0 for both "graphic" and "effect"; the alert's OK button
        // carries code 12, which quits so the setting takes effect on the next start.
        if (i == 9) {
            Debug.saveSetting("graphic", 1);
            Debug.saveSetting("effect", 1);
            coreLG.GameCanvas.showAlert("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuCommand(ItemData.okText(), this, 12, null));
        }
        if (i == 10) {
            Debug.saveSetting("graphic", 0);
            Debug.saveSetting("effect", 0);
            coreLG.GameCanvas.showAlert("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuCommand(ItemData.okText(), this, 12, null));
        }
        // Uses the client's user id, or when that is missing builds one from the current
        // milliseconds, "a" and a random number from Debug.random(0, 100), such as "123456a42".
        // Saving it as "userAo" lets a later code 3 find the guest.
        if (i == 11) {
            final Game game = Game.getInstance();
            game.show();
            Game.clearState();
            coreLG.GameCanvas.showWaiting(ItemData.loadingText());
            String string;
            if ((string = Client.getUserId()) == null || string.equals("")) {
                string = System.currentTimeMillis() + "a" + Debug.random(0, 100);
            }
            Storage.saveString("userAo", string);

            Network.getInstance().loginGuest(string);

            Debug.trace();
        }

        if (i == 12) {
            MyMidlet.quit();
        }
    }

    /**
     * Restores the download screen: progress, loading, downloading and the retry count go back to
     * zero, and the download dialog with code 2 is rebuilt.
     */
    public final void reset() {
        Stats.frameTimer = 0;
        Stats.frameCount = 0;
        buildMenu();
        ServerMenu.bigVersion = false;
        ServerMenu.progress = 0;
        ServerMenu.loading = false;
        ServerMenu.downloading = false;
        ServerMenu.retryCount = 0;
        ItemData.loadingText();
        this.menuItems[2 + this.hasAccount].caption = "Máy chủ: " + ServerMenu.serverNames[ServerMenu.selectedServer];
        if (!ServerMenu.bigVersion) {
            (this.dialog = new MenuCommand("Tải dữ liệu", this, 2, null)).focused = true;
            // The dialog is centred and placed 45 pixels below mid-screen, but no lower than 26
            // pixels above the bottom edge. For example, a height of 128 gives 64 + 45 = 109,
            // which is clamped to 102.
            this.dialog.x = coreLG.GameCanvas.screenWidth / 2 - BaseScreen.buttonWidth / 2;
            this.dialog.y = coreLG.GameCanvas.halfHeight + 45;
            if (this.dialog.y > coreLG.GameCanvas.screenHeight - 26) {
                this.dialog.y = coreLG.GameCanvas.screenHeight - 26;
            }
        }
        if (!coreLG.GameCanvas.touchScreen) {
            cursor = 0;
            refreshCursor();
        }
        // Calls the parent onShow directly, so this class's onShow steps (the big-mode check and
        // setting loading) are not applied here.
        super.onShow();
    }

    /**
     * Nulls the server arrays and the config string and zeroes the other static state. Until
     * cinitclone runs again, parseServerConfig has no string to read and onShow has no names to
     * show.
     */
    public static void clears() {
        ServerMenu.serverNames = null;
        ServerMenu.serverAddrs = null;
        ServerMenu.serverPorts = null;
        ServerMenu.cursor = 0;
        ServerMenu.reloading = false;
        ServerMenu.serverTypes = null;
        ServerMenu.lastServerFlag = false;
        ServerMenu.serverConfig = null;
        ServerMenu.selectedServer = 0;
        ServerMenu.loading = false;
        ServerMenu.progress = 0;
        ServerMenu.spareCounter = 0;
        ServerMenu.retryCount = 0;
        ServerMenu.downloading = false;
        ServerMenu.pendingAction = 0;
        ServerMenu.bigVersion = false;
    }
}
