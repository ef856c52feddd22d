package game2;

/** An animation that the canvas draws over the current screen (GameCanvas.animations). */
public abstract class CanvasEffect {
	/**
	 * Called every frame. An effect may remove itself from GameCanvas.animations here.
	 */
	public abstract void paint(Graphics g);
}
