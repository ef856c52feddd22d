package game2;

import javax.microedition.lcdui.Image;

/**
 * An overlay effect that the screens skip when they paint the canvas animations; its images
 * also decorate the battle name plate.
 */
public abstract class Ornament extends CanvasEffect {
	/**
	 * All four slots are null until images are assigned.
	 */
	public static Image[] images = new Image[4];
}
