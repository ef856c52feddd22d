/*
 * Pairs a loaded land image with its land id for caching.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class ImageEntry {
   public Image image;
   public int id;

   public ImageEntry(Image image, int id) {
      this.image = image;
      this.id = id;
   }
}
