/*
 * Holds the fields every moving object shares; each instance gets its own bounds Rect.
 */
package unnamed;

class Actor {
   public Rect bounds = new Rect();
   public byte state;
   public int frame;
   public boolean alive;
   public int hitPoints;
}
