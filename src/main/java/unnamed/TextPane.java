/*
 * Word-wraps a string to a pixel width with a BitmapFont and draws the lines, either all at once
 * with draw or as a scrolling window with paint. wrap splits on line breaks and wrapParagraph
 * fills each line greedily into wrapped. setText wraps with the game font to the screen width less
 * two row gaps and sets how many rows show. scroll and setScrollY move top, the first of the
 * lineCount rows that paint draws centred.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPane {
   public int lineCount;
   private BitmapFont font;
   private Vector wrapped = new Vector();
   private int width;
   private int visibleRows;
   private int top;

   public void wrap(BitmapFont font, String s, int width) {
      this.font = font;
      this.width = width;
      this.wrapped.removeAllElements();
      int start = 0;
      int length = s.length();
      // Using <= keeps a final empty paragraph, so a trailing line break or an empty string yields
      // an empty line.
      while (start <= length) {
         int end = s.indexOf('\n', start);
         if (end < 0) {
            end = length;
         }

         this.wrapParagraph(s.substring(start, end));
         start = end + 1;
      }
   }

   private void wrapParagraph(String p) {
      String line = "";
      int start = 0;
      int length = p.length();
      while (start < length) {
         int end = p.indexOf(' ', start);
         if (end < 0) {
            end = length;
         }

         String word = p.substring(start, end);
         String joined = line.length() == 0 ? word : new StringBuffer(line).append(' ').append(word).toString();
         // The first word of a line is always taken, so a word wider than the width gets a line of
         // its own.
         if (line.length() == 0 || this.font.stringWidth(joined) <= this.width) {
            line = joined;
         } else {
            this.wrapped.addElement(line);
            line = word;
         }

         start = end + 1;
      }

      this.wrapped.addElement(line);
   }

   public void draw(Graphics g, int x, int y, int anchor) {
      int align = Graphics.LEFT;
      if ((anchor & Graphics.HCENTER) != 0) {
         // Moves x from the pane's left edge to its anchor point: half the width for centre, the
         // whole width for right.
         x += this.width >> 1;
         align = Graphics.HCENTER;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x += this.width;
         align = Graphics.RIGHT;
      }

      int h = this.font.height();
      int count = this.wrapped.size();
      for (int i = 0; i < count; ++i) {
         this.font.draw(g, (String)this.wrapped.elementAt(i), x, y + i * h, align | Graphics.TOP);
      }
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.wrapped.size() * this.font.height();
   }

   public void setText(String text, int lines) {
      this.wrap(GameAssets.shared.font, text, GameState.width - (GameState.rowGap << 1));
      this.visibleRows = lines;
      this.top = 0;
      // Only as many rows as were wrapped, and at most lines, are painted.
      this.lineCount = Math.min(this.wrapped.size(), lines);
   }

   public void setTextId(int id, int lines) {
      this.setText(GameAssets.strings.get(id), lines);
   }

   public void paint(Graphics g, int y, boolean clip) {
      int h = this.font.height();
      if (clip) {
         g.setClip(0, y, GameState.width, this.lineCount * h);
      }

      for (int i = 0; i < this.lineCount; ++i) {
         this.font.draw(g, (String)this.wrapped.elementAt(this.top + i), GameState.width >> 1, y + i * h, Graphics.HCENTER | Graphics.TOP);
      }
   }

   public void scroll(boolean up) {
      this.scrollTo(up ? this.top - 1 : this.top + 1);
   }

   public void setScrollY(int px) {
      this.scrollTo(px / this.font.height());
   }

   private void scrollTo(int line) {
      // The last top that still fills visibleRows; with fewer lines than rows it is negative, and
      // the next check turns it into 0.
      int max = this.wrapped.size() - this.visibleRows;
      if (line > max) {
         line = max;
      }

      if (line < 0) {
         line = 0;
      }

      this.top = line;
   }
}
