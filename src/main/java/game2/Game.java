package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

/**
 * The login screen: account and password fields, filled from the stored account ("armyUser",
 * "armyPass"). The server menu opens it to choose an account and plays a stored guest name from
 * here; start() opens the connection that every login and request goes through.
 */
public final class Game
		extends UiScreen
		implements ActionListener {
	public static Game session;
	/** 1 when logged in with an account and password; saved then on login success. */
	public static int mode;
	public static String serverName;
	/** Seconds to wait in the server's login queue (cmd 122), counted from startTime. */
	public static int waitSeconds;
	public static long startTime;
	public static long lastTime;

	public String account = "";
	public String password = "";
	/** The login was sent by the client itself (stored guest name, server-made guest name). */
	public boolean autoLogin;
	public boolean loggingIn;
	/** Set when no server menu is to be gone back to: leaving then exits. */
	public boolean isServer;

	private TextBox accountField;
	private TextBox passwordField;
	private Button loginButton;
	private Button backButton;
	private int selectedIndex;
	private int originX;
	private int originY;

	/**
	 * One login screen for the whole app, made on first use.
	 */
	public static Game getInstance() {
		if (session == null)
			session = new Game();
		return session;
	}

	public Game() {
		this.accountField = new TextBox();
		this.accountField.inputType = 0;
		this.accountField.width = 160;
		this.accountField.height = UiScreen.screenMargin + 2;
		this.accountField.hint = "Tài khoản";
		this.passwordField = new TextBox();
		this.passwordField.inputType = TextBox.PASSWORD;
		this.passwordField.width = 160;
		this.passwordField.height = UiScreen.screenMargin + 2;
		this.passwordField.hint = "Mật khẩu";
		this.loginButton = new Button("Đăng nhập", this, 1, null);
		this.backButton = new Button("Quay lại", this, 2, null);
		leftButton = this.loginButton;
		rightButton = this.backButton;
	}

	/**
	 * Opens the connection to MyMidlet.host:port unless it is open or opening. Requests sent
	 * before it is up wait in the send queue.
	 */
	public static void start() {
		// The listener and handler are set before connect, so the first packets from the server
		// already have somewhere to go.
		Network.getInstance().setConnection(Settings.getInstance());
		Settings.getInstance().listener = PacketHandler.getInstance();
		PacketHandler.setHandler(SearchScreen.init());
		// The server list is read only while no host is set. Once a host is chosen, later calls
		// keep it.
		if (MyMidlet.host == null && ServerMenu.serverHosts != null) {
			MyMidlet.host = ServerMenu.serverHosts[ServerMenu.selectedServer];
			MyMidlet.port = ServerMenu.serverPorts[ServerMenu.selectedServer];
		}
		// the "game.server" setting, when given, wins over the server list
		MyMidlet.applyServerSetting();
		Settings.getInstance().connect(MyMidlet.host, MyMidlet.port);
	}

	/** The server sent the client back to login (cmd 2). */
	public static void backToLogin() {
		getInstance().reset();
	}

	/** Shows the login screen with the stored account filled in. */
	public final void reset() {
		waitSeconds = 0;
		this.loggingIn = false;
		this.autoLogin = false;
		// Stored values that are missing read as null and are shown as empty fields.
		String user = Format.readString("armyUser");
		String pass = Format.readString("armyPass");
		this.account = user == null ? "" : user;
		this.password = pass == null ? "" : pass;
		this.accountField.setText(this.account);
		this.passwordField.setText(this.password);
		show();
	}

	/**
	 * Plays the stored login: the stored account is shown ready to log in; with only a stored
	 * guest name ("userAo") that guest logs in at once.
	 */
	public final void playStoredLogin() {
		String user = Format.readString("armyUser");
		String guest = Format.readString("userAo");
		// The guest name is used only when no account is stored. An empty stored string counts as
		// none.
		if ((user == null || user.equals("")) && guest != null && !guest.equals("")) {
			mode = 0;
			this.autoLogin = true;
			this.loggingIn = true;
			start();
			GameCanvas.showWaiting(Strings.pleaseWait());
			// A guest logs in with an empty password. mode stays 0, so a queue resend goes through
			// playStoredLogin again.
			Network.getInstance().sendLogin(guest, "", "3.7.1", (byte) 1);
			return;
		}
		reset();
		this.selectedIndex = 0;
		focus();
		if (!GameCanvas.isTouch)
			centerButton = this.loginButton;
	}

	/** Forgets the typed account (the socket was closed to enter another one). */
	public final void clearData() {
		this.account = "";
		this.password = "";
		this.accountField.setText("");
		this.passwordField.setText("");
		mode = 0;
	}

	/** Shows the login screen again and reconnects. */
	public final void restart() {
		waitSeconds = 0;
		this.loggingIn = false;
		show();
		start();
	}

	public final void show() {
		// On touch phones no field starts focused (-1); with keys the account field does.
		this.selectedIndex = GameCanvas.isTouch ? -1 : 0;
		focus();
		super.show();
	}

	private void focus() {
		this.accountField.focused = this.selectedIndex == 0;
		this.passwordField.focused = this.selectedIndex == 1;
	}

	private void login() {
		this.account = this.accountField.getText().trim();
		this.password = this.passwordField.getText().trim();
		// The fields are trimmed first, so a field holding only spaces counts as empty.
		if (this.account.equals("") || this.password.equals("")) {
			GameCanvas.showMessage("Vui lòng nhập tài khoản và mật khẩu");
			return;
		}
		// mode 1 makes onEnter resend this same account login when the server queue ends.
		mode = 1;
		this.autoLogin = false;
		this.loggingIn = true;
		start();
		GameCanvas.showWaiting(Strings.pleaseWait());
		Network.getInstance().sendLogin(this.account, this.password, "3.7.1", (byte) 1);
	}

	public final void handleAction(int id, Object data) {
		if (id == 1) {
			login();
		}
		if (id == 2) {
			// With no server menu to go back to, back quits the app.
			if (this.isServer) {
				MyMidlet.quit();
				return;
			}
			if (GameCanvas.serverMenu == null)
				GameCanvas.serverMenu = new ServerMenu();
			GameCanvas.serverMenu.show();
		}
	}

	/** Counts down the login queue; when it is over the same login is sent again. */
	public final void onEnter() {
		this.accountField.update();
		this.passwordField.update();
		if (waitSeconds > 0) {
			lastTime = System.currentTimeMillis();
			// Counts whole seconds only, e.g. with waitSeconds 5 the login is not sent yet at 4.9
			// s.
			if ((lastTime - startTime) / 1000 >= waitSeconds) {
				// Cleared before resending so the login goes out once, not on every tick.
				waitSeconds = 0;
				if (mode == 1) {
					login();
				} else if (this.autoLogin) {
					playStoredLogin();
				}
			}
		}
		leftButton = this.loginButton;
		rightButton = this.backButton;
	}

	public final void updateButtons() {
		if (!GameCanvas.isTouch) {
			if (this.accountField.focused)
				centerButton = this.accountField.command;
			else if (this.passwordField.focused)
				centerButton = this.passwordField.command;
		}
		if (GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) {
			// Up and down both switch between the only two fields. Keys are reset so one press
			// switches once.
			this.selectedIndex = this.selectedIndex == 0 ? 1 : 0;
			focus();
			GameCanvas.resetKeys();
		}
		super.updateButtons();
	}

	public final void onKey(int keyCode) {
		if (this.accountField.focused)
			this.accountField.keyPress(keyCode);
		else if (this.passwordField.focused)
			this.passwordField.keyPress(keyCode);
		super.onKey(keyCode);
	}

	public final void draw(Graphics g) {
		GraphicsUtil.drawBackground(g);
		// The 180 x 100 panel is centred sideways (90 is half its width) and drawn 60 px above the
		// middle.
		this.originX = GameCanvas.width / 2 - 90;
		this.originY = GameCanvas.height / 2 - 60;
		UiScreen.drawPanelSized(g, this.originX, this.originY, 180, 100);
		this.accountField.x = this.originX + 10;
		this.accountField.y = this.originY + 15;
		this.passwordField.x = this.accountField.x;
		this.passwordField.y = this.accountField.y + 30;
		this.accountField.paint(g);
		this.passwordField.paint(g);
		if (serverName != null) {
			FontSet.whiteFont.drawString(g, new StringBuffer("Máy chủ: ").append(serverName).toString(),
					GameCanvas.width / 2, this.passwordField.y + 32, 2);
		}
		if (waitSeconds > 0) {
			long left = waitSeconds - (System.currentTimeMillis() - startTime) / 1000;
			FontSet.whiteFont.drawString(g, new StringBuffer("Vui lòng chờ ").append(left).append(" giây").toString(),
					GameCanvas.width / 2, this.originY - 20, 2);
		}
		super.draw(g);
	}
}
