/*
 * Works out positions and sizes once, from the screen size and the body line height, for the
 * menus, the footer, the sky and ground lines, the HUD bars and the panels.
 */
package unnamed;

public final class Layout {
   public static String cheatCode = "*1379#";
   public static int menuTop;
   public static int contentHeight;
   public static int footerHeight;
   public static int footerInset;
   public static int cursorWidth;
   public static int skyY;
   public static int groundY;
   public static int healthX;
   public static int healthY;
   public static int healthWidth;
   public static int meterHeight;
   public static int powerX;
   public static int powerY;
   public static int powerWidth;
   public static int controlsPanelHeight;
   public static int healPanelHeight;
   public static int doubleShotPanelHeight;
   public static int shieldPanelHeight;
   public static int bulletSlots = 1;

   // sizes from the screen; lineHeight is the body font's
   static void init(int width, int height, int lineHeight) {
      menuTop = 10;
      footerInset = 2;
      // The footer fits one text line plus 4 pixels; with lineHeight 10 on a 208-pixel screen it
      // is 14 high and contentHeight is 208 - 10 - 14 = 184.
      footerHeight = lineHeight + 4;
      contentHeight = height - menuTop - footerHeight;
      cursorWidth = 10;
      skyY = height / 4;
      groundY = height - 10;
      // the two bars sit in the slots of the HUD picture at 0, 0
      healthX = 4;
      healthY = 4;
      healthWidth = 58;
      meterHeight = 5;
      powerX = 4;
      powerY = 13;
      powerWidth = 58;
      // On that screen the controls panel is 138 high (416 / 3, truncated) and the other three
      // panels are 83.
      controlsPanelHeight = height * 2 / 3;
      healPanelHeight = height * 2 / 5;
      doubleShotPanelHeight = healPanelHeight;
      shieldPanelHeight = healPanelHeight;
   }
}
