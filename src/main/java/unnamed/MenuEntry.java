/*
 * Holds one menu state's settings: the selection, the title and soft key text ids, per-item
 * targets and the states reached by select and back, with -1 meaning none.
 */
package unnamed;

final class MenuEntry {
   public int selected, titleId, leftKey, rightKey;
   public int firstItem;
   public int count;
   public int[] targets;
   public boolean hasTargets;
   public int nextState;
   public int backState;

   MenuEntry(int maxItems) {
      this.targets = new int[maxItems];
      this.titleId = -1;
      this.leftKey = -1;
      this.rightKey = -1;
      this.nextState = -1;
      this.backState = -1;
   }

   public void reset() {
      this.selected = this.firstItem;
   }
}
