package game2.coreLG;

import game2.ActionListener;
import game2.BigDownload;
import game2.Button;
import game2.ButtonRenderer;
import game2.CharacterManager;
import game2.ChatDialog;
import game2.FontSet;
import game2.Format;
import game2.GameSettings;
import game2.Graphics;
import game2.IdentityForm;
import game2.InfoPanel;
import game2.MapManager;
import game2.MapScreen;
import game2.MenuList;
import game2.MenuScreen;
import game2.MessageBox;
import game2.PartSprite;
import game2.Player;
import game2.PopupScreen;
import game2.ServerMenu;
import game2.Strings;
import game2.TrainingScreen;
import game2.UiScreen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas and its game loop. Each tick the open dialog, the command menu or an open
 * panel takes the input, the current screen runs its update, and then everything is repainted.
 * Key and pointer events are kept in the static arrays and flags that the screens read.
 *
 * Key indices: 0-9 the digit keys, 10 '*', 11 '#', 12 left soft key, 13 right soft key; the
 * arrows also set 2 (up), 8 (down), 4 (left), 6 (right) and fire sets 5.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static GameCanvas instance;

	/** Screen size in game pixels (the phone's size divided by Graphics.scale). */
	public static int width;
	public static int height;
	public static int halfWidth;
	public static int halfHeight;
	public static boolean isTouch;
	/** The battle is played against the server (not offline). */
	public static boolean online = true;
	/** Pull hints are shown in scrolling lists (touch screens). */
	public static boolean showHints;
	public static final boolean debug = false;
	public static int gameTick;

	/** A key went down; consumers clear it. Unused presses expire after one tick. */
	public static boolean[] keyPressed = new boolean[14];
	/** A key is held down. */
	public static boolean[] held = new boolean[14];
	/** A key went up (expires after one tick). */
	public static boolean[] justPressed = new boolean[14];

	public static int pointerX;
	public static int pointerY;
	/** pointerX at the end of the previous tick. */
	public static int lastViewX;
	/** Vertical distance dragged since the pointer went down. */
	public static int dragY;
	/** The pointer is down. */
	public static boolean touchDown;
	/** The pointer went down (expires after one tick). */
	public static boolean pointerDown;
	/** Set on press, cleared when the pointer moves away: the touch is a tap, not a drag. */
	public static boolean pointerReleased;
	/** The pointer went up (expires after one tick). */
	public static boolean tapFlag;
	/** The pointer went up; it stays set until the next press unless a consumer clears it. */
	public static boolean touchEnded;
	/** A native text editor is open. */
	public static boolean textBoxOpen;
	public static boolean focusRight;

	public static UiScreen currentScreen;
	/** The open dialog (message, confirm, wait or input dialog), drawn over the screen. */
	public static UiScreen popup;
	public static CommandMenu menu;
	/** The main panel (menus, shop, bag, clan...) and the second panel (trade partner). */
	public static MenuScreen panel;
	public static MenuScreen tabletPanel;
	/** The panel that has the focus. */
	public static MenuScreen currentMenu;
	public static ChatDialog inputDialog;
	public static ChatDialog chatDialog;
	public static TrainingScreen gameScreen;
	public static MapScreen mapScreen;
	public static GameSettings boardScreen;
	public static ServerMenu serverMenu;
	public static IdentityForm identityForm;
	public static PopupScreen popupScreen;
	public static BigDownload bigDownload;
	public static ButtonRenderer buttonBar;
	/** Animations drawn by the screens over their scene (CanvasEffect). */
	public static Vector animations = new Vector();
	public static PartSprite[] partSets;

	public static Image ageImage;
	public static boolean showNotice;
	/** Screen shake: on while needsRedraw, for blinkTimer ticks counted in shakeOffset. */
	public static boolean needsRedraw;
	public static int blinkTimer;
	public static int shakeOffset;
	public static int bossCountdown;
	public static boolean featureEnabled;
	public static boolean showLoginNotice;
	public static int loginNoticeIndex;
	public static String[] loginNoticeLines;
	public static String loginNoticeLink;
	public static String[] chargeNoticeLines;
	public static String chargeNoticeLink;
	/** A server reply is awaited (see TrainingScreen.startWaiting): waitTicks counts to waitTimeout. */
	public static boolean isWaiting;
	public static int waitTicks;
	public static int waitTimeout;

	/**
	 * This aims for about 18 ticks a second (1000 / 55).
	 */
	private static final int TICK_MS = 55;
	/**
	 * These snapshots are taken at the start of a tick. Only events seen then are cleared at its
	 * end, so a key or tap that arrives during a tick survives to the next one.
	 */
	private static boolean[] pressedSeen = new boolean[14];
	private static boolean[] releasedSeen = new boolean[14];
	private static int pressX;
	private static int pressY;
	private static MessageDialog messageDialog;
	/** The main panel was open at the previous tick (see animatePanels). */
	private static boolean panelWasOpen;

	private Thread thread;
	/**
	 * Volatile because stop may be called from another thread than the loop.
	 */
	private volatile boolean running;
	private boolean ready;

	public GameCanvas() {
		instance = this;
		setFullScreenMode(true);
		isTouch = hasPointerEvents();
		showHints = isTouch;
		updateSize(getWidth(), getHeight());
	}

	/** Starts the loop thread (once). */
	public final void start() {
		// A second call does nothing. After stop, the thread is not started again.
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void stop() {
		running = false;
	}

	private static void updateSize(int w, int h) {
		// Both sides must be at least 480. 480x800 gives 240x400 game pixels. Once set to 2, the
		// scale stays 2 on later size changes.
		if (w >= 480 && h >= 480) {
			Graphics.scale = 2;
		}
		width = w / Graphics.scale;
		height = h / Graphics.scale;
		halfWidth = width >> 1;
		halfHeight = height >> 1;
		UiScreen.screenWidth = width;
		UiScreen.screenHeight = height;
	}

	protected void sizeChanged(int w, int h) {
		updateSize(w, h);
	}

	/**
	 * Builds the shared screens and dialogs and shows the server menu. Each step runs on its own,
	 * so one that fails does not keep the first screen from showing.
	 */
	private void init() {
		menu = new CommandMenu();
		messageDialog = new MessageDialog();
		// Steps 0-5 build the screens in order and step 6 picks the server. A step that throws is
		// logged and the next one still runs.
		for (int step = 0; step < 7; step++) {
			try {
				switch (step) {
				case 0:
					// the height of a text row (text fields are this plus 2)
					UiScreen.screenMargin = FontSet.normalFont.getHeight() + 6;
					UiScreen.loadImages();
					TrainingScreen.loadImages();
					ageImage = loadImage("/gui2/age.png");
					break;
				case 1:
					inputDialog = new ChatDialog();
					chatDialog = new ChatDialog();
					bigDownload = new BigDownload();
					break;
				case 2:
					panel = new MenuScreen();
					currentMenu = panel;
					break;
				case 3:
					gameScreen = new TrainingScreen();
					// the battle land: board map choices (75) and the match load into it
					TrainingScreen.battle = new MapManager();
					break;
				case 4:
					mapScreen = new MapScreen();
					break;
				case 5:
					boardScreen = new GameSettings();
					break;
				default:
					ServerMenu.loadServers();
					int selected = Format.readInt("svselect");
					// A stored choice that does not fit the loaded server list falls back to the
					// first server.
					if (selected < 0 || ServerMenu.serverNames == null || selected >= ServerMenu.serverNames.length) {
						selected = 0;
					}
					ServerMenu.selectedServer = selected;
					refresh();
					serverMenu = new ServerMenu();
					serverMenu.show();
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// This is set even if some steps failed.
		MyMidlet.started = true;
	}

	public final void run() {
		init();
		// Until this point paint draws only black, so nothing draws half-built screens.
		ready = true;
		while (running) {
			long start = System.currentTimeMillis();
			try {
				// A tick that throws is logged and the loop goes on, but that tick's input is not
				// cleared.
				tick();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			repaint();
			serviceRepaints();
			// The sleep fills the rest of the 55 ms. A 40 ms tick sleeps 15 ms; a tick that
			// overran still sleeps 5 ms.
			long wait = TICK_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait < 5 ? 5 : wait);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame of game logic. */
	private void tick() {
		// Snapshot the presses and releases here; only these are cleared at the end of the tick.
		for (int i = 0; i < keyPressed.length; i++) {
			pressedSeen[i] = keyPressed[i];
			releasedSeen[i] = justPressed[i];
		}
		boolean tapSeen = tapFlag;
		boolean downSeen = pointerDown;

		// Panels slide and scroll every tick, even while a dialog takes the input.
		animatePanels();
		if (popup != null) {
			UiScreen dialog = popup;
			// onEnter may close or replace the dialog. Its buttons run only if it is still the one
			// open.
			dialog.onEnter();
			if (popup == dialog) {
				dialog.updateButtons();
			}
		} else if (menu.isShowing) {
			menu.update();
		} else if (panel != null && panel.isOpen) {
			focusPanel();
			currentMenu.update();
		} else if (tabletPanel != null && tabletPanel.isOpen) {
			currentMenu = tabletPanel;
			tabletPanel.update();
		} else if (currentScreen != null) {
			currentScreen.updateButtons();
			// letting go of fire (5) in battle on the user's turn shoots with the power charged while it was held
			if (releasedSeen[5] && currentScreen == gameScreen && CharacterManager.isMyTurn()) {
				CharacterManager.getMyPlayer().releaseShot();
			}
		}
		// The screen's own frame runs every tick, even under a dialog or panel.
		if (currentScreen != null) {
			currentScreen.onEnter();
		}
		if (InfoPanel.current != null) {
			InfoPanel.current.update();
		}

		// waitTimeout counts ticks, so 100 ticks is about 5.5 s.
		if (isWaiting && ++waitTicks > waitTimeout) {
			isWaiting = false;
		}
		// The shake lasts blinkTimer + 1 ticks, then its counter restarts from 0.
		if (needsRedraw && ++shakeOffset > blinkTimer) {
			needsRedraw = false;
			shakeOffset = 0;
		}
		if (bossCountdown > 0) {
			bossCountdown--;
		}
		// -62 also brings the top-up texts; a notice with no text is not shown
		if (showLoginNotice && popup == null && currentScreen == mapScreen && loginNoticeLines != null) {
			showLoginNotice = false;
			// A notice made of one empty line counts as no text.
			if (loginNoticeLines.length > 1 || loginNoticeLines[0].length() > 0) {
				showNotice();
			}
		}

		// Presses that arrived during this tick were not in the snapshot and stay set for the next
		// one.
		for (int i = 0; i < keyPressed.length; i++) {
			if (pressedSeen[i]) {
				keyPressed[i] = false;
			}
			if (releasedSeen[i]) {
				justPressed[i] = false;
			}
		}
		if (tapSeen) {
			tapFlag = false;
		}
		if (downSeen) {
			pointerDown = false;
		}
		lastViewX = pointerX;
		gameTick++;
	}

	/**
	 * Runs the panels' own frame (slide in/out, eased scrolling, paging, the fire countdown) every
	 * tick, whoever has the input. The second panel is opened next to the main one (trade partner,
	 * the bag beside the shop) and closes when the main panel has closed.
	 */
	private static void animatePanels() {
		boolean mainOpen = panel != null && panel.isOpen;
		if (mainOpen) {
			panel.update2();
		}
		if (tabletPanel != null && tabletPanel.isOpen) {
			// The second panel closes on the first tick after the main panel has closed.
			if (panelWasOpen && !mainOpen) {
				tabletPanel.closeScreen();
			} else {
				tabletPanel.update2();
			}
		}
		panelWasOpen = mainOpen;
	}

	/**
	 * Picks the panel that takes the input while the main panel is open: a touch on a panel gives
	 * it the focus; with keys, focusRight is set by the main panel (right past its last tab) and
	 * cleared by the second one (left).
	 */
	private static void focusPanel() {
		boolean second = tabletPanel != null && tabletPanel.isOpen;
		if (!second) {
			focusRight = false;
		} else if (touchDown || tapFlag) {
			// A touch on neither panel keeps the current focus.
			if (isPointerIn(tabletPanel.marginX, 0, tabletPanel.width, tabletPanel.height)) {
				focusRight = true;
			} else if (isPointerIn(panel.marginX, 0, panel.width, panel.height)) {
				focusRight = false;
			}
		}
		currentMenu = focusRight ? tabletPanel : panel;
	}

	/** Shows the notice the server sent after login, with a button for its link if it has one. */
	private static void showNotice() {
		StringBuffer text = new StringBuffer();
		// Lines before loginNoticeIndex are skipped; the rest are joined with newlines.
		for (int i = loginNoticeIndex; i < loginNoticeLines.length; i++) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(loginNoticeLines[i]);
		}
		Button view = null;
		if (loginNoticeLink != null && loginNoticeLink.length() > 0) {
			// The link travels as the button's data to action 1002 of MyMidlet.listener.
			view = new Button("Xem", MyMidlet.listener, 1002, loginNoticeLink);
		}
		messageDialog.setContent(text.toString(), view, null,
				new Button(Strings.close(), messageDialog, 0, null), false);
		popup = messageDialog;
	}

	protected void paint(javax.microedition.lcdui.Graphics lg) {
		lg.setClip(0, 0, getWidth(), getHeight());
		if (!ready) {
			lg.setColor(0);
			lg.fillRect(0, 0, getWidth(), getHeight());
			return;
		}
		if (needsRedraw) {
			// The two low bits of shakeOffset pick the corner. 0 gives (2,1), 1 gives (-2,1), 2
			// gives (2,-1) and 3 gives (-2,-1).
			lg.translate((shakeOffset & 1) == 0 ? 2 : -2, (shakeOffset & 2) == 0 ? 1 : -1);
		}
		// Later layers draw on top: screen, panels, info panel, command menu, dialog, loading
		// notice, wait icon. Each layer's translation and clip are reset before the next.
		Graphics g = new Graphics(lg);
		try {
			if (currentScreen != null) {
				currentScreen.draw(g);
			}
			resetGraphics(g);
			if (panel != null && panel.isOpen) {
				panel.paint(g);
				resetGraphics(g);
			}
			if (tabletPanel != null && tabletPanel.isOpen) {
				tabletPanel.paint(g);
				resetGraphics(g);
			}
			if (InfoPanel.current != null) {
				InfoPanel.current.paint(g);
				resetGraphics(g);
			}
			if (menu != null && menu.isShowing) {
				menu.paint(g);
			}
			if (popup != null) {
				popup.draw(g);
				resetGraphics(g);
			}
			MessageBox.render(g);
			paintOverlay(g);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static void resetGraphics(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, height);
	}

	// ----- keys -----

	/** The game's index of a key code, or -1. */
	private int keyIndex(int keyCode) {
		// Digit keys map to 0-9 directly, so '5' is index 5.
		if (keyCode >= '0' && keyCode <= '9') {
			return keyCode - '0';
		}
		switch (keyCode) {
		case '*':
			return 10;
		case '#':
			return 11;
		// Fixed codes come first. -6/-21 map to the left soft key, -7/-22 to the right, -1..-4 to
		// the arrows, and -5 and 10 (Enter) to fire.
		case -6:
		case -21:
			return 12;
		case -7:
		case -22:
			return 13;
		case -1:
			return 2;
		case -2:
			return 8;
		case -3:
			return 4;
		case -4:
			return 6;
		case -5:
		case 10:
			return 5;
		default:
			break;
		}
		// This is the fallback for other codes. getGameAction throws for a code it does not know,
		// and that code counts as no key.
		try {
			switch (getGameAction(keyCode)) {
			case UP:
				return 2;
			case DOWN:
				return 8;
			case LEFT:
				return 4;
			case RIGHT:
				return 6;
			case FIRE:
				return 5;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
		}
		return -1;
	}

	protected void keyPressed(int keyCode) {
		int i = keyIndex(keyCode);
		// While the input dialog is open, typed characters only go to its text field.
		if (popup instanceof ChatDialog && keyCode > 0 && keyCode != 10) {
			i = -1;
		}
		if (i >= 0) {
			keyPressed[i] = true;
			held[i] = true;
			// A new press drops any release of the same key not yet handled.
			justPressed[i] = false;
		}
		if (popup != null) {
			popup.onKey(keyCode);
		} else if (currentScreen != null && (menu == null || !menu.isShowing)) {
			currentScreen.onKey(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		int i = keyIndex(keyCode);
		if (i >= 0) {
			held[i] = false;
			justPressed[i] = true;
		}
	}

	/**
	 * Releases are not seen while the canvas is hidden, so held keys and the pointer are dropped
	 * to keep them from sticking.
	 */
	protected void hideNotify() {
		for (int i = 0; i < held.length; i++) {
			held[i] = false;
		}
		touchDown = false;
	}

	/** Clears the key presses and releases not yet handled. */
	public static void resetKeys() {
		for (int i = 0; i < keyPressed.length; i++) {
			keyPressed[i] = false;
			justPressed[i] = false;
		}
	}

	/** Clears the keys, held keys included, and the pointer events. */
	public static void freeImages() {
		resetKeys();
		for (int i = 0; i < held.length; i++) {
			held[i] = false;
		}
		clearPointer();
	}

	// ----- pointer -----

	protected void pointerPressed(int x, int y) {
		// Pointer positions are kept in game pixels: the phone's position divided by the scale.
		pointerX = pressX = x / Graphics.scale;
		pointerY = pressY = y / Graphics.scale;
		dragY = 0;
		touchDown = true;
		pointerDown = true;
		// Every press starts as a tap; dragging can turn it into a drag.
		pointerReleased = true;
		tapFlag = false;
		touchEnded = false;
	}

	protected void pointerDragged(int x, int y) {
		pointerX = x / Graphics.scale;
		pointerY = y / Graphics.scale;
		dragY = pointerY - pressY;
		touchDown = true;
		// A move of more than 10 px makes the touch a drag.
		if (Math.abs(pointerX - pressX) > 10 || Math.abs(pointerY - pressY) > 10) {
			pointerReleased = false;
		}
	}

	protected void pointerReleased(int x, int y) {
		pointerX = x / Graphics.scale;
		pointerY = y / Graphics.scale;
		touchDown = false;
		tapFlag = true;
		touchEnded = true;
	}

	/** True when the pointer is inside the rectangle (touch screens only). */
	public static boolean isPointerIn(int x, int y, int w, int h) {
		if (!isTouch) {
			return false;
		}
		// Both edges are inside, so a box at x 0 with w 10 accepts x 0 through 10.
		return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
	}

	/** Drops the pending taps and presses of the pointer. */
	public static void clearPointer() {
		pointerDown = false;
		pointerReleased = false;
		tapFlag = false;
		touchEnded = false;
	}

	/** Ends the current drag: the pointer counts as up until it is pressed again. */
	public static void clearDrag() {
		touchDown = false;
		dragY = 0;
		pressX = pointerX;
		pressY = pointerY;
	}

	// ----- images and data -----

	/** Loads an image from the resources, or returns null when it is missing. */
	public static Image loadImage(String path) {
		try {
			// Any failure gives null, so callers must be ready for a missing image.
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	private static DataInputStream openData(byte[] data, String record) {
		// Null data means the copy stored under the record's name is read.
		if (data == null) {
			data = Format.loadBytes(record);
		}
		if (data == null) {
			return null;
		}
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * Reads the equipment part sets (see PartSprite.readAll). Null data means the copy stored as
	 * "dataPart".
	 */
	public static void loadParts(byte[] data) {
		DataInputStream in = openData(data, "dataPart");
		if (in == null) {
			return;
		}
		try {
			partSets = PartSprite.readAll(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the level table: a short count, then per level a UTF name, an int exp and a short icon.
	 * Null data means the copy stored as "dataLevel".
	 */
	public static void loadLevels(byte[] data) {
		DataInputStream in = openData(data, "dataLevel");
		if (in == null) {
			return;
		}
		try {
			// The tables are assigned only after every level has been read. A short or broken
			// table, or a negative count, throws here and leaves the old tables in place.
			int n = in.readShort();
			String[] names = new String[n];
			int[] exp = new int[n];
			short[] icons = new short[n];
			for (int i = 0; i < n; i++) {
				names[i] = in.readUTF();
				exp[i] = in.readInt();
				icons[i] = in.readShort();
			}
			Player.levelNames = names;
			Player.levelExp = exp;
			Player.levelIcons = icons;
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the server list or a map has been loaded: the selected server is kept in range and
	 * becomes the address to connect to.
	 */
	public static void refresh() {
		if (ServerMenu.serverHosts == null || ServerMenu.serverHosts.length == 0) {
			return;
		}
		if (ServerMenu.selectedServer < 0 || ServerMenu.selectedServer >= ServerMenu.serverHosts.length) {
			ServerMenu.selectedServer = 0;
		}
		// The address is taken only when none is set yet, so a later call does not switch the
		// server.
		if (MyMidlet.host == null) {
			MyMidlet.host = ServerMenu.serverHosts[ServerMenu.selectedServer];
			MyMidlet.port = ServerMenu.serverPorts[ServerMenu.selectedServer];
			MyMidlet.applyServerSetting();
		}
	}

	// ----- dialogs -----

	/** A message with an OK button that closes it; it ends the loading notice of the request it answers. */
	public static void showMessage(String text) {
		// This ends the loading notice before the message shows.
		MessageBox.hide();
		messageDialog.setContent(text, null, new Button(Strings.okLabel(), messageDialog, 0, null), null, false);
		popup = messageDialog;
	}

	/** A message with one button; its listener decides what happens (and closes the dialog). */
	public static void showMessage(String text, Button button) {
		// A button with no label gets "OK".
		if (button != null && (button.label == null || button.label.length() == 0)) {
			button.label = Strings.okLabel();
		}
		messageDialog.setContent(text, null, button, null, false);
		popup = messageDialog;
	}

	/** A question with a yes button (left soft key) and a no button (right soft key). */
	public static void showConfirm(String text, Button yes, Button no) {
		messageDialog.setContent(text, yes, null, no, false);
		popup = messageDialog;
	}

	/** A question with three buttons: the left and right soft keys, and the centre (key 5). */
	public static void showConfirm(String text, Button left, Button center, Button right) {
		messageDialog.setContent(text, left, center, right, false);
		popup = messageDialog;
	}

	/** A wait message with no buttons; closeDialog ends it. */
	public static void showWaiting(String text) {
		messageDialog.setContent(text, null, null, null, true);
		popup = messageDialog;
	}

	public static void showWaiting() {
		showWaiting(Strings.pleaseWait());
	}

	/**
	 * Closes the dialog; a message just shown over an input dialog stays, and the input dialog under
	 * it goes.
	 */
	public static void closeDialog() {
		// A handler run from the input dialog may show a message and then close its own dialog.
		// That close drops the input dialog beneath and leaves the new message showing.
		if (popup == messageDialog && messageDialog.under != null) {
			messageDialog.under = null;
		} else {
			popup = null;
		}
	}

	/** Closes the command menu. */
	public static void freeCache() {
		if (menu != null) {
			menu.isShowing = false;
		}
	}

	// ----- drawing helpers -----

	/** The loading icon: eight dots around (x, y), one lit dot going round. */
	public static void drawCursor(int x, int y, Graphics g) {
		// The lit dot moves every two ticks, so a full turn takes 16 ticks, about 0.9 s.
		int lit = (gameTick >> 1) & 7;
		for (int i = 0; i < 8; i++) {
			g.setColor(i == lit ? 0xFFFFFF : 0x808080);
			g.fillRect(x + DOT_X[i] - 1, y + DOT_Y[i] - 1, 3, 3);
		}
	}

	private static final int[] DOT_X = { 0, 5, 7, 5, 0, -5, -7, -5 };
	private static final int[] DOT_Y = { -7, -5, 0, 5, 7, 5, 0, -5 };

	/** Three clouds drifting left over the sky, one pixel every two ticks. */
	public static void paintBackground(Graphics g) {
		g.setColor(0xF0F8FF);
		for (int i = 0; i < 3; i++) {
			int w = 40 + i * 14;
			int span = width + w;
			// Each cloud starts a third of its span further on and moves left. Once fully off the
			// left edge it comes back in from the right. With width 240, cloud 0 has a span of 280
			// and goes round in 560 ticks.
			int x = (i * span / 3 + span - (gameTick >> 1) % span) % span - w;
			int y = 20 + i * 22;
			g.fillArc(x, y, w, w >> 1, 0, 360);
			g.fillArc(x + w / 4, y - w / 6, w >> 1, w >> 1, 0, 360);
		}
	}

	/** Drawn over everything: the wait icon while a server reply is awaited. */
	public static void paintOverlay(Graphics g) {
		if (isWaiting) {
			// This is drawn last so the icon stays above any dialog.
			drawCursor(width - 12, 12, g);
		}
	}

	// ----- the message dialog and the command menu -----

	/**
	 * The message, confirm and wait dialog. Its buttons sit in the soft-key slots; a button whose
	 * listener is the dialog itself just closes it.
	 */
	public static final class MessageDialog extends UiScreen implements ActionListener {
		private String[] lines = new String[0];
		private boolean waiting;
		/** The input dialog this one was shown over, until that one is closed or this one is up. */
		private UiScreen under;

		public final void setContent(String text, Button left, Button center, Button right, boolean wait) {
			// under records the dialog this one replaces, but not when this dialog is only given
			// new content.
			under = GameCanvas.popup == this ? under : GameCanvas.popup;
			leftButton = left;
			centerButton = center;
			rightButton = right;
			waiting = wait;
			// Text wraps 20 px inside the box. A 240-wide screen gives a 220 box and 200 px lines.
			lines = wrap(text == null ? "" : text, Math.min(GameCanvas.width - 20, 220) - 20);
			focusIndex = -1;
		}

		private static String[] wrap(String text, int w) {
			Vector out = new Vector();
			int start = 0;
			// The <= keeps a trailing newline as an empty last line, and makes empty text one
			// empty line.
			while (start <= text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String[] part = FontSet.titleFont.wrap(text.substring(start, end), w);
				for (int i = 0; i < part.length; i++) {
					out.addElement(part[i]);
				}
				start = end + 1;
			}
			String[] result = new String[out.size()];
			out.copyInto(result);
			return result;
		}

		public final void handleAction(int id, Object data) {
			GameCanvas.closeDialog();
		}

		public final void updateButtons() {
			// Once the dialog has had a tick of input, a close ends it rather than the input
			// dialog beneath.
			under = null;
			updateDialogButtons();
		}

		public final void draw(Graphics g) {
			GameCanvas.resetGraphics(g);
			int lineH = FontSet.titleFont.getHeight() + 2;
			int w = Math.min(GameCanvas.width - 20, 220);
			// Each line is a font height plus 2, with 24 px of padding, or 40 when the wait icon
			// has to fit.
			int h = lines.length * lineH + (waiting ? 40 : 24);
			int x = (GameCanvas.width - w) >> 1;
			int y = (GameCanvas.height - h) >> 1;
			g.setColor(0x0E3A5C);
			g.fillRect(x, y, w, h);
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, w, 1);
			g.fillRect(x, y + h - 1, w, 1);
			g.fillRect(x, y, 1, h);
			g.fillRect(x + w - 1, y, 1, h);
			for (int i = 0; i < lines.length; i++) {
				FontSet.titleFont.drawString(g, lines[i], GameCanvas.width >> 1, y + 12 + i * lineH, 2);
			}
			if (waiting) {
				GameCanvas.drawCursor(GameCanvas.width >> 1, y + h - 16, g);
			}
			ButtonRenderer.paint(g, leftButton, centerButton, rightButton);
		}
	}

	/**
	 * The command menu: a list of buttons over the screen. Keys 2/8 move, 5 or the left soft key
	 * chooses, the right soft key closes; on touch screens a tap chooses a row and a tap outside
	 * closes the menu. Choosing closes the menu, sets selectedIndex and performs the button.
	 */
	public static final class CommandMenu {
		public MenuList items;
		public boolean isShowing;
		public int selectedIndex;
		private int first;
		private int boxX;
		private int boxY;
		private int boxW;
		private int rowH;
		private int rows;

		public final void show(MenuList list) {
			items = list;
			// An empty or null list never shows.
			isShowing = list != null && list.size() > 0;
			selectedIndex = 0;
			first = 0;
			// The key or tap that opened the menu is dropped so it does not also choose in it.
			GameCanvas.resetKeys();
			GameCanvas.clearPointer();
		}

		private void layout() {
			int n = items.size();
			rowH = FontSet.titleFont.getHeight() + 8;
			boxW = 100;
			for (int i = 0; i < n; i++) {
				int w = FontSet.titleFont.getWidth(label(i)) + 30;
				if (w > boxW) {
					boxW = w;
				}
			}
			if (boxW > GameCanvas.width - 10) {
				boxW = GameCanvas.width - 10;
			}
			int room = GameCanvas.height - UiScreen.buttonHeight - 14;
			// At least 1 and at most n rows, as many as fit above the button bar.
			rows = Math.max(1, Math.min(n, room / rowH));
			// The window scrolls so the selected row stays visible.
			if (selectedIndex < first) {
				first = selectedIndex;
			}
			if (selectedIndex >= first + rows) {
				first = selectedIndex - rows + 1;
			}
			if (first < 0) {
				first = 0;
			}
			boxX = (GameCanvas.width - boxW) >> 1;
			// The box sits above the button bar, but not higher than y 2.
			boxY = GameCanvas.height - UiScreen.buttonHeight - 4 - rows * rowH - 6;
			if (boxY < 2) {
				boxY = 2;
			}
		}

		private String label(int i) {
			Object o = items.elementAt(i);
			return o instanceof Button ? ((Button) o).label : String.valueOf(o);
		}

		/** Closes the menu unchosen; the speech panel shown with it goes too. */
		private void close() {
			isShowing = false;
			InfoPanel.current = null;
		}

		private void choose(int i) {
			if (i < 0 || i >= items.size()) {
				return;
			}
			selectedIndex = i;
			isShowing = false;
			// The menu closes and the input is cleared before perform, so the button may open
			// another menu.
			GameCanvas.resetKeys();
			GameCanvas.clearPointer();
			Object o = items.elementAt(i);
			if (o instanceof Button) {
				((Button) o).perform();
			}
		}

		public final void update() {
			if (items == null || items.size() == 0) {
				isShowing = false;
				return;
			}
			int n = items.size();
			layout();
			if (GameCanvas.keyPressed[2]) {
				GameCanvas.keyPressed[2] = false;
				// Moving past either end wraps around to the other end.
				selectedIndex = selectedIndex <= 0 ? n - 1 : selectedIndex - 1;
			}
			if (GameCanvas.keyPressed[8]) {
				GameCanvas.keyPressed[8] = false;
				selectedIndex = selectedIndex >= n - 1 ? 0 : selectedIndex + 1;
			}
			// Keys 5 and 12 are not cleared here; choose clears every key.
			if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12]) {
				choose(selectedIndex);
				return;
			}
			if (GameCanvas.keyPressed[13]) {
				GameCanvas.keyPressed[13] = false;
				close();
				return;
			}
			boolean inBox = GameCanvas.isPointerIn(boxX, boxY, boxW, rows * rowH + 6);
			if (GameCanvas.touchDown && inBox) {
				// The row comes from the pointer. With boxY 100 and rowH 20, a touch at y 145
				// gives (145 - 103) / 20 = 2, so first + 2.
				int row = first + (GameCanvas.pointerY - boxY - 3) / rowH;
				if (row >= first && row < first + rows && row < n) {
					selectedIndex = row;
				}
			}
			if (GameCanvas.tapFlag) {
				GameCanvas.tapFlag = false;
				if (inBox) {
					if (GameCanvas.pointerReleased) {
						// A drag that ends in the box chooses nothing, because pointerReleased is
						// then false.
						choose(first + (GameCanvas.pointerY - boxY - 3) / rowH);
					}
				} else if (GameCanvas.isPointerIn(0, GameCanvas.height - UiScreen.buttonHeight - 5, UiScreen.buttonWidth, UiScreen.buttonHeight + 10)) {
					choose(selectedIndex);
				} else {
					close();
					GameCanvas.clearPointer();
				}
			}
		}

		public final void paint(Graphics g) {
			if (items == null || items.size() == 0) {
				return;
			}
			GameCanvas.resetGraphics(g);
			layout();
			int h = rows * rowH + 6;
			g.setColor(0x0E3A5C);
			g.fillRect(boxX, boxY, boxW, h);
			g.setColor(0xFFFFFF);
			g.fillRect(boxX, boxY, boxW, 1);
			g.fillRect(boxX, boxY + h - 1, boxW, 1);
			g.fillRect(boxX, boxY, 1, h);
			g.fillRect(boxX + boxW - 1, boxY, 1, h);
			for (int r = 0; r < rows && first + r < items.size(); r++) {
				int i = first + r;
				int y = boxY + 3 + r * rowH;
				if (i == selectedIndex) {
					g.setColor(0x1870B0);
					g.fillRect(boxX + 2, y, boxW - 4, rowH);
				}
				(i == selectedIndex ? FontSet.highlightFont : FontSet.titleFont).drawString(g, label(i),
						boxX + (boxW >> 1), y + 4, 2);
			}
			// The menu draws its own soft key labels because it covers the screen's bar.
			ButtonRenderer.paint(g, new Button(Strings.choose, 0), null, new Button(Strings.close(), 0));
		}
	}
}
