package game2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frame data of an animated effect or boss sprite: the pieces cut from one image and the
 * frames built from them, read from the "/effect/N/data" resource; the image comes
 * separately. Also opens resource streams from the jar.
 * <p>
 * Data layout (lengths in logical pixels): short nPieces, then per piece short x, y, w, h of
 * its region in the image; short nFrames, then per frame a byte count of parts and per part
 * short dx, short dy (offset from the sprite position) and short piece index.
 */
public final class ResourceLoader {
	public Image image;
	/** Size of the box that holds every frame, anchored at the sprite position. */
	public int frameWidth;
	public int frameHeight;
	private short[][] pieces;
	private short[][][] frames;

	/** A jar resource stream, or null if there is none. */
	public static InputStream open(String path) {
		// getResourceAsStream returns null when the path is not in the jar.
		return ResourceLoader.class.getResourceAsStream(path);
	}

	public final void load(DataInputStream in) throws IOException {
		// Each piece holds x, y, w, h of its region in the image.
		pieces = new short[in.readShort()][4];
		for (int i = 0; i < pieces.length; i++) {
			for (int k = 0; k < 4; k++) {
				pieces[i][k] = in.readShort();
			}
		}
		frames = new short[in.readShort()][][];
		int maxW = 0;
		int maxH = 0;
		for (int f = 0; f < frames.length; f++) {
			// The part count is a signed byte: 0 to 127 parts; a negative count makes the
			// allocation throw.
			frames[f] = new short[in.readByte()][3];
			for (int p = 0; p < frames[f].length; p++) {
				short[] part = frames[f][p];
				part[0] = in.readShort();
				part[1] = in.readShort();
				part[2] = in.readShort();
				// Parts naming no piece are left out of the box size; draw skips them too.
				if (part[2] >= 0 && part[2] < pieces.length) {
					// The absolute offset is used, so the box covers either side: dx -10 with a
					// piece 20 wide gives width 30.
					maxW = Math.max(maxW, Math.abs(part[0]) + pieces[part[2]][2]);
					maxH = Math.max(maxH, Math.abs(part[1]) + pieces[part[2]][3]);
				}
			}
		}
		frameWidth = maxW;
		frameHeight = maxH;
	}

	/** Draws a frame at (x, y); flip 1 mirrors it left to right around x. */
	public final void draw(Graphics g, int frame, int x, int y, int flip) {
		if (image == null || frames == null || frame < 0 || frame >= frames.length) {
			return;
		}
		short[][] parts = frames[frame];
		for (int p = 0; p < parts.length; p++) {
			int index = parts[p][2];
			if (index < 0 || index >= pieces.length) {
				continue;
			}
			short[] piece = pieces[index];
			if (flip == 1) {
				// Mirrored, the piece ends at x - dx: dx 5, width 20 draws from x-25 to x-5, the
				// mirror of x+5 to x+25.
				g.drawRegion(image, piece[0], piece[1], piece[2], piece[3], Sprite.TRANS_MIRROR,
						x - parts[p][0] - piece[2], y + parts[p][1], 0);
			} else {
				g.drawRegion(image, piece[0], piece[1], piece[2], piece[3], 0, x + parts[p][0], y + parts[p][1], 0);
			}
		}
	}
}
