/*
 * Loads the shared text table, fonts and text panes, and plays MIDI music through one Player at a
 * time. shared points to the instance constructed last, which static code such as exitGame uses to
 * stop the music. loadAssets must run before font, strings or the panes are read.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class GameAssets extends GameCanvas {
   public static GameAssets shared;
   public static StringTable strings;
   public static Image bodyFont;
   public static Image titleFont;
   public static TextPane text;
   public static boolean soundOn = true;
   public BitmapFont font;
   public TextPane textPane;
   private Player player;

   protected GameAssets() {
      shared = this;
   }

   protected final void loadAssets() {
      strings = new StringTable("/text.txt");
      // Ids go through ImageLoader, so 19457 reads /img/19_1.png and 19456 reads /img/19_0.png.
      bodyFont = ImageLoader.load(19457);
      titleFont = ImageLoader.load(19456);
      this.font = new BitmapFont();
      this.font.use(bodyFont);
      this.textPane = new TextPane();
      text = new TextPane();
   }

   // tunes 0 to 2 loop, the others play once; a phone without sound stays silent
   public final void play(byte id) {
      if (!soundOn) {
         return;
      }

      // Only one tune plays: the previous Player is stopped and closed before a new one is made.
      this.stop();
      try {
         InputStream in = this.getClass().getResourceAsStream(new StringBuffer("/snd/").append(id).append(".mid").toString());
         this.player = Manager.createPlayer(in, "audio/midi");
         this.player.realize();
         if (id <= 2) {
            this.player.setLoopCount(-1);
         }

         this.player.start();
      } catch (Exception e) {
         // A missing file or unsupported format closes the half-built Player, so the game carries
         // on silent.
         this.stop();
      }
   }

   public final void stop() {
      if (this.player != null) {
         try {
            this.player.stop();
         } catch (Exception e) {
         }

         this.player.close();
         // Clearing the field lets stop be called again and play create a fresh Player.
         this.player = null;
      }
   }

   public static void exitGame() {
      // Clearing Config.enabled ends the GameState loop before the MIDlet is destroyed.
      Config.enabled = false;
      shared.stop();
      main.GameMIDlet.instance.notifyDestroyed();
   }
}
