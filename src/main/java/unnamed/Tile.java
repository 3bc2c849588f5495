/*
 * An image with an x and y position.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Tile {
   public Image image;
   public int x;
   public int y;
}
