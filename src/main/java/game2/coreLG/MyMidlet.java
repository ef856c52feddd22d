package game2.coreLG;

import game2.ActionListener;
import game2.Player;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it puts the game canvas on the display and holds the logged-in player, the server
 * address and a few session flags that the screens share.
 */
public class MyMidlet extends MIDlet implements ActionListener {
	public static MyMidlet instance;
	/** The logged-in player (created on login). */
	public static Player myPlayer;
	public static boolean trainingDone;
	public static String host;
	public static short port;
	/** Target of the buttons of platform requests (SMS sent: 1000, failed: 1001). */
	public static ActionListener listener;
	public static byte provider;
	public static boolean firstLogin;
	/** True once the canvas has been set up. */
	public static boolean started;
	/** The client name sent with the name query. */
	public static String userName = "";

	/** Host and port given by the "game.server" setting ("host:port"), or null. */
	private static String settingHost;
	private static short settingPort;

	public MyMidlet() {
		instance = this;
		listener = this;
	}

	/**
	 * Called again on every resume after a pause: the existing canvas is only put back on the
	 * display, so it is never built twice.
	 */
	protected void startApp() {
		if (GameCanvas.instance == null) {
			String platform = System.getProperty("microedition.platform");
			if (platform != null) {
				userName = platform;
			}
			// The JAD/manifest setting wins; the system property is only a fallback, which the
			// tests use to point at a local server.
			readServerSetting(getAppProperty("game.server"));
			if (settingHost == null) {
				readServerSetting(System.getProperty("game.server"));
			}
			GameCanvas canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		} else {
			Display.getDisplay(this).setCurrent(GameCanvas.instance);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (GameCanvas.instance != null) {
			GameCanvas.instance.stop();
		}
	}

	/** Leaves the game. */
	public static void quit() {
		if (instance != null) {
			// notifyDestroyed does not call destroyApp itself, so the canvas is stopped here
			// first.
			instance.destroyApp(true);
			instance.notifyDestroyed();
		}
	}

	/**
	 * 1000/1001: a platform request (SMS) was sent or failed; 1002: open the link given as data.
	 * Each closes the dialog.
	 */
	public void handleAction(int id, Object data) {
		if (id == 1002 && data instanceof String) {
			try {
				platformRequest((String) data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The dialog closes even when platformRequest throws.
		if (id == 1000 || id == 1001 || id == 1002) {
			GameCanvas.closeDialog();
		}
	}

	/** Reads a "host:port" setting; a missing or malformed value leaves it unset. */
	private static void readServerSetting(String value) {
		if (value == null) {
			return;
		}
		value = value.trim();
		int colon = value.lastIndexOf(':');
		// Rejects a value with no colon, an empty host (":80") or an empty port ("host:");
		// lastIndexOf leaves earlier colons in the host.
		if (colon <= 0 || colon == value.length() - 1) {
			return;
		}
		try {
			// ports above 32767 are kept in the short as its 16 bits (SocketWorker reads them unsigned)
			short p = (short) Integer.parseInt(value.substring(colon + 1).trim());
			// Assigned only after the port parses, so a bad port leaves settingHost null and lets
			// startApp try the system property.
			settingHost = value.substring(0, colon).trim();
			settingPort = p;
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Points host and port at the "game.server" setting when it is given, over the entry chosen
	 * from the server list.
	 */
	public static void applyServerSetting() {
		if (settingHost != null) {
			host = settingHost;
			port = settingPort;
		}
	}
}
