/*
 * Drives the exit prompt from the main menu: the right soft key returns to the menu, the left soft
 * key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import main.GameMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
   @Test
   public void exitAsksThenNoStaysAndYesEndsTheMidlet() throws Exception {
      Phone.start();
      // Five presses down, then the left soft key (-6) opens the prompt, state 4.
      Phone.press(Phone.action(Canvas.DOWN), 5);
      Phone.press(-6);
      assertEquals(4, GameScreen.currentState);
      Phone.press(-7);
      assertEquals(0, GameScreen.currentState);
      Phone.press(-6);
      assertEquals(4, GameScreen.currentState);

      // once the phone's own loop has seen the harness stop it, run as if it went on
      Thread.sleep(Config.frameDelay * 3);
      Config.enabled = true;
      assertNotNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
      Phone.press(-6);
      // Confirming turns Config off and leaves the emulator with no context for the MIDlet.
      assertFalse(Config.enabled);
      assertNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
   }
}
