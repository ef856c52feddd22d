package game2;

import java.io.DataInputStream;

/**
 * The frames of one equipment part (head, body, legs, gun, back, accessory): for each animation
 * frame the icon to draw and its offset. Player.partOffsets picks the frame of each part for a
 * body pose. The sets are held in GameCanvas.partSets, indexed by part id.
 */
public final class PartSprite {
	public Frame[] frames;

	/** One frame of a part: an item icon id and where to draw it relative to the pose. */
	public static final class Frame {
		public short imageId;
		public int dx;
		public int dy;
	}

	public PartSprite(int frameCount) {
		frames = new Frame[frameCount];
		for (int i = 0; i < frameCount; i++) {
			frames[i] = new Frame();
		}
	}

	/**
	 * Reads the part table (server data "dataPart"): a short count of parts, then per part a byte
	 * frame count and per frame a short icon id and two signed bytes dx, dy.
	 */
	public static PartSprite[] readAll(DataInputStream in) throws java.io.IOException {
		// The count is a signed short; a value read as negative makes the array allocation throw.
		int n = in.readShort();
		PartSprite[] parts = new PartSprite[n];
		for (int i = 0; i < n; i++) {
			// Frame count is unsigned, 0 to 255; a part with zero frames is read as an empty set.
			int count = in.readUnsignedByte();
			PartSprite part = new PartSprite(count);
			for (int k = 0; k < count; k++) {
				part.frames[k].imageId = in.readShort();
				// dx and dy are signed bytes, so offsets run from -128 to 127.
				part.frames[k].dx = in.readByte();
				part.frames[k].dy = in.readByte();
			}
			parts[i] = part;
		}
		return parts;
	}
}
