/*
 * Adds a type byte and a speed to the Actor fields.
 */
package unnamed;

final class Rocket extends Actor {
   public byte type;
   public int speed;
}
