package game2;

import game2.coreLG.GameCanvas;

/**
 * The tutorial of the offline training match. It moves through its steps on its own while no
 * dialog is open: step 1 shows the introduction, step 3 the moving and shooting help; from step 6
 * on the battle screen shows the list button, from step 7 the function button. It stops when the
 * match result is shown (isActive).
 */
public final class StatusBar {
	private static final int LAST_STEP = 7;

	/** The match is over and the tutorial stopped. */
	public boolean isActive;
	public int step;
	private int ticks;

	public final void update() {
		// Nothing advances while a dialog is open, so a step never runs behind one.
		if (isActive || step >= LAST_STEP || GameCanvas.popup != null) {
			return;
		}
		ticks++;
		// Step 0 waits 20 ticks and each later step waits 60. At 55 ms a tick that is about 1.1 s
		// and 3.3 s.
		if (ticks < (step == 0 ? 20 : 60)) {
			return;
		}
		ticks = 0;
		step++;
		if (step == 1) {
			new Button("", TrainingScreen.instance, 1009, null).perform();
		} else if (step == 3) {
			new Button("", TrainingScreen.instance, 1011, null).perform();
		}
	}

	/** A bar at the top of the screen showing how far the tutorial has come. */
	public final void paint(Graphics g) {
		if (isActive) {
			return;
		}
		int w = 60;
		int x = (UiScreen.screenWidth - w) / 2;
		int y = 4;
		g.setColor(0x000000);
		g.fillRect(x - 1, y - 1, w + 2, 6);
		g.setColor(0x40C040);
		// The bar fills in sevenths of 60 px. Step 3 draws 60*3/7 = 25 px.
		g.fillRect(x, y, w * step / LAST_STEP, 4);
	}
}
