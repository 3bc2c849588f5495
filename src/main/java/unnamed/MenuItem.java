/*
 * Holds one row's text id; -1 leaves the row empty.
 */
package unnamed;

final class MenuItem {
   public int textId = -1;
}
