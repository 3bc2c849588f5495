/*
 * A mutable rectangle that fill paints as one solid block.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Rect {
   public int x;
   public int y;
   public int w;
   public int h;

   Rect() {
   }

   Rect(int x, int y, int w, int h) {
      this.set(x, y, w, h);
   }

   public void set(int x, int y, int w, int h) {
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
   }

   public static void fill(Graphics g, Rect r, int color) {
      // fill leaves this colour set on g for whatever draws next.
      g.setColor(color);
      g.fillRect(r.x, r.y, r.w, r.h);
   }
}
