/*
 * Boots the game in the headless phone once. It checks that the game opens on the main menu in
 * state 0, that two down presses select item 2, that soft key -6 opens state 2, and that -7
 * returns to state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void theMidletShowsTheMainMenuAndItsKeysWalkIt() {
      assertTrue(AppCore.screen instanceof GameScreen);
      assertEquals(0, GameScreen.currentState);
      Phone.press(Phone.action(Canvas.DOWN), 2);
      assertEquals(2, GameState.menuSelection);
      Phone.press(-6);
      assertEquals(2, GameScreen.currentState);
      Phone.press(-7);
      assertEquals(0, GameScreen.currentState);
   }
}
