package game2;

import game2.coreLG.GameCanvas;

/**
 * The "Big" resource download (server cmd -60). Sub-command 0 gives the version and link and
 * starts it when the stored version ("vcBig") is older; 1 gives the number of parts; each 2 is a
 * part saved to RMS, and the last one finishes it. Only parts that arrive while it is active are
 * kept.
 */
public final class BigDownload {
	/** The resources are current (nothing to download, or the last part arrived). */
	public static boolean done;
	public static boolean active;
	public static boolean finished;
	public static int total;
	public static int count;
	public static int percent;
	public String url;

	/**
	 * Progress starts from zero. total is set later by sub-command 1.
	 */
	public final void start() {
		active = true;
		finished = false;
		total = 0;
		count = 0;
		percent = 0;
	}

	/** Ends the download and gives the server menu back its normal buttons. */
	public final void finish() {
		active = false;
		// Cleared first so the menu rebuilt by reset() no longer shows the download state.
		ServerMenu.downloading = false;
		// The menu is rebuilt only while it is the screen showing.
		if (GameCanvas.serverMenu != null && GameCanvas.currentScreen == GameCanvas.serverMenu) {
			GameCanvas.serverMenu.reset();
		}
	}
}
