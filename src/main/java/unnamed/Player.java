/*
 * Extends Actor with a sprite set, health, offsets and a hurt flag, and fills its three part
 * rectangles and three shots in the constructor.
 */
package unnamed;

final class Player extends Actor {
   public SpriteSet sprites;
   public Rect[] parts = new Rect[3];
   public Shot[] shots = new Shot[3];
   public int health;
   public int offsetX;
   public int offsetY;
   public boolean hurt;

   Player() {
      for (int i = 0; i < 3; ++i) {
         this.parts[i] = new Rect();
         this.shots[i] = new Shot();
      }
   }
}
