/*
 * Loads animation frame data from text resources and a sprite sheet image, then draws cells and
 * looks up part boxes. loadFrames reads each file through readFile and parseLine. These fill
 * frames by state number, append parts to the state last declared, and then stack the states' rows
 * to give each one its sheetY. loadImage must supply the sheet before draw. draw picks a cell
 * along a state's row, while frameAt returns a part's box placed at a position and mirrored when
 * flipped; destroy drops both.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class SpriteSet {
   public Animation[] frames;
   private Image sheet;
   private Animation current;

   // frame data: "s <state> <width> <height> <duration> <cells>" starts a state,
   // "p <part> <x> <y> <w> <h>" adds a part to it, '#' starts a comment line
   public void loadFrames(int[] ids) {
      // Starts empty so the states of all files share one array indexed by state number, which
      // parseLine grows as needed.
      this.frames = new Animation[0];
      for (int i = 0; i < ids.length; ++i) {
         // A part line only joins a state declared earlier in the same file.
         this.current = null;
         this.readFile(ImageLoader.path(ids[i], ".txt"));
      }

      this.current = null;
      // the rows of the sheet are stacked in state order
      int top = 0;
      for (int i = 0; i < this.frames.length; ++i) {
         // Unused state numbers leave null gaps that take no rows: heights 16 and 24 at states 0
         // and 2 give sheetY 0 and 16.
         if (this.frames[i] != null) {
            this.frames[i].sheetY = top;
            top += this.frames[i].height;
         }
      }
   }

   public void loadImage(int id) {
      this.sheet = ImageLoader.load(id);
   }

   // mode is the transform drawn with (GameState.drawMode); flip mirrors the cell
   public void draw(Graphics g, int mode, boolean flip, int state, int frame, int x, int y, int step) {
      Animation anim = this.frames[state];
      // Step slows the animation and the modulo loops it: frame 7, step 2, 3 cells of width 24
      // give 7 / 2 = 3, 3 % 3 = 0, so x 0.
      int cellX = frame / step % anim.cells * anim.width;
      g.drawRegion(this.sheet, cellX, anim.sheetY, anim.width, anim.height, flip ? Sprite.TRANS_MIRROR : mode, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public FrameData frameAt(boolean flip, int state, int frame, int part, int x, int y) {
      Animation anim = this.frames[state];
      FrameData data = new FrameData();
      data.x = x;
      data.y = y;
      for (int i = 0; i < anim.parts.length; i += 5) {
         if (anim.parts[i] == part) {
            data.w = anim.parts[i + 3];
            data.h = anim.parts[i + 4];
            if (flip) {
               // Mirrors the part within the cell: width 50, part x 50 and w 8 at x 0 give 0 + 50
               // - 50 - 8 = -8.
               data.x = x + anim.width - anim.parts[i + 1] - data.w;
            } else {
               data.x = x + anim.parts[i + 1];
            }

            data.y = y + anim.parts[i + 2];
            break;
         }
      }

      // With no matching part, w and h stay 0 and x, y stay the given position.
      return data;
   }

   public void destroy() {
      this.sheet = null;
      this.frames = null;
   }

   private void readFile(String path) {
      InputStream in = this.getClass().getResourceAsStream(path);
      if (in == null) {
         // A missing resource adds no states.
         return;
      }

      StringBuffer line = new StringBuffer();
      try {
         int c;
         while ((c = in.read()) != -1) {
            if (c == '\n') {
               this.parseLine(line.toString());
               line.setLength(0);
            } else if (c != '\r') {
               line.append((char)c);
            }
         }

         // The last line need not end with a newline.
         this.parseLine(line.toString());
      } catch (IOException e) {
      }

      try {
         in.close();
      } catch (IOException e) {
      }
   }

   private void parseLine(String line) {
      line = line.trim();
      if (line.length() == 0 || line.charAt(0) == '#') {
         return;
      }

      int[] values = new int[5];
      int count = 0;
      // Skips the tag letter. Other non-number characters only separate values, numbers past the
      // fifth are ignored, and missing ones stay 0.
      int i = 1;
      int length = line.length();
      while (i < length && count < 5) {
         char c = line.charAt(i);
         if (c == '-' || c >= '0' && c <= '9') {
            int start = i++;
            while (i < length && line.charAt(i) >= '0' && line.charAt(i) <= '9') {
               ++i;
            }

            values[count++] = Integer.parseInt(line.substring(start, i));
         } else {
            ++i;
         }
      }

      switch (line.charAt(0)) {
         case 's': {
            Animation anim = new Animation();
            anim.width = values[1];
            anim.height = values[2];
            anim.duration = values[3];
            anim.cells = values[4];
            if (values[0] >= this.frames.length) {
               // Grows to exactly the state number plus one, keeping the states already read.
               Animation[] grown = new Animation[values[0] + 1];
               System.arraycopy(this.frames, 0, grown, 0, this.frames.length);
               this.frames = grown;
            }

            this.frames[values[0]] = anim;
            this.current = anim;
            break;
         }
         case 'p': {
            // Each part takes five slots (part, x, y, w, h), the stride frameAt walks.
            int[] grown = new int[this.current.parts.length + 5];
            System.arraycopy(this.current.parts, 0, grown, 0, this.current.parts.length);
            System.arraycopy(values, 0, grown, this.current.parts.length, 5);
            this.current.parts = grown;
            break;
         }
         default:
            break;
      }
   }
}
