package game2;

import javax.microedition.lcdui.Image;

/**
 * A rock image tinted in the colour of one land (landId), used for the rocks an impact throws
 * out of that land (see HoleEffects).
 */
public final class HoleEffect {
	/**
	 * Matched against Hole.id by HoleEffects.find.
	 */
	public final int landId;
	public final Image image;

	public HoleEffect(int landId, Image image) {
		this.landId = landId;
		this.image = image;
	}
}
