package game2;

import javax.microedition.lcdui.Image;

/** An image cut into equal frames, numbered left to right and then top to bottom. */
public final class SpriteSheet {
	private final Image image;
	private final int frameWidth;
	private final int frameHeight;

	public SpriteSheet(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	/**
	 * Draws one frame. With wrap set, the frame number is taken modulo the frame count; without
	 * it a frame past the end is not drawn.
	 */
	public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g, boolean wrap) {
		if (image == null) {
			return;
		}
		// At least one column and one row, even when the image is smaller than a frame.
		int columns = Math.max(1, Graphics.imageWidth(image) / frameWidth);
		int count = columns * Math.max(1, Graphics.imageHeight(image) / frameHeight);
		if (wrap) {
			// The double modulo keeps negatives in range: frame -1 of 8 gives 7.
			frame = ((frame % count) + count) % count;
		} else if (frame < 0 || frame >= count) {
			return;
		}
		// Frame 5 with 4 columns is column 1, row 1.
		g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
	}
}
