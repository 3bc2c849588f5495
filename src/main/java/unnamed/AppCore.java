package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AppCore {
   // the canvas every screen draws on; it is the GameState
   public static GameCanvas state;
   // the screen shown now
   public static AppCore screen;
   // 1 the menus (GameScreen), 2 the game (GameScreen2)
   static AppCore[] screens = new AppCore[3];

   // reinit: the screen is entered afresh, else it is only resumed
   public static void switchTo(int id, boolean reinit) {
      // the old screen hears whether it is left or only hidden before the new one takes over
      if (screen != null) {
         screen.onVisibilityChanged(!reinit);
      }

      // entering the game afresh always restarts it at phase 16 with the progress counter at zero
      if (id == 2 && reinit) {
         GameState.phase = 16;
         GameState.progressFrame = 0;
      }

      screen = screens[id];
      // the new screen gets the same flag, so a resume on one side is a resume on both
      screen.setActive(!reinit);
   }

   public abstract void paint(Graphics graphics);

   public abstract void handleKeyPressed(int key);

   public void handleKeyReleased(int key) {
   }

   // false: the screen is entered; true: it comes back after an interruption
   public abstract void setActive(boolean resumed);

   // false: the screen is left; true: it is hidden by an interruption
   public abstract void onVisibilityChanged(boolean interrupted);

   public void destroy() {
   }
}
