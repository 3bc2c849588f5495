/*
 * Plays story mode through the headless phone, using Game's helpers to set fields of the game
 * screen (AppCore.screens[2]) and reach situations quickly. It follows loading, the story and
 * level panels, the control tips, the progress bar, the summary after a finished level, dying and
 * retrying, the boss level, and the pause menu. Each Phone call paints a frame and the game's
 * logic runs in it, so phase numbers are read from GameState after every frame or key press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoryGameTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void aStoryGameLoadsThenShowsItsStoryItsLevelAndTheControlsBeforePlay() {
      GameScreen.currentState = 0;
      GameState.menuSelection = 0;
      GameState.levelReached = 1;
      AppCore.switchTo(1, true);
      // Resetting endPending and the two tip fields brings up the panels as on a first play,
      // whatever earlier tests left.
      Game.field(AppCore.screens[2], "endPending", false);
      Game.field(AppCore.screens[2], "controlsTip", 0);
      Game.field(AppCore.screens[2], "healTip", 0);
      Object before = Game.get("player");
      // Two -6 presses open Play and then the story, entering loading phase 16 at progress frame
      // 1.
      Phone.press(-6, 2);
      assertEquals(16, GameState.phase);
      assertEquals(1, GameState.progressFrame);
      // The player object is replaced on progress frame 10, and phase 16 lasts through frame 25
      // before moving to phase 8 with story text 66.
      Phone.frames(8);
      assertEquals(9, GameState.progressFrame);
      assertSame(before, Game.get("player"));
      Phone.frames(1);
      assertNotSame(before, Game.get("player"));
      Phone.frames(15);
      assertEquals(16, GameState.phase);
      Phone.frames(1);
      assertEquals(8, GameState.phase);
      assertEquals(66, Game.number("levelTextId"));
      // -6 moves from the story panel (phase 8) to the level panel (phase 6) and then to phase 5
      // with text 54.
      Phone.press(-6);
      assertEquals(6, GameState.phase);
      assertEquals(1, GameState.level);
      Phone.press(-6);
      assertEquals(5, GameState.phase);
      assertEquals(54, Game.number("levelTextId"));
      // the first frame of play brings the first pick-up and its panel
      Phone.press(-6);
      assertEquals(5, GameState.phase);
      assertEquals(55, Game.number("levelTextId"));
      // -6 on the second tip panel starts play in phase 4.
      Phone.press(-6);
      assertEquals(4, GameState.phase);
   }

   @Test
   public void theProgressBarGrowsAndAFinishedLevelShowsTheSummaryThenTheNextLevel() {
      GameState.checkpointScore = 0;
      Game.start(0, 1);
      Game.clear();
      // Progress is frameCount times the screen width over 600, so at frameCount 300 it is half
      // the width; setting 599 lets one frame finish level 1.
      Phone.frames(30);
      assertEquals(Game.number("frameCount") * GameState.width / 600, Game.number("progress"));
      Game.field(AppCore.screens[2], "frameCount", 599);
      Phone.frames(1);
      // The finished level goes to phase 21, raises level and levelReached to 2 and saves 500 as
      // the checkpoint score; the next frame shows phase 13, and -6 loads level 2 with story text
      // 67.
      assertEquals(21, GameState.phase);
      assertEquals(2, GameState.level);
      assertEquals(2, GameState.levelReached);
      assertEquals(500, GameState.checkpointScore);
      Phone.frames(1);
      assertEquals(13, GameState.phase);
      Phone.press(-6);
      assertEquals(16, GameState.phase);
      Phone.frames(25);
      assertEquals(8, GameState.phase);
      assertEquals(67, Game.number("levelTextId"));

      // the level before the boss saves the boss's level as reached, as every other level saves the next one
      Game.start(0, 11);
      Game.clear();
      // At frameCount 1799, one frame finishes level 11 and saves 12 as reached.
      Game.field(AppCore.screens[2], "frameCount", 1799);
      Phone.frames(1);
      assertEquals(21, GameState.phase);
      assertEquals(12, GameState.levelReached);
   }

   @Test
   public void dyingShowsTheLoseScreenAndRetryPlaysTheLevelAgainWithTheCarriedScore() {
      // The checkpoint score carries into the started level as its score.
      GameState.checkpointScore = 700;
      Game.start(0, 3);
      Game.clear();
      assertEquals(700, GameState.score);
      Game.player().health = 1;
      // With health 1 and the first enemy placed at (10, 60), ten frames are enough to die, giving
      // phase 9 with lost set.
      Game.put(Game.enemies()[0], 10, 60);
      Phone.frames(10);
      assertEquals(9, GameState.phase);
      assertTrue(GameState.lost);
      // After 21 more frames, -7 retries: loading in phase 16, then the level panel in phase 8,
      // still level 3 with score 700.
      Phone.frames(21);
      Phone.press(-7);
      assertEquals(16, GameState.phase);
      Phone.frames(25);
      assertEquals(8, GameState.phase);
      assertEquals(3, GameState.level);
      assertEquals(700, GameState.score);
   }

   @Test
   public void theLastLevelHasTheBossAloneAndBeatingItWinsTheGame() {
      Game.start(0, 12);
      // Level 12 holds a single enemy of type 4 with 50 hit points and no live pick-up.
      assertEquals(1, Game.enemies().length);
      Enemy boss = Game.enemies()[0];
      assertEquals(4, boss.type);
      assertEquals(50, boss.hitPoints);
      assertFalse(Game.pickUp().alive);
      // ramming the boss costs health and leaves its hit points
      boss.bounds.x = 0;
      boss.bounds.y = Game.player().bounds.y;
      Phone.frames(1);
      // Touching the boss at x 0 on the player's row leaves health at 29 and the boss's hit points
      // unchanged.
      assertEquals(29, Game.player().health);
      assertEquals(50, boss.hitPoints);
      // With the boss at width minus 65 and 1 hit point, key 5 is pressed and up to ten frames run
      // until the phase leaves 4 for the win phase 10.
      boss.bounds.x = GameState.width - 65;
      boss.hitPoints = 1;
      Phone.press('5');
      for (int i = 0; i < 10 && GameState.phase == 4; ++i) {
         Phone.frames(1);
      }

      assertEquals(10, GameState.phase);
      assertTrue(GameState.won);
      Phone.frames(21);
      // -6 after the win screen goes to phase 15 with the level back at 1.
      Phone.press(-6);
      assertEquals(15, GameState.phase);
      assertEquals(1, GameState.level);
      Phone.press(-7);
   }

   @Test
   public void thePauseMenuResumesRestartsTurnsTheSoundShowsHelpAndQuits() {
      Game.start(0, 1);
      Game.clear();
      MenuScreen menu = (MenuScreen) Game.get("menu");
      int down = Phone.action(Canvas.DOWN);
      // In play, -6 pauses in phase 2 and -6 on the first item resumes in phase 4.
      Phone.press(-6);
      assertEquals(2, GameState.phase);
      Phone.press(-6);
      assertEquals(4, GameState.phase);
      Phone.press(-6);
      // Item 1 asks first in menu state 1: -7 cancels, and -6 twice confirms and restarts into
      // loading phase 16.
      Phone.press(down);
      Phone.press(-6);
      assertEquals(1, Game.number("menuState"));
      Phone.press(-7);
      assertEquals(0, Game.number("menuState"));
      Phone.press(-6, 2);
      assertEquals(16, GameState.phase);
      Game.play();
      // Item 2 toggles sound as the options menu does, changing its own text to 11 and back to 10.
      Phone.press(-6);
      Phone.press(down, 2);
      Phone.press(-6);
      assertEquals(11, GameState.soundMode);
      assertFalse(GameAssets.soundOn);
      assertEquals(11, menu.items[2].textId);
      Phone.press(-6);
      assertEquals(10, GameState.soundMode);
      // Item 3 opens help in menu state 2 on the shared text pane, starting with text 27.
      Phone.press(down);
      Phone.press(-6);
      assertEquals(2, Game.number("menuState"));
      Vector help = (Vector) Game.field(GameAssets.shared.textPane, "wrapped", null);
      assertTrue(GameAssets.strings.get(27).startsWith((String) help.elementAt(0)));
      Phone.press(-7);
      // Item 4 opens menu state 3, and -7 there leaves the pause menu in phase 2; -6 twice on it
      // quits to the main menu screen in state 0.
      Phone.press(down);
      Phone.press(-6);
      assertEquals(3, Game.number("menuState"));
      Phone.press(-7);
      assertEquals(2, GameState.phase);
      Phone.press(-6, 2);
      assertSame(AppCore.screens[1], AppCore.screen);
      assertEquals(0, GameScreen.currentState);
   }
}
