/*
 * Tracks menu states and a scrolling list of rows. init builds one MenuEntry per state, prepare
 * allocates the rows, setup stores a state's title, targets and exits, and setItems lays the
 * visible rows out centred in the content area. move wraps the selection past empty rows and
 * scrolls the window, and fillOrder maps each shown slot to an item index. Calls must come in that
 * order, since each uses arrays the earlier one made.
 */
package unnamed;

final class MenuScreen {
   public static int panelY;
   public static int panelMargin;
   public static int panelHeight;
   public GameAssets assets;
   public GameState context;
   public MenuEntry[] entries;
   public MenuItem[] items;
   /**
    * Item index shown in each slot, -1 for an empty slot.
    */
   public int[] order;
   public Rect[] rows;
   public int count;
   public Rect header;
   public int shift;
   /**
    * How many rows fit at once; setItems and move read it, so it must be set before them.
    */
   public int visibleRows;
   /**
    * Index of the first item shown.
    */
   public int scrollOffset;

   public MenuScreen(GameState context) {
      this.context = context;
      this.assets = GameAssets.shared;
   }

   public void init(int maxItems, int states) {
      this.entries = new MenuEntry[states];
      for (int i = 0; i < states; ++i) {
         this.entries[i] = new MenuEntry(maxItems);
      }

      this.header = new Rect(0, Layout.menuTop, GameState.width, Layout.contentHeight);
      this.shift = 1;
      MenuScreen.panelMargin = GameState.rowGap;
   }

   public void prepare(int n) {
      this.items = new MenuItem[n];
      this.order = new int[n];
      this.rows = new Rect[n];
      for (int i = 0; i < n; ++i) {
         this.items[i] = new MenuItem();
         this.order[i] = -1;
      }

      this.count = 0;
   }

   public void setup(int state, int[] itemIds, int[] targets, int titleId, int firstItem, int count, int nextState, int backState, int leftKey, int rightKey) {
      MenuEntry entry = this.entries[state];
      entry.titleId = titleId;
      entry.firstItem = firstItem < 0 ? 0 : firstItem;
      entry.count = count;
      entry.hasTargets = targets != null;
      if (targets != null) {
         // targets may be no longer than the maxItems given to init, or arraycopy throws.
         System.arraycopy(targets, 0, entry.targets, 0, targets.length);
      }

      entry.nextState = nextState;
      entry.backState = backState;
      entry.leftKey = leftKey;
      entry.rightKey = rightKey;
   }

   public void setItems(int state, int[] ids, int count) {
      for (int i = 0; i < count; ++i) {
         this.items[i].textId = ids[i];
      }

      this.count = count;
      int step = GameState.rowGap << 1;
      int shown = this.shownRows();
      // (contentHeight - shown * step) >> 1 centres the block: with rowGap 10, step is 20, and
      // four rows in a 184-high area start at 10 + 52 = 62.
      int y = Layout.menuTop + (Layout.contentHeight - shown * step >> 1);
      for (int r = 0; r < shown; ++r) {
         this.rows[r] = new Rect(0, y + r * step, GameState.width, step);
      }

      this.fillOrder();
      MenuEntry entry = this.entries[state];
      // Clamps a stored selection into the new list; with count 0 it ends at 0.
      if (entry.selected >= count) {
         entry.selected = count - 1;
      }

      if (entry.selected < 0) {
         entry.selected = 0;
      }
   }

   public void moveUp(int state) {
      this.move(state, -1);
   }

   public void moveDown(int state) {
      this.move(state, 1);
   }

   public boolean canGoBack(int state) {
      return this.entries[state].backState != -1;
   }

   public int backTarget(int state) {
      return this.entries[state].backState;
   }

   public boolean canSelect(int state) {
      return this.selectTarget(state) != -1;
   }

   public int selectTarget(int state) {
      MenuEntry entry = this.entries[state];
      // A per-item target wins unless it is -1; otherwise the state's nextState is used, which may
      // itself be -1.
      if (entry.hasTargets && entry.count > 0 && entry.targets[entry.selected] != -1) {
         return entry.targets[entry.selected];
      }

      return entry.nextState;
   }

   private void move(int state, int direction) {
      if (this.count <= 0) {
         return;
      }

      MenuEntry entry = this.entries[state];
      int index = entry.selected;
      // wrap around, passing over empty rows and separators
      for (int i = 0; i < this.count; ++i) {
         // Stepping back from 0 with five rows gives (0 - 1 + 5) % 5 = 4; if every row is empty or
         // a separator the selection stays.
         index = (index + direction + this.count) % this.count;
         if (this.items[index].textId != -1 && this.items[index].textId != -2) {
            entry.selected = index;
            break;
         }
      }

      if (entry.selected < this.scrollOffset) {
         this.scrollOffset = entry.selected;
      } else if (entry.selected >= this.scrollOffset + this.visibleRows) {
         this.scrollOffset = entry.selected - this.visibleRows + 1;
      }

      this.fillOrder();
   }

   private int shownRows() {
      return this.count < this.visibleRows ? this.count : this.visibleRows;
   }

   private void fillOrder() {
      int shown = this.shownRows();
      for (int r = 0; r < this.order.length; ++r) {
         this.order[r] = r < shown ? r + this.scrollOffset : -1;
      }
   }
}
