package unnamed;

/**
 * plain holder; parts.length is always a multiple of five
 */
final class Animation {
   public int width;
   public int height;
   public int duration;
   public int cells;
   // top of this state's row in the sheet
   public int sheetY;
   // five ints a part: id, x, y, w, h (measured in the cell)
   public int[] parts = new int[0];
}
