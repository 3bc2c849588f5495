/*
 * One shot: whether it is active, its age and its box.
 */
package unnamed;

final class Shot {
   public boolean active;
   public int age;
   public Rect rect = new Rect();
}
