/*
 * Plays the game in the emulator through Phone and Game and checks its rules: movement and firing,
 * enemy arrival, damage and hit points, pick-ups, arcade worlds, collision edges, spawn timing and
 * placement, and values read from frame data files. The tests share one started phone and the
 * game's static state. So each begins with Game.start, and most call Game.clear to move the
 * enemies and the pick-up out of the way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GamePlayTest {
   @BeforeClass
   public static void start() {
      // Started once for the class; each test then starts its own game.
      Phone.start();
   }

   @Test
   public void theKeysMoveThePlayerFireAShotAndTheSpecialAttackWhenTheMeterIsFull() {
      Game.start(0, 1);
      // With nothing else nearby, each state change comes from the keys pressed.
      Game.clear();
      Player player = Game.player();
      Shot shot = player.shots[0];
      Phone.press('5');
      assertEquals(1, player.state);
      assertTrue(shot.active);
      // The shot starts 10 pixels below the player's top and moves 20 pixels right per frame.
      assertEquals(player.bounds.y + 10, shot.rect.y);
      int x = shot.rect.x;
      Phone.frames(1);
      assertEquals(x + 20, shot.rect.x);
      Phone.frames(6);
      assertFalse(shot.active);

      // The '0' key does not change the state at once: the asserts trace 0, then 6 five frames on,
      // then 2 six frames later, and a second '0' keeps 2.
      Phone.press('0');
      assertEquals(0, player.state);
      Phone.frames(5);
      assertEquals(6, player.state);
      Phone.frames(6);
      assertEquals(2, player.state);
      Phone.frames(20);
      Phone.press('0');
      assertEquals(2, player.state);

      // from the top left corner: up and left stay, then 3 steps right, 2 down, 1 left, 1 up
      Game.hold(Phone.action(Canvas.UP), 2);
      Game.hold(Phone.action(Canvas.LEFT), 2);
      Game.hold('6', 3);
      Game.hold(Phone.action(Canvas.DOWN), 2);
      Game.hold('4', 1);
      Game.hold('2', 1);
      // Held against the corner, up and left do not move. Six pixels per held frame then give 3 ×
      // 6 − 6 = 12 across and 2 × 6 − 6 = 6 down.
      assertEquals(12, player.bounds.x);
      assertEquals(Layout.skyY + 6, player.bounds.y);
      // Thirty held frames reach the far edges, where the box stays inside the screen width and
      // above the ground.
      Game.hold(Phone.action(Canvas.RIGHT), 30);
      Game.hold('8', 30);
      assertEquals(GameState.width - player.bounds.w, player.bounds.x);
      assertEquals(Layout.groundY - player.bounds.h, player.bounds.y);
   }

   @Test
   public void enemiesComeFromTheRightAndShotsOrCollisionsCostHitPointsAndHealth() {
      Game.start(0, 1);
      Enemy[] enemies = Game.enemies();
      int x = enemies[0].bounds.x;
      Phone.frames(1);
      assertTrue(enemies[0].bounds.x < x);

      Game.clear();
      Player player = Game.player();
      // Placed at x 60 in the shot's row, one hit leaves it with 0 hit points and state 1 and adds
      // 10 to the bonus.
      Enemy target = Game.put(enemies[0], 60, player.bounds.y + 5);
      int bonus = GameState.bonus;
      Phone.press('5');
      assertEquals(0, target.hitPoints);
      assertEquals(1, target.state);
      assertEquals(bonus + 10, GameState.bonus);

      Shot shot = enemies[1].shots[0];
      shot.active = true;
      // An enemy shot over the player costs one of the 30 health, sets state 4 and is used up.
      shot.rect.set(40, player.bounds.y + 5, 9, 8);
      Phone.frames(1);
      assertEquals(29, player.health);
      assertEquals(4, player.state);
      assertFalse(shot.active);

      // Flying into an enemy also costs one health and destroys that enemy.
      Enemy rammer = Game.put(enemies[2], 10, player.bounds.y + 5);
      Phone.frames(1);
      assertEquals(28, player.health);
      assertEquals(0, rammer.hitPoints);
      assertEquals(1, rammer.state);
   }

   @Test
   public void pickUpsHealUpToThirtyDoubleTheShotAndShield() {
      Game.start(0, 1);
      Game.clear();
      Player player = Game.player();
      Rocket pickUp = Game.pickUp();
      player.health = 20;
      // Pick-up state 0 heals 5 up to 30: 20 gives 25, and 28 gives 30 rather than 33.
      collect(pickUp, 0);
      assertEquals(25, player.health);
      player.health = 28;
      collect(pickUp, 0);
      assertEquals(30, player.health);

      // State 1 widens fire to three shots, one below the first and one above it.
      collect(pickUp, 1);
      assertEquals(3, Layout.bulletSlots);
      Phone.press('5');
      Phone.frames(1);
      assertTrue(player.shots[1].rect.y > player.shots[0].rect.y);
      assertTrue(player.shots[2].rect.y < player.shots[0].rect.y);

      // State 2 shields the player in state 5, so neither a shot nor a ram costs health.
      collect(pickUp, 2);
      assertEquals(5, player.state);
      Shot shot = Game.enemies()[1].shots[0];
      shot.active = true;
      shot.rect.set(40, player.bounds.y + 5, 9, 8);
      Game.put(Game.enemies()[2], 10, player.bounds.y + 5);
      Phone.frames(1);
      assertEquals(30, player.health);
      assertEquals(5, player.state);
   }

   /**
    * Sets the pick-up on the player with speed 0, so one frame collects the given kind.
    */
   private static void collect(Rocket pickUp, int state) {
      pickUp.alive = true;
      pickUp.state = (byte) state;
      pickUp.speed = 0;
      pickUp.bounds.set(5, Game.player().bounds.y + 5, 16, 16);
      Phone.frames(1);
   }

   @Test
   public void arcadePlaysEachWorldWithItsPicturesAndCraftAndEndsAtTheScoreEntry() {
      // Ground image ids and player heights for worlds 0 and 1.
      int[] ground = {20480, 21505};
      int[] height = {32, 24};
      for (byte world = 0; world < 2; ++world) {
         GameState.world = world;
         Game.start(1, 1);
         assertEquals(4, GameState.phase);
         assertEquals(world, GameState.variant);
         assertSame(ImageLoader.load(ground[world]), ((Image[]) Game.get("groundImages"))[0]);
         assertEquals(height[world], Game.player().bounds.h);
         // With no health the game reaches phase 15, the score entry, within ten frames; -7 leaves
         // it before the next world.
         Game.player().health = 0;
         Phone.frames(10);
         assertEquals(15, GameState.phase);
         Phone.press(-7);
      }
   }

   @Test
   public void onlyOverlappingBoxesCollide() {
      Game.start(0, 1);
      Game.clear();
      Player player = Game.player();
      Enemy enemy = Game.enemies()[0];
      int x = player.bounds.x;
      int y = player.bounds.y;
      // Boxes at the player's right edge, ending exactly at its top (16 high at y − 16), and low
      // across its bottom; none of them may count as a hit.
      int[][] misses = {{x + player.bounds.w, y + 5}, {x + 10, y - 16}, {x + 10, y + player.bounds.h - 5}};
      for (int i = 0; i < misses.length; ++i) {
         Game.put(enemy, misses[i][0], misses[i][1]);
         Phone.frames(1);
         assertEquals(30, player.health);
         assertEquals(1, enemy.hitPoints);
      }

      // A dead enemy overlapping the player does no harm.
      Game.put(enemy, x + 10, y + 5).hitPoints = 0;
      Phone.frames(1);
      assertEquals(30, player.health);
      // One pixel of overlap at the right edge is enough to collide.
      Game.put(enemy, x + player.bounds.w - 1, y + 5);
      Phone.frames(1);
      assertEquals(29, player.health);
      assertEquals(0, enemy.hitPoints);
   }

   @Test
   public void enemiesSpawnByLevelAndFrameOffTheRightInsideThePlayAreaAndPickUpsKeepAway() {
      // At story level 7, type 1 joins from frame 180 and type 2 from 420; arcade level 1 adds
      // them from 600 and 750.
      Game.start(0, 7);
      assertEquals("0", spawned(0));
      assertEquals("01", spawned(180));
      assertEquals("012", spawned(420));
      Game.start(1, 1);
      assertEquals("0", spawned(0));
      assertEquals("01", spawned(600));
      assertEquals("012", spawned(750));
      // two enemies that overlap each other far off leave the new one where it spawned
      Game.clear();
      Enemy spawning = Game.enemies()[2];
      spawning.alive = false;
      Phone.frames(1);
      // The new enemy lies no further than a quarter screen plus its own width beyond the right
      // edge.
      assertTrue(spawning.bounds.x <= GameState.width + spawning.bounds.w + (GameState.width >> 2));
      Game.clear();
      Rocket pickUp = Game.pickUp();
      pickUp.alive = false;
      // A full-height enemy far to the right at speed 3 makes the pick-up spawn 60 beyond its x
      // with the same speed, so one frame later it is at width × 4 + 60 − 3.
      Enemy blocker = Game.put(Game.enemies()[0], GameState.width * 4, 0);
      blocker.bounds.h = GameState.height;
      blocker.speed = 3;
      Phone.frames(1);
      assertEquals(3, pickUp.speed);
      assertEquals(GameState.width * 4 + 60 - 3, pickUp.bounds.x);
   }

   // the enemy types spawned over many frames from the given frame count on, each checked for its place
   private static String spawned(int frameCount) {
      boolean[] seen = new boolean[3];
      Player player = Game.player();
      // Sixty rounds of respawning, collecting every type seen.
      for (int round = 0; round < 60; ++round) {
         Game.clear();
         Enemy[] enemies = Game.enemies();
         for (int i = 0; i < enemies.length; ++i) {
            // With every slot dead, the next frame has to fill each of them, and each is checked.
            enemies[i].alive = false;
         }

         // Set one below the wanted count, just before the frame that spawns.
         Game.field(AppCore.screens[2], "frameCount", frameCount - 1);
         Phone.frames(1);
         for (int i = 0; i < enemies.length; ++i) {
            Rect box = enemies[i].bounds;
            seen[enemies[i].type] = true;
            assertTrue(box.x > GameState.width);
            // Each spawn starts past the right edge, from y 55 down to the ground less the height
            // of the player's part 2.
            assertTrue(box.y >= 55 && box.y + box.h <= Layout.groundY - player.parts[2].h);
         }
      }

      // Seeing types 0 and 1 only gives "01".
      return (seen[0] ? "0" : "") + (seen[1] ? "1" : "") + (seen[2] ? "2" : "");
   }

   @Test
   public void theFrameDataGivesTheBoxesAndDurationsTheGameUses() {
      SpriteSet craft = new SpriteSet();
      craft.loadFrames(new int[]{13313});
      // File 13313 declares states up to 6, so there are seven slots, and state 0 lasts 6.
      assertEquals(7, craft.frames.length);
      assertEquals(6, craft.frames[0].duration);
      // Part 17 of state 1 is at 50, 80 and 8 by 4; flipped in a cell 50 wide it moves to 50 − 50
      // − 8 = −8.
      assertBox(50, 80, 8, 4, craft.frameAt(false, 1, 0, 17, 0, 0));
      assertBox(-8, 80, 8, 4, craft.frameAt(true, 1, 0, 17, 0, 0));
      assertBox(24, 90, 36, 1, craft.frameAt(false, 2, 0, 9, 10, 20));
      // State 3 has no part 17, so the box is empty at the given position.
      assertBox(5, 6, 0, 0, craft.frameAt(false, 3, 0, 17, 5, 6));
      SpriteSet enemies = new SpriteSet();
      enemies.loadFrames(new int[]{14337});
      assertEquals(8, enemies.frames[14].duration);
      SpriteSet none = new SpriteSet();
      none.loadFrames(new int[]{1});
      // Resource 1 has no frame file, so no states are read.
      assertEquals(0, none.frames.length);

      Game.start(0, 1);
      Player player = Game.player();
      // The player takes its offset and part boxes from the same data.
      assertEquals(36, player.offsetX);
      assertEquals(10, player.parts[0].h);
      assertEquals(16, player.parts[1].h);
   }

   private static void assertBox(int x, int y, int w, int h, FrameData box) {
      // Compared as one string, so a failure shows all four values.
      assertEquals(x + "," + y + "," + w + "," + h, box.x + "," + box.y + "," + box.w + "," + box.h);
   }
}
