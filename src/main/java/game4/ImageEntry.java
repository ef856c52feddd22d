/*
 * Pairs a land image with its land id, as one entry in MapManager's image cache.
 */
package game4;

import javax.microedition.lcdui.Image;

public final class ImageEntry {
    public Image image;
    public int id;

    public ImageEntry(Image image, int id) {
        this.image = image;
        this.id = id;
    }

}
