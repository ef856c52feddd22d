/*
 * Pairs a land image with the land id it was loaded for.
 */
package game2;

import javax.microedition.lcdui.Image;

public final class CachedImage
{
	public Image image;
	public int id;
	public CachedImage(Image image, int id)
	{
		this.image = image;
		this.id = id;
	}
}
