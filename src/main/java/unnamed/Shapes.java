package unnamed;

import javax.microedition.lcdui.Graphics;

final class Shapes {
   public static void fillBox(Graphics g, int x, int y, int w, int h) {
      g.fillRect(x, y, w, h);
   }

   public static void fillRoundBox(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
      g.fillRoundRect(x, y, w, h, arcW, arcH);
   }
}
