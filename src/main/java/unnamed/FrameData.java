/*
 * Holds a position and size as four ints, all zero at first.
 */
package unnamed;

final class FrameData {
   public int x;
   public int y;
   public int w;
   public int h;
}
