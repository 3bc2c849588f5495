package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Starts the game in MicroEmulator's headless phone inside the test's JVM, then drives it
// frame by frame and key by key as the phone would.
final class Phone {
   static GameState canvas;
   static Image screen;

   static void start() {
      // Only the first call launches the emulator, so every test class in the JVM drives the same
      // game.
      if (canvas != null) {
         return;
      }

      // With the system class loader the MIDlet runs on the test's own classes, so the tests can
      // read and set its static fields.
      Headless.main(new String[]{"--appclassloader", "system", "main.GameMIDlet"});
      canvas = (GameState) AppCore.state;
      // the tests paint the frames themselves
      Config.enabled = false;
      screen = Image.createImage(GameState.width, GameState.height);
   }

   static void frames(int count) {
      Graphics graphics = screen.getGraphics();
      for (int i = 0; i < count; ++i) {
         canvas.paint(graphics);
      }
   }

   // a key as the phone reports it: soft keys -6 and -7, '0'..'9', '*', '#', or a game action's key
   static void press(int keyCode) {
      // Press and release fall within one frame, so every key is handled by exactly one paint.
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
      frames(1);
   }

   static void press(int keyCode, int times) {
      for (int i = 0; i < times; ++i) {
         press(keyCode);
      }
   }

   static int action(int gameAction) {
      // Which key code belongs to a game action depends on the phone, so the canvas is asked for
      // it.
      return canvas.getKeyCode(gameAction);
   }
}
