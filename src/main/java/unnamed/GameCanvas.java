/*
 * Turns raw phone key codes into the small codes the screens use, records which are held in a bit
 * mask, and hands each press or release to AppCore.screen while holding lock, the same lock
 * GameState takes to paint, so input and painting through GameState do not overlap.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas {
   // paint and key events reach the screens one at a time
   static final Object lock = new Object();
   // one bit for each key code that is held down
   private int held;

   // the phone's key code as the code the screens take, 0 for none
   final int toCode(int keyCode) {
      // Digits map to 16 to 25, so key 7 gives 23; every code stays below 32 and so fits one bit
      // of held.
      if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         return 16 + keyCode - KEY_NUM0;
      }

      switch (keyCode) {
         case KEY_STAR:
            return 10;
         case KEY_POUND:
            return 3;
         case -6:
            return 27;
         case -7:
            return 29;
         default:
            break;
      }

      int action;
      try {
         // getGameAction throws for a code with no meaning on the device; such a key is ignored.
         action = this.getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
         return 0;
      }

      switch (action) {
         case UP:
         case LEFT:
         case RIGHT:
         case DOWN:
         case FIRE:
            return action;
         default:
            return 0;
      }
   }

   protected final void keyPressed(int keyCode) {
      int code = this.toCode(keyCode);
      if (code != 0) {
         synchronized (lock) {
            this.held |= 1 << code;
            AppCore.screen.handleKeyPressed(code);
         }
      }
   }

   protected final void keyReleased(int keyCode) {
      int code = this.toCode(keyCode);
      if (code != 0) {
         synchronized (lock) {
            this.held &= ~(1 << code);
            AppCore.screen.handleKeyReleased(code);
         }
      }
   }

   public final boolean isKeyPressed(byte code) {
      return (this.held & 1 << code) != 0;
   }

   public static void drawStrikeLine(Graphics graphics, int x, int y, int width, int thickness) {
      graphics.fillRect(x, y, width, thickness);
   }
}
