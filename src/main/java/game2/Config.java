package game2;

/**
 * The frame rate of the game loop. At 48 frames a second and more (UiScreen.isReady) the
 * animations take more frames per picture, gravity works every other frame and the power bar
 * charges by half steps.
 */
public final class Config {
	/** Frames a second: GameCanvas runs one tick every 55 ms. */
	public static int ticks = 1000 / 55;

	/**
	 * No instances. ticks is 1000 / 55 in integer division, so 18, not 18.18.
	 */
	private Config() {
	}
}
