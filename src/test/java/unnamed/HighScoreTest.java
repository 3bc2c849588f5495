/*
 * Checks score entry and saving. A name typed on the multi-tap keys after an arcade game goes into
 * its mode's table, an empty name is refused, and each table keeps the five best. Progress and
 * sound settings saved with the tables come back when a new ScoreTable loads, and Reset in Options
 * clears them. mainMenu and endArcadeGame bring the game to the menu or to the name entry the way
 * a player would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import main.GameMIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   static void mainMenu() {
      // Resets the menu state and selection before switching to screen 1, so the presses that
      // follow start from the first entry.
      GameScreen.currentState = 0;
      GameState.menuSelection = 0;
      AppCore.switchTo(1, true);
      Phone.frames(1);
   }

   // Play -> Arcade -> World 1, then the last life ends with this score as GameScreen2 ends it
   static void endArcadeGame(int score) {
      mainMenu();
      // Play, down to Arcade, then World 1, each chosen with the left soft key.
      Phone.press(-6);
      Phone.press(Phone.action(Canvas.DOWN));
      Phone.press(-6);
      Phone.press(-6);
      // Waits up to 50 frames for phase 16 to end and play, phase 4, to begin.
      for (int i = 0; i < 50 && GameState.phase == 16; ++i) {
         Phone.frames(1);
      }

      assertEquals(4, GameState.phase);
      GameState.score = score;
      GameState.nextPhase = 15;
      Phone.frames(1);
      assertEquals(15, GameState.phase);
   }

   @Test
   public void aNameTypedAfterAGameShowsInTheTableOfItsModeAndIsSavedWithTheProgress() {
      GameMIDlet.extraInfoEnabled = null;
      Phone.canvas.scores.clearData();
      // A mode 0 entry, which must still show after the arcade table gets BoB.
      Phone.canvas.scores.submit("Ada", 900, 0);
      GameState.levelReached = 4;
      GameState.checkpointScore = 2000;
      // Progress and sound values that must be saved along with the scores.
      GameState.soundMode = 11;
      endArcadeGame(4321);
      // # 2 2, 6 6 6, # 2 2 type "BoB"; Delete drops the w still being typed, then the s the key left
      Phone.press('#');
      Phone.press('2', 2);
      Phone.press('6', 3);
      Phone.press('#');
      Phone.press('2', 2);
      Phone.press('9');
      Phone.press(-6);
      Phone.press('7');
      // The pause lets the typed s settle before the left soft key deletes it.
      Phone.frames(15);
      Phone.press(-6);
      // Fire accepts the name, and phase 17 shows the tables.
      Phone.press(Phone.action(Canvas.FIRE));
      assertEquals(17, GameState.phase);
      String shown = ScreenText.read();
      assertTrue(shown, shown.contains("ARCADE\n1. BoB 4321\n"));

      // the next start reads it all back
      GameState.levelReached = 1;
      GameState.checkpointScore = 0;
      GameState.soundMode = 10;
      // A new ScoreTable reads the stored data and puts the saved progress and sound mode back
      // into GameState.
      ScoreTable loaded = new ScoreTable();
      assertEquals(4, GameState.levelReached);
      assertEquals(2000, GameState.checkpointScore);
      assertEquals(11, GameState.soundMode);
      ScreenText tables = new ScreenText();
      // Painted for the current mode and again for mode 0, so both tables land in the same text.
      loaded.paint(tables, 5);
      GameState.mode = 0;
      loaded.paint(tables, 5);
      assertTrue(tables.toString().contains("1. BoB 4321\n"));
      assertTrue(tables.toString().contains("1. Ada 900\n"));
   }

   @Test
   public void anEmptyNameIsRefusedAndSelectGoesBackToTheEntry() {
      GameMIDlet.extraInfoEnabled = null;
      endArcadeGame(500);
      Phone.press('0');
      // A name that is only the space typed by '0' counts as empty: phase 22 shows a warning.
      Phone.press(Phone.action(Canvas.FIRE));
      assertEquals(22, GameState.phase);
      assertTrue(GameState.quitPrompt);
      assertTrue(ScreenText.read().contains("Please enter"));
      Phone.press(-6);
      assertEquals(15, GameState.phase);
      assertFalse(GameState.quitPrompt);
      // the key that leaves the warning types nothing into the name
      assertEquals(" ", Phone.canvas.scores.name.toString());
      Phone.press('2');
      Phone.press(Phone.action(Canvas.FIRE));
      assertEquals(17, GameState.phase);
   }

   @Test
   public void theMenuSavesTheLevelReachedAndResetInOptionsClearsItWithTheTables() {
      Phone.canvas.scores.submit("Ada", 900, 0);
      mainMenu();
      // A menu frame saves the level reached, and a fresh ScoreTable reads 5 back.
      GameState.levelReached = 5;
      Phone.frames(1);
      GameState.levelReached = 1;
      new ScoreTable();
      assertEquals(5, GameState.levelReached);
      Phone.press(Phone.action(Canvas.DOWN));
      Phone.press(-6);
      Phone.press(Phone.action(Canvas.DOWN));
      Phone.press(-6);
      // Options, then Reset, reaches state 9; the left soft key confirms and returns to state 1.
      assertEquals(9, GameScreen.currentState);
      Phone.press(-6);
      assertEquals(1, GameScreen.currentState);
      assertEquals(1, GameState.levelReached);
      assertFalse(Phone.canvas.scores.hasSavedData());
      assertFalse(new ScoreTable().hasSavedData());
   }

   @Test
   public void theTableKeepsTheFiveBestHighestFirstAndAnEqualScoreBelowTheOlder() {
      ScoreTable table = Phone.canvas.scores;
      table.clearData();
      table.submit("Eve", 100, 0);
      table.submit("Dan", 300, 0);
      table.submit("Cy", 200, 0);
      table.submit("Bo", 300, 0);
      // Four entries leave room, so even 1 qualifies.
      assertTrue(table.qualifies(1, 0));
      table.submit("Al", 500, 0);
      // With the table full and Eve lowest at 100, a tie does not qualify but 101 does.
      assertFalse(table.qualifies(100, 0));
      assertTrue(table.qualifies(101, 0));
      table.submit("Fay", 250, 0);
      // Mode 1 keeps its own table, still empty.
      assertTrue(table.qualifies(1, 1));
      GameState.mode = 0;
      ScreenText shown = new ScreenText();
      table.paint(shown, 5);
      // Fay's 250 pushed Eve out, and Bo, equal to the older Dan, stays below him.
      assertTrue(shown.toString(), shown.toString().contains("\n1. Al 500\n2. Dan 300\n3. Bo 300\n4. Fay 250\n5. Cy 200\n"));
   }

   @Test
   public void aFinishedStoryLevelIsSavedAndPlayStoryOffersToContinueFromIt() {
      Phone.canvas.scores.clearData();
      mainMenu();
      GameState.levelReached = 3;
      GameState.checkpointScore = 1500;
      // The menu frame saves story progress, which a new ScoreTable reads back.
      Phone.frames(1);
      GameState.levelReached = 1;
      GameState.checkpointScore = 0;
      new ScoreTable();
      assertEquals(3, GameState.levelReached);
      assertEquals(1500, GameState.checkpointScore);
      Phone.press(-6);
      Phone.press(-6);
      // Play then Story reaches state 11, the offer to continue.
      assertEquals(11, GameScreen.currentState);
      Phone.press(-6);
      assertTrue(AppCore.screen instanceof GameScreen2);
      assertEquals(3, GameState.level);
      // Continuing starts at level 3 with the saved 1500 as bonus.
      assertEquals(1500, GameState.bonus);
   }
}
