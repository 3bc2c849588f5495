/*
 * Drives the pieces under the menus directly instead of through key presses: MenuScreen's
 * selection moves and state targets, the canvas's key-code mapping and held-key tracking,
 * TextPane's wrapping and scroll clamping, and the string table. Phone.start boots the game first,
 * so the shared assets, fonts and canvas these pieces use already exist.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuPartsTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void menuSelectionWrapsSkipsGapsAndFollowsTheTargets() {
      MenuScreen menu = new MenuScreen(Phone.canvas);
      menu.init(7, 3);
      menu.visibleRows = 7;
      menu.prepare(4);
      // the play menu before a level is reached, with a separator and an empty row
      int[] ids = {21, -2, 22, -1};
      // Row ids -2 and -1 are the separator and the empty row, and the second array gives each
      // row's select target.
      menu.setup(0, ids, new int[]{-1, 0, 10, 0}, -1, -1, 4, -1, 0, 0, 1);
      menu.setItems(0, ids, 4);
      menu.entries[0].reset();
      assertEquals(0, menu.entries[0].selected);
      // Row 0 has target -1, so canSelect refuses it, while row 2's target 10 can be selected.
      assertFalse(menu.canSelect(0));
      // Moving down skips the separator at row 1 and lands on row 2; moving down again skips the
      // empty row 3 and wraps to row 0, and moving up wraps back to row 2.
      menu.moveDown(0);
      assertEquals(2, menu.entries[0].selected);
      assertEquals(10, menu.selectTarget(0));
      assertTrue(menu.canSelect(0));
      menu.moveDown(0);
      assertEquals(0, menu.entries[0].selected);
      menu.moveUp(0);
      assertEquals(2, menu.entries[0].selected);
      assertTrue(menu.canGoBack(0));
      assertEquals(0, menu.backTarget(0));

      // a prompt without items goes on to its next state; a state never set up goes nowhere
      menu.setup(1, null, null, -1, 0, -1, 1, 1, 2, 3);
      assertEquals(1, menu.selectTarget(1));
      assertTrue(menu.canSelect(1));
      assertFalse(menu.canGoBack(2));
      assertFalse(menu.canSelect(2));
   }

   @Test
   public void phoneKeysBecomeTheScreensCodes() {
      GameCanvas canvas = Phone.canvas;
      // Digits map to 16 plus their value (KEY_NUM0 to 16, KEY_NUM9 to 25), star maps to 10, pound
      // to 3, and soft keys -6 and -7 to 27 and 29.
      assertEquals(16, canvas.toCode(Canvas.KEY_NUM0));
      assertEquals(21, canvas.toCode(Canvas.KEY_NUM5));
      assertEquals(25, canvas.toCode(Canvas.KEY_NUM9));
      assertEquals(10, canvas.toCode(Canvas.KEY_STAR));
      assertEquals(3, canvas.toCode(Canvas.KEY_POUND));
      assertEquals(27, canvas.toCode(-6));
      assertEquals(29, canvas.toCode(-7));
      int[] actions = {Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE};
      // Each game action's key maps back to that action's own value, and any other key maps to 0.
      for (int i = 0; i < actions.length; ++i) {
         assertEquals(actions[i], canvas.toCode(Phone.action(actions[i])));
      }

      assertEquals(0, canvas.toCode('a'));
      assertEquals(0, canvas.toCode(1000));

      // keyPressed records the code that pound maps to (3), so only that code reads as held until
      // keyReleased clears it.
      canvas.keyPressed(Canvas.KEY_POUND);
      assertTrue(canvas.isKeyPressed((byte) 3));
      assertFalse(canvas.isKeyPressed((byte) 10));
      canvas.keyReleased(Canvas.KEY_POUND);
      assertFalse(canvas.isKeyPressed((byte) 3));
   }

   @Test
   public void theTextPaneWrapsAndScrollsWithinItsLines() {
      BitmapFont font = GameAssets.shared.font;
      font.use(GameAssets.bodyFont);
      TextPane pane = new TextPane();
      // The width fits "aaa bbb" exactly, so "ccc" wraps onto its own line and the blank line
      // between the two newlines stays as an empty entry, making four lines four font heights
      // tall.
      pane.wrap(font, "aaa bbb ccc\n\ndd", font.stringWidth("aaa bbb"));
      assertEquals("[aaa bbb, ccc, , dd]", Game.field(pane, "wrapped", null).toString());
      assertEquals(4 * font.height(), pane.getHeight());

      String text = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10";
      pane.setText(text, 4);
      // setText with 4 visible lines sets the pane width to the screen width less one row gap on
      // each side.
      assertEquals(GameState.width - 2 * GameState.rowGap, pane.getWidth());
      assertEquals(4, pane.lineCount);
      pane.setScrollY(2 * font.height());
      assertEquals(2, Game.top(pane));
      pane.setText(text, 4);
      assertEquals(0, Game.top(pane));
      pane.setScrollY(100 * font.height());
      assertEquals(6, Game.top(pane));
      pane.setScrollY(-font.height());
      assertEquals(0, Game.top(pane));

      // With 2 lines, fewer than the 4 asked for, lineCount drops to 2 and there is nothing to
      // scroll, so the top stays at 0.
      pane.setText("a\nb", 4);
      assertEquals(2, pane.lineCount);
      pane.setScrollY(100 * font.height());
      assertEquals(0, Game.top(pane));
   }

   @Test
   public void theStringTableReadsTextsAndTheirLineBreaks() {
      // Entry 27 is the help text, where the table turns the two-character \n escape into a real
      // newline; entry 4 reads as empty.
      assertEquals("Select", GameAssets.strings.get(0));
      String help = GameAssets.strings.get(27);
      assertTrue(help.indexOf('\n') > 0);
      assertEquals(-1, help.indexOf("\\n"));
      assertEquals("", GameAssets.strings.get(4));
   }
}
