package unnamed;

import java.lang.reflect.Field;

// Brings the game (GameScreen2) to play as the player does; reaches its private fields for the checks.
final class Game {
   // a private field of owner, set first when value is not null
   static Object field(Object owner, String name, Object value) {
      try {
         // getDeclaredField looks only in the owner's own class, not its superclasses.
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         if (value != null) {
            field.set(owner, value);
         }

         return field.get(owner);
      } catch (Exception e) {
         // Any reflection failure fails the calling test.
         throw new AssertionError(e);
      }
   }

   static Object get(String name) {
      // Reads from AppCore.screens[2], the game screen.
      return field(AppCore.screens[2], name, null);
   }

   static int number(String name) {
      // The field must hold an Integer, or this throws ClassCastException.
      return ((Integer) get(name)).intValue();
   }

   static Player player() {
      return (Player) get("player");
   }

   static Enemy[] enemies() {
      return (Enemy[]) get("enemies");
   }

   static Rocket pickUp() {
      // Only the first pick-up is used.
      return ((Rocket[]) get("pickUps"))[0];
   }

   // a new game; a test that failed midway may have left the keys locked
   static void start(int mode, int level) {
      // false boxes to a non-null Boolean, so it is written.
      field(AppCore.screens[2], "endPending", false);
      GameState.mode = mode;
      GameState.level = level;
      AppCore.switchTo(2, true);
      play();
   }

   // loading, texts and panels pass with the left soft key until two frames of play went by
   static void play() {
      int calm = 0;
      // Gives up after 60 steps. Any non-play phase resets calm, so play must run for two frames
      // in a row.
      for (int i = 0; i < 60 && calm < 2; ++i) {
         if (GameState.phase == 4) {
            Phone.frames(1);
            ++calm;
         } else {
            Phone.press(-6);
            calm = 0;
         }
      }
   }

   // a still enemy of type 0 with one hit point at x, y
   static Enemy put(Enemy enemy, int x, int y) {
      enemy.alive = true;
      enemy.type = 0;
      enemy.state = 0;
      enemy.frame = 0;
      enemy.hitPoints = 1;
      enemy.speed = 0;
      // A 24 by 16 box.
      enemy.bounds.set(x, y, 24, 16);
      return enemy;
   }

   // the enemies, their shots and the pick-up far off to the right
   static void clear() {
      Enemy[] enemies = enemies();
      for (int i = 0; i < enemies.length; ++i) {
         // At x 5000 enemies are far off screen; each enemy is taken to have three shots.
         put(enemies[i], 5000, 100);
         for (int s = 0; s < 3; ++s) {
            enemies[i].shots[s].active = false;
         }
      }

      pickUp().alive = true;
      pickUp().state = 0;
      pickUp().bounds.x = 5000;
   }

   // the first shown line of a text pane
   static int top(TextPane pane) {
      return ((Integer) field(pane, "top", null)).intValue();
   }

   static MenuScreen menu() {
      return (MenuScreen) field(AppCore.screen, "menu", null);
   }

   static void hold(int keyCode, int frames) {
      // Press and release around the frames so the key counts as held for them.
      Phone.canvas.keyPressed(keyCode);
      Phone.frames(frames);
      Phone.canvas.keyReleased(keyCode);
   }
}
