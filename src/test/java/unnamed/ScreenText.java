package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A Graphics that keeps the text the game's bitmap fonts draw, so a test reads the screen
// as the player does: a line for each row of glyphs, a space where the glyphs leave a gap.
final class ScreenText extends Graphics {
   private final StringBuffer text = new StringBuffer();
   private int lastX;
   private int lastY = -1;

   // paints one frame (the game's logic runs in it too) and reads it
   static String read() {
      ScreenText screen = new ScreenText();
      // Painting also runs the game's logic, so every read advances the game by one frame.
      Phone.canvas.paint(screen);
      return screen.toString();
   }

   // paints frames until the screen shows the text (a request thread answers meanwhile)
   static String waitFor(String wanted) throws InterruptedException {
      // Polls every 50 ms for up to 10 s, and returns the last read either way so that a failed
      // assertion shows the screen.
      long end = System.currentTimeMillis() + 10000;
      String shown = read();
      while (shown.indexOf(wanted) < 0 && System.currentTimeMillis() < end) {
         Thread.sleep(50);
         shown = read();
      }

      return shown;
   }

   public void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
      // Only blits from the two font images count as text.
      if (image != GameAssets.bodyFont && image != GameAssets.titleFont) {
         return;
      }

      // The first glyph always starts a new line because lastY begins at -1, so the text opens
      // with '\n'.
      if (toY != this.lastY) {
         this.text.append('\n');
      } else if (toX != this.lastX + width) {
         this.text.append(' ');
      }

      // Glyphs sit in one row in character order starting at 32, so a source x of 33 × width reads
      // as 65, 'A'.
      this.text.append((char)(x / width + 32));
      this.lastX = toX;
      this.lastY = toY;
   }

   // the rest of what the game draws leaves no text
   public void setColor(int rgb) {
   }

   public void setColor(int red, int green, int blue) {
   }

   public void setClip(int x, int y, int width, int height) {
   }

   public void fillRect(int x, int y, int width, int height) {
   }

   public void drawRect(int x, int y, int width, int height) {
   }

   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
   }

   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
   }

   public void drawImage(Image image, int x, int y, int anchor) {
   }

   public String toString() {
      return this.text.toString();
   }
}
