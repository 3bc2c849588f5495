/*
 * Is the one canvas and the game loop. The constructor measures the screen, loads fonts, layout,
 * sound and saved scores, builds the two screens and enters the menus. run repaints about every
 * Config.frameDelay milliseconds while Config.enabled holds, and paint and the visibility
 * callbacks forward to AppCore.screen under the lock shared with key handling. The statics carry
 * sizes and game progress between screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameState extends GameAssets implements Runnable {
   public static int width;
   public static int height;
   public static boolean portrait;
   public static int lineHeight;
   public static int rowGap;
   public static int phase;
   public static int nextPhase;
   public static int progressFrame;
   public static int transition;
   public static int mode;
   public static byte world;
   public static int variant;
   public static int level = 1;
   public static int levelReached = 1;
   public static int startStage;
   public static int stage;
   public static int lives;
   public static int health;
   public static int progress;
   public static int score;
   public static int savedScore;
   public static int checkpointScore;
   public static int bonus;
   public static int counter;
   public static int menuSelection;
   /**
    * 10 means sound on: ScoreTable sets GameAssets.soundOn from this value and saves it.
    */
   public static int soundMode = 10;
   // the transform sprites are drawn with
   public static int drawMode = Sprite.TRANS_NONE;
   public static int resetFlag;
   public static boolean pendingReset;
   public static boolean quitPrompt;
   public static boolean lost;
   public static boolean won;
   public static Image cursorImage;
   public static Soundtrack audio;
   public ScoreTable scores;
   public boolean menuVisible;
   public boolean loading;

   public GameState() {
      // Full screen mode changes the usable size, so it is set before width and height are read.
      this.setFullScreenMode(true);
      width = this.getWidth();
      height = this.getHeight();
      portrait = height > width;
      rowGap = 10;
      AppCore.state = this;
      this.loadAssets();
      // Layout.init needs the body font's line height, so it runs after loadAssets.
      lineHeight = this.font.height();
      Layout.init(width, height, lineHeight);
      cursorImage = ImageLoader.load(6144);
      audio = new Soundtrack();
      this.scores = new ScoreTable();
      AppCore.screens[1] = new GameScreen();
      AppCore.screens[2] = new GameScreen2();
      // Runs last, when sizes, fonts, sound and scores are all in place.
      AppCore.switchTo(1, true);
   }

   public final void start() {
      new Thread(this).start();
   }

   public final void run() {
      while (Config.enabled) {
         long started = System.currentTimeMillis();
         this.repaint();
         this.serviceRepaints();
         // With a 70 ms delay and a 50 ms frame it sleeps 20 ms; a frame slower than the delay
         // still sleeps 1 ms so other threads get time.
         long rest = Config.frameDelay - (System.currentTimeMillis() - started);
         try {
            Thread.sleep(rest > 1 ? rest : 1);
         } catch (InterruptedException e) {
            // An interrupt ends the loop for good.
            return;
         }
      }
   }

   protected final void paint(Graphics graphics) {
      synchronized (lock) {
         AppCore.screen.paint(graphics);
      }
   }

   protected final void hideNotify() {
      synchronized (lock) {
         AppCore.screen.onVisibilityChanged(true);
      }
   }

   protected final void showNotify() {
      synchronized (lock) {
         AppCore.screen.setActive(true);
      }
   }

   // the labels of the two soft keys, as text ids; -1 leaves a key without one
   public final void drawSoftKeys(int left, int right, Graphics graphics) {
      // Resets the clip and the body font in case a screen left a narrower clip or the title font
      // selected.
      graphics.setClip(0, 0, width, height);
      this.font.use(GameAssets.bodyFont);
      if (left != -1) {
         this.font.draw(graphics, GameAssets.strings.get(left), Layout.footerInset, height - Layout.footerInset, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (right != -1) {
         this.font.draw(graphics, GameAssets.strings.get(right), width - Layout.footerInset, height - Layout.footerInset, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }
}
