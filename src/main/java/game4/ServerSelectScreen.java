/*
 * Drives the start screen: a vertical menu (play, optional new play, choose account, server choice
 * and, on some devices, configuration) plus a smaller download-prompt layout with a progress bar.
 * The server list is parsed from a comma-separated config string into four parallel static arrays.
 * It is written to the "MAlink" record and read back from there on later runs, except on three
 * client channels, which always reparse. Menu items report numeric action codes to onCommand,
 * which branches on them. buildMenu must run before anything reads menuItems[2 + hasAccount];
 * open, reset and action 6 call it first. Most state is static, so it is shared across instances
 * until clears wipes it.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerSelectScreen extends Popup implements Scrollable {
    /**
     * Parallel to serverHosts, serverPorts and serverTypes: index i in each describes one server,
     * and selectedServer indexes all four.
     */
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    /**
     * Keyboard focus position in menuItems; it wraps at both ends in updateButtons.
     */
    private static int cursorIndex;
    private static boolean resetPending;
    private static byte[] serverTypes;
    /**
     * Set by loadServerConfig only when the last comma-separated entry is exactly "0". It is
     * persisted as the first field of the "MAlink" record.
     */
    private static boolean linkFlag;
    private MenuItem[] menuItems;
    /**
     * 1 when a saved account name or guest record exists, else 0. It shifts later menu rows by
     * one, so the server row is always menuItems[2 + hasAccount].
     */
    private int hasAccount;
    private static String serverConfig;
    public static int selectedServer;
    /**
     * Makes connect store the selection and set the host and port only on its first call for this
     * instance.
     */
    private boolean linkSent = false;
    public static boolean loading;
    /**
     * Percentage from 0 to 100 drawn as the bar fill. Reaching 100 makes onSetup drop the overlay
     * button.
     */
    public static int loadProgress;
    public static int pendingCount;
    public static int retryCount;
    public static boolean splashShown;
    private MenuItem overlayItem;
    public String serverLabel;
    /**
     * -1 draws the loading animation beside the server row. Any other value selects a 7-pixel row
     * of MenuPanel.statusIcons.
     */
    public static int highlightIndex;
    /**
     * Chooses the full menu layout (true) or the small download-prompt layout (false).
     */
    public static boolean bigVersion;
    
    static {
        Static.regClass(50);
        cinitclone();
    }
    
    /**
     * Restores the config string and the splash and highlight defaults. It runs from the static
     * initialiser and must run again after clears before loadServerConfig is usable, because
     * clears nulls serverConfig.
     */
    public static void cinitclone() {
        // comma separated entries of name:host:port:type
        serverConfig = "Mobi Army 3:play.server.example:19150:0";
        splashShown = false;
        highlightIndex = -1;
    }
    
    /**
     * Recreates every MenuItem, so captions set earlier (such as the server caption) must be
     * reapplied after each call. hasAccount becomes 1 when "armyUser" holds a non-empty name or
     * when "userAo" bytes exist. For example, no name but stored guest bytes still gives 1.
     */
    private void buildMenu() {
        boolean isNewPlayer = false;
        final String playerName;
        if ((playerName = ResourceLoader.loadString("armyUser")) == null) {
            if (ResourceLoader.loadBytes("userAo") != null) {
                isNewPlayer = true;
            }
        }
        else if (!playerName.equals("") || ResourceLoader.loadBytes("userAo") != null) {
            isNewPlayer = true;
        }
        this.hasAccount = (isNewPlayer ? 1 : 0);
        int menuCount;
        // Devices with deviceType above 1 get one row fewer, and the row dropped is the
        // configuration entry. With hasAccount 0 that leaves play, choose account and server. With
        // hasAccount 1 it leaves play, new play, choose account and server.
        if (GameGraphics.deviceType > 1) {
            final boolean compact = Game.compactMode;
            menuCount = 3 + this.hasAccount;
        }
        else {
            menuCount = 4 + this.hasAccount;
        }
        this.menuItems = new MenuItem[menuCount];
        // Centres the column vertically, since rows are 30 apart. With halfHeight 160 and 4 rows
        // the start is 160 - 60 + 28 = 128, giving rows at 128, 158, 188 and 218.
        int h = Game.halfHeight - 15 * this.menuItems.length + 28;
        for (int i = 0; i < this.menuItems.length; ++i) {
            switch (i) {
                case 0: {
                    this.menuItems[0] = new MenuItem("", this, 3, null);
                    // The first row shows the saved name when there is one. Without a name, it
                    // reads "Chơi tiếp" if a "userAo" string is stored and "Chơi mới" otherwise.
                    if (playerName == null) {
                        this.menuItems[0].caption = "Chơi mới";
                        if (ResourceLoader.loadString("userAo") != null) {
                            this.menuItems[0].caption = "Chơi tiếp";
                            break;
                        }
                        break;
                    }
                    else {
                        if (playerName.equals("")) {
                            this.menuItems[0].caption = "Chơi mới";
                            if (ResourceLoader.loadString("userAo") != null) {
                                this.menuItems[0].caption = "Chơi tiếp";
                                break;
                            }
                            break;
                        }
                        else {
                            this.menuItems[0].caption = "Chơi TK: " + playerName;
                            // Captions longer than 23 characters are cut to 23 and get "..."
                            // appended, so the widest shown caption is 26 characters.
                            if (this.menuItems[0].caption.length() > 23) {
                                this.menuItems[0].caption = this.menuItems[0].caption.substring(0, 23);
                                final MenuItem menuItem = this.menuItems[0];
                                menuItem.caption = String.valueOf(menuItem.caption) + "...";
                                break;
                            }
                            break;
                        }
                    }
                }
                case 1: {
                    // Row indices are shifted by hasAccount. With an account, row 1 is the extra
                    // new-play entry (action 10100) and everything after it moves down one.
                    if (this.hasAccount == 1) {
                        this.menuItems[1] = new MenuItem("", this, 10100, null);
                        this.menuItems[1].caption = "Chơi mới";
                        break;
                    }
                    this.menuItems[1] = new MenuItem("Chọn tài khoản", this, 7, null);
                    break;
                }
                case 2: {
                    if (this.hasAccount == 1) {
                        this.menuItems[2] = new MenuItem("Chọn tài khoản", this, 7, null);
                        break;
                    }
                    this.menuItems[2] = new MenuItem("", this, 5, null);
                    break;
                }
                case 3: {
                    if (this.hasAccount == 1) {
                        this.menuItems[3] = new MenuItem("", this, 5, null);
                        break;
                    }
                    this.menuItems[3] = new MenuItem("Cấu hình", this, 8, null);
                    break;
                }
                case 4: {
                    this.menuItems[4] = new MenuItem("Cấu hình", this, 8, null);
                    break;
                }
            }
            this.menuItems[i].y = h;
            final MenuItem menuItem2 = this.menuItems[i];
            menuItem2.style = 1;
            menuItem2.width = 160;
            menuItem2.height = 80;
            // Each row is a fixed 160 pixels wide and centred horizontally on the screen.
            this.menuItems[i].x = (Game.width - this.menuItems[i].width) / 2;
            h += 30;
        }
    }
    
    public ServerSelectScreen() {
        System.getProperty("com.sonyericsson.imei");
        final int width = Game.width;
        this.buildMenu();
        // Only keyboard devices need an initial focus; touch devices pick rows by pressing them.
        if (!Game.touchScreen) {
            ServerSelectScreen.cursorIndex = 0;
            this.refreshSelection();
        }
    }
    
    /**
     * Replaces all four server arrays from serverConfig, then persists them and notifies Game. An
     * entry with fewer than four colon-separated parts, or a port outside the short range such as
     * 40000, throws before saveServers runs.
     */
    private static void loadServerConfig() {
        final String serverConfig;
        new StringBuffer(" ").append(serverConfig = ServerSelectScreen.serverConfig);
        Debug.trace();
        final String[] entries = Debug.split(serverConfig.trim(), ",", 0);
        ServerSelectScreen.linkFlag = entries[entries.length - 1].equals("0");
        ServerSelectScreen.serverNames = new String[entries.length];
        ServerSelectScreen.serverHosts = new String[entries.length];
        ServerSelectScreen.serverPorts = new short[entries.length];
        ServerSelectScreen.serverTypes = new byte[entries.length];
        for (int i = 0; i < entries.length; ++i) {
            final String[] parts = Debug.split(entries[i].trim(), ":", 0);
            ServerSelectScreen.serverNames[i] = parts[0];
            ServerSelectScreen.serverHosts[i] = parts[1];
            ServerSelectScreen.serverPorts[i] = Short.parseShort(parts[2]);
            ServerSelectScreen.serverTypes[i] = Byte.parseByte(parts[3].trim());
        }
        saveServers();
        Game.onServerListLoaded();
    }
    
    @Override
    public final void render(final GameGraphics graphics) {
        // The small layout clears the whole screen to black after undoing any translation. The big
        // layout paints the configured background instead.
        if (!ServerSelectScreen.bigVersion) {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, Popup.screenWidth, Popup.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Popup.screenWidth, Popup.screenHeight);
            if (!ServerSelectScreen.loading && !ServerSelectScreen.splashShown) {
            }
        }
        else {
            Config.paintBackground(graphics);
        }
        Fonts.tiny.drawString(graphics, "v3.7.1", Game.width - 2, 2, 1);
        final int width = Game.width;
        // Nothing but the version text is drawn while a dialog is active.
        if (Game.activeDialog == null) {
            if (ServerSelectScreen.bigVersion) {
                int logoY = Game.halfHeight - 80;
                // The logo sits 80 pixels above centre but never higher than y = 45, so short
                // screens keep it below the version text.
                if (logoY < 45) {
                    logoY = 45;
                }
                graphics.drawImage(BattleScreen.logoImage, Game.halfWidth, logoY, 3);
                for (int i = 0; i < this.menuItems.length; ++i) {
                    this.menuItems[i].paint(graphics);
                }
                graphics.setClip(0, 0, Popup.screenWidth, Popup.screenHeight);
                if (ServerSelectScreen.highlightIndex == -1) {
                    Game.drawLoading(5, this.menuItems[2 + this.hasAccount].y + 11, graphics);
                }
                else {
                    // The icon is placed 10 pixels left of the server caption's left edge. That
                    // edge is the centred caption's start: (width - captionWidth) / 2.
                    graphics.drawRegion(MenuPanel.statusIcons, 0, ServerSelectScreen.highlightIndex * 7, 7, 7, 0, (Game.width - Fonts.medium.getWidth(this.menuItems[2 + this.hasAccount].caption) >> 1) - 10, this.menuItems[2 + this.hasAccount].y + 9, 0);
                }
            }
            else if (!ServerSelectScreen.loading) {
                graphics.drawImage(BattleScreen.logoImage, Game.halfWidth, Game.halfHeight - 32, 3);
                if (ServerSelectScreen.splashShown) {
                    if (this.overlayItem != null) {
                        this.overlayItem.paint(graphics);
                    }
                    Fonts.regular.drawString(graphics, "Đang tải dữ liệu", Game.width / 2, Game.halfHeight + 24, 2);
                    // The first bar is always drawn full as the track. The second bar is drawn
                    // over it at the current loadProgress.
                    BattleScreen.drawBar(BattleScreen.barBgLeft, BattleScreen.barBgMid, BattleScreen.barBgRight, Game.width / 2 - 50, Game.halfHeight + 45, 100, 100.0f, graphics);
                    BattleScreen.drawBar(BattleScreen.barFillLeft, BattleScreen.barFillMid, BattleScreen.barFillRight, Game.width / 2 - 50, Game.halfHeight + 45, 100, (float)ServerSelectScreen.loadProgress, graphics);
                }
                else {
                    Fonts.regular.drawString(graphics, "Tải " + this.serverLabel + " dữ liệu để chơi", Game.halfWidth, Game.halfHeight + 24, 2);
                    if (this.overlayItem != null) {
                        this.overlayItem.paint(graphics);
                    }
                }
            }
        }
    }
    
    @Override
    public final void onSetup() {
        Config.update();
        if (!Game.touchScreen) {
            for (int i = 0; i < this.menuItems.length; ++i) {
                // Keeps focus flags in step with cursorIndex on every frame for keyboard devices.
                this.menuItems[i].focused = (i == ServerSelectScreen.cursorIndex);
            }
        }
        if (!ServerSelectScreen.bigVersion) {
            // In the small layout the camera's vertical position advances by one each time onSetup
            // runs.
            ++Camera.camY;
            if (ServerSelectScreen.loading || ServerSelectScreen.loadProgress == 100) {
                this.overlayItem = null;
            }
        }
        super.onSetup();
    }
    
    private void refreshSelection() {
        // Focus only matters for the full menu. centerButton is pointed at the focused row, so the
        // centre key activates it.
        if (ServerSelectScreen.bigVersion || GameGraphics.deviceType == 1) {
            for (int i = 0; i < this.menuItems.length; ++i) {
                if (i == ServerSelectScreen.cursorIndex) {
                    this.menuItems[i].focused = true;
                }
                else {
                    this.menuItems[i].focused = false;
                }
            }
            this.centerButton = this.menuItems[ServerSelectScreen.cursorIndex];
        }
    }
    
    @Override
    public final void updateButtons() {
        // On touch devices the small layout reacts only to its overlay button and returns early.
        // The big layout performs any pressed row and then continues to super.updateButtons.
        if (Game.touchScreen) {
            if (!ServerSelectScreen.bigVersion) {
                if (this.overlayItem != null && this.overlayItem.isPressed()) {
                    this.overlayItem.perform();
                }
                super.updateButtons();
                return;
            }
            for (int i = 0; i < this.menuItems.length; ++i) {
                if (this.menuItems[i] != null && this.menuItems[i].isPressed()) {
                    this.menuItems[i].perform();
                }
            }
        }
        else if (ServerSelectScreen.bigVersion || GameGraphics.deviceType == 1) {
            // Each key flag is cleared on use, so one press moves the cursor exactly one row. With
            // 4 rows, pressing key 8 at index 3 wraps to 0, and key 2 at index 0 wraps to 3.
            if (Game.keyPressed[8]) {
                Game.keyPressed[8] = false;
                ++ServerSelectScreen.cursorIndex;
                if (ServerSelectScreen.cursorIndex > this.menuItems.length - 1) {
                    ServerSelectScreen.cursorIndex = 0;
                }
                this.refreshSelection();
            }
            if (Game.keyPressed[2]) {
                Game.keyPressed[2] = false;
                --ServerSelectScreen.cursorIndex;
                if (ServerSelectScreen.cursorIndex < 0) {
                    ServerSelectScreen.cursorIndex = this.menuItems.length - 1;
                }
                this.refreshSelection();
            }
        }
        super.updateButtons();
    }
    
    /**
     * Record layout: a boolean linkFlag, a count byte, then per server a UTF name, a UTF host, a
     * short port and a byte type. loadServers reads the same order. The count is read back as a
     * signed byte, so lists longer than 127 entries do not round-trip. Write errors are printed
     * and the record is left unsaved.
     */
    private static void saveServers() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeBoolean(ServerSelectScreen.linkFlag);
            dos.writeByte(ServerSelectScreen.serverNames.length);
            for (int i = 0; i < ServerSelectScreen.serverNames.length; ++i) {
                dos.writeUTF(ServerSelectScreen.serverNames[i]);
                dos.writeUTF(ServerSelectScreen.serverHosts[i]);
                dos.writeShort((int)ServerSelectScreen.serverPorts[i]);
                dos.writeByte((int)ServerSelectScreen.serverTypes[i]);
            }
            ResourceLoader.saveBytes("MAlink", out.toByteArray());
            dos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void loadServers() {
        // Channels other than the three listed reuse the saved record when one exists. The three
        // listed always parse the built-in config, which also rewrites the record.
        if (Client.channel != Client.CHANNEL_STORE && Client.channel != Client.CHANNEL_DIRECT && Client.channel != Client.CHANNEL_PARTNER) {
            final byte[] data;
            if ((data = ResourceLoader.loadBytes("MAlink")) == null) {
                loadServerConfig();
                return;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            try {
                ServerSelectScreen.linkFlag = dataInputStream.readBoolean();
                final byte count;
                // The arrays are sized from the stored count before any entry is read. A truncated
                // record therefore leaves the later slots null or 0 after the IOException is
                // printed.
                final int size = (ServerSelectScreen.serverNames = new String[count = dataInputStream.readByte()]).length;
                ServerSelectScreen.serverHosts = new String[size];
                ServerSelectScreen.serverPorts = new short[size];
                ServerSelectScreen.serverTypes = new byte[size];
                for (int i = 0; i < count; ++i) {
                    ServerSelectScreen.serverNames[i] = dataInputStream.readUTF();
                    ServerSelectScreen.serverHosts[i] = dataInputStream.readUTF();
                    ServerSelectScreen.serverPorts[i] = dataInputStream.readShort();
                    ServerSelectScreen.serverTypes[i] = dataInputStream.readByte();
                }
                dataInputStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            return;
        }
        loadServerConfig();
    }
    
    /**
     * Requires serverNames to be loaded and selectedServer to be in range, because the server
     * caption is built from them. Devices of type 1, or those with a positive "vcBig" setting,
     * switch to the full layout with Config.setup(6).
     */
    public final void open() {
        Camera.camX = 0;
        Camera.camY = 0;
        this.buildMenu();
        ServerSelectScreen.resetPending = false;
        LoginScreen.cachedData = null;
        if (ResourceLoader.loadInt("vcBig") > 0 || GameGraphics.deviceType == 1) {
            ServerSelectScreen.bigVersion = true;
            Config.setup(6);
        }
        ServerSelectScreen.loading = true;
        this.menuItems[2 + this.hasAccount].caption = "Máy chủ: " + ServerSelectScreen.serverNames[ServerSelectScreen.selectedServer];
        super.open();
    }
    
    /**
     * The chosen index is saved to "svselect" and the host and port are set only the first time.
     * Every call resends the client info and the version.
     */
    public final void connect() {
        if (!this.linkSent) {
            ServerSelectScreen.highlightIndex = 2;
            ResourceLoader.saveInt("svselect", ServerSelectScreen.selectedServer);
            MyMidlet.host = ServerSelectScreen.serverHosts[ServerSelectScreen.selectedServer];
            MyMidlet.port = ServerSelectScreen.serverPorts[ServerSelectScreen.selectedServer];
            Debug.log(new StringBuffer(String.valueOf(MyMidlet.host)).append(":").append(MyMidlet.port).append(":link").toString());
            this.linkSent = true;
        }
        PacketSender.getInstance().sendTextOption(MyMidlet.clientInfo);
        PacketSender.getInstance().sendVersion();
    }
    
    @Override
    public final void onCommand(final int action, final Object arg) {
        new StringBuffer("perform ").append(action);
        Debug.trace();
        // The action checks are separate ifs, not else-ifs, so each code is tested in turn. Action
        // 10100 comes from the extra new-play row: it starts an empty second-form login and
        // records the server name for the login screen.
        if (action == 10100) {
            LoginScreen.getInstance().show();
            LoginScreen.dismiss();
            Game.showWaiting(ItemData.loadingText());
            PacketSender.getInstance().sendLogin2("");
            Debug.trace();
            LoginScreen.serverName = ServerSelectScreen.serverNames[ServerSelectScreen.selectedServer];
        }
        if (action == 1000) {
            LoginScreen.dismiss();
        }
        // Action 4 comes from the cancel button that action 2 installs, so 1 and 4 both return to
        // the download prompt. The shared server screen is created lazily and reset, then the
        // centre button is re-armed with action 2.
        if (action == 1 || action == 4) {
            if (Game.serverScreen == null) {
                Game.serverScreen = new ServerSelectScreen();
            }
            if (!ServerSelectScreen.bigVersion) {
                BattleScreen.unusedByte = -100;
            }
            ServerSelectScreen.retryCount = 0;
            ServerSelectScreen.loadProgress = 0;
            Game.serverScreen.reset();
            ServerSelectScreen.splashShown = false;
            this.overlayItem.focused = true;
            this.centerButton = new MenuItem("", this, 2, null);
        }
        // Action 2 starts a download. The overlay becomes a cancel button 65 pixels below centre.
        // The swap request is sent only while splashShown is false, and setting splashShown stops
        // repeats until a reset clears it.
        if (action == 2) {
            LoginScreen.dismiss();
            this.overlayItem = new MenuItem("Hủy", this, 4, null);
            this.overlayItem.x = Game.width / 2 - Popup.buttonWidth / 2;
            this.overlayItem.y = Game.halfHeight + 65;
            this.centerButton = new MenuItem("", this, 4, null);
            if (!ServerSelectScreen.splashShown) {
                PacketSender.getInstance().sendRequestSwap();
                if (!Game.touchScreen) {
                    this.overlayItem.focused = true;
                    this.centerButton = new MenuItem("", this, 4, null);
                }
                ServerSelectScreen.splashShown = true;
            }
        }
        // An empty string counts the same as a missing value for both the account name and the
        // guest record. With neither present a fresh login is sent; otherwise the saved login is
        // replayed.
        if (action == 3) {
            Debug.trace();
            LoginScreen.getInstance().show();
            boolean hasUser;
            if (ResourceLoader.loadString("armyUser") == null) {
                hasUser = false;
            }
            else if (ResourceLoader.loadString("armyUser").equals("")) {
                hasUser = false;
            }
            else {
                hasUser = true;
            }
            boolean hasGuest;
            if (ResourceLoader.loadString("userAo") == null) {
                hasGuest = false;
            }
            else if (ResourceLoader.loadString("userAo").equals("")) {
                hasGuest = false;
            }
            else {
                hasGuest = true;
            }
            if (!hasUser && !hasGuest) {
                LoginScreen.dismiss();
                Game.showWaiting(ItemData.loadingText());
                final String guestName;
                if ((guestName = ResourceLoader.loadString("userAo")) != null && !guestName.equals("")) {
                    LoginScreen.getInstance().loading = true;
                    PacketSender.getInstance().sendLogin(guestName, "", "3.7.1", (byte)1);
                    Game.showWaiting(ItemData.loadingText());
                }
                else {
                    PacketSender.getInstance().sendLogin2("");
                    Debug.trace();
                }
            }
            else {
                LoginScreen.getInstance().loginSaved();
            }
        }
        // On the three listed channels the list is reparsed from config before the picker opens. A
        // list with a single server opens no picker at all.
        if (action == 5) {
            if (Client.channel == Client.CHANNEL_STORE || Client.channel == Client.CHANNEL_DIRECT || Client.channel == Client.CHANNEL_PARTNER) {
                loadServerConfig();
            }
            if (ServerSelectScreen.serverNames.length == 1) {
                return;
            }
            final ItemList itemList = new ItemList("");
            for (int i = 0; i < ServerSelectScreen.serverNames.length; ++i) {
                itemList.addElement(new MenuItem(ServerSelectScreen.serverNames[i], this, 6, null));
            }
            Game.menu.show(itemList);
        }
        // The picker's selected row becomes the server index, and the connection target is updated
        // at once. The menu is rebuilt before the caption is set, because buildMenu would
        // otherwise overwrite it.
        if (action == 6) {
            ServerSelectScreen.selectedServer = Game.menu.selectedIndex;
            final Settings settings;
            if ((settings = Settings.getInstance()).visible) {
                Settings.getInstance().hide();
                ServerSelectScreen.highlightIndex = -1;
            }
            MyMidlet.host = ServerSelectScreen.serverHosts[ServerSelectScreen.selectedServer];
            MyMidlet.port = ServerSelectScreen.serverPorts[ServerSelectScreen.selectedServer];
            this.buildMenu();
            LoginScreen.dismiss();
            this.menuItems[2 + this.hasAccount].caption = "Máy chủ: " + ServerSelectScreen.serverNames[ServerSelectScreen.selectedServer];
        }
        if (action == 7) {
            LoginScreen.getInstance().show();
        }
        if (action == 8) {
            // The picker opens with the current choice preselected: row 0 when "graphic" is 1,
            // otherwise row 1.
            boolean lowGraphics = false;
            if (ResourceLoader.loadInt("graphic") == 1) {
                lowGraphics = true;
            }
            final ItemList menu = new ItemList("cau hinh");
            menu.addElement(new MenuItem("Hình ảnh thấp", this, 9, null));
            menu.addElement(new MenuItem("Hình ảnh cao", this, 10, null));
            Game.menu.show(menu);
            if (lowGraphics) {
                Game.menu.selectedIndex = 0;
            }
            else {
                Game.menu.selectedIndex = 1;
            }
        }
        // Both graphics choices save the "graphic" and "effect" settings and then offer only an OK
        // button (action 12) that exits. The change is therefore applied on the next start.
        if (action == 9) {
            Debug.saveSetting("graphic", 1);
            Debug.saveSetting("effect", 1);
            Game.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuItem(ItemData.okText(), this, 12, null));
        }
        if (action == 10) {
            Debug.saveSetting("graphic", 0);
            Debug.saveSetting("effect", 0);
            Game.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuItem(ItemData.okText(), this, 12, null));
        }
        if (action == 11) {
            LoginScreen.getInstance().show();
            LoginScreen.dismiss();
            Game.showWaiting(ItemData.loadingText());
            String userName;
            // Without a device id, the guest name falls back to the current time in milliseconds,
            // then "a", then a random number from Debug.random(0, 100). It is stored as "userAo"
            // before the login is sent.
            if ((userName = Client.getDeviceId()) == null || userName.equals("")) {
                userName = String.valueOf(System.currentTimeMillis()) + "a" + Debug.random(0, 100);
            }
            ResourceLoader.saveString("userAo", userName);
            PacketSender.getInstance().sendLogin2(userName);
            Debug.trace();
        }
        if (action == 12) {
            MyMidlet.exitApp();
        }
    }
    
    /**
     * Puts the screen back into the small download-prompt layout: bigVersion is forced false,
     * progress and flags are cleared, and the "Tải dữ liệu" button (action 2) is rebuilt.
     */
    public final void reset() {
        Camera.camX = 0;
        Camera.camY = 0;
        this.buildMenu();
        ServerSelectScreen.bigVersion = false;
        ServerSelectScreen.loadProgress = 0;
        ServerSelectScreen.loading = false;
        ServerSelectScreen.splashShown = false;
        ServerSelectScreen.retryCount = 0;
        ItemData.loadingText();
        this.menuItems[2 + this.hasAccount].caption = "Máy chủ: " + ServerSelectScreen.serverNames[ServerSelectScreen.selectedServer];
        if (!ServerSelectScreen.bigVersion) {
            this.overlayItem = new MenuItem("Tải dữ liệu", this, 2, null);
            this.overlayItem.focused = true;
            this.overlayItem.x = Game.width / 2 - Popup.buttonWidth / 2;
            this.overlayItem.y = Game.halfHeight + 45;
            // The button sits 45 pixels below centre but is clamped to 26 pixels from the bottom.
            // With height 240 and halfHeight 120, y = 165 stays; on a 180-pixel screen, 135
            // becomes 154.
            if (this.overlayItem.y > Game.height - 26) {
                this.overlayItem.y = Game.height - 26;
            }
        }
        if (!Game.touchScreen) {
            ServerSelectScreen.cursorIndex = 0;
            this.refreshSelection();
        }
        super.open();
    }
    
    /**
     * Nulls the server arrays and serverConfig, so cinitclone and a new load must run before open
     * or reset. Unlike cinitclone, this sets highlightIndex to 0, which selects an icon row
     * instead of the loading animation.
     */
    public static void clears() {
        ServerSelectScreen.serverNames = null;
        ServerSelectScreen.serverHosts = null;
        ServerSelectScreen.serverPorts = null;
        ServerSelectScreen.cursorIndex = 0;
        ServerSelectScreen.resetPending = false;
        ServerSelectScreen.serverTypes = null;
        ServerSelectScreen.linkFlag = false;
        ServerSelectScreen.serverConfig = null;
        ServerSelectScreen.selectedServer = 0;
        ServerSelectScreen.loading = false;
        ServerSelectScreen.loadProgress = 0;
        ServerSelectScreen.pendingCount = 0;
        ServerSelectScreen.retryCount = 0;
        ServerSelectScreen.splashShown = false;
        ServerSelectScreen.highlightIndex = 0;
        ServerSelectScreen.bigVersion = false;
    }
}
