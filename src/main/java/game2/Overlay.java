package game2;

import javax.microedition.lcdui.Image;

/**
 * A scene layer of the battle screen (fog, clouds...): an image repeated across the map width at
 * a fixed height, drifting sideways. The battle screen paints overlayA behind the players and
 * overlayB in front of them.
 */
public final class Overlay {
	private final Image image;
	private final int speed;
	private final int y;
	private int offset;

	public Overlay(Image image, int speed, int y) {
		this.image = image;
		this.speed = speed;
		this.y = y;
	}

	public final void update() {
		if (image == null) {
			return;
		}
		int w = Graphics.imageWidth(image);
		// The double modulo keeps offset in 0..w-1 even for a negative speed. With w 100, offset 0
		// and speed -3: (-3 % 100 + 100) % 100 = 97.
		offset = ((offset + speed) % w + w) % w;
	}

	public final void paint(Graphics g) {
		if (image == null) {
			return;
		}
		int w = Graphics.imageWidth(image);
		// Starts one image width to the left so the gap left by the offset is filled, and repeats
		// up to the map width.
		for (int px = offset - w; px < MapManager.mapWidth; px += w) {
			g.drawImage(image, px, y, 0);
		}
	}
}
