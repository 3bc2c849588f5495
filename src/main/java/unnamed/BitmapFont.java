/*
 * Draws text from one image strip of 95 equal cells, one for each printable ASCII character from
 * space to tilde, so every character has the same width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
   private Image strip;
   private int cellWidth;
   private int cellHeight;

   public void use(Image strip) {
      this.strip = strip;
      // A 570-pixel strip gives cells 6 pixels wide; any remainder of the division lies past the
      // last cell and is never drawn.
      this.cellWidth = strip.getWidth() / 95;
      this.cellHeight = strip.getHeight();
   }

   public void draw(Graphics g, String s, int x, int y, int anchor) {
      if ((anchor & Graphics.HCENTER) != 0) {
         // Anchors move the start point: "Hi" is 12 pixels wide with 6-pixel cells, so HCENTER at
         // x 60 starts drawing at 54; BASELINE is handled like BOTTOM.
         x -= this.stringWidth(s) >> 1;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= this.stringWidth(s);
      }

      if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
         y -= this.cellHeight;
      } else if ((anchor & Graphics.VCENTER) != 0) {
         y -= this.cellHeight >> 1;
      }

      int length = s.length();
      for (int i = 0; i < length; ++i) {
         int c = s.charAt(i);
         // Characters outside the strip are drawn as '?'; a space draws nothing but still advances
         // x.
         if (c < 32 || c > 126) {
            c = '?';
         }

         if (c != ' ') {
            g.drawRegion(this.strip, (c - 32) * this.cellWidth, 0, this.cellWidth, this.cellHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
         }

         x += this.cellWidth;
      }
   }

   public int stringWidth(String s) {
      return s.length() * this.cellWidth;
   }

   public int charHeight(char c) {
      return this.cellHeight;
   }

   public int height() {
      // One pixel more than a cell, so lines stepped by this value do not touch.
      return this.cellHeight + 1;
   }
}
