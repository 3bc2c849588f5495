package unnamed;

import java.lang.reflect.Field;

// reads a private field the tests need to see (the menu of a screen, a pane's scroll line)
final class Peek {
   static Object field(Object owner, String name) {
      try {
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   static int top(TextPane pane) {
      return ((Integer) field(pane, "top")).intValue();
   }

   static MenuScreen menu() {
      return (MenuScreen) field(AppCore.screen, "menu");
   }
}
