/*
 * Loads PNG images by number and caches them, so each id is read once until release empties the
 * cache.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
   private static Hashtable cache = new Hashtable();

   public static Image load(int id) {
      Integer key = new Integer(id);
      Image image = (Image)cache.get(key);
      if (image == null) {
         String name = path(id, ".png");
         try {
            image = Image.createImage(name);
         } catch (IOException e) {
            // A missing image throws at once, naming the path.
            throw new RuntimeException(name);
         }

         cache.put(key, image);
      }

      return image;
   }

   public static void release() {
      cache.clear();
   }

   public static String path(int id, String ext) {
      // The id splits into its top bits and its low ten bits: 6144 gives /img/6_0.png.
      return new StringBuffer("/img/").append(id >> 10).append('_').append(id & 1023).append(ext).toString();
   }
}
