/*
 * Drives the Play submenu: continuing or restarting the story, picking an arcade world, and a
 * typed cheat code that raises the level and toggles a health flag. openPlay resets the static
 * menu state and opens Play in state 7. assertGameStarted checks that the game screen is up in
 * phase 16 with the expected mode and level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   // back in the main menu, then into Play
   private static void openPlay() {
      GameScreen.currentState = 0;
      GameState.menuSelection = 0;
      AppCore.switchTo(1, true);
      Phone.press(-6);
      assertEquals(7, GameScreen.currentState);
   }

   private static void assertGameStarted(int mode, int level) {
      assertTrue(AppCore.screen instanceof GameScreen2);
      assertEquals(16, GameState.phase);
      assertEquals(mode, GameState.mode);
      // A level of 0 skips the level check, as the arcade start uses.
      if (level != 0) {
         assertEquals(level, GameState.level);
      }
   }

   @Test
   public void theStoryAsksToContinueOnceALevelIsReached() {
      // With levelReached 4, the story asks to continue in state 11: -6 resumes level 4 with the
      // checkpoint score as bonus, and -7 starts over at level 1 and clears the saved progress.
      GameState.levelReached = 4;
      GameState.checkpointScore = 1200;
      openPlay();
      Phone.press(-6);
      assertEquals(11, GameScreen.currentState);
      Phone.press(-6);
      assertGameStarted(0, 4);
      assertEquals(1200, GameState.bonus);

      openPlay();
      Phone.press(-6);
      assertEquals(11, GameScreen.currentState);
      Phone.press(-7);
      assertGameStarted(0, 1);
      assertEquals(1, GameState.levelReached);
      assertEquals(0, GameState.checkpointScore);
   }

   @Test
   public void theArcadeAsksForTheWorldAndStartsIt() {
      GameState.world = 0;
      openPlay();
      // Down and -6 open the world chooser in state 10; one more down picks world 1.
      Phone.press(Phone.action(Canvas.DOWN));
      Phone.press(-6);
      assertEquals(10, GameScreen.currentState);
      Phone.press(Phone.action(Canvas.DOWN));
      Phone.press(-6);
      assertGameStarted(1, 0);
      assertEquals(1, GameState.world);
   }

   @Test
   public void theCheatCodeRaisesTheLevelAndTogglesHealth() {
      GameState.levelReached = 1;
      GameState.level = 1;
      GameScreen.healthCheat = false;
      openPlay();
      // A lone star leaves the level at 1, and backing out discards what was typed.
      Phone.press('*');
      assertEquals(1, GameState.level);
      // going back forgets what was typed
      Phone.press(-7);
      openPlay();
      String code = "*1379#";
      for (int i = 0; i < code.length(); ++i) {
         Phone.press(code.charAt(i));
      }

      // After *1379#, a star raises the level from 1 to 2 and each # flips healthCheat.
      Phone.press('*');
      assertEquals(2, GameState.level);
      Phone.press('#');
      assertTrue(GameScreen.healthCheat);
      Phone.press('#');
      assertFalse(GameScreen.healthCheat);
      Phone.press(-6);
      assertGameStarted(0, 2);
   }
}
