/*
 * Runs the title menu, where the player starts or continues a game and picks an account, a server
 * or the graphics setting, plus the data-loading screen shown before play. The server list lives
 * in static parallel arrays, filled either from the built-in comma-separated config string or from
 * a byte record saved under "MAlink". Every menu item sends its numeric action code back to
 * performAction. show, resetMenu and action 6 each rebuild the items with buildMenu and then
 * rewrite the server item's caption, because buildMenu leaves that caption blank.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerMenuScreen extends DialogBase implements ActionListener {

	/**
	 * These parallel arrays are indexed by server position and are always allocated together with
	 * one length.
	 */
	public static String[] serverNames;
	public static String[] serverHosts;
	public static short[] serverPorts;
	/**
	 * Keyboard cursor into menuItems; processInput wraps it at both ends.
	 */
	private static int selectedIndex;
	private static boolean pending;
	private static byte[] serverTypes;
	private static boolean localOnly;
	private Dialog[] menuItems;
	/**
	 * Set to 1 when a stored account exists, else 0; it adds one menu item and moves the server
	 * item to index 2+accountState.
	 */
	private int accountState;
	private static String serverConfig;
	public static int selectedServer;
	/**
	 * Kept per instance, so connectServer stores the server choice only on its first call on this
	 * screen object.
	 */
	private boolean linkSent = false;
	public static boolean connecting;
	public static int loadProgress;
	public static int tickCount;
	public static int menuState;
	public static boolean waitingForData;
	private Dialog loadingDialog;
	public String serverName;
	/**
	 * At -1, render draws a loading icon beside the server item; any other value selects a
	 * 7-pixel-high frame of MenuScreen.backgroundImage.
	 */
	public static int selectedFrame;
	/**
	 * True shows the item menu; false shows the data-loading screen.
	 */
	public static boolean compactMode;

	/**
	 * accountState becomes 1 for a non-empty "armyUser" string, or, when that string is null or
	 * empty, for saved "userAo" bytes. The item count is 3 or 4 plus accountState, depending on
	 * platformType. The switch fills indexes in order so that the server picker (action 5) lands
	 * at 2+accountState, and the graphics item (action 8) is left out when platformType is above
	 * 1.
	 */
	private void buildMenu() {
		accountState = 0;
		String account = ResourceLoader.loadString("armyUser");
		if (account == null) {
			if (ResourceLoader.loadBytes("userAo") != null) {
				accountState = 1;
			}
		} else if (account.equals("")) {
			if (ResourceLoader.loadBytes("userAo") != null) {
				accountState = 1;
			}
		} else {
			accountState = 1;
		}
		int count;
		if (Attribute.platformType > 1) {
			boolean layoutFlag = GameCore.layoutFlag;
			count = 3 + accountState;
		} else {
			count = 4 + accountState;
		}
		menuItems = new Dialog[count];
		// Items sit 30 pixels apart, starting 15 pixels per item above the centre and then 28
		// lower; e.g. halfHeight 160 with four items gives y values 128, 158, 188 and 218.
		int y = GameCore.halfHeight - menuItems.length * 15 + 28;
		for (int i = 0; i < menuItems.length; i++) {
			switch (i) {
			case 0:
				menuItems[0] = new Dialog("", this, 3, null);
				// With no account name, the first item reads "Chơi mới", or "Chơi tiếp" when a
				// "userAo" string is stored.
				if (account == null) {
					menuItems[0].caption = "Chơi mới";
					if (ResourceLoader.loadString("userAo") != null) {
						menuItems[0].caption = "Chơi tiếp";
					}
				} else if (account.equals("")) {
					menuItems[0].caption = "Chơi mới";
					if (ResourceLoader.loadString("userAo") != null) {
						menuItems[0].caption = "Chơi tiếp";
					}
				} else {
					menuItems[0].caption = "Chơi TK: " + account;
					// Long account captions are cut to 23 characters and given "...", so the
					// caption is at most 26 characters.
					if (menuItems[0].caption.length() > 23) {
						menuItems[0].caption = menuItems[0].caption.substring(0, 23);
						menuItems[0].caption = menuItems[0].caption + "...";
					}
				}
				break;
			case 1:
				if (accountState == 1) {
					menuItems[1] = new Dialog("", this, 10100, null);
					menuItems[1].caption = "Chơi mới";
				} else {
					menuItems[1] = new Dialog("Chọn tài khoản", this, 7, null);
				}
				break;
			case 2:
				if (accountState == 1) {
					menuItems[2] = new Dialog("Chọn tài khoản", this, 7, null);
				} else {
					menuItems[2] = new Dialog("", this, 5, null);
				}
				break;
			case 3:
				if (accountState == 1) {
					menuItems[3] = new Dialog("", this, 5, null);
				} else {
					menuItems[3] = new Dialog("Cấu hình", this, 8, null);
				}
				break;
			case 4:
				menuItems[4] = new Dialog("Cấu hình", this, 8, null);
				break;
			}
			menuItems[i].y = y;
			Dialog menuItem = menuItems[i];
			menuItem.style = 1;
			menuItem.width = 160;
			menuItem.height = 80;
			// Centres each 160-wide item horizontally.
			menuItems[i].x = (GameCore.screenWidth - menuItems[i].width) / 2;
			y += 30;
		}
	}

	public ServerMenuScreen() {
		System.getProperty("com.sonyericsson.imei");
		int width = GameCore.screenWidth;
		buildMenu();
		// Without a touch screen, the cursor starts on the first item so the centre key has a
		// target.
		if (!GameCore.touchScreen) {
			selectedIndex = 0;
			updateSelection();
		}
	}

	/**
	 * Each comma-separated entry must have the form name:host:port:type; the default string yields
	 * one server named "Mobi Army 3" with port 19150 and type 0. Ports are parsed as signed
	 * shorts, so a value above 32767 throws NumberFormatException. The parsed list is then written
	 * to storage by saveServerList.
	 */
	private static void parseServerConfig() {
		String config = serverConfig;
		StringBuffer sb = new StringBuffer(" ");
		sb.append(config);
		DebugLog.trace();
		String[] parts = DebugLog.split(config.trim(), ",", 0);
		localOnly = parts[parts.length - 1].equals("0");
		serverNames = new String[parts.length];
		serverHosts = new String[parts.length];
		serverPorts = new short[parts.length];
		serverTypes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String[] serverParts = DebugLog.split(parts[i].trim(), ":", 0);
			serverNames[i] = serverParts[0];
			serverHosts[i] = serverParts[1];
			serverPorts[i] = Short.parseShort(serverParts[2]);
			serverTypes[i] = Byte.parseByte(serverParts[3].trim());
		}
		saveServerList();
		GameCore.refresh();
	}

	/**
	 * In compact mode this draws the logo, the items and a marker beside the server item, then
	 * returns; otherwise it draws the loading screen with either a progress bar or the download
	 * prompt. Nothing below the version label is drawn while GameCore.overlay is set.
	 */
	public final void render(Attribute graphics) {
		if (!compactMode) {
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			graphics.setClip(0, 0, DialogBase.panelWidth, DialogBase.panelHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, DialogBase.panelWidth, DialogBase.panelHeight);
			if (!connecting && !waitingForData) {
			}
		} else {
			Background.paintMenu(graphics);
		}
		Fonts.titleFont.drawString(graphics, "v3.7.1", GameCore.screenWidth - 2, 2, 1);
		int middleX = GameCore.screenWidth;
		if (GameCore.overlay != null) {
			return;
		}
		if (compactMode) {
			// The logo sits 80 pixels above the centre but is clamped to y=45 on short screens.
			int logoY = GameCore.halfHeight - 80;
			if (logoY < 45) {
				logoY = 45;
			}
			graphics.drawImage(TrainingScreen.logoImage, GameCore.halfWidth, logoY, 3);
			for (int i = 0; i < menuItems.length; i++) {
				menuItems[i].paint(graphics);
			}
			graphics.setClip(0, 0, DialogBase.panelWidth, DialogBase.panelHeight);
			if (selectedFrame == -1) {
				GameCore.drawLoadingIcon(5, menuItems[2 + accountState].y + 11, graphics);
			} else {
				// The shift binds more loosely than the subtraction, so this is half the free
				// width minus 10; e.g. screen width 240 and caption width 100 give x=60, just left
				// of the centred caption.
				int xPos = (GameCore.screenWidth - Fonts.textFont.getWidth(menuItems[2 + accountState].caption) >> 1) - 10;
				graphics.drawRegion(MenuScreen.backgroundImage, 0, selectedFrame * 7, 7, 7, 0, xPos, menuItems[2 + accountState].y + 9, 0);
			}
			return;
		}
		if (!connecting) {
			graphics.drawImage(TrainingScreen.logoImage, GameCore.halfWidth, GameCore.halfHeight - 32, 3);
			if (waitingForData) {
				if (loadingDialog != null) {
					loadingDialog.paint(graphics);
				}
				Fonts.labelFont.drawString(graphics, "Đang tải dữ liệu", GameCore.screenWidth / 2, GameCore.halfHeight + 24, 2);
				// The full background bar is drawn first, and the fill bar at loadProgress out of
				// 100 is drawn over it.
				TrainingScreen.drawProgressBar(TrainingScreen.barBackLeft, TrainingScreen.barBackMiddle, TrainingScreen.barBackRight, GameCore.screenWidth / 2 - 50, GameCore.halfHeight + 45, 100, 100.0f, graphics);
				TrainingScreen.drawProgressBar(TrainingScreen.barFillLeft, TrainingScreen.barFillMiddle, TrainingScreen.barFillRight, GameCore.screenWidth / 2 - 50, GameCore.halfHeight + 45, 100, loadProgress, graphics);
			} else {
				Fonts.labelFont.drawString(graphics, "Tải " + serverName + " dữ liệu để chơi", GameCore.halfWidth, GameCore.halfHeight + 24, 2);
				if (loadingDialog != null) {
					loadingDialog.paint(graphics);
				}
			}
		}
	}

	/**
	 * Re-applies the selection flags. On the loading screen it drops the loading button while
	 * connecting or once loadProgress reaches 100. super.onEnter runs last.
	 */
	public final void onEnter() {
		Background.update();
		if (!GameCore.touchScreen) {
			for (int i = 0; i < menuItems.length; i++) {
				menuItems[i].selected = i == selectedIndex;
			}
		}
		if (!compactMode) {
			Camera.cameraX++;
			if (connecting || loadProgress == 100) {
				loadingDialog = null;
			}
		}
		super.onEnter();
	}

	private void updateSelection() {
		// Acts only in compact mode or on platformType 1; it also makes the selected item the
		// centre command, so the centre key performs that item.
		if (!compactMode && Attribute.platformType != 1) {
			return;
		}
		for (int i = 0; i < menuItems.length; i++) {
			if (i == selectedIndex) {
				menuItems[i].selected = true;
			} else {
				menuItems[i].selected = false;
			}
		}
		centerCommand = menuItems[selectedIndex];
	}

	/**
	 * Presses tapped buttons on touch screens, otherwise moves the menu selection with the keys.
	 */
	public final void processInput() {
		if (GameCore.touchScreen) {
			// On the loading screen only the loading button is checked for taps; in compact mode
			// every tapped item fires.
			if (!compactMode) {
				if (loadingDialog != null && loadingDialog.isTapped()) {
					loadingDialog.perform();
				}
				super.processInput();
				return;
			} else {
				for (int i = 0; i < menuItems.length; i++) {
					if (menuItems[i] != null && menuItems[i].isTapped()) {
						menuItems[i].perform();
					}
				}
			}
		} else if (compactMode || Attribute.platformType == 1) {
			// Each press is consumed by clearing its flag, so one press moves the cursor one item.
			// Index 8 moves down and index 2 moves up, both wrapping; e.g. from the last of four
			// items, index 8 goes to index 0.
			if (GameCore.keyPressed[8]) {
				GameCore.keyPressed[8] = false;
				selectedIndex++;
				if (selectedIndex > menuItems.length - 1) {
					selectedIndex = 0;
				}
				updateSelection();
			}
			if (GameCore.keyPressed[2]) {
				GameCore.keyPressed[2] = false;
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = menuItems.length - 1;
				}
				updateSelection();
			}
		}
		super.processInput();
	}

	/**
	 * Record layout: boolean localOnly, a one-byte count, then per server a UTF name, UTF host,
	 * short port and byte type. loadServerList reads the same order, and the single signed count
	 * byte limits a round trip to 127 servers.
	 */
	private static void saveServerList() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(localOnly);
			dos.writeByte(serverNames.length);
			for (int i = 0; i < serverNames.length; i++) {
				dos.writeUTF(serverNames[i]);
				dos.writeUTF(serverHosts[i]);
				dos.writeShort(serverPorts[i]);
				dos.writeByte(serverTypes[i]);
			}
			ResourceLoader.saveBytes("MAlink", baos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadServerList() {
		// iOS, PC and Android always reparse the built-in config; other platforms read the saved
		// record and fall back to the config when none is stored.
		if (Client.platform == Client.PLATFORM_IOS || Client.platform == Client.PLATFORM_PC || Client.platform == Client.PLATFORM_ANDROID) {
			parseServerConfig();
			return;
		}
		byte[] data = ResourceLoader.loadBytes("MAlink");
		if (data == null) {
			parseServerConfig();
			return;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			localOnly = dis.readBoolean();
			byte count = dis.readByte();
			serverNames = new String[count];
			serverHosts = new String[count];
			serverPorts = new short[count];
			serverTypes = new byte[count];
			for (int i = 0; i < count; i++) {
				serverNames[i] = dis.readUTF();
				serverHosts[i] = dis.readUTF();
				serverPorts[i] = dis.readShort();
				serverTypes[i] = dis.readByte();
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void show() {
		Camera.cameraY = 0;
		Camera.cameraX = 0;
		buildMenu();
		pending = false;
		Game.instance = null;
		// Compact mode is switched on here when the saved "vcBig" value is positive or on
		// platformType 1, but it is never switched off here; resetMenu does that.
		if (ResourceLoader.loadInt("vcBig") > 0 || Attribute.platformType == 1) {
			compactMode = true;
			Background.setMode(6);
		}
		connecting = true;
		// buildMenu left the server item blank, so its caption is filled from the selected server;
		// serverNames must already be loaded.
		menuItems[2 + accountState].caption = new StringBuffer("Máy chủ: ").append(serverNames[selectedServer]).toString();
		super.show();
	}

	public final void connectServer() {
		// The chosen host and port are stored and handed to MyMidlet only on the first call per
		// instance; the client info and version messages are sent on every call.
		if (!linkSent) {
			selectedFrame = 2;
			ResourceLoader.saveInt("svselect", selectedServer);
			MyMidlet.host = serverHosts[selectedServer];
			MyMidlet.port = serverPorts[selectedServer];
			DebugLog.log(MyMidlet.host + ":" + MyMidlet.port + ":link");
			linkSent = true;
		}
		MessageSender.getInstance().sendText(MyMidlet.clientInfo);
		MessageSender.getInstance().sendVersion();
	}

	public final void performAction(int action, Object arg) {
		new StringBuffer("perform ").append(action);
		DebugLog.trace();
		// Dispatches with independent if blocks, each code matching one block: 10100 new game, 1
		// and 4 return to the loading screen, 2 starts loading, 3 plays, 5 lists servers, 6
		// applies the chosen server, 7 prepares Game, 8 opens graphics options, 9 and 10 save low
		// or high graphics, 11 logs in by device id, and 12 quits.
		if (action == 10100) {
			Game.getInstance().prepare();
			Game.clearState();
			GameCore.showWaiting(Strings.waitText());
			MessageSender.getInstance().sendLogin2("");
			DebugLog.trace();
			Game.serverName = serverNames[selectedServer];
		}
		if (action == 1000) {
			Game.clearState();
		}
		if (action == 1 || action == 4) {
			if (GameCore.serverMenu == null) {
				GameCore.serverMenu = new ServerMenuScreen();
			}
			if (!compactMode) {
				TrainingScreen.logoOffset = -100;
			}
			menuState = 0;
			loadProgress = 0;
			GameCore.serverMenu.resetMenu();
			waitingForData = false;
			loadingDialog.selected = true;
			centerCommand = new Dialog("", this, 2, null);
		}
		if (action == 2) {
			Game.clearState();
			loadingDialog = new Dialog("Hủy", this, 4, null);
			loadingDialog.x = GameCore.screenWidth / 2 - DialogBase.buttonWidth / 2;
			loadingDialog.y = GameCore.halfHeight + 65;
			centerCommand = new Dialog("", this, 4, null);
			// sendCommand60 goes out only once; waitingForData blocks repeats until resetMenu or
			// action 1 or 4 clears it.
			if (!waitingForData) {
				MessageSender.getInstance().sendCommand60();
				if (!GameCore.touchScreen) {
					loadingDialog.selected = true;
					centerCommand = new Dialog("", this, 4, null);
				}
				waitingForData = true;
			}
		}
		if (action == 3) {
			DebugLog.trace();
			Game.getInstance().prepare();
			// A stored name counts only when it is non-empty; with either name present the account
			// list is shown, otherwise the game logs in directly.
			boolean hasUserData = ResourceLoader.loadString("armyUser") == null ? false
					: !ResourceLoader.loadString("armyUser").equals("");
			boolean hasAoUserData = ResourceLoader.loadString("userAo") == null ? false
					: !ResourceLoader.loadString("userAo").equals("");
			if (hasUserData || hasAoUserData) {
				Game.getInstance().showAccounts();
			} else {
				Game.clearState();
				GameCore.showWaiting(Strings.waitText());
				String aoUser = ResourceLoader.loadString("userAo");
				// With no "userAo" name, sendLogin2 is called with an empty string; otherwise that
				// name logs in automatically with client version "3.7.1" and type byte 1.
				if (aoUser == null || aoUser.equals("")) {
					MessageSender.getInstance().sendLogin2("");
					DebugLog.trace();
				} else {
					Game.getInstance().autoLogin = true;
					MessageSender.getInstance().sendLogin(aoUser, "", "3.7.1", (byte) 1);
					GameCore.showWaiting(Strings.waitText());
				}
			}
		}
		if (action == 5) {
			if (Client.platform == Client.PLATFORM_IOS || Client.platform == Client.PLATFORM_PC || Client.platform == Client.PLATFORM_ANDROID) {
				parseServerConfig();
			}
			// A single server leaves nothing to choose, so no popup opens.
			if (serverNames.length == 1) {
				return;
			}
			ObjectList serverList = new ObjectList("");
			for (int i = 0; i < serverNames.length; i++) {
				serverList.addElement(new Dialog(serverNames[i], this, 6, null));
			}
			GameCore.popupMenu.show(serverList);
		}
		if (action == 6) {
			selectedServer = GameCore.popupMenu.selectedIndex;
			ChatConnection chat = ChatConnection.getInstance();
			// A live chat connection is dropped and selectedFrame is set to -1, so render shows
			// the loading icon beside the server item.
			if (chat.connected) {
				ChatConnection.getInstance().disconnect();
				selectedFrame = -1;
			}
			MyMidlet.host = serverHosts[selectedServer];
			MyMidlet.port = serverPorts[selectedServer];
			// Rebuilding blanks the server caption, which is why it is rewritten just below.
			buildMenu();
			Game.clearState();
			menuItems[2 + accountState].caption = new StringBuffer("Máy chủ: ").append(serverNames[selectedServer])
					.toString();
		}
		if (action == 7) {
			Game.getInstance().prepare();
		}
		if (action == 8) {
			boolean lowGraphics = ResourceLoader.loadInt("graphic") == 1 ? true : false;
			ObjectList options = new ObjectList("cau hinh");
			options.addElement(new Dialog("Hình ảnh thấp", this, 9, null));
			options.addElement(new Dialog("Hình ảnh cao", this, 10, null));
			GameCore.popupMenu.show(options);
			// The popup highlights the current setting: a saved "graphic" value of 1 preselects
			// the low option at index 0.
			if (lowGraphics) {
				GameCore.popupMenu.selectedIndex = 0;
			} else {
				GameCore.popupMenu.selectedIndex = 1;
			}
		}
		if (action == 9) {
			DebugLog.saveSetting("graphic", 1);
			DebugLog.saveSetting("effect", 1);
			// Both graphics options end with an OK button carrying action 12, which quits through
			// MyMidlet.quit.
			GameCore.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new Dialog(Strings.okText(), this, 12, null));
		}
		if (action == 10) {
			DebugLog.saveSetting("graphic", 0);
			DebugLog.saveSetting("effect", 0);
			GameCore.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new Dialog(Strings.okText(), this, 12, null));
		}
		if (action == 11) {
			Game.getInstance().prepare();
			Game.clearState();
			GameCore.showWaiting(Strings.waitText());
			String deviceId = Client.getDeviceId();
			// Without a device id, one is built from the current milliseconds, "a" and
			// DebugLog.random(0, 100); e.g. 123456 and 7 give "123456a7". It is saved as "userAo",
			// so buildMenu later counts an account.
			if (deviceId == null || deviceId.equals("")) {
				StringBuffer sb = new StringBuffer(String.valueOf(System.currentTimeMillis()));
				sb.append("a");
				sb.append(DebugLog.random(0, 100));
				deviceId = sb.toString();
			}
			ResourceLoader.saveString("userAo", deviceId);
			MessageSender.getInstance().sendLogin2(deviceId);
			DebugLog.trace();
		}
		if (action == 12) {
			MyMidlet.quit();
		}
	}

	/**
	 * Puts the screen into its loading state. compactMode is cleared before the check below, so
	 * the "Tải dữ liệu" button (action 2) is always created, at halfHeight+45 but no lower than
	 * screenHeight-26; e.g. screenHeight 120 with halfHeight 60 gives 105, clamped to 94.
	 */
	public final void resetMenu() {
		Camera.cameraY = 0;
		Camera.cameraX = 0;
		buildMenu();
		compactMode = false;
		loadProgress = 0;
		connecting = false;
		waitingForData = false;
		menuState = 0;
		Strings.waitText();
		ServerMenuScreen serverMenu = this;
		StringBuffer sb = new StringBuffer("Máy chủ: ");
		sb.append(serverNames[selectedServer]);
		serverMenu.menuItems[2 + serverMenu.accountState].caption = sb.toString();
		if (!compactMode) {
			serverMenu.loadingDialog = new Dialog("Tải dữ liệu", serverMenu, 2, null);
			serverMenu.loadingDialog.selected = true;
			serverMenu.loadingDialog.x = GameCore.screenWidth / 2 - DialogBase.buttonWidth / 2;
			serverMenu.loadingDialog.y = GameCore.halfHeight + 45;
			if (serverMenu.loadingDialog.y > GameCore.screenHeight - 26) {
				serverMenu.loadingDialog.y = GameCore.screenHeight - 26;
			}
		}
		if (!GameCore.touchScreen) {
			selectedIndex = 0;
			serverMenu.updateSelection();
		}
		super.show();
	}

	/**
	 * Returns the statics to Java defaults; cinitclone must run afterwards to restore the config
	 * string and selectedFrame -1.
	 */
	public static void clears() {
		serverNames = null;
		serverHosts = null;
		serverPorts = null;
		selectedIndex = (int) 0;
		pending = false;
		serverTypes = null;
		localOnly = false;
		serverConfig = null;
		selectedServer = (int) 0;
		connecting = false;
		loadProgress = (int) 0;
		tickCount = (int) 0;
		menuState = (int) 0;
		waitingForData = false;
		selectedFrame = (int) 0;
		compactMode = false;
	}

	static {
		// Registers the class under id 50 and sets the initial values through cinitclone, which
		// can be rerun after clears.
		Static.regClass(50);
		cinitclone();
	}

	public static void cinitclone() {
		serverConfig = "Mobi Army 3:server.example:19150:0";
		waitingForData = false;
		selectedFrame = -1;
	}
}
