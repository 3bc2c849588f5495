/*
 * Starts the game as a MIDlet. The first startApp reads the application properties into static
 * fields, builds the GameState canvas, shows it and starts its loop thread; later calls only show
 * that canvas again. destroyApp ends the loop through Config.enabled and lets the current screen
 * release what it holds.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppCore;
import unnamed.Config;
import unnamed.GameState;

public final class GameMIDlet extends MIDlet {
   public static boolean showExtraItem;
   public static String extraInfoEnabled;
   public static String extraInfoValue;
   public static GameMIDlet instance;
   private GameState canvas;

   protected void startApp() {
      if (this.canvas == null) {
         instance = this;
         // True only when the property is exactly "true"; a missing property gives false.
         showExtraItem = "true".equals(this.getAppProperty("showExtraItem"));
         extraInfoEnabled = this.getAppProperty("extraInfoEnabled");
         extraInfoValue = this.getAppProperty("extraInfoValue");
         this.canvas = new GameState();
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.start();
      } else {
         Display.getDisplay(this).setCurrent(this.canvas);
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      Config.enabled = false;
      if (AppCore.screen != null) {
         AppCore.screen.destroy();
      }
   }
}
