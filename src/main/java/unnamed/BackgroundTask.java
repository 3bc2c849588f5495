/*
 * Stops the music, then asks the platform to open the extraItemUrl property and quits the game
 * when platformRequest returns true; a ConnectionNotFoundException is ignored and the game keeps
 * running.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import main.GameMIDlet;

final class BackgroundTask implements Runnable {
   private GameScreen owner;

   BackgroundTask(GameScreen owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.assets.stop();
      String url = GameMIDlet.instance.getAppProperty("extraItemUrl");

      try {
         // true means the browser opens only once the MIDlet has exited
         if (GameMIDlet.instance.platformRequest(url)) {
            GameAssets.exitGame();
         }
      } catch (ConnectionNotFoundException e) {
      }
   }
}
