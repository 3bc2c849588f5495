/*
 * Adds a type and speed to Actor and fills its three shot slots at construction.
 */
package unnamed;

final class Enemy extends Actor {
   public byte type;
   public int speed;
   public Shot[] shots = new Shot[3];

   Enemy() {
      for (int i = 0; i < 3; ++i) {
         this.shots[i] = new Shot();
      }
   }
}
