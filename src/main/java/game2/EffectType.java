package game2;

import javax.microedition.lcdui.Image;

/**
 * The sprite of one effect type: an image and its frames. The server sends both (reply -112:
 * frame data, then the image). Frame data: a byte count, then per frame six shorts: x, y, width
 * and height in the image, and the offset of the frame from the effect position. With no frame
 * data the whole image is one frame centred on the position.
 */
public final class EffectType {
	public Image image;
	private short[] frames;

	public final void setData(byte[] data) {
		frames = null;
		if (data == null || data.length == 0) {
			return;
		}
		// The frame count is read unsigned, 0..255.
		int n = data[0] & 0xFF;
		// Short data leaves frames null, so the whole image is drawn as one frame. Two frames need
		// 1 + 24 = 25 bytes.
		if (data.length < 1 + n * 12) {
			return;
		}
		short[] f = new short[n * 6];
		for (int i = 0; i < f.length; i++) {
			// Each short is read big-endian.
			f[i] = (short) (((data[1 + i * 2] & 0xFF) << 8) | (data[2 + i * 2] & 0xFF));
		}
		frames = f;
	}

	public final int frameCount() {
		return frames == null ? 1 : frames.length / 6;
	}

	/** Draws frame at (x, y); flags 1 mirrors it left to right around x. */
	public final void draw(Graphics g, int frame, int x, int y, int flags) {
		if (image == null) {
			return;
		}
		// 2 is Sprite.TRANS_MIRROR in MIDP.
		int transform = flags == 1 ? 2 : 0;
		if (frames == null || frames.length == 0) {
			// Anchor 3 is HCENTER | VCENTER, so the whole image is centred on the position.
			g.drawRegion(image, 0, 0, Graphics.imageWidth(image), Graphics.imageHeight(image), transform, x, y, 3);
			return;
		}
		int k = (frame % frameCount()) * 6;
		// Mirroring flips the offset around x. With offset 4 and width 10, the frame spans
		// x+4..x+14 normally and x-14..x-4 mirrored.
		int dx = flags == 1 ? -frames[k + 4] - frames[k + 2] : frames[k + 4];
		// Anchor 0 places the frame by its top-left corner.
		g.drawRegion(image, frames[k], frames[k + 1], frames[k + 2], frames[k + 3], transform, x + dx, y + frames[k + 5], 0);
	}
}
