package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * The device side of the client: which build this is (the client type sent to the server), the
 * sound setting, the phone's id, what the phone shows when the connection opens, fails or drops,
 * and the short sound cues and vibration of a battle.
 *
 * The client type also picks the look: the iOS, PC and Android builds always read the built-in
 * server list, and the builds for small phones (LOW_END, MID_RANGE) skip the costly effects.
 */
public final class Client {
	/**
	 * Client type values; the one in clientType is sent to the server with the version and also
	 * picks the look.
	 */
	public static final byte J2ME = 1;
	public static final byte ANDROID = 2;
	public static final byte IOS = 3;
	public static final byte PC = 4;
	/** J2ME build for small phones: no debris, no idle animations, plain counts, no ring. */
	public static final byte LOW_END = 5;
	/** J2ME build for mid-range phones: no super power ring. */
	public static final byte MID_RANGE = 6;
	/** This build; sent with the version (114). */
	public static byte clientType = J2ME;

	/** soundMode when the phone has no media API: the sound switch is not offered. */
	public static final int noSound = 0;
	/** soundMode when the phone can play tones. */
	public static final int toneSound = 1;
	public static int soundMode = noSound;
	/** The player switched the sound off (stored as "dissound"). */
	public static boolean soundOff = Format.readInt("dissound") == 1;

	/** The text the server sends after login (121). */
	public static String motd;

	private static final int VOLUME = 60;
	/** Battle frames left before the next cue may sound, so bursts of moves give one cue. */
	private static int quietFrames;

	/**
	 * Tried in this order; the first property that is set and not empty is taken as the phone's
	 * id.
	 */
	private static final String[] ID_KEYS = { "com.nokia.mid.imei", "com.sonyericsson.imei",
			"com.samsung.imei", "com.siemens.imei", "com.motorola.IMEI", "phone.imei" };

	static {
		// MIDP 2.0's media classes play tones even where the phone leaves microedition.media.version unset
		try {
			// Only checks that the media API class can be loaded. A phone without it throws an
			// Error rather than an Exception, hence the catch of Throwable.
			Class.forName("javax.microedition.media.Manager");
			soundMode = toneSound;
		} catch (Throwable e) {
		}
	}

	private Client() {
	}

	/** The socket is up: the server menu sends the name query and the client version. */
	public static void menu() {
		// Before the server menu exists, nothing is sent.
		if (GameCanvas.serverMenu != null) {
			GameCanvas.serverMenu.connect();
		}
	}

	/** The socket could not be opened. */
	public static void cancel() {
		// Differs from confirm only in its text and in the id given to the button: 2000 here, 2001
		// there.
		GameCanvas.showMessage("Không thể kết nối tới máy chủ", new Button("OK", SearchScreen.instance, 2000, null));
	}

	/** The socket was lost. */
	public static void confirm() {
		GameCanvas.showMessage("Mất kết nối tới máy chủ", new Button("OK", SearchScreen.instance, 2001, null));
	}

	/** Login refused, with the server's reason. */
	public static void showText(String text) {
		GameCanvas.showMessage(text);
	}

	/** The phone's id where the phone tells it, else null; a guest account is named after it. */
	public static String getUserName() {
		for (int i = 0; i < ID_KEYS.length; i++) {
			String id = System.getProperty(ID_KEYS[i]);
			if (id != null && id.length() > 0) {
				return id;
			}
		}
		return null;
	}

	/** A player's move, shot, item or skill has started (from the server). */
	public static void refresh() {
		// Notes use MIDI numbering, where 60 is middle C; the second number is the tone length in
		// ms.
		cue(72, 60);
	}

	/** A player left the board, or the match is over. */
	public static void refreshBoard() {
		cue(60, 150);
	}

	/** The training match ended. */
	public static void refreshAll() {
		cue(79, 200);
	}

	/** A player or boss finished its move, fall or animation. */
	public static void refreshView() {
		cue(67, 50);
	}

	/** The battle waits for the server's answer. */
	public static void onWait() {
		cue(84, 30);
	}

	/** One battle frame. */
	public static void update() {
		// Never goes below 0; while it is above 0, every cue is dropped.
		if (quietFrames > 0) {
			quietFrames--;
		}
	}

	/** Back to normal after a super power or a battle: the next cue sounds at once. */
	public static void restore() {
		// Lets the first cue after a super power or battle sound even if the last one was under
		// three frames ago.
		quietFrames = 0;
	}

	/** The end of a big blast shakes the phone. */
	public static void onShake() {
		// Before the MIDlet exists there is no Display to vibrate.
		if (MyMidlet.instance != null) {
			Display.getDisplay(MyMidlet.instance).vibrate(300);
		}
	}

	private static void cue(int note, int millis) {
		// Silent when the player muted sound, the phone has no media API, or a cue sounded under
		// three frames ago.
		if (soundOff || soundMode == noSound || quietFrames > 0) {
			return;
		}
		// Set before playing, so a tone that throws still starts the quiet spell.
		quietFrames = 3;
		try {
			// Manager.playTone takes a note 0..127 and a volume 0..100. After one failure,
			// soundMode stays noSound, so no further tones are tried.
			Manager.playTone(note, millis, VOLUME);
		} catch (Throwable e) {
			// no tone generator after all
			soundMode = noSound;
		}
	}
}
