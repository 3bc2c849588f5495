/*
 * Walks each main-menu entry through the headless phone with real key presses: the sound toggle,
 * Reset, which is struck out until progress is saved, the help and about texts, the high-score
 * table or its chooser, and the optional extra item that hands a URL to the phone. Menu state
 * lives in static fields shared between tests, so every test rebuilds the main menu through
 * mainMenu and first sets the static flags it depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import main.GameMIDlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenusTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   // the main menu afresh with its first item selected
   private static void mainMenu() {
      // Resetting the state and selection before switchTo makes the rebuilt menu start on item 0,
      // and the one painted frame draws it before any key arrives.
      GameScreen.currentState = 0;
      GameState.menuSelection = 0;
      AppCore.switchTo(1, true);
      Phone.frames(1);
   }

   /**
    * Opens main-menu item index by pressing down index times from item 0 and then soft key -6.
    */
   private static void open(int index) {
      mainMenu();
      Phone.press(Phone.action(Canvas.DOWN), index);
      Phone.press(-6);
   }

   // pixels of the line that strikes out Reset
   private static int struckPixels() {
      int[] pixels = new int[GameState.width * GameState.height];
      Phone.screen.getRGB(pixels, 0, GameState.width, 0, 0, GameState.width, GameState.height);
      int count = 0;
      for (int i = 0; i < pixels.length; ++i) {
         // getRGB returns an alpha byte, so only the low 24 bits are compared against the
         // strike-out colour.
         if ((pixels[i] & 0xFFFFFF) == (-9496821 & 0xFFFFFF)) {
            ++count;
         }
      }

      return count;
   }

   @Test
   public void theSoundLineTurnsOffAndOnAgain() {
      // soundMode 10 shows the line with text 10; selecting it switches to mode and text 11 with
      // sound off, and selecting it again restores text 10 and sound.
      GameState.soundMode = 10;
      open(1);
      assertEquals(1, GameScreen.currentState);
      assertEquals(10, Game.menu().items[0].textId);
      Phone.press(-6);
      assertEquals(11, Game.menu().items[0].textId);
      assertEquals(11, GameState.soundMode);
      assertFalse(GameAssets.soundOn);
      Phone.press(-6);
      assertEquals(10, Game.menu().items[0].textId);
      assertTrue(GameAssets.soundOn);
   }

   @Test
   public void resetIsStruckOutAndRefusedUntilSomethingIsSavedThenAsks() {
      // With levelReached 1 the Reset row is drawn struck out, and -6 on it leaves the options
      // menu in state 1.
      GameState.levelReached = 1;
      open(1);
      Phone.press(Phone.action(Canvas.DOWN));
      assertTrue(struckPixels() > 0);
      Phone.press(-6);
      assertEquals(1, GameScreen.currentState);

      GameState.levelReached = 3;
      // One frame repaints the menu so the raised levelReached removes the strike-out.
      Phone.frames(1);
      assertEquals(0, struckPixels());
      // At level 3, -6 asks in state 9: -7 backs out and keeps the progress, while -6 twice
      // reopens the prompt and confirms, setting levelReached back to 1.
      Phone.press(-6);
      assertEquals(9, GameScreen.currentState);
      Phone.press(-7);
      assertEquals(1, GameScreen.currentState);
      assertEquals(3, GameState.levelReached);
      Phone.press(-6);
      Phone.press(-6);
      assertEquals(1, GameScreen.currentState);
      assertEquals(1, GameState.levelReached);
      assertTrue(struckPixels() > 0);
   }

   @Test
   public void helpAndAboutShowTheirTextsAndScrollWithinThem() {
      // Help (item 2) and About (item 3) share one TextPane: down scrolls by one line, up stops at
      // 0, and presses beyond the end stop at the last top line.
      TextPane pane = GameAssets.shared.textPane;
      open(2);
      assertEquals(2, GameScreen.currentState);
      assertTrue(GameAssets.strings.get(27).startsWith(firstLine(pane)));
      assertEquals(0, Game.top(pane));
      Phone.press(Phone.action(Canvas.DOWN));
      assertEquals(1, Game.top(pane));
      Phone.press(Phone.action(Canvas.UP), 2);
      assertEquals(0, Game.top(pane));
      // last is the largest top line, the wrapped line count minus the visible rows; pressing two
      // more times than needed shows the clamp.
      int last = ((Vector) Game.field(pane, "wrapped", null)).size() - pane.lineCount;
      Phone.press(Phone.action(Canvas.DOWN), last + 2);
      assertEquals(last, Game.top(pane));

      open(3);
      assertEquals(3, GameScreen.currentState);
      assertTrue(GameAssets.strings.get(30).startsWith(firstLine(pane)));
      assertEquals(0, Game.top(pane));
      // Reopening Help after About starts at the top again.
      open(2);
      assertEquals(0, Game.top(pane));
   }

   private static String firstLine(TextPane pane) {
      return (String) ((Vector) Game.field(pane, "wrapped", null)).elementAt(0);
   }

   @Test
   public void highScoresShowTheTableOrTheChooserWhenTheBoardIsOn() {
      // With both extra-info fields set, High scores opens the chooser in state 8; after they are
      // cleared, -6 on the same item opens the table in state 5.
      GameMIDlet.extraInfoEnabled = "true";
      GameMIDlet.extraInfoValue = "board";
      open(4);
      assertEquals(8, GameScreen.currentState);
      GameMIDlet.extraInfoEnabled = null;
      GameMIDlet.extraInfoValue = null;
      Phone.press(-7);
      assertEquals(0, GameScreen.currentState);
      Phone.press(-6);
      assertEquals(5, GameScreen.currentState);
      Phone.press(-7);
      assertEquals(0, GameScreen.currentState);
   }

   @Test
   public void moreGamesShowsOnlyWhenAskedAndHandsItsUrlToThePhone() throws Exception {
      // Without showExtraItem the main menu holds six items, the last one with text 20.
      GameMIDlet.showExtraItem = false;
      mainMenu();
      assertEquals(6, Game.menu().count);
      assertEquals(20, Game.menu().items[5].textId);

      final Vector told = new Vector();
      // The emulator reports the URL request as a message, so the texts are collected to look for
      // the line that names the extraItemUrl app property.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable e) {
            told.addElement(text);
         }
      });
      GameMIDlet.showExtraItem = true;
      open(5);
      // The flag is cleared right after opening, so menus that later tests rebuild hold six items
      // again.
      GameMIDlet.showExtraItem = false;
      assertEquals(12, GameScreen.currentState);
      String asked = "MIDlet requests that the device handle the following URL: " + GameMIDlet.instance.getAppProperty("extraItemUrl");
      Phone.press(-6);
      // The message can arrive after press returns, so the loop polls up to 50 times 20 ms, about
      // one second.
      for (int i = 0; i < 50 && !told.contains(asked); ++i) {
         Thread.sleep(20);
      }

      assertTrue(told.contains(asked));
      Phone.press(-7);
      assertEquals(0, GameScreen.currentState);
   }
}
