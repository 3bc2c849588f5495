/*
 * Runs the play screen of a side-scrolling shooter. paint is called once per frame and, depending
 * on GameState.phase, draws the loading bar, menu pages, tip panels, level and end screens, or
 * advances and draws the play field. handleKeyPressed and handleKeyReleased drive the same phase
 * machine and set the held-direction flags that updateGame reads. During phase 4, updateGame
 * spawns enemies and one pick-up, steps every animation, resolves hits and scrolls the sky; paint
 * then acts on any GameState.nextPhase request after drawing. startLevel must build sprites,
 * images, hit boxes and counters before play is drawn, and resetGame drops them again.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends AppCore {
   /**
    * Number of enemy slots for the current level: 1 on level 12 outside mode 1, otherwise 5. The
    * per-frame enemy loops are bounded by this value, and initSprites sizes the enemies array to
    * match.
    */
   private static int enemyCount;
   /**
    * Full value of the power meter. drawWorld refills the meter by one per play frame, so going
    * from empty to full takes 100 frames. The power bar width is also scaled by this value.
    */
   private static int meterMax = 100;
   private Tile[] bottomTiles;
   /**
    * Two sky tiles that scrollTopTiles moves 5 px left per play frame and drawTopTiles draws. Each
    * tile wraps to sit behind the other once it has fully left the screen.
    */
   private Tile[] topTiles;
   private GameAssets assets;
   private static MenuScreen menu;
   /**
    * True while the power meter is refilling. Key 16 can start player state 0 only while this is
    * true and the meter is full. After that it stays false until drawWorld has drained the meter
    * to zero.
    */
   private boolean meterRising;
   /**
    * Current power meter value, from 0 to meterMax. It drops by 5 per drawn frame while draining
    * and rises by 1 while refilling.
    */
   private int meter;
   private InfoScreen infoScreen;
   private GameState context;
   /**
    * String id last loaded into the shared text pane. The id comes from the level (66 to 77 for
    * levels 1 to 12) or from the tip being shown (54 to 57).
    */
   private int levelTextId;
   /**
    * Direction keys currently held. Presses set these only in phase 4, and any key release clears
    * all four. movePlayer reads them once per play frame.
    */
   private static boolean leftHeld;
   private static boolean rightHeld;
   private static boolean upHeld;
   private static boolean downHeld;
   private Player player;
   private Enemy[] enemies;
   private Rocket[] rocketBuffer;
   private SpriteSet enemySprites;
   /**
    * Frames spent in player state 5, counted by drawWorld. When a state 5 animation cycle ends and
    * this is above 80, the player returns to state 2. It is zeroed when state 0 finishes and when
    * state 5 ends.
    */
   private int waitTicks;
   private Image bulletImage;
   private Image enemyBulletImage;
   private Image hudImage;
   private static Image winImage;
   private static Image loseImage;
   /**
    * Play frames since startLevel, advanced only in phase 4. It drives level progress, ground
    * scrolling and the time-based enemy mix in spawnEnemies.
    */
   private int frameCount;
   /**
    * Left edge of the remaining-distance strip of the progress bar. drawWorld sets it to progress
    * + 3 after drawing the strip, so the strip trails the arrows by one frame.
    */
   private int progressX;
   /**
    * Length of the progress bar in pixels, set to the screen width. In mode 0, levels 1 to 11 end
    * when progress reaches this value.
    */
   private int barWidth;
   private int barHeight;
   private int barOffsetX;
   private int barY;
   /**
    * Distance covered in the level, in pixels. updateProgress computes it as frameCount * barWidth
    * divided by a per-level frame count.
    */
   private int progress;
   private int barInset;
   /**
    * Base speed of spawned enemies outside phase 1. startLevel sets it to (level - 1) / 3 + 6,
    * giving 6 for levels 1 to 3, 7 for levels 4 to 6, 8 for levels 7 to 9 and 9 for levels 10 to
    * 12.
    */
   public static int speed;
   public static int levelCount;
   private Image[] groundImages;
   private Image[] skyImages;
   /**
    * Three pick-ups are created. The spawn, move, draw and collision code use only slot 0, so at
    * most one pick-up is active at a time.
    */
   private Rocket[] pickUps;
   private boolean paused;
   /**
    * Raised by 3 on each direction press in phase 4 while it is below 6; startLevel sets it to 6.
    */
   private int fireCharge;
   private SpriteSet pickUpSprites;
   /**
    * Counts each active shot per drawn frame while double shot is on, and double shot ends when it
    * reaches 100. With three shots in flight it rises by 3 per frame.
    */
   private int powerTimer;
   /**
    * Set by collecting pick-up state 1. While true, firing launches three shots and hits remove 2
    * enemy hit points instead of 1.
    */
   private boolean doubleShot;
   /**
    * Tip flags, one per pick-up kind plus one for controls, kept separately for mode 0 (plain
    * names) and mode 1 (arcade names). The values are 0 (not shown yet), 1 (showing in phase 5)
    * and 2 (dismissed). They are zeroed only by the constructor, so each tip appears once per
    * screen instance.
    */
   private int healTip;
   private int doubleShotTip;
   private int shieldTip;
   private int controlsTip;
   private int arcadeHealTip;
   private int arcadeDoubleShotTip;
   private int arcadeShieldTip;
   private int arcadeControlsTip;
   /**
    * Row selected on the current menu list page, copied from the page entry each time the list is
    * painted.
    */
   public static int selectedItem;
   private int loadPercent;
   /**
    * Menu page currently shown. Page 0 is a list, pages 1 and 3 are message panels drawn over the
    * play field, and page 2 is scrolling text.
    */
   private static int menuState;
   /**
    * Frame counter for the key-blocking period after endPending is set; updateFlash resets it to
    * 0.
    */
   private byte flashTick;
   private static int unusedCounter = 0;
   private static int screenWidth = 0;
   private static int controlsPanelY = 0;
   private static int pickUpPanelY = 0;
   /**
    * While true, handleKeyPressed ignores every key. updateFlash clears it about 21 frames later
    * in the phases that call it.
    */
   private boolean endPending;
   /**
    * Frame counter for blinking the health bar when health is low; it wraps to 0 after 100.
    */
   private int healthBlinkTick;
   /**
    * Frame counter for blinking the progress strip near the end of a level.
    */
   private int arrowTick;
   private boolean healthBlink;
   private boolean arrowBlink;
   /**
    * The progress strip starts blinking once progress passes the screen width minus this many
    * pixels.
    */
   private int arrowMargin = 40;
   /**
    * Set when a level is completed or the game is won. The score table is then cleared once,
    * either by drawEndScreen on the win screen or on the second frame of phase 13.
    */
   private boolean scorePending;
   private boolean scoreShown;
   /**
    * One shared generator used by every randomRange call: spawn positions, speeds, types and
    * pick-up kinds.
    */
   private static Random random;

   static {
      random = new Random();
   }

   /**
    * Sets per-instance defaults: all tips unseen, level 1, base speed 6, and one bullet slot
    * because doubleShot starts false. Sprite sets stay null until startLevel builds them, so the
    * play field can only be drawn after the loading phase has run startLevel.
    */
   public GameScreen2() {
      this.context = (GameState)AppCore.state;
      Config.enabled = true;
      speed = 6;
      this.healTip = 0;
      this.doubleShotTip = 0;
      this.shieldTip = 0;
      this.controlsTip = 0;
      this.arcadeHealTip = 0;
      this.arcadeDoubleShotTip = 0;
      this.arcadeShieldTip = 0;
      this.arcadeControlsTip = 0;
      this.assets = GameAssets.shared;
      GameState.level = 1;
      if (this.doubleShot) {
         Layout.bulletSlots = 3;
      } else {
         Layout.bulletSlots = 1;
      }

      this.meterRising = true;
      this.enemySprites = null;
      this.pickUpSprites = null;
      this.infoScreen = new InfoScreen(this.context);
   }

   /**
    * Drops level images, then sprites, actors and shots, then the shared win and lose images.
    * startLevel calls this first, so it can run whether or not a level was loaded.
    */
   private void resetGame() {
      this.releaseLevelImages();
      this.releaseResources();
      releaseEndImages();
   }

   /**
    * Destroys the pick-up, enemy and player sprite sets and clears the shot and hit-box
    * references. Each block checks its field for null first, so a second call skips what is
    * already emptied.
    */
   private void releaseResources() {
      if (this.pickUpSprites != null) {
         this.pickUpSprites.destroy();
         this.pickUpSprites = null;
      }

      if (this.enemySprites != null) {
         this.enemySprites.destroy();
         this.enemySprites = null;
      }

      if (this.enemies != null) {
         for (int i = 0; i < this.enemies.length; ++i) {
            Enemy enemy = this.enemies[i];
            for (int j = 0; j < 3; ++j) {
               enemy.shots[j] = null;
            }

            enemy.shots = null;
         }

         this.enemies = null;
      }

      if (this.player != null) {
         this.player.sprites.destroy();
         this.player.sprites = null;
         Player released = this.player;
         for (int i = 0; i < 3; ++i) {
            released.shots[i] = null;
         }

         released.shots = null;

         for (int i = 0; i < released.parts.length; ++i) {
            released.parts[i] = null;
         }

         released.parts = null;
         this.player = null;
      }

      if (this.bulletImage != null) {
         this.bulletImage = null;
      }

      if (this.enemyBulletImage != null) {
         this.enemyBulletImage = null;
      }

      if (this.enemies != null) {
         for (int i = 0; i < enemyCount; ++i) {
            this.enemies[i] = null;
         }
      }

      if (this.rocketBuffer != null) {
         for (int i = 0; i <= 0; ++i) {
            this.rocketBuffer[0] = null;
         }
      }
   }

   /**
    * Called when the screen is dismissed; releases everything the level loaded.
    */
   public final void destroy() {
      this.resetGame();
   }

   /**
    * Entry point for each frame. Phase 16 draws the loading bar and builds the level part way
    * through loading; every other phase is handled by the switch. Outside phase 16 the audio is
    * updated first. Several play phases call updateGame as well as drawing, so game time only
    * moves forward while paint is being called.
    */
   public final void paint(Graphics graphics) {
      if (GameState.phase != 16) {
         GameState.audio.update();
         switch (GameState.phase) {
            case 1:
               this.drawWorld(graphics);
               return;
            case 2: {
               // Message pages 1 and 3 sit over the frozen play field; the list and text pages get
               // a plain background.
               if (menuState != 1 && menuState != 3) {
                  clearScreen(graphics);
               } else {
                  this.drawWorld(graphics);
               }

               MenuScreen screen = menu;
               int state = menuState;
               // Menu state -1 draws nothing beyond the background.
               if (state != -1) {
                  if (state == 2) {
                     // The text page draws its title, centred, one pixel below the menu top, with
                     // the text pane two row gaps further down.
                     screen.header.y = Layout.menuTop + 1;
                     if (screen.entries[state].titleId != -1) {
                        screen.assets.font.use(GameAssets.titleFont);
                        String title = GameAssets.strings.get(screen.entries[state].titleId).toUpperCase();
                        int titleWidth = screen.assets.font.stringWidth(title.toUpperCase());
                        screen.assets.font.draw(graphics, title, GameState.width - titleWidth >> 1, screen.header.y, Graphics.TOP | Graphics.LEFT);
                     }

                     screen.assets.textPane.paint(graphics, screen.header.y + (GameState.rowGap << 1), true);
                     graphics.setClip(0, 0, GameState.width, GameState.height);
                  } else if (state != 1 && state != 3) {
                     screen.assets.font.use(GameAssets.bodyFont);
                     screen.assets.font.height();
                     selectedItem = screen.entries[state].selected;
                     int count = screen.count;
                     // A text id of -2 on the first item hides every row.
                     if (screen.items[0].textId == -2) {
                        count = 0;
                     }

                     // Rows are drawn in display order, and drawing stops at the first order entry
                     // of -1 or at an item whose text id is -1.
                     for (int row = 0; row < count && screen.order[row] != -1 && screen.items[screen.order[row]].textId != -1; ++row) {
                        int item = screen.order[row];
                        screen.assets.font.use(GameAssets.bodyFont);
                        if (screen.items[item].textId != -1 && screen.items[item].textId != -2) {
                           if (screen.entries[state].selected == item) {
                              // highlight behind the selected row
                              int highlightHeight = GameState.rowGap + (GameState.rowGap >> screen.shift);
                              // The highlight is centred on the text line. With rowGap 20, shift 1
                              // and lineHeight 14, the highlight is 20 + 10 = 30 px high and
                              // starts (30 - 14) / 2 = 8 px above the row.
                              int highlightY = screen.rows[row].y - (highlightHeight - GameState.lineHeight >> 1);
                              int highlightWidth = GameState.width - (Layout.cursorWidth << 1) - 2;
                              graphics.setColor(6824960);
                              graphics.fillRect(Layout.cursorWidth, highlightY, highlightWidth, highlightHeight);
                           }

                           String label = GameAssets.strings.get(screen.items[item].textId);
                           screen.assets.font.draw(graphics, label, GameState.width >> 1, screen.rows[row].y, Graphics.TOP | Graphics.HCENTER);
                        }
                     }
                  } else {
                     // Message pages: the panel box reaches two margins above the text and extends
                     // four margins past its height.
                     drawBox(graphics, 0, MenuScreen.panelY - (MenuScreen.panelMargin << 1), GameState.width, MenuScreen.panelHeight + (MenuScreen.panelMargin << 2));
                     screen.assets.font.use(GameAssets.bodyFont);
                     GameAssets.text.draw(graphics, MenuScreen.panelMargin, MenuScreen.panelY, Graphics.TOP | Graphics.HCENTER);
                  }

                  // Soft key labels come from the entry of the page being shown.
                  screen.context.drawSoftKeys(screen.entries[state].leftKey, screen.entries[state].rightKey, graphics);
                  graphics.setClip(0, 0, GameState.width, GameState.height);
               }

               return;
            }
            case 3:
               return;
            case 4:
               this.updateGame();
               this.drawWorld(graphics);
               // Once the frame is drawn, this carries out any phase change requested through
               // GameState.nextPhase, which is set by the player's death animation or the boss
               // defeat.
               if (GameState.nextPhase != 4) {
                  switch (GameState.nextPhase) {
                     case 9:
                        // Player death in mode 0 frees the level, switches to the lose screen and
                        // adds the pending bonus to the score. loadEndImages runs after the phase
                        // is set because it picks the image by phase.
                        this.releaseResources();
                        GameState.lost = true;
                        GameState.phase = 9;
                        loadEndImages();
                        GameState.score += this.context.bonus;
                        this.assets.stop();
                        this.assets.play((byte) 6);
                        break;
                     case 10:
                        // Boss defeat shows the win screen, marks the score table for clearing,
                        // and blocks keys until updateFlash releases them.
                        this.releaseResources();
                        GameState.phase = 10;
                        loadEndImages();
                        GameState.won = true;
                        this.scorePending = true;
                        this.assets.stop();
                        this.assets.play((byte) 5);
                        this.endPending = true;
                        break;
                     case 13:
                        // Adds the bonus, submits the score with an empty name, and leaves for
                        // screen 1.
                        this.releaseResources();
                        this.endPending = false;
                        GameState.score += this.context.bonus;
                        this.context.scores.begin(GameState.score);
                        this.context.scores.submit("", GameState.score, GameState.mode);
                        GameScreen.currentState = 5;
                        GameState.transition = 0;
                        AppCore.switchTo(1, true);
                        break;
                     case 15:
                        // Adds the bonus and goes straight to score entry. The player's death sets
                        // this request outside mode 0.
                        this.releaseResources();
                        this.endPending = false;
                        GameState.score += this.context.bonus;
                        this.context.scores.begin(GameState.score);
                        GameState.phase = 15;
                        break;
                     default:
                        break;
                  }
               }

               // The cursor image is drawn 10 px from the bottom, on the right in portrait and on
               // the left otherwise.
               if (GameState.portrait) {
                  drawCenteredImage(graphics, GameState.width - 10, GameState.height - 10);
                  return;
               }

               drawCenteredImage(graphics, 10, GameState.height - 10);
               return;
            case 5:
               // Tip panel over the play field. updateGame acts only in phase 4, so play stays
               // frozen until a key dismisses the tip.
               this.drawWorld(graphics);
               this.updateGame();
               this.drawTipPanel(graphics);
               return;
            case 6: {
               this.drawWorld(graphics);
               this.updateGame();
               // The level banner box is two 'R' heights tall and centred vertically; its text
               // baseline sits 4 px below the middle.
               int rowHeight = this.assets.font.charHeight('R');
               screenWidth = GameState.width;
               this.assets.font.use(GameAssets.bodyFont);
               drawBox(graphics, 0, (GameState.height >> 1) - rowHeight, screenWidth, rowHeight << 1);
               this.assets.font.draw(graphics, "Level : " + GameState.level, GameState.width >> 1, (GameState.height >> 1) + 4, Graphics.BASELINE | Graphics.HCENTER);
               this.context.drawSoftKeys(42, -1, graphics);
               return;
            }
            case 7:
               return;
            case 8:
               // Level intro text, centred vertically. For example, 4 lines of a 14 px font on a
               // 320 px screen start at (320 - 56) / 2 = 132.
               this.updateGame();
               clearScreen(graphics);
               graphics.setClip(0, 0, GameState.width, GameState.height);
               this.updateLevelText();
               this.assets.textPane.setTextId(this.levelTextId, 10);
               this.assets.textPane.paint(graphics, GameState.height - this.assets.textPane.lineCount * this.assets.font.height() >> 1, true);
               graphics.setClip(0, 0, GameState.width, GameState.height);
               this.context.drawSoftKeys(42, -1, graphics);
               this.context.scores.tick();
               return;
            case 9:
               // Lose screen: drawn over the stopped background, with updateFlash counting down
               // the key block.
               this.drawEndScreen(graphics);
               this.updateFlash();
               return;
            case 10:
               this.drawEndScreen(graphics);
               this.updateFlash();
               return;
            case 11:
            // Phases 11 and 12 only redraw the play field; a confirm key starts the next level
            // from them.
            case 12:
               this.drawWorld(graphics);
               return;
            case 13: {
               // The count is level - 1 because checkLevelProgress has already advanced the level
               // when this screen appears.
               clearScreen(graphics);
               this.assets.font.use(GameAssets.bodyFont);
               this.assets.font.draw(graphics, "Levels Completed: " + (GameState.level - 1), GameState.width >> 1, (GameState.height >> 1) - (this.assets.font.height() << 2), Graphics.TOP | Graphics.HCENTER);
               String message = GameAssets.strings.get(83);
               this.assets.textPane.setText(message, 5);
               this.assets.textPane.paint(graphics, (GameState.height >> 1) - this.assets.font.height(), true);
               graphics.setClip(0, 0, GameState.width, GameState.height);
               this.assets.font.draw(graphics, "Your Score : " + GameState.score, GameState.width >> 1, (GameState.height >> 1) + (this.assets.font.height() << 1), Graphics.TOP | Graphics.HCENTER);
               graphics.setClip(0, 0, GameState.width, GameState.height);
               // A lost game gets two soft keys, one of which is handled as key 29 and leaves the
               // screen.
               if (!GameState.lost) {
                  this.context.drawSoftKeys(42, -1, graphics);
               } else {
                  this.context.drawSoftKeys(38, 7, graphics);
               }

               // the score table is cleared one frame after this screen first shows
               if (this.scorePending) {
                  if (this.scoreShown) {
                     this.context.scores.clear();
                     this.scorePending = false;
                     this.scoreShown = false;
                  }

                  this.scoreShown = true;
               }

               graphics.setClip(0, 0, GameState.width, GameState.height);
               this.updateFlash();
               return;
            }
            case 15:
               // Score entry: the table animates and draws itself, while handleKeyPressed feeds it
               // characters.
               clearScreen(graphics);
               this.context.scores.update();
               this.context.scores.paint(graphics);
               return;
            case 17:
               clearScreen(graphics);
               this.context.scores.paint(graphics, GameState.phase);
               return;
            case 19:
               this.drawSubmitPrompt(graphics);
               return;
            case 20:
               graphics.setColor(0);
               graphics.fillRect(0, 0, GameState.width, GameState.height);
               clearScreen(graphics);
               this.infoScreen.paint(graphics);
               return;
            case 21:
               // Level complete: one more play frame is drawn. In mode 0 the level-complete screen
               // (phase 13) follows with lost cleared, so a key there loads the next level.
               this.drawWorld(graphics);
               this.updateGame();
               if (GameState.mode == 0) {
                  GameState.lost = false;
                  GameState.phase = 13;
                  this.releaseResources();
                  loadEndImages();
                  this.assets.stop();
               }

               this.endPending = false;
               this.updateFlash();
               break;
            case 22: {
               // Message centred in a box two 'R' heights taller than the wrapped text; only key
               // 27 leaves it, to score entry.
               clearScreen(graphics);
               this.assets.font.use(GameAssets.bodyFont);
               GameAssets.text.wrap(this.assets.font, GameAssets.strings.get(81), GameState.width - 50);
               int boxHeight = (this.assets.font.charHeight('R') << 1) + GameAssets.text.getHeight();
               int boxTop = (GameState.height >> 1) - (boxHeight >> 1);
               GameAssets.text.draw(graphics, GameState.width - GameAssets.text.getWidth() >> 1, boxTop + this.assets.font.charHeight('R'), Graphics.TOP | Graphics.HCENTER);
               this.context.drawSoftKeys(0, -1, graphics);
               return;
            }
            default:
               break;
         }

         return;
      }

      // The level is built mid-load, when drawLoading has just raised the counter to 10, while the
      // bar keeps filling. At 100 percent drawLoading resets the counter to 0 and leaves phase 16,
      // so startLevel runs once per load.
      this.drawLoading(graphics);
      if (GameState.progressFrame == 10) {
         this.startLevel();
      }
   }

   /**
    * Draws the load bar and raises GameState.progressFrame by one per frame. The percentage is
    * frame * 100 / 25, so the bar is full after 25 frames. The fill width uses whole hundredths:
    * on a 240 px screen loaderWidth is 240 / 100 * 100 + 4 = 204, and a full fill is 100 * 2 = 200
    * px.
    */
   private void drawLoading(Graphics graphics) {
      graphics.setColor(12939054);
      graphics.fillRect(0, 0, GameState.width, GameState.height);
      this.loadPercent = GameState.progressFrame * 100 / 25;
      if (this.loadPercent >= 100) {
         this.loadPercent = 100;
      }

      graphics.setColor(16777215);
      int loaderWidth = GameState.width / 100 * 100 + 4;
      int loaderY = GameState.height - 30 - 10;
      int loaderX = GameState.width - loaderWidth >> 1;
      graphics.setColor(4276545);
      graphics.fillRoundRect(loaderX, loaderY, loaderWidth, 15, 15, 15);
      graphics.setColor(1907997);
      graphics.fillRoundRect(loaderX + 1, loaderY + 1, loaderWidth - 2, 13, 13, 13);
      graphics.setColor(6824960);
      graphics.fillRoundRect(loaderX + 2, loaderY + 2, this.loadPercent * (loaderWidth / 100), 11, 11, 11);
      if (this.loadPercent < 100) {
         ++GameState.progressFrame;
         return;
      }

      // When loading finishes, the next phase depends on mode: 8 (level text) for mode 0, 4 (play)
      // for mode 1, 6 otherwise. If menu page 1 was the last page shown, play starts directly.
      if (GameState.mode == 0) {
         GameState.phase = 8;
         this.updateLevelText();
         this.assets.textPane.setTextId(this.levelTextId, 10);
      } else if (GameState.mode == 1) {
         GameState.phase = 4;
      } else {
         GameState.phase = 6;
      }

      if (menuState == 1) {
         GameState.phase = 4;
      }

      this.loadPercent = 0;
      GameState.progressFrame = 0;
   }

   /**
    * With resumed false, builds a fresh menu and shows its main page. With resumed true during
    * play, opens the menu exactly as the 8/27 key does in phase 4.
    */
   public final void setActive(boolean resumed) {
      if (!resumed) {
         menu = new MenuScreen(this.context);
         this.context.menuVisible = true;
         menu.init(7, 4);
         this.showMenu(0, true);
         return;
      }

      if (GameState.phase == 4) {
         GameState.phase = 18;
         this.showMenu(0, true);
         GameState.phase = 2;
      }
   }

   public final void onVisibilityChanged(boolean interrupted) {
   }

   /**
    * Makes target the current page and rebuilds its rows; -1 means the main page with a reset.
    * When reset is true, the page entry is restored before setup. Page 0 takes its sound row label
    * from GameState.soundMode. Pages 1 and 3 wrap their message to the screen width minus two
    * margins. Page 2 fills the text pane with as many lines as fit.
    */
   private void showMenu(int target, boolean reset) {
      this.assets.font.use(GameAssets.bodyFont);
      if (target == -1) {
         target = 0;
         menuState = 0;
         reset = true;
      }

      menuState = target;
      menu.visibleRows = 7;
      menu.scrollOffset = 0;
      if (reset) {
         menu.entries[target].reset();
      }

      menu.prepare(6);
      switch (target) {
         case 0: {
            int[] labels = new int[]{23, 24, GameState.soundMode, 16, 25};
            int[] links = new int[]{-1, 1, 0, 2, 3};
            int length = labels.length;
            menu.setup(target, labels, links, -1, -1, length, -1, -1, 0, -1);
            menu.setItems(target, labels, length);
            return;
         }
         case 1:
            GameAssets.text.wrap(this.assets.font, GameAssets.strings.get(47), GameState.width - (MenuScreen.panelMargin << 1));
            MenuScreen.panelHeight = GameAssets.text.getHeight();
            // The panel is centred above one row gap: with height 320, rowGap 20 and a 60 px
            // message, panelY = (320 - 20 - 60) / 2 = 120.
            MenuScreen.panelY = (GameState.height - GameState.rowGap) - MenuScreen.panelHeight >> 1;
            menu.setup(target, null, null, -1, -1, 0, -1, 0, 2, 3);
            return;
         case 2: {
            // Lines available below three row gaps, minus one. For example, (320 - 60) / 14 = 18,
            // less one gives 17.
            int lines = (GameState.height - GameState.rowGap * 3) / GameState.lineHeight - 1;
            String text = GameAssets.strings.get(27);
            this.assets.textPane.setText(text, lines);
            menu.setup(target, null, null, 16, -1, 0, -1, 0, -1, 1);
            break;
         }
         case 3:
            GameAssets.text.wrap(this.assets.font, GameAssets.strings.get(48), GameState.width - (MenuScreen.panelMargin << 1));
            MenuScreen.panelHeight = GameAssets.text.getHeight();
            MenuScreen.panelY = (GameState.height - GameState.rowGap) - MenuScreen.panelHeight >> 1;
            menu.setup(target, null, null, -1, -1, 0, -1, 0, 2, 3);
            return;
         default:
            break;
      }
   }

   /**
    * Dispatches one key press by key code and phase. Phases 22 and 15 are checked first. In the
    * main switch, the pairs 1/18, 2/20, 5/22 and 6/24 act as up, left, right and down. Keys 8/27
    * and 21 share most confirm actions, but in play 8/27 opens the menu while 21 fires. Key 16
    * starts player state 0, and key 29 goes back or leaves.
    */
   public final void handleKeyPressed(int key) {
      if (this.endPending) {
         return;
      }

      // In phase 22 only key 27 is acted on here; other keys carry on to the checks below.
      if (GameState.phase == 22) {
         switch (key) {
            case 27:
               GameState.quitPrompt = false;
               GameState.phase = 15;
               return;
            default:
               break;
         }
      }

      if (GameState.phase == 15) {
         switch (key) {
            // Key 29 abandons score entry, returns to screen 1 and releases the level.
            case 29:
               GameScreen.currentState = 0;
               GameState.transition = 0;
               AppCore.switchTo(1, true);
               this.resetGame();
               return;
            default:
               // number keys become their character codes for name entry
               if (key == 16) {
                  key = 48;
               }

               if (key == 17) {
                  key = 49;
               }

               if (key == 18) {
                  key = 50;
               }

               if (key == 19) {
                  key = 51;
               }

               if (key == 20) {
                  key = 52;
               }

               if (key == 21) {
                  key = 53;
               }

               if (key == 22) {
                  key = 54;
               }

               if (key == 23) {
                  key = 55;
               }

               if (key == 24) {
                  key = 56;
               }

               if (key == 25) {
                  key = 57;
               }

               // Key 3 becomes 35, the '#' character code, and puts the score entry in shifted
               // mode before the key is passed on.
               if (key == 3) {
                  key = 35;
                  this.context.scores.shifted = true;
               }

               this.context.scores.handleKey(key);
               return;
         }
      }

      keys:
      switch (key) {
         case 1:
         case 18:
            switch (GameState.phase) {
               case 2:
                  // On the scrolling text page, the up key scrolls the text instead of moving the
                  // selection.
                  if (menuState == 2) {
                     this.assets.textPane.scroll(true);
                     return;
                  }

                  menu.moveUp(menuState);
                  return;
               case 3:
               case 5:
               case 7:
               case 8:
               case 9:
                  this.assets.textPane.scroll(true);
                  return;
               // In play, a direction press only sets its held flag; updateGame does the moving.
               // Both exits from this branch end the method.
               case 4:
                  upHeld = true;
                  if (this.fireCharge < 6) {
                     this.fireCharge += 3;
                     break;
                  }

                  break keys;
               default:
                  break;
            }

            return;
         case 2:
         case 20:
            switch (GameState.phase) {
               case 4:
                  leftHeld = true;
                  if (this.fireCharge < 6) {
                     this.fireCharge += 3;
                     break;
                  }

                  break keys;
               default:
                  break;
            }

            return;
         case 4:
            return;
         case 5:
         case 22:
            switch (GameState.phase) {
               case 4:
                  rightHeld = true;
                  if (this.fireCharge < 6) {
                     this.fireCharge += 3;
                     break;
                  }

                  break keys;
               default:
                  break;
            }

            return;
         case 6:
         case 24:
            switch (GameState.phase) {
               case 2:
                  if (menuState == 2) {
                     this.assets.textPane.scroll(false);
                     return;
                  }

                  menu.moveDown(menuState);
                  return;
               case 3:
               case 5:
               case 7:
               case 8:
               case 9:
                  this.assets.textPane.scroll(false);
                  return;
               case 4:
                  downHeld = true;
                  if (this.fireCharge < 6) {
                     this.fireCharge += 3;
                     break;
                  }

                  break keys;
               default:
                  break;
            }

            return;
         case 8:
         case 27:
            switch (GameState.phase) {
               case 1:
                  GameState.phase = 4;
                  return;
               case 2:
                  this.handleMenuAction(key);
                  return;
               // Opens the in-game menu. Phase 18 is set only while showMenu runs, and phase 2
               // follows.
               case 4:
                  GameState.phase = 18;
                  this.showMenu(0, true);
                  GameState.phase = 2;
                  return;
               // Dismisses the tip that is showing by turning its flag from 1 to 2, checking the
               // flags in this order, and resumes play.
               case 5:
                  GameState.phase = 4;
                  if (this.controlsTip == 1) {
                     this.controlsTip = 2;
                     return;
                  }

                  if (this.arcadeControlsTip == 1) {
                     this.arcadeControlsTip = 2;
                     return;
                  }

                  if (this.healTip == 1) {
                     this.healTip = 2;
                     return;
                  }

                  if (this.arcadeHealTip == 1) {
                     this.arcadeHealTip = 2;
                     return;
                  }

                  if (this.doubleShotTip == 1) {
                     this.doubleShotTip = 2;
                     return;
                  }

                  if (this.arcadeDoubleShotTip == 1) {
                     this.arcadeDoubleShotTip = 2;
                     return;
                  }

                  if (this.shieldTip == 1) {
                     this.shieldTip = 2;
                     return;
                  }

                  if (this.arcadeShieldTip == 1) {
                     this.arcadeShieldTip = 2;
                     return;
                  }
                  break;
               case 6:
                  // The first time play starts in each mode, the controls tip (text 54) is shown
                  // instead. Its line count is the panel height minus two cursor heights, in text
                  // lines, minus one.
                  if (this.controlsTip == 0 && GameState.mode == 0) {
                     GameState.phase = 5;
                     this.levelTextId = 54;
                     int lines = (Layout.controlsPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
                     this.assets.textPane.setTextId(this.levelTextId, lines);
                     this.controlsTip = 1;
                     return;
                  }

                  if (this.arcadeControlsTip == 0 && GameState.mode == 1) {
                     GameState.phase = 5;
                     this.arcadeControlsTip = 1;
                     this.levelTextId = 54;
                     int lines = (Layout.controlsPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
                     this.assets.textPane.setTextId(this.levelTextId, lines);
                     return;
                  }

                  GameState.phase = 4;
                  return;
               // After the level text, mode 0 spawns the first wave and shows the level banner;
               // other modes go to the tip phase.
               case 8:
                  if (GameState.mode == 0) {
                     this.spawnEnemies();
                     GameState.phase = 6;
                     return;
                  }

                  GameState.phase = 5;
                  return;
               // After a loss, the confirm key starts score entry with the current score.
               case 9:
                  this.resetGame();
                  this.context.scores.begin(GameState.score);
                  GameState.phase = 15;
                  return;
               // After a win, the run is reset to level 1 with no checkpoint score, the table is
               // cleared, and score entry starts.
               case 10:
                  this.resetGame();
                  this.context.scores.begin(GameState.score);
                  GameState.startStage = 1;
                  GameState.level = 1;
                  GameState.checkpointScore = 0;
                  this.context.scores.clear();
                  GameState.phase = 15;
                  return;
               // Phases 11 and 12 rebuild the level and show its text.
               case 11:
                  GameState.phase = 8;
                  this.startLevel();
                  return;
               case 12:
                  GameState.phase = 8;
                  this.startLevel();
                  return;
               // With neither flag set, a level was just completed, so the next level loads. After
               // a win or loss the flags are cleared, and score entry opens only if the table
               // accepts the score and it is positive. A qualifying zero score keeps this screen;
               // a score that does not qualify gets no reaction.
               case 13:
                  if (!GameState.lost && !GameState.won) {
                     GameState.phase = 16;
                     return;
                  }

                  GameState.lost = false;
                  GameState.won = false;
                  if (this.context.scores.qualifies(GameState.score, GameState.mode)) {
                     if (GameState.score > 0) {
                        this.resetGame();
                        this.context.scores.begin(GameState.score);
                        GameState.phase = 15;
                        return;
                     }

                     GameState.phase = 13;
                     return;
                  }
                  break;
               case 17:
                  return;
               case 19:
                  GameState.phase = 20;
                  InfoScreen.mode = 20;
                  this.infoScreen.show();
                  return;
               case 20:
                  return;
               default:
                  return;
            }
            break;
         case 16:
            // Key 16 needs phase 4, a full meter with the refill flag set, and the player outside
            // states 0, 5 and 6. It restarts the player in state 0 and starts draining the meter.
            if (GameState.phase == 4 && this.player.state != 5 && this.player.state != 0 && this.player.state != 6 && this.meterRising && this.meter >= meterMax) {
               this.player.frame = 0;
               this.player.state = 0;
               this.meterRising = false;
            }
            break;
         case 21:
            switch (GameState.phase) {
               case 1:
                  GameState.phase = 4;
                  return;
               case 2:
                  this.handleMenuAction(key);
                  return;
               case 4:
                  // Firing works only from player states other than 0, 1, 3, 5 and 6, and only
                  // while no active bullet slot still has a shot in flight. State 1 then launches
                  // the shot in updatePlayerState. Firing also clears player.hurt, which lets
                  // shots damage the boss again.
                  if (this.player.state != 6 && this.player.state != 1 && this.player.state != 3) {
                     if (this.player.state == 5 || this.player.state == 6 || this.player.state == 0) {
                        return;
                     }

                     boolean shotInFlight = false;
                     for (int slot = 0; slot < Layout.bulletSlots; ++slot) {
                        if (this.player.shots[slot].active) {
                           shotInFlight = true;
                        }
                     }

                     if (!shotInFlight) {
                        this.player.frame = 0;
                        if (this.player.state != 5) {
                           this.player.state = 1;
                           this.player.hurt = false;
                           return;
                        }
                     }
                  }
                  break;
               case 5:
                  GameState.phase = 4;
                  if (this.controlsTip == 1) {
                     this.controlsTip = 2;
                     return;
                  }

                  if (this.arcadeControlsTip == 1) {
                     this.arcadeControlsTip = 2;
                     return;
                  }

                  if (this.healTip == 1) {
                     this.healTip = 2;
                     return;
                  }

                  if (this.arcadeHealTip == 1) {
                     this.arcadeHealTip = 2;
                     return;
                  }

                  if (this.doubleShotTip == 1) {
                     this.doubleShotTip = 2;
                     return;
                  }

                  if (this.arcadeDoubleShotTip == 1) {
                     this.arcadeDoubleShotTip = 2;
                     return;
                  }

                  if (this.shieldTip == 1) {
                     this.shieldTip = 2;
                     return;
                  }

                  if (this.arcadeShieldTip == 1) {
                     this.arcadeShieldTip = 2;
                     return;
                  }
                  break;
               case 6:
                  if (this.controlsTip == 0 && GameState.mode == 0) {
                     GameState.phase = 5;
                     this.levelTextId = 54;
                     int lines = (Layout.controlsPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
                     this.assets.textPane.setTextId(this.levelTextId, lines);
                     // Unlike the 8/27 path, key 21 also sets the pane's scroll position to one
                     // page of lines.
                     this.assets.textPane.setScrollY(lines * GameState.lineHeight);
                     this.controlsTip = 1;
                     return;
                  }

                  if (this.arcadeControlsTip == 0 && GameState.mode == 1) {
                     GameState.phase = 5;
                     this.arcadeControlsTip = 1;
                     this.levelTextId = 54;
                     int lines = (Layout.controlsPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
                     this.assets.textPane.setTextId(this.levelTextId, lines);
                     this.assets.textPane.setScrollY(lines * GameState.lineHeight);
                     return;
                  }

                  GameState.phase = 4;
                  return;
               case 8:
                  if (GameState.mode == 0) {
                     this.spawnEnemies();
                     GameState.phase = 6;
                     return;
                  }

                  GameState.phase = 5;
                  return;
               case 9:
                  this.resetGame();
                  this.context.scores.begin(GameState.score);
                  GameState.phase = 15;
                  return;
               case 10:
                  this.resetGame();
                  this.context.scores.begin(GameState.score);
                  GameState.startStage = 1;
                  GameState.level = 1;
                  GameState.checkpointScore = 0;
                  this.context.scores.clear();
                  GameState.phase = 15;
                  return;
               case 11:
                  this.startLevel();
                  GameState.phase = 8;
                  return;
               case 12:
                  this.startLevel();
                  GameState.phase = 8;
                  return;
               case 13:
                  if (!GameState.lost && !GameState.won) {
                     GameState.phase = 16;
                     return;
                  }

                  GameState.lost = false;
                  GameState.won = false;
                  if (this.context.scores.qualifies(GameState.score, GameState.mode)) {
                     if (GameState.score > 0) {
                        this.resetGame();
                        this.context.scores.begin(GameState.score);
                        GameState.phase = 15;
                        return;
                     }

                     GameState.phase = 13;
                     return;
                  }
                  break;
               default:
                  return;
            }
            break;
         case 29:
            switch (GameState.phase) {
               case 2:
                  this.showPreviousMenu();
                  return;
               // Retry after a loss: the level reloads through phase 16, and outside mode 1 the
               // score falls back to GameState.savedScore.
               case 9:
                  releaseEndImages();
                  GameState.phase = 16;
                  if (GameState.mode != 1) {
                     GameState.score = GameState.savedScore;
                     return;
                  }

                  break keys;
               case 13:
                  // Key 29 on the lost-game summary clears the result and returns to screen 1.
                  if (GameState.lost) {
                     GameState.lost = false;
                     GameState.won = false;
                     this.resetGame();
                     GameScreen.currentState = 0;
                     GameState.transition = 0;
                     AppCore.switchTo(1, true);
                     return;
                  }

                  break keys;
               // Leaves the info or score screen: it detaches the info screen, flags a pending
               // reset and returns to screen 1.
               case 17:
                  GameState.resetFlag = 0;
                  this.infoScreen.active = false;
                  this.infoScreen.owner = null;
                  GameState.pendingReset = true;
                  GameScreen.currentState = 0;
                  GameState.transition = 0;
                  AppCore.switchTo(1, true);
                  this.resetGame();
                  break;
               // Declining the prompt returns to screen 1 without submitting.
               case 19:
                  GameScreen.currentState = 0;
                  GameState.transition = 0;
                  AppCore.switchTo(1, true);
                  this.resetGame();
                  return;
               case 20:
                  GameState.resetFlag = 0;
                  this.infoScreen.active = false;
                  this.infoScreen.owner = null;
                  GameState.pendingReset = true;
                  GameScreen.currentState = 0;
                  GameState.transition = 0;
                  AppCore.switchTo(1, true);
                  this.resetGame();
                  return;
               default:
                  break;
            }

            return;
         default:
            break;
      }
   }

   /**
    * Goes to the page the current page links back to, if it has one, keeping that page's previous
    * selection.
    */
   private void showPreviousMenu() {
      if (menu.canGoBack(menuState)) {
         this.showMenu(menu.backTarget(menuState), false);
      }
   }

   /**
    * Acts on the selected row of the current page. Unless the row resumed play, it then follows
    * the page's link to another page, resetting that page only when it differs from the current
    * one.
    */
   private void handleMenuAction(int key) {
      boolean handled = false;
      switch (menuState) {
         case 0:
            if (menu.items[menu.entries[menuState].selected].textId != -1 && menu.items[menu.entries[menuState].selected].textId != -2) {
               switch (menu.items[menu.entries[menuState].selected].textId) {
                  // The sound row's text id switches between 10 and 11. GameState.soundMode keeps
                  // the new id, and showMenu uses it as that row's label the next time page 0 is
                  // built.
                  case 10:
                     GameState.soundMode = 11;
                     GameAssets.soundOn = false;
                     this.assets.stop();
                     break;
                  case 11:
                     GameState.soundMode = 10;
                     GameAssets.soundOn = true;
                     this.assets.stop();
                     this.assets.play((byte) 4);
                     break;
                  // Resume: setting handled skips the link step, so no page is shown over play.
                  case 23:
                     handled = true;
                     GameState.audio.reset();
                     GameState.phase = 4;
                     break;
                  default:
                     break;
               }
            }
            break;
         // Pages 1 and 3 act only on key 27; keys 8 and 21 return without doing anything. Page 1
         // reloads the level through phase 16, and page 3 releases the level and leaves for screen
         // 1.
         case 1:
            if (key != 8 && key != 21) {
               GameState.phase = 16;
               menuState = 0;
               break;
            }

            return;
         case 3:
            if (key != 8 && key != 21) {
               this.resetGame();
               GameScreen.currentState = 0;
               GameState.transition = 0;
               AppCore.switchTo(1, true);
               break;
            }

            return;
         default:
            break;
      }

      if (!handled && menu.canSelect(menuState)) {
         int target = menu.selectTarget(menuState);
         this.showMenu(target, target != menuState);
      }
   }

   /**
    * Any release clears all four held flags before the per-key switch. Letting go of one key while
    * holding another therefore stops movement until a new press.
    */
   public final void handleKeyReleased(int key) {
      leftHeld = false;
      rightHeld = false;
      upHeld = false;
      downHeld = false;
      switch (key) {
         case 1:
         case 18:
            switch (GameState.phase) {
               case 4:
               case 5:
                  upHeld = false;
                  break;
               default:
                  break;
            }

            return;
         case 2:
         case 20:
            switch (GameState.phase) {
               case 4:
               case 5:
                  leftHeld = false;
                  break;
               default:
                  break;
            }

            return;
         case 5:
         case 22:
            switch (GameState.phase) {
               case 4:
               case 5:
                  rightHeld = false;
                  break;
               default:
                  break;
            }

            return;
         case 6:
         case 24:
            switch (GameState.phase) {
               case 3:
               case 4:
               case 5:
               case 8:
                  downHeld = false;
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   /**
    * Shows the right half of GameState.cursorImage with its left edge at x. The clip is half the
    * image wide and starts at x, and the image is drawn half its width to the left. For a 20 px
    * image at x = 230, the image spans 220 to 240 and only 230 to 240 is visible.
    */
   private static void drawCenteredImage(Graphics graphics, int x, int y) {
      graphics.setClip(x, y, GameState.cursorImage.getWidth() >> 1, GameState.cursorImage.getHeight());
      graphics.drawImage(GameState.cursorImage, x - (GameState.cursorImage.getWidth() >> 1), y, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, GameState.width, GameState.height);
   }

   /**
    * Counts frames while endPending is set and clears it when the byte counter passes 20, on the
    * 21st call, so keys stay blocked for about 21 frames.
    */
   private void updateFlash() {
      if (this.endPending) {
         ++this.flashTick;
         if (this.flashTick > 20) {
            this.endPending = false;
            this.flashTick = 0;
         }
      }
   }

   /**
    * Maps levels 1 to 12 onto string ids 66 to 77; any other level keeps the previous id.
    */
   private void updateLevelText() {
      switch (GameState.level) {
         case 1:
            this.levelTextId = 66;
            break;
         case 2:
            this.levelTextId = 67;
            break;
         case 3:
            this.levelTextId = 68;
            break;
         case 4:
            this.levelTextId = 69;
            break;
         case 5:
            this.levelTextId = 70;
            break;
         case 6:
            this.levelTextId = 71;
            break;
         case 7:
            this.levelTextId = 72;
            break;
         case 8:
            this.levelTextId = 73;
            break;
         case 9:
            this.levelTextId = 74;
            break;
         case 10:
            this.levelTextId = 75;
            break;
         case 11:
            this.levelTextId = 76;
            break;
         case 12:
            this.levelTextId = 77;
            break;
         default:
            break;
      }

      GameAssets.strings.get(this.levelTextId);
   }

   /**
    * Filled panel with a two-pixel border inset by 2 px. For a 240 x 40 box, the border rectangles
    * are 236 x 36 at offset (2, 2) and 234 x 34 at (3, 3).
    */
   private static void drawBox(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(12939054);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(6824960);
      graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
      graphics.setColor(6824960);
      graphics.drawRect(x + 2 + 1, y + 2 + 1, width - 4 - 2, height - 4 - 2);
   }

   /**
    * Draws the panel for the tip whose flag is 1, checking controls, heal, double shot and shield
    * in that order. Each panel is centred vertically, and the text pane is centred on a line count
    * computed the same way as when the text was loaded.
    */
   private void drawTipPanel(Graphics graphics) {
      screenWidth = GameState.width;
      this.assets.font.use(GameAssets.bodyFont);
      if (this.controlsTip == 1 || this.arcadeControlsTip == 1) {
         int lines = (Layout.controlsPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
         controlsPanelY = (GameState.height >> 1) - (Layout.controlsPanelHeight >> 1);
         drawBox(graphics, 0, controlsPanelY, screenWidth, Layout.controlsPanelHeight);
         this.assets.textPane.paint(graphics, (GameState.height >> 1) - (lines * GameState.lineHeight >> 1), true);
         graphics.setClip(0, 0, GameState.width, GameState.height);
         this.context.drawSoftKeys(42, -1, graphics);
      } else if (this.healTip == 1 || this.arcadeHealTip == 1) {
         pickUpPanelY = (GameState.height >> 1) - (Layout.healPanelHeight >> 1);
         drawBox(graphics, 0, pickUpPanelY, screenWidth, Layout.healPanelHeight);
         int lines = (Layout.healPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
         this.assets.textPane.paint(graphics, (GameState.height >> 1) - (lines * GameState.lineHeight >> 1), true);
         graphics.setClip(0, 0, GameState.width, GameState.height);
         this.context.drawSoftKeys(42, -1, graphics);
      } else if (this.doubleShotTip == 1 || this.arcadeDoubleShotTip == 1) {
         int lines = (Layout.doubleShotPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
         pickUpPanelY = (GameState.height >> 1) - (Layout.doubleShotPanelHeight >> 1);
         drawBox(graphics, 0, pickUpPanelY, screenWidth, Layout.doubleShotPanelHeight);
         this.assets.textPane.paint(graphics, (GameState.height >> 1) - (lines * GameState.lineHeight >> 1), true);
         graphics.setClip(0, 0, GameState.width, GameState.height);
         this.context.drawSoftKeys(42, -1, graphics);
      } else if (this.shieldTip == 1 || this.arcadeShieldTip == 1) {
         int lines = (Layout.shieldPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
         pickUpPanelY = (GameState.height >> 1) - (Layout.shieldPanelHeight >> 1);
         drawBox(graphics, 0, pickUpPanelY, screenWidth, Layout.shieldPanelHeight);
         this.assets.textPane.paint(graphics, (GameState.height >> 1) - (lines * GameState.lineHeight >> 1), true);
         graphics.setClip(0, 0, GameState.width, GameState.height);
         this.context.drawSoftKeys(42, -1, graphics);
      }
   }

   /**
    * Draws the stopped background with the win or lose image centred. On a win it also clears the
    * score table once, if scorePending is set.
    */
   private void drawEndScreen(Graphics graphics) {
      this.drawGround(graphics);
      this.drawTopTiles(graphics);
      if (GameState.won) {
         graphics.drawImage(winImage, GameState.width - winImage.getWidth() >> 1, GameState.height - winImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
         if (this.scorePending) {
            this.context.scores.clear();
            this.scorePending = false;
         }

         graphics.setClip(0, 0, GameState.width, GameState.height);
         this.context.drawSoftKeys(42, -1, graphics);
      } else {
         graphics.drawImage(loseImage, GameState.width - loseImage.getWidth() >> 1, GameState.height - loseImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(0, 0, GameState.width, GameState.height);
         this.context.drawSoftKeys(42, 52, graphics);
      }

      graphics.setClip(0, 0, GameState.width, GameState.height);
   }

   /**
    * Centred yes/no prompt; a confirm key opens the info screen and key 29 leaves.
    */
   private void drawSubmitPrompt(Graphics graphics) {
      clearScreen(graphics);
      this.assets.font.draw(graphics, "Submit Online?", GameState.width >> 1, GameState.height - this.assets.font.height() >> 1, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, GameState.width, GameState.height);
      this.context.drawSoftKeys(2, 3, graphics);
   }

   private static void clearScreen(Graphics graphics) {
      graphics.setColor(12939054);
      graphics.fillRect(0, 0, GameState.width, GameState.height);
   }

   /**
    * Rebuilds everything for GameState.level in this order: release, art variant (levels 1-3 and
    * 7-9 use 0, levels 4-6 and 10-12 use 1, mode 1 uses GameState.world), sprites, images, tiles,
    * hit boxes, counters, score and speed. The variant must be set before initSprites because it
    * selects the player sprite set. Images must load before the tiles read their sizes.
    */
   private void startLevel() {
      this.resetGame();
      GameState.audio.reset();
      this.paused = false;
      GameState.lost = false;
      GameState.won = false;
      // nextPhase 4 means no change is pending; paint acts only on other values.
      GameState.nextPhase = 4;
      if (GameState.mode == 0) {
         if (GameState.level > 0 && GameState.level < 4) {
            GameState.variant = 0;
         } else if (GameState.level >= 4 && GameState.level < 7) {
            GameState.variant = 1;
         } else if (GameState.level >= 7 && GameState.level < 10) {
            GameState.variant = 0;
         } else if (GameState.level >= 10 && GameState.level <= 11 || GameState.level == 12) {
            GameState.variant = 1;
         }
      } else {
         switch (GameState.world) {
            case 0:
               GameState.variant = 0;
               break;
            case 1:
               GameState.variant = 1;
               break;
            default:
               break;
         }
      }

      this.meterRising = true;
      this.releaseLevelImages();
      this.initSprites();
      this.loadLevelImages();
      // Full power meter and full health of 30, which the health bar and heal cap use as their
      // maximum.
      this.meter = meterMax;
      this.player.health = 30;
      this.bottomTiles = new Tile[2];

      for (int i = 0; i < 2; ++i) {
         this.bottomTiles[i] = new Tile();
      }

      this.bottomTiles[0].image = this.groundImages[0];
      this.bottomTiles[0].x = 0;
      this.bottomTiles[0].y = GameState.height - this.bottomTiles[0].image.getHeight();
      this.bottomTiles[1].image = this.groundImages[0];
      // The second ground tile starts two tile widths right of the first.
      this.bottomTiles[1].x = this.bottomTiles[0].x + (this.bottomTiles[0].image.getWidth() << 1);
      this.bottomTiles[1].y = GameState.height - this.bottomTiles[0].image.getHeight();
      randomRange(0, 1);
      this.topTiles = new Tile[2];

      for (int i = 0; i < 2; ++i) {
         this.topTiles[i] = new Tile();
      }

      this.topTiles[0].image = this.skyImages[0];
      this.topTiles[0].x = 0;
      this.topTiles[0].y = 0;
      this.topTiles[1].image = this.skyImages[1];
      // Sky tile 1 starts exactly where tile 0 ends, so scrolling shows no gap.
      this.topTiles[1].x = this.topTiles[0].x + this.topTiles[0].image.getWidth();
      this.topTiles[1].y = 0;
      this.resetProgressBar();

      for (int i = 0; i < enemyCount; ++i) {
         this.enemies[i].alive = false;
         this.enemies[i].frame = 0;
      }

      for (int i = 0; i <= 0; ++i) {
         this.pickUps[0].alive = false;
         this.pickUps[0].frame = 0;
      }

      // The player starts in state 2, which loops until a key or hit changes it.
      this.frameCount = 0;
      this.player.state = 2;
      this.player.frame = 0;
      this.powerTimer = 0;
      downHeld = false;
      upHeld = false;
      rightHeld = false;
      leftHeld = false;
      // the body parts' hit boxes come from the anchor points of the sprite frames
      FrameData upper;
      // frameAt takes the player's bounds as origin, while drawWorld draws the sprite at bounds.x
      // - 14, bounds.y - 70. The widths below are therefore measured from bounds.x + 14, and the y
      // values are later shifted up by 70 to line up with the drawn image. Variant 0 reads anchors
      // 9, 10 and 12; variant 1 reads anchors 14 and 15.
      if (GameState.variant == 0) {
         upper = this.player.sprites.frameAt(false, this.player.state, this.player.frame, 9, this.player.bounds.x, this.player.bounds.y);
      } else {
         upper = this.player.sprites.frameAt(false, this.player.state, this.player.frame, 14, this.player.bounds.x, this.player.bounds.y);
      }

      this.player.parts[0].x = upper.x;
      this.player.parts[0].y = upper.y;
      // The top part reaches from the drawn sprite's left edge to the right side of the upper
      // anchor frame.
      this.player.parts[0].w = this.player.parts[0].x - (this.player.bounds.x + 14) + upper.w;
      FrameData middle;
      if (GameState.variant == 0) {
         middle = this.player.sprites.frameAt(false, this.player.state, this.player.frame, 10, this.player.bounds.x, this.player.bounds.y);
      } else {
         middle = this.player.sprites.frameAt(false, this.player.state, this.player.frame, 15, this.player.bounds.x, this.player.bounds.y);
      }

      this.player.parts[1].x = middle.x;
      this.player.parts[1].y = middle.y;
      // Each part's height is the vertical gap to the next part's anchor.
      this.player.parts[0].h = this.player.parts[1].y - this.player.parts[0].y;
      this.player.parts[1].w = this.player.parts[1].x - (this.player.bounds.x + 14);
      if (GameState.variant == 0) {
         FrameData lower = this.player.sprites.frameAt(false, this.player.state, this.player.frame, 12, this.player.bounds.x, this.player.bounds.y);
         this.player.parts[2].x = lower.x;
         this.player.parts[2].y = lower.y;
         this.player.parts[1].h = this.player.parts[2].y - this.player.parts[1].y;
         this.player.parts[2].w = this.player.parts[2].x - (this.player.bounds.x + 14);
         // Variant 0 divides a 32 px tall body among three parts. The third part gets what the
         // first two leave, less how far the first part starts below bounds.y once the 70 px shift
         // is applied.
         this.player.parts[2].h = 32 - (this.player.parts[0].h + this.player.parts[1].h) - (this.player.parts[0].y - this.player.bounds.y - 70);
         this.player.parts[2].x = this.player.bounds.x;
         this.player.parts[2].y -= 70;
         this.player.bounds.w = this.player.parts[2].w;
         this.player.bounds.h = 32;
      } else {
         // Variant 1 divides a 24 px body between two parts and zeroes the third.
         this.player.parts[1].h = 24 - this.player.parts[0].h - (this.player.parts[0].y - this.player.bounds.y - 70);
         this.player.parts[2].x = 0;
         this.player.parts[2].y = 0;
         this.player.parts[2].w = 0;
         this.player.parts[2].h = 0;
         this.player.bounds.w = this.player.parts[1].w;
         this.player.bounds.h = 24;
      }

      // All parts share the player's left edge; only their y positions and heights differ.
      this.player.parts[0].x = this.player.bounds.x;
      this.player.parts[1].x = this.player.bounds.x;
      this.player.parts[0].y -= 70;
      this.player.parts[1].y -= 70;
      // On the boss level in mode 0, the top part is stretched up to start at bounds.y.
      if (GameState.level == 12 && GameState.mode != 1) {
         this.player.parts[0].y = this.player.bounds.y;
         this.player.parts[0].h = this.player.parts[1].y - this.player.bounds.y;
      }

      // The shot start is the muzzle anchor of state 1, frame 0, read at origin (0, 0) and
      // corrected by the same 14/70 drawing offset. Shots therefore start at bounds plus (offsetX,
      // offsetY), wherever the player is.
      FrameData muzzle;
      if (GameState.variant == 0) {
         muzzle = this.player.sprites.frameAt(false, 1, 0, 17, 0, 0);
      } else {
         muzzle = this.player.sprites.frameAt(false, 1, 0, 20, 0, 0);
      }

      this.player.offsetX = muzzle.x - 14;
      this.player.offsetY = muzzle.y - 70;

      // Shots are sized to the muzzle frame and start inactive, positioned at the muzzle.
      for (int i = 0; i < Layout.bulletSlots; ++i) {
         this.player.shots[i].active = false;
         this.player.shots[i].age = 0;
         this.player.shots[i].rect.x = this.player.bounds.x + this.player.offsetX;
         this.player.shots[i].rect.y = this.player.bounds.y + this.player.offsetY;
         this.player.shots[i].rect.w = muzzle.w;
         this.player.shots[i].rect.h = muzzle.h;
      }

      this.doubleShot = false;

      for (int i = 0; i < enemyCount; ++i) {
         this.enemies[i].alive = false;
      }

      // The level bonus starts at zero. Mode 0 resumes from the score saved at the last completed
      // level; mode 1 starts from 0.
      this.context.bonus = 0;
      GameState.score = 0;
      if (GameState.mode == 0) {
         GameState.score = GameState.checkpointScore;
      }

      this.fireCharge = 6;

      for (int i = 0; i <= 0; ++i) {
         this.pickUps[i].state = 0;
         this.pickUps[i].frame = 0;
      }

      // For example, level 7 gives 6 / 3 + 6 = 8.
      speed = (GameState.level - 1) / 3 + 6;
   }

   /**
    * Creates the player at the left edge at Layout.skyY, the enemy array sized by level, one
    * rocket buffer, three pick-ups, and the sprite sets. The player's sprite set depends on
    * GameState.variant. Bullet images and enemy sprites load only when missing, and
    * releaseResources clears them, so after a reset they load again.
    */
   private void initSprites() {
      this.player = new Player();
      this.player.sprites = new SpriteSet();
      if (this.bulletImage == null) {
         this.bulletImage = ImageLoader.load(17408);
      }

      if (this.enemyBulletImage == null) {
         this.enemyBulletImage = ImageLoader.load(18432);
      }

      if (GameState.variant == 0) {
         this.player.sprites.loadFrames(new int[]{13313});
         this.player.sprites.loadImage(13312);
      } else if (GameState.variant == 1) {
         this.player.sprites.loadFrames(new int[]{16385});
         this.player.sprites.loadImage(16384);
      }

      this.player.bounds.x = 0;
      this.player.bounds.y = Layout.skyY;
      // The boss level in mode 0 has a single slot for the boss; every other level has five.
      if (GameState.level == 12 && GameState.mode != 1) {
         enemyCount = 1;
      } else if (GameState.level >= 8 && GameState.mode != 1) {
         enemyCount = 5;
      } else {
         enemyCount = 5;
      }

      this.enemies = new Enemy[enemyCount];

      for (int i = 0; i < enemyCount; ++i) {
         this.enemies[i] = new Enemy();
      }

      this.rocketBuffer = new Rocket[1];

      for (int i = 0; i <= 0; ++i) {
         this.rocketBuffer[0] = new Rocket();
      }

      if (this.enemySprites == null) {
         this.enemySprites = new SpriteSet();
         this.enemySprites.loadFrames(new int[]{14337});
         this.enemySprites.loadImage(14336);
      }

      this.pickUps = new Rocket[3];

      for (int i = 0; i < 3; ++i) {
         this.pickUps[i] = new Rocket();
      }

      this.pickUpSprites = new SpriteSet();
      this.pickUpSprites.loadFrames(new int[]{15361});
      this.pickUpSprites.loadImage(15360);
   }

   /**
    * One play step; it does nothing outside phase 4. The order is: spawning, pick-up creation, the
    * player animation (which launches shots), shot and enemy movement, collision tests, progress
    * and level end, pick-up movement and collection, player movement, and sky scrolling. Last, a
    * death check puts the player in state 3 and blocks keys.
    */
   private void updateGame() {
      if (GameState.phase == 4) {
         ++this.frameCount;
         this.spawnEnemies();
         // The boss level in mode 0 never spawns pick-ups.
         if (GameState.level != 12 || GameState.mode == 1) {
            for (int i = 0; i <= 0; ++i) {
               // A new pick-up is chosen only once the previous one is gone, and its kind depends
               // on the level. Levels 1 to 5 always give kind 0, level 6 picks 0, 1 or 2 evenly,
               // and levels 7 to 11 draw from {0, 0, 1, 2}, so kind 0 comes half the time.
               if (!this.pickUps[0].alive) {
                  switch (GameState.level) {
                     case 1:
                        randomRange(0, 0);
                        this.pickUps[0].type = new byte[]{0}[randomRange(0, 0)];
                        break;
                     case 2:
                        randomRange(0, 0);
                        this.pickUps[0].type = new byte[]{0}[randomRange(0, 0)];
                        break;
                     case 3:
                        this.pickUps[0].type = new byte[]{0}[randomRange(0, 0)];
                        break;
                     case 4:
                        randomRange(0, 2);
                        this.pickUps[0].type = new byte[]{0}[randomRange(0, 0)];
                        break;
                     case 5:
                        randomRange(0, 2);
                        this.pickUps[0].type = new byte[]{0}[randomRange(0, 0)];
                        break;
                     case 6:
                        randomRange(0, 2);
                        this.pickUps[0].type = new byte[]{0, 1, 2}[randomRange(0, 2)];
                        break;
                     case 7:
                        randomRange(0, 3);
                     case 8:
                     case 9:
                     case 10:
                     case 11:
                        this.pickUps[0].type = new byte[]{0, 0, 1, 2}[randomRange(0, 3)];
                        break;
                     default:
                        break;
                  }

                  // Pick-ups stay between the bottom of the sky image and the ground line minus
                  // the player's lowest part height; mode 1 uses the full screen height as the
                  // bottom instead.
                  int skyHeight = this.skyImages[0].getHeight();
                  int bottom = Layout.groundY - this.player.parts[2].h;
                  if (GameState.mode == 1) {
                     bottom = GameState.height;
                  }

                  switch (this.pickUps[0].type) {
                     case 0:
                        if (GameState.level != 12 || GameState.mode == 1) {
                           // The first heal pick-up in each mode opens its tip in phase 5, which
                           // pauses play. The tip text is reloaded for every heal pick-up.
                           if (this.healTip == 0 && GameState.mode == 0) {
                              GameState.phase = 5;
                              this.healTip = 1;
                           } else if (this.arcadeHealTip == 0 && GameState.mode == 1) {
                              GameState.phase = 5;
                              this.arcadeHealTip = 1;
                           }

                           this.levelTextId = 55;
                           int lines = (Layout.healPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
                           this.assets.textPane.setTextId(this.levelTextId, lines);
                        }

                        // Speed is 7 to 10 px per frame. Heal pick-ups start 4 screen widths out,
                        // or 3 from level 8 on. On a 240 px screen at 8 px per frame, a start at
                        // 960 takes (960 - 240) / 8 = 90 frames to reach the right edge.
                        this.pickUps[0].speed = randomRange(7, 10);
                        this.pickUps[0].state = 0;
                        if (GameState.level >= 8) {
                           this.pickUps[0].bounds.x = GameState.width * 3;
                        } else {
                           this.pickUps[0].bounds.x = GameState.width << 2;
                        }

                        this.pickUps[0].bounds.w = this.pickUpSprites.frames[0].width;
                        this.pickUps[0].bounds.h = this.pickUpSprites.frames[0].height;
                        this.pickUps[0].frame = 0;
                        this.pickUps[0].alive = true;
                        break;
                     case 1: {
                        // Double-shot pick-ups open their own tip the first time in each mode and
                        // start 3 screen widths out.
                        if (this.doubleShotTip == 0 && GameState.mode == 0) {
                           GameState.phase = 5;
                           this.doubleShotTip = 1;
                        } else if (this.arcadeDoubleShotTip == 0 && GameState.mode == 1) {
                           GameState.phase = 5;
                           this.arcadeDoubleShotTip = 1;
                        }

                        this.levelTextId = 57;
                        int lines = (Layout.doubleShotPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
                        this.assets.textPane.setTextId(this.levelTextId, lines);
                        this.pickUps[0].speed = randomRange(7, 10);
                        this.pickUps[0].state = 1;
                        this.pickUps[0].bounds.x = GameState.width * 3;
                        this.pickUps[0].bounds.w = this.pickUpSprites.frames[1].width;
                        this.pickUps[0].bounds.h = this.pickUpSprites.frames[1].height;
                        this.pickUps[0].frame = 0;
                        this.pickUps[0].alive = true;
                        break;
                     }
                     case 2: {
                        // Shield pick-ups open their own tip the first time in each mode and start
                        // 3 screen widths out.
                        if (this.shieldTip == 0 && GameState.mode == 0) {
                           GameState.phase = 5;
                           this.shieldTip = 1;
                        } else if (this.arcadeShieldTip == 0 && GameState.mode == 1) {
                           GameState.phase = 5;
                           this.arcadeShieldTip = 1;
                        }

                        this.levelTextId = 56;
                        int lines = (Layout.shieldPanelHeight - (GameState.cursorImage.getHeight() << 1)) / GameState.lineHeight - 1;
                        this.assets.textPane.setTextId(this.levelTextId, lines);
                        this.pickUps[0].speed = randomRange(7, 10);
                        this.pickUps[0].state = 2;
                        this.pickUps[0].bounds.x = GameState.width * 3;
                        this.pickUps[0].bounds.w = this.pickUpSprites.frames[2].width;
                        this.pickUps[0].bounds.h = this.pickUpSprites.frames[2].height;
                        this.pickUps[0].frame = 0;
                        this.pickUps[0].alive = true;
                        break;
                     }
                     default:
                        break;
                  }

                  // The new y alternates halves of the allowed range. If the pick-up's previous y
                  // was in the upper half, the new one goes in the lower half, and the other way
                  // round. With skyHeight 40 and maxY 200, the split is at 40 + 80 = 120.
                  int maxY = bottom - this.pickUpSprites.frames[this.pickUps[0].state].height;
                  if (this.pickUps[0].alive) {
                     if (this.pickUps[0].bounds.y <= skyHeight + (maxY - skyHeight >> 1)) {
                        this.pickUps[0].bounds.y = randomRange(skyHeight + (maxY - skyHeight >> 1), maxY);
                     } else {
                        this.pickUps[0].bounds.y = randomRange(skyHeight, skyHeight + (maxY - skyHeight >> 1));
                     }
                  } else {
                     this.pickUps[0].bounds.y = randomRange(skyHeight, maxY);
                  }

                  // keep the pick-up away from living enemies
                  Rect area = new Rect();
                  for (int e = 0; e < enemyCount; ++e) {
                     if (this.enemies[e].hitPoints > 0) {
                        area.x = this.pickUps[0].bounds.x;
                        area.y = this.pickUps[0].bounds.y;
                        // The test area is the pick-up grown by a third of the screen in each
                        // direction. On overlap the pick-up moves 60 px further right and takes
                        // that enemy's speed, so the two keep their distance.
                        area.w = this.pickUps[0].bounds.w + GameState.width / 3;
                        area.h = this.pickUps[0].bounds.h + GameState.height / 3;
                        if (intersects(this.enemies[e].bounds, area)) {
                           this.pickUps[0].bounds.x += 60;
                           this.pickUps[0].speed = this.enemies[e].speed;
                        }
                     }
                  }
               }
            }
         }

         // The player animation runs before shots move, so a shot launched this frame already
         // travels its first 20 px.
         this.updatePlayerState();
         // Shots move 20 px right per frame and end once past the right edge. With double shot,
         // slots 1 and 2 also drift 10 px down and up per frame, spreading into a fan.
         if (this.player.shots[0].active) {
            this.player.shots[0].rect.x += 20;
            if (this.player.shots[0].rect.x > GameState.width) {
               this.player.shots[0].active = false;
            }
         }

         if (this.doubleShot) {
            if (this.player.shots[1].active) {
               this.player.shots[1].rect.x += 20;
               this.player.shots[1].rect.y += 10;
               if (this.player.shots[1].rect.x > GameState.width) {
                  this.player.shots[1].active = false;
               }
            }

            if (this.player.shots[2].active) {
               this.player.shots[2].rect.x += 20;
               this.player.shots[2].rect.y -= 10;
               if (this.player.shots[2].rect.x > GameState.width) {
                  this.player.shots[2].active = false;
               }
            }
         }

         this.updateEnemies();

         // Every enemy shot slot ages each frame, active or not, which is what lets updateEnemies
         // fire again after 20 frames. Active shots move left by 10 plus the enemy's speed (16 px
         // at speed 6) and end once x + 10 drops below zero.
         for (int i = 0; i < enemyCount; ++i) {
            for (int j = 0; j < 3; ++j) {
               this.enemies[i].shots[j].age++;
               if (this.enemies[i].shots[j].active) {
                  this.enemies[i].shots[j].rect.x -= 10 + this.enemies[i].speed;
                  if (this.enemies[i].shots[j].rect.x + 5 + 5 < 0) {
                     this.enemies[i].shots[j].active = false;
                  }
               }
            }
         }

         // Body contact is skipped while the player is dying.
         if (this.player.state != 3) {
            this.checkEnemyCollisions();
         }

         this.checkBulletHits();
         this.checkEnemyBulletHit();
         this.updateProgress();
         this.checkLevelProgress();
         this.updatePickUps();
         this.checkPickUpCollision();
         // Movement runs after collisions, so hits are tested at the position from the previous
         // frame.
         if (upHeld || downHeld || leftHeld || rightHeld) {
            this.movePlayer();
         }

         this.scrollTopTiles();
         // Health can also reach zero through body contact, which does not itself start the death
         // state.
         if (this.player.health <= 0) {
            this.player.state = 3;
            this.endPending = true;
         }
      }
   }

   /**
    * Moves both sky tiles 5 px left. A tile that has fully left the screen is placed right after
    * the other. For tile 0, the other tile has not moved yet this frame, so 5 px are subtracted;
    * for tile 1, tile 0 has already moved. The tiles therefore stay flush.
    */
   private void scrollTopTiles() {
      randomRange(0, 1);

      for (int i = 0; i < 2; ++i) {
         this.topTiles[i].x = this.topTiles[i].x - 5;
         if (this.topTiles[i].x + this.topTiles[i].image.getWidth() < 0) {
            this.topTiles[i].image = this.skyImages[i];
            this.topTiles[i].x = this.topTiles[(i + 1) % 2].x + this.topTiles[i].image.getWidth() - (i + 1) % 2 * 5;
            this.topTiles[i].y = 0;
         }
      }
   }

   /**
    * Moves the player 6 px in one held direction, checked in the order up, left, right, down.
    * Movement is clamped to Layout.skyY at the top, to the screen sides, and to a ground limit
    * below. The hit-box parts then move by the same amount so they stay aligned with bounds.
    */
   private void movePlayer() {
      int oldX = this.player.bounds.x;
      int oldY = this.player.bounds.y;
      if (upHeld) {
         if (this.player.bounds.y > Layout.skyY) {
            this.player.bounds.y = this.player.bounds.y - 6;
         } else {
            this.player.bounds.y = Layout.skyY;
         }
      } else if (leftHeld) {
         if (this.player.bounds.x > 0) {
            this.player.bounds.x = this.player.bounds.x - 6;
         } else {
            this.player.bounds.x = 0;
         }
      } else if (rightHeld) {
         if (this.player.bounds.x < GameState.width - this.player.bounds.w) {
            this.player.bounds.x = this.player.bounds.x + 6;
         } else {
            this.player.bounds.x = GameState.width - this.player.bounds.w;
         }
      } else if (downHeld) {
         int limit;
         // On screens at least 176 px wide the whole body stays above Layout.groundY. Narrower
         // screens let the player sink until the middle of part 1 reaches the ground line, but
         // never below the screen bottom.
         if (GameState.width >= 176) {
            limit = Layout.groundY - this.player.bounds.h;
         } else {
            limit = Layout.groundY - (this.player.parts[1].y - this.player.bounds.y + (this.player.parts[1].h >> 1));
            if (limit > GameState.height - this.player.bounds.h) {
               limit = GameState.height - this.player.bounds.h;
            }
         }

         if (this.player.bounds.y < limit) {
            this.player.bounds.y = this.player.bounds.y + 6;
         } else {
            this.player.bounds.y = limit;
         }
      }

      this.player.parts[0].x += this.player.bounds.x - oldX;
      this.player.parts[0].y += this.player.bounds.y - oldY;
      this.player.parts[1].x += this.player.bounds.x - oldX;
      this.player.parts[1].y += this.player.bounds.y - oldY;
      this.player.parts[2].x += this.player.bounds.x - oldX;
      this.player.parts[2].y += this.player.bounds.y - oldY;
   }

   /**
    * Animates pick-up slot 0. States 0 to 2 drift left at their speed and, when an animation cycle
    * ends, are removed if fully past the left edge. State 3 (collected) plays once and then
    * removes the pick-up. Because the edge test runs only at cycle ends, a pick-up can stay alive
    * a few frames after leaving the screen.
    */
   private void updatePickUps() {
      for (int i = 0; i <= 0; ++i) {
         if (this.pickUps[0].alive) {
            switch (this.pickUps[0].state) {
               case 0:
                  this.pickUps[0].frame++;
                  this.pickUps[0].bounds.x -= this.pickUps[0].speed;
                  if (this.pickUps[0].frame == this.pickUpSprites.frames[0].duration) {
                     if (this.pickUps[0].bounds.x + this.pickUpSprites.frames[0].width < 0) {
                        this.pickUps[0].alive = false;
                        this.pickUps[0].hitPoints = 0;
                     }

                     this.pickUps[0].frame = 0;
                     this.pickUps[0].state = 0;
                  }
                  break;
               case 1:
                  this.pickUps[0].frame++;
                  this.pickUps[0].bounds.x -= this.pickUps[0].speed;
                  if (this.pickUps[0].frame == this.pickUpSprites.frames[1].duration) {
                     if (this.pickUps[0].bounds.x + this.pickUpSprites.frames[1].width < 0) {
                        this.pickUps[0].alive = false;
                        this.pickUps[0].hitPoints = 0;
                     }

                     this.pickUps[0].frame = 0;
                     this.pickUps[0].state = 1;
                  }
                  break;
               case 2:
                  this.pickUps[0].frame++;
                  this.pickUps[0].bounds.x -= this.pickUps[0].speed;
                  if (this.pickUps[0].frame == this.pickUpSprites.frames[2].duration) {
                     if (this.pickUps[0].bounds.x + this.pickUpSprites.frames[2].width < 0) {
                        this.pickUps[0].alive = false;
                        this.pickUps[0].hitPoints = 0;
                     }

                     this.pickUps[0].frame = 0;
                     this.pickUps[0].state = 2;
                  }
                  break;
               case 3:
                  this.pickUps[0].frame++;
                  if (this.pickUps[0].frame >= this.pickUpSprites.frames[3].duration) {
                     this.pickUps[0].frame = 0;
                     this.pickUps[0].state = 0;
                     this.pickUps[0].alive = false;
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * In mode 0, levels 1 to 11 end when progress fills the bar. Play stops in phase 21, the level
    * advances, 500 is added to the kill bonus, and the whole bonus is added to the score, which
    * becomes the checkpoint a restart resumes from. For example, 120 earned from kills adds 620.
    * Level 12 ends through nextPhase 10 once the boss has no hit points or its death animation has
    * finished.
    */
   private void checkLevelProgress() {
      if (GameState.mode == 0) {
         switch (GameState.level) {
            case 1:
               if (this.progress >= this.barWidth) {
                  this.endPending = true;
                  this.assets.stop();
                  GameState.phase = 21;
                  GameState.level++;
                  this.context.levelReached = GameState.level;
                  this.context.bonus += 500;
                  GameState.checkpointScore = GameState.score += this.context.bonus;
                  this.scorePending = true;
                  return;
               }
               break;
            case 2:
               if (this.progress >= this.barWidth) {
                  this.assets.stop();
                  this.endPending = true;
                  GameState.phase = 21;
                  this.context.bonus += 500;
                  GameState.checkpointScore = GameState.score += this.context.bonus;
                  GameState.level++;
                  this.context.levelReached = GameState.level;
                  this.scorePending = true;
                  return;
               }
               break;
            case 3:
               if (this.progress >= this.barWidth) {
                  this.assets.stop();
                  this.endPending = true;
                  GameState.phase = 21;
                  // Leaving level 3 switches to art variant 1, matching the choice startLevel
                  // makes for level 4.
                  GameState.variant = 1;
                  GameState.level++;
                  this.context.levelReached = GameState.level;
                  this.context.bonus += 500;
                  GameState.checkpointScore = GameState.score += this.context.bonus;
                  this.scorePending = true;
                  return;
               }
               break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
               if (this.progress >= this.barWidth) {
                  this.assets.stop();
                  this.endPending = true;
                  GameState.phase = 21;
                  GameState.level++;
                  this.context.levelReached = GameState.level;
                  this.context.bonus += 500;
                  GameState.checkpointScore = GameState.score += this.context.bonus;
                  this.scorePending = true;
                  return;
               }
               break;
            case 11:
               if (this.progress >= this.barWidth) {
                  this.assets.stop();
                  this.endPending = true;
                  GameState.phase = 21;
                  // levelReached is set before the increment here, so it ends up equal to the new
                  // level, as in the other cases.
                  this.context.levelReached = GameState.level + 1;
                  GameState.variant = 0;
                  this.context.bonus += 500;
                  GameState.checkpointScore = GameState.score += this.context.bonus;
                  GameState.level++;
                  this.scorePending = true;
                  return;
               }
               break;
            case 12:
               for (int i = 0; i < enemyCount; ++i) {
                  if (this.enemies[i].hitPoints <= 0 || this.enemies[i].state == 14 && this.enemies[i].frame == this.enemySprites.frames[14].duration) {
                     GameState.nextPhase = 10;
                     this.context.bonus += 500;
                     GameState.score += this.context.bonus;
                  }
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Progress is frameCount * barWidth / N, where N is the level's length in frames: 600 for level
    * 1, rising by 100 per level to 1400 at level 9, then 1600 and 1800. On a 240 px screen, level
    * 1 is half done after 300 frames. Level 12 leaves progress unchanged.
    */
   private void updateProgress() {
      int scaled = this.frameCount * this.barWidth;
      switch (GameState.level) {
         case 1:
            this.progress = scaled / 600;
            return;
         case 2:
            this.progress = scaled / 700;
            return;
         case 3:
            this.progress = scaled / 800;
            return;
         case 4:
            this.progress = scaled / 900;
            return;
         case 5:
            this.progress = scaled / 1000;
            return;
         case 6:
            this.progress = scaled / 1100;
            return;
         case 7:
            this.progress = scaled / 1200;
            return;
         case 8:
            this.progress = scaled / 1300;
            return;
         case 9:
            this.progress = scaled / 1400;
            return;
         case 10:
            this.progress = scaled / 1600;
            return;
         case 11:
            this.progress = scaled / 1800;
            break;
         default:
            break;
      }
   }

   /**
    * Collects pick-up slot 0 when it overlaps the player's bounds and one of the three parts,
    * unless the player is in state 5. State 0 heals 5, capped at 30 (27 becomes 30). State 1 turns
    * on double shot. State 2 puts the player in state 5. Each moves the pick-up to state 3, where
    * it follows the player until its animation ends.
    */
   private void checkPickUpCollision() {
      Rect playerBox = new Rect();

      for (int i = 0; i <= 0; ++i) {
         if (this.pickUps[0].alive && this.player.state != 5) {
            playerBox.x = this.player.bounds.x;
            playerBox.y = this.player.bounds.y;
            playerBox.w = this.player.bounds.w;
            playerBox.h = this.player.bounds.h;
            if (intersects(playerBox, this.pickUps[0].bounds) && (intersects(this.player.parts[0], this.pickUps[0].bounds) || intersects(this.player.parts[1], this.pickUps[0].bounds) || intersects(this.player.parts[2], this.pickUps[0].bounds))) {
               if (this.pickUps[0].state == 0) {
                  if (this.player.health <= 30) {
                     this.player.health = this.player.health + 5;
                     if (this.player.health >= 30) {
                        this.player.health = 30;
                     }
                  }

                  this.pickUps[0].state = 3;
                  this.pickUps[0].frame = 0;
               } else if (this.pickUps[0].state == 1) {
                  this.pickUps[0].state = 3;
                  this.doubleShot = true;
                  this.pickUps[0].frame = 0;
               } else if (this.pickUps[0].state == 2) {
                  this.player.state = 5;
                  this.pickUps[0].state = 3;
                  this.pickUps[0].frame = 0;
                  this.player.frame = 0;
               }
            }
         }
      }
   }

   /**
    * Tests every active enemy shot against the player's bounds and the top two parts; the lowest
    * part is not tested. In state 5 nothing registers. Otherwise a hit costs 1 health: at 0 or
    * below the player enters state 3, restarting its frame only on first entry, and keys are
    * blocked. A surviving player plays state 4. The shot is removed either way.
    */
   private void checkEnemyBulletHit() {
      Rect playerBox = new Rect();

      for (int i = 0; i < enemyCount; ++i) {
         for (int j = 0; j < 3; ++j) {
            if (this.enemies[i].shots[j].active) {
               playerBox.x = this.player.bounds.x;
               playerBox.y = this.player.bounds.y;
               playerBox.w = this.player.bounds.w;
               playerBox.h = this.player.bounds.h;
               if (intersects(playerBox, this.enemies[i].shots[j].rect) && this.player.state != 5 && (intersects(this.player.parts[0], this.enemies[i].shots[j].rect) || intersects(this.player.parts[1], this.enemies[i].shots[j].rect))) {
                  if (this.player.state != 5) {
                     this.player.health = this.player.health - 1;
                  }

                  if (this.player.health <= 0) {
                     if (this.player.state != 3) {
                        this.player.frame = 0;
                     }

                     this.player.state = 3;
                     this.enemies[i].shots[j].active = false;
                     this.endPending = true;
                  } else {
                     this.player.frame = 0;
                     this.player.state = 4;
                     this.enemies[i].shots[j].active = false;
                  }
               }
            }
         }
      }
   }

   /**
    * Applies the player's attacks to each alive enemy, skipping all of them while player.hurt is
    * set after a boss hit. Shots count only in player states 1 and 2, and state 6 tests the area
    * in front of the player. A kill switches the enemy to its death state, moves it 8 px up and
    * left, and adds 10 or 20 to the bonus. A non-lethal hit on a type 2 enemy or the boss plays
    * its hit state.
    */
   private void checkBulletHits() {
      Rect shotBox = new Rect();
      Rect enemyBox = new Rect();

      for (int i = 0; i < enemyCount; ++i) {
         if (this.enemies[i].alive && !this.player.hurt) {
            boolean hit = false;
            // The boss's target box is 30 x 40, starting 28 px inside its left edge, instead of
            // its full frame.
            if (GameState.level == 12 && GameState.mode == 0) {
               enemyBox.x = this.enemies[i].bounds.x + 28;
               enemyBox.y = this.enemies[i].bounds.y;
               enemyBox.w = 30;
               enemyBox.h = 40;
            } else {
               enemyBox.x = this.enemies[i].bounds.x;
               enemyBox.y = this.enemies[i].bounds.y;
               enemyBox.w = this.enemies[i].bounds.w;
               enemyBox.h = this.enemies[i].bounds.h;
            }

            switch (this.player.state) {
               case 1:
               case 2:
                  for (int slot = 0; slot < Layout.bulletSlots; ++slot) {
                     if (this.player.shots[slot].active) {
                        shotBox.x = this.player.shots[slot].rect.x;
                        shotBox.y = this.player.shots[slot].rect.y;
                        // Shot boxes are grown by 10 px in both directions; with double shot, each
                        // hit removes 2 hit points.
                        shotBox.w = this.player.shots[slot].rect.w + 10;
                        shotBox.h = this.player.shots[slot].rect.h + 10;
                        if (intersects(shotBox, enemyBox)) {
                           hit = true;
                           this.player.shots[slot].active = false;
                           if (this.doubleShot) {
                              this.enemies[i].hitPoints = this.enemies[i].hitPoints - 2;
                           } else {
                              this.enemies[i].hitPoints = this.enemies[i].hitPoints - 1;
                           }
                        }
                     }
                  }
                  break;
               case 6:
                  // area in front of the player covered by the special attack
                  shotBox.x = this.player.parts[1].x + this.player.parts[1].w;
                  shotBox.w = this.player.sprites.frames[this.player.state].width - this.player.parts[1].w - 14;
                  shotBox.y = this.player.bounds.y - 70;
                  shotBox.h = 70 + (this.player.parts[1].y - this.player.bounds.y) << 1;
                  // On the boss level in mode 0, state 6 hits regardless of overlap.
                  if (!intersects(shotBox, enemyBox) && (GameState.level != 12 || GameState.mode != 0)) {
                     break;
                  }

                  hit = true;
                  this.enemies[i].hitPoints = this.enemies[i].hitPoints - 2;
                  break;
               default:
                  break;
            }

            if (hit) {
               if (this.enemies[i].hitPoints <= 0) {
                  // The state checks keep an enemy already in its death state from being switched
                  // again and scoring a second time.
                  if (this.enemies[i].type == 0 && this.enemies[i].state != 1) {
                     this.enemies[i].state = 1;
                     this.enemies[i].bounds.x -= 8;
                     this.enemies[i].bounds.y -= 8;
                     this.context.bonus += 10;
                     this.enemies[i].frame = 0;
                  } else if (this.enemies[i].type == 1 && this.enemies[i].state != 4) {
                     this.enemies[i].state = 4;
                     this.enemies[i].bounds.x -= 8;
                     this.enemies[i].bounds.y -= 8;
                     this.context.bonus += 10;
                     this.enemies[i].frame = 0;
                  } else if (this.enemies[i].type == 2 && this.enemies[i].state != (byte) (7 + GameState.variant * 3)) {
                     this.enemies[i].state = (byte) (7 + GameState.variant * 3);
                     this.enemies[i].bounds.x -= 8;
                     this.enemies[i].bounds.y -= 8;
                     this.context.bonus += 20;
                     this.enemies[i].frame = 0;
                  } else if (this.enemies[i].type == 4 && this.enemies[i].state != 14) {
                     this.enemies[i].state = 14;
                     this.enemies[i].bounds.x -= 8;
                     this.enemies[i].bounds.y -= 8;
                     this.context.bonus += 20;
                     this.enemies[i].frame = 0;
                  }
               } else if (this.enemies[i].hitPoints != 0 && this.enemies[i].type == 2) {
                  this.enemies[i].state = (byte) (6 + GameState.variant * 3);
                  this.enemies[i].frame = 0;
               } else if (this.enemies[i].hitPoints != 0 && this.enemies[i].type == 4) {
                  // player.hurt blocks further hits on the boss until the player fires again or
                  // player state 0 ends.
                  this.enemies[i].state = 13;
                  this.enemies[i].frame = 0;
                  this.player.hurt = true;
               }
            }
         }
      }
   }

   /**
    * Handles body contact with alive enemies that still have hit points, using the player's bounds
    * plus the top two parts. Non-boss enemies lose 1 hit point. The player loses 1 health unless
    * in state 5 or GameScreen.healthCheat is set. When the contact kills the enemy, the player
    * plays state 4 (unless in state 5), the enemy enters its death state, and 10 or 20 is added to
    * the bonus.
    */
   private void checkEnemyCollisions() {
      Rect playerBox = new Rect();

      for (int i = 0; i < enemyCount; ++i) {
         if (this.enemies[i].alive && this.enemies[i].hitPoints > 0) {
            playerBox.x = this.player.bounds.x;
            playerBox.y = this.player.bounds.y;
            playerBox.w = this.player.bounds.w;
            playerBox.h = this.player.bounds.h;
            if (intersects(playerBox, this.enemies[i].bounds) && (intersects(this.player.parts[0], this.enemies[i].bounds) || intersects(this.player.parts[1], this.enemies[i].bounds))) {
               if (this.enemies[i].type != 4) {
                  this.enemies[i].hitPoints = this.enemies[i].hitPoints - 1;
               }

               if (this.player.state != 5 && !GameScreen.healthCheat) {
                  this.player.health = this.player.health - 1;
               }

               if (this.enemies[i].hitPoints <= 0) {
                  this.player.frame = 0;
                  if (this.player.state != 5) {
                     this.player.state = 4;
                  }

                  if (this.enemies[i].type == 0) {
                     this.enemies[i].state = 1;
                     this.enemies[i].bounds.x -= 8;
                     this.enemies[i].bounds.y -= 8;
                     this.context.bonus += 10;
                  } else if (this.enemies[i].type == 1) {
                     this.enemies[i].state = 4;
                     this.enemies[i].bounds.x -= 8;
                     this.enemies[i].bounds.y -= 8;
                     this.context.bonus += 10;
                  } else if (this.enemies[i].type == 2) {
                     this.enemies[i].state = (byte) (7 + GameState.variant * 3);
                     this.enemies[i].bounds.x -= 8;
                     this.enemies[i].bounds.y -= 8;
                     this.context.bonus += 20;
                  }

                  this.enemies[i].frame = 0;
               }
            }
         }
      }
   }

   /**
    * Overlap test with strict x edges and an inclusive bottom edge for the first box. Boxes
    * touching side by side do not overlap, but a first box whose bottom equals the second's top
    * does. For example, (0,0,10,10) overlaps (0,10,10,10) but not (10,0,10,10).
    */
   private static boolean intersects(Rect first, Rect second) {
      return first.x + first.w > second.x && first.x < second.x + second.w && first.y + first.h >= second.y && first.y < second.y + second.h;
   }

   /**
    * Advances each alive enemy's animation by state. Moving states 0, 2, 3, 5 and 8 drift left by
    * their speed and, at each cycle end, are removed if past the left edge. Death states 1, 4, 7
    * and 10 play once and then remove the enemy. States 11 to 14 belong to the boss and also call
    * updateBoss.
    */
   private void updateEnemies() {
      for (int i = 0; i < enemyCount; ++i) {
         if (this.enemies[i].alive) {
            switch (this.enemies[i].state) {
               case 0:
                  this.enemies[i].frame++;
                  this.enemies[i].bounds.x -= this.enemies[i].speed;
                  if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                     if (this.enemies[i].bounds.x + this.enemySprites.frames[0].width < 0) {
                        this.enemies[i].alive = false;
                        this.enemies[i].hitPoints = 0;
                     }

                     this.enemies[i].frame = 0;
                     this.enemies[i].state = 0;
                  }
                  break;
               case 1:
                  this.enemies[i].frame++;
                  if (this.enemies[i].frame >= this.enemySprites.frames[this.enemies[i].state].duration) {
                     this.enemies[i].alive = false;
                     this.enemies[i].state = 0;
                     this.enemies[i].frame = 0;
                  }
                  break;
               case 2:
                  this.enemies[i].frame++;
                  this.enemies[i].bounds.x -= this.enemies[i].speed;
                  if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                     if (this.enemies[i].bounds.x + this.enemySprites.frames[2].width < 0) {
                        this.enemies[i].alive = false;
                        this.enemies[i].hitPoints = 0;
                     }

                     this.enemies[i].frame = 0;

                     for (int s = 0; s <= 0; ++s) {
                        // A type 1 enemy fires from slot 0 once it is within one width of the
                        // screen's right edge, the slot is free, and more than 20 frames have
                        // passed since its last shot. It shows state 3 for one cycle and then
                        // returns to state 2.
                        if (this.enemies[i].bounds.x < GameState.width + this.enemies[i].bounds.w && !this.enemies[i].shots[0].active && this.enemies[i].shots[0].age > 20) {
                           this.enemies[i].state = 3;
                           this.enemies[i].shots[0].active = true;
                           this.enemies[i].shots[0].age = 0;
                           this.enemies[i].shots[0].rect.x = this.enemies[i].bounds.x;
                           this.enemies[i].shots[0].rect.y = this.enemies[i].bounds.y + this.enemySprites.frames[2].height / 2 - 8;
                           break;
                        }

                        this.enemies[i].state = 2;
                     }
                  }
                  break;
               case 3:
                  this.enemies[i].frame++;
                  this.enemies[i].bounds.x -= this.enemies[i].speed;
                  if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                     if (this.enemies[i].bounds.x + this.enemySprites.frames[2].width < 0) {
                        this.enemies[i].alive = false;
                     }

                     this.enemies[i].frame = 0;
                     this.enemies[i].state = 2;
                  }
                  break;
               case 4:
                  this.enemies[i].frame++;
                  if (this.enemies[i].frame >= this.enemySprites.frames[this.enemies[i].state].duration) {
                     this.enemies[i].alive = false;
                     this.enemies[i].state = 2;
                     this.enemies[i].frame = 0;
                  }
                  break;
               case 5:
               case 8:
                  this.enemies[i].frame++;
                  this.enemies[i].bounds.x -= this.enemies[i].speed;
                  if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                     if (this.enemies[i].bounds.x + this.enemySprites.frames[5 + GameState.variant * 3].width < 0) {
                        this.enemies[i].alive = false;
                        this.enemies[i].hitPoints = 0;
                     }

                     this.enemies[i].frame = 0;

                     // Type 2 enemies try slots 0 and 1 in turn, so they can have two shots in
                     // flight; the shot starts 5 px above the middle of their frame.
                     for (int s = 0; s < 2; ++s) {
                        if (this.enemies[i].bounds.x < GameState.width + this.enemies[i].bounds.w && !this.enemies[i].shots[s].active && this.enemies[i].shots[s].age > 20) {
                           this.enemies[i].state = (byte) (5 + GameState.variant * 3);
                           this.enemies[i].shots[s].active = true;
                           this.enemies[i].shots[s].age = 0;
                           this.enemies[i].shots[s].rect.x = this.enemies[i].bounds.x - 2;
                           this.enemies[i].shots[s].rect.y = this.enemies[i].bounds.y + this.enemySprites.frames[5 + GameState.variant * 3].height / 2 - 5;
                           break;
                        }

                        this.enemies[i].state = (byte) (5 + GameState.variant * 3);
                     }
                  }
                  break;
               case 6:
               case 9:
                  // The type 2 hit animation plays once and returns to the moving state of the
                  // current variant.
                  this.enemies[i].frame++;
                  if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                     this.enemies[i].frame = 0;
                     this.enemies[i].alive = true;
                     this.enemies[i].state = (byte) (5 + GameState.variant * 3);
                  }
                  break;
               case 7:
               case 10:
                  this.enemies[i].frame++;
                  if (this.enemies[i].frame >= this.enemySprites.frames[this.enemies[i].state].duration) {
                     this.enemies[i].alive = false;
                     this.enemies[i].state = (byte) (5 + GameState.variant * 3);
                     this.enemies[i].frame = 0;
                  }
                  break;
               case 11:
                  this.enemies[i].frame++;
                  if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                     this.enemies[i].frame = 0;
                     this.enemies[i].alive = true;
                     this.enemies[i].state = 11;
                  }

                  this.updateBoss();
                  break;
               // The boss's attack state freezes once the player has no health left. Otherwise, at
               // each cycle end it fires slot 0 from 27 px right of and 8 px below its corner if
               // that slot is free, then returns to state 11.
               case 12:
                  if (this.player.health > 0) {
                     this.enemies[i].frame++;
                     if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                        this.enemies[i].frame = 0;
                        this.enemies[i].alive = true;

                        for (int s = 0; s <= 0; ++s) {
                           if (!this.enemies[i].shots[0].active) {
                              this.enemies[i].state = 11;
                              this.enemies[i].shots[0].age = 0;
                              this.enemies[i].shots[0].active = true;
                              this.enemies[i].shots[0].rect.x = this.enemies[i].bounds.x + 27;
                              this.enemies[i].shots[0].rect.y = this.enemies[i].bounds.y + 8;
                              break;
                           }

                           this.enemies[i].state = 11;
                        }
                     }

                     this.updateBoss();
                  }
                  break;
               case 13:
                  // The boss's hit animation plays once and returns to state 11.
                  this.enemies[i].frame++;
                  if (this.enemies[i].frame == this.enemySprites.frames[this.enemies[i].state].duration) {
                     this.enemies[i].frame = 0;
                     this.enemies[i].state = 11;
                  }

                  this.updateBoss();
                  break;
               case 14:
                  // The boss's death animation plays once and then removes the boss;
                  // checkLevelProgress watches for this.
                  this.enemies[i].frame++;
                  if (this.enemies[i].frame >= this.enemySprites.frames[this.enemies[i].state].duration) {
                     this.enemies[i].alive = false;
                     this.enemies[i].state = 14;
                  }

                  this.updateBoss();
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Refills every dead enemy slot at once with a type from a per-level table. Early in a level
    * only the first table entries are used, which limits the mix by time. On level 7, for example,
    * only type 0 appears before frame 180; until frame 420 the first five entries give type 1 one
    * time in five; after that the full table adds type 2 one time in ten. Mode 1 uses one table:
    * type 0 until frame 600, then entries 0 to 2, then all five.
    */
   private void spawnEnemies() {
      if (GameState.mode == 0) {
         for (int i = 0; i < enemyCount; ++i) {
            if (!this.enemies[i].alive) {
               switch (GameState.level) {
                  case 1: {
                     byte[] types = new byte[1];
                     this.enemies[i].type = types[randomRange(0, 0)];
                     break;
                  }
                  case 2: {
                     byte[] types = new byte[]{0, 0, 0, 0, 0, 0, 1};
                     if (this.frameCount < 300) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 6)];
                     break;
                  }
                  case 3: {
                     byte[] types = new byte[]{0, 0, 0, 0, 0, 0, 1};
                     if (this.frameCount < 240) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 6)];
                     break;
                  }
                  case 4: {
                     byte[] types = new byte[]{0, 0, 0, 0, 0, 0, 1, 1};
                     if (this.frameCount < 180) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 7)];
                     break;
                  }
                  case 5: {
                     byte[] types = new byte[]{0, 0, 0, 0, 0, 1, 1};
                     if (this.frameCount < 150) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 6)];
                     break;
                  }
                  case 6: {
                     byte[] types = new byte[]{0, 0, 0, 0, 0, 1, 1};
                     if (this.frameCount < 150) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 6)];
                     break;
                  }
                  case 7: {
                     byte[] types = new byte[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 2};
                     if (this.frameCount < 180) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     if (this.frameCount < 420) {
                        this.enemies[i].type = types[randomRange(0, 4)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 9)];
                     break;
                  }
                  case 8: {
                     byte[] types = new byte[]{0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 2};
                     if (this.frameCount < 240) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     if (this.frameCount < 480) {
                        this.enemies[i].type = types[randomRange(0, 4)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 10)];
                     break;
                  }
                  case 9: {
                     byte[] types = new byte[]{0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 2};
                     if (this.frameCount < 180) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     if (this.frameCount < 480) {
                        this.enemies[i].type = types[randomRange(0, 4)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 10)];
                     break;
                  }
                  case 10: {
                     byte[] types = new byte[]{0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 2};
                     if (this.frameCount < 180) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     if (this.frameCount < 480) {
                        this.enemies[i].type = types[randomRange(0, 4)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 10)];
                     break;
                  }
                  case 11: {
                     byte[] types = new byte[]{0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 2};
                     if (this.frameCount < 150) {
                        this.enemies[i].type = types[randomRange(0, 0)];
                        break;
                     }

                     if (this.frameCount < 450) {
                        this.enemies[i].type = types[randomRange(0, 4)];
                        break;
                     }

                     this.enemies[i].type = types[randomRange(0, 10)];
                     break;
                  }
                  // Level 12 spawns only the boss (type 4), which spawnEnemy places by itself.
                  case 12:
                     this.enemies[i].type = 4;
                     break;
                  default:
                     break;
               }

               this.spawnEnemy(this.enemies[i].type, i);
            }

            // the final level only has the boss
            if (GameState.level == 12) {
               i = enemyCount;
            }
         }

         return;
      }

      if (GameState.mode == 1) {
         for (int i = 0; i < enemyCount; ++i) {
            if (!this.enemies[i].alive) {
               byte[] types = new byte[]{0, 1, 1, 2, 2};
               if (this.frameCount < 600) {
                  this.enemies[i].type = types[randomRange(0, 0)];
               } else if (this.frameCount < 750) {
                  this.enemies[i].type = types[randomRange(0, 2)];
               } else {
                  this.enemies[i].type = types[randomRange(0, 4)];
               }

               this.spawnEnemy(this.enemies[i].type, i);
            }
         }
      }
   }

   /**
    * Steps the player animation, counting frames against each state's animation length in the
    * sprite set. States 1, 2, 4 and 6 end in state 2. State 0 ends in state 6. State 5 repeats
    * until waitTicks passes 80. State 3 holds its last frame and requests the next phase.
    */
   private void updatePlayerState() {
      switch (this.player.state) {
         case 0:
            this.player.frame++;
            // When state 0 ends, the player moves into state 6, and hits on the boss are allowed
            // again.
            if (this.player.frame == this.player.sprites.frames[0].duration) {
               this.player.frame = 0;
               this.waitTicks = 0;
               this.player.state = 6;
               this.player.hurt = false;
            }
            break;
         case 1:
            this.player.frame++;
            if (this.player.frame == this.player.sprites.frames[1].duration) {
               this.player.frame = 0;
               this.player.state = 2;
            }

            // Shots launch on the second frame of state 1. Without double shot only slot 0 fires;
            // with it, slots 0 to 2 fire.
            if (this.player.frame == 1) {
               for (int slot = 0; slot < Layout.bulletSlots; ++slot) {
                  this.player.shots[slot].active = true;
                  this.player.shots[slot].rect.x = this.player.bounds.x + this.player.offsetX;
                  this.player.shots[slot].rect.y = this.player.bounds.y + this.player.offsetY;
                  if (!this.doubleShot) {
                     slot = Layout.bulletSlots;
                  }
               }

               return;
            }
            break;
         case 2:
            this.player.frame++;
            if (this.player.frame == this.player.sprites.frames[this.player.state].duration) {
               this.player.frame = 0;
               this.player.state = 2;
               return;
            }
            break;
         case 3:
            this.player.frame++;
            // The death animation holds its last frame, then asks paint for the lose screen in
            // mode 0 or for score entry otherwise.
            if (this.player.frame >= this.player.sprites.frames[this.player.state].duration) {
               this.player.frame = this.player.sprites.frames[this.player.state].duration - 1;
               if (GameState.mode == 0) {
                  GameState.nextPhase = 9;
                  return;
               }

               GameState.nextPhase = 15;
               return;
            }
            break;
         case 4:
            this.player.frame++;
            if (this.player.frame == this.player.sprites.frames[this.player.state].duration) {
               this.player.frame = 0;
               this.player.state = 2;
               return;
            }
            break;
         case 5:
            this.player.frame++;
            if (this.player.frame == this.player.sprites.frames[5].duration) {
               this.player.frame = 0;
               // State 5 lasts whole animation cycles until more than 80 drawn frames have passed.
               if (this.waitTicks > 80) {
                  this.player.state = 2;
                  this.waitTicks = 0;
                  return;
               }

               this.player.state = 5;
               return;
            }
            break;
         case 6:
            this.player.frame++;
            if (this.player.frame == this.player.sprites.frames[this.player.state].duration) {
               this.player.frame = 0;
               this.player.state = 2;
               return;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws the play field back to front: ground, sky, pick-up and enemies behind the player, the
    * player sprite at (-14, -70) from its bounds, the shots, then pick-up and enemies in front,
    * the progress bar outside mode 1, and the HUD. It also updates the bullet slot count,
    * double-shot timer, power meter, blink timers and waitTicks, so these only change while a play
    * phase is drawn.
    */
   private void drawWorld(Graphics graphics) {
      switch (GameState.phase) {
         case 1:
         case 2:
         case 4:
         case 5:
         case 6:
         case 8:
         case 11: {
            if (this.doubleShot) {
               Layout.bulletSlots = 3;
            } else {
               Layout.bulletSlots = 1;
            }

            this.drawGround(graphics);
            this.drawTopTiles(graphics);
            this.drawPickUp(graphics, false);

            // a collected pick-up follows the player while its effect animation plays
            for (int i = 0; i <= 0; ++i) {
               if (this.pickUps[0].state == 3) {
                  this.pickUps[0].bounds.x = this.player.bounds.x - 10;
                  this.pickUps[0].bounds.y = this.player.bounds.y - 4;
               }

               if (this.pickUps[0].state == 3 && this.pickUps[0].alive) {
                  this.pickUpSprites.draw(graphics, GameState.drawMode, false, this.pickUps[0].state, this.pickUps[0].frame, this.pickUps[0].bounds.x, this.pickUps[0].bounds.y, 1);
               }
            }

            this.drawEnemies(graphics, false);
            this.player.sprites.draw(graphics, GameState.drawMode, false, this.player.state, this.player.frame, this.player.bounds.x - 14, this.player.bounds.y - 70, 1);

            // Every active shot is drawn; only while double shot is on does each one also add to
            // powerTimer.
            for (int slot = 0; slot < Layout.bulletSlots; ++slot) {
               if (!this.player.shots[slot].active || this.doubleShot) {
                  if (!this.doubleShot || !this.player.shots[slot].active) {
                     continue;
                  }

                  ++this.powerTimer;
                  if (this.powerTimer >= 100) {
                     this.doubleShot = false;
                     this.powerTimer = 0;
                  }
               }

               graphics.drawImage(this.bulletImage, this.player.shots[slot].rect.x, this.player.shots[slot].rect.y, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, GameState.width, GameState.height);
            this.drawEnemies(graphics, true);
            this.drawPickUp(graphics, true);
            if (GameState.mode != 1) {
               switch (GameState.level) {
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11: {
                     // Outline of the full-width progress bar at the ground line, and the strip
                     // for the remaining distance starting at progressX.
                     Rect outline = new Rect(0, Layout.groundY - 1, this.barWidth, this.barHeight + 3);
                     graphics.setColor(0);
                     graphics.drawRect(outline.x, outline.y, outline.w, outline.h);
                     Rect remaining = new Rect(this.progressX, Layout.groundY + 1, this.barWidth, this.barHeight);
                     if (!this.arrowBlink) {
                        Rect.fill(graphics, remaining, 5101824);
                     } else {
                        Rect.fill(graphics, remaining, 16711680);
                     }

                     // Two '>' arrows mark the current progress, 4 and 8 px past it.
                     this.progressX = this.progress + 3;
                     this.assets.font.use(GameAssets.bodyFont);
                     this.assets.font.draw(graphics, ">", this.barOffsetX + this.progress + 4, this.barY - 1 - (this.assets.font.height() - this.barHeight >> 1) - 1, Graphics.TOP | Graphics.HCENTER);
                     this.assets.font.draw(graphics, ">", this.barOffsetX + this.progress + 8, this.barY - 1 - (this.assets.font.height() - this.barHeight >> 1) - 1, Graphics.TOP | Graphics.HCENTER);
                     // Near the end of the level the strip blinks: on at tick 2 and off at tick 5
                     // of every 6, and never while the menu is open.
                     if (this.progress > GameState.width - this.arrowMargin) {
                        ++this.arrowTick;
                        if (this.arrowTick % 6 == 2) {
                           if (GameState.phase != 2) {
                              this.arrowBlink = true;
                           } else {
                              this.arrowBlink = false;
                           }
                        } else if (this.arrowTick % 6 == 5) {
                           this.arrowBlink = false;
                        }

                        if (this.arrowTick > 100) {
                           this.arrowTick = 0;
                        }
                        break;
                     }

                     this.arrowBlink = false;
                     this.arrowTick = 0;
                     break;
                  }
                  default:
                     break;
               }
            }

            Rect healthFrame = new Rect(Layout.healthX - 1, Layout.healthY - 1, Layout.healthWidth + 2, Layout.meterHeight + 1);
            Rect healthBar = new Rect();
            graphics.drawImage(this.hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            Rect powerBar = new Rect();
            // The power bar width is proportional to the meter: with meter 50 and a 40 px bar it
            // is 20 px.
            powerBar.set(Layout.powerX, Layout.powerY, this.meter * Layout.powerWidth / meterMax, Layout.meterHeight);
            Rect.fill(graphics, powerBar, 16776960);
            // The meter drains 5 per frame after the move starts, so 20 frames from full, and
            // refills 1 per frame. Both pause while the menu or a tip is shown.
            if (!this.meterRising) {
               if (this.meter > 0 && GameState.phase != 2 && GameState.phase != 5) {
                  this.meter -= 5;
               } else if (this.meter <= 0) {
                  this.meterRising = true;
               }
            } else if (this.meterRising && this.meter < meterMax && GameState.phase != 2 && GameState.phase != 5) {
               ++this.meter;
            }

            // The health bar width is health / 30 of its full width.
            healthBar.set(Layout.healthX, Layout.healthY, this.player.health * Layout.healthWidth / 30, Layout.meterHeight);
            if (this.healthBlink) {
               Rect.fill(graphics, healthBar, 16711680);
            } else {
               Rect.fill(graphics, healthBar, 65280);
            }

            // The health bar blinks while health scaled to the frame width is under 30. With a 60
            // px frame, that means health under 15.
            if (this.player.health * healthFrame.w / 30 < 30) {
               ++this.healthBlinkTick;
               if (this.healthBlinkTick % 6 == 2) {
                  if (GameState.phase != 2) {
                     this.healthBlink = true;
                  } else {
                     this.healthBlink = false;
                  }
               } else if (this.healthBlinkTick % 6 == 5) {
                  this.healthBlink = false;
               }

               if (this.healthBlinkTick > 100) {
                  this.healthBlinkTick = 0;
               }
            } else {
               this.healthBlink = false;
               this.healthBlinkTick = 0;
            }

            if (this.player.state == 5) {
               ++this.waitTicks;
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Draws enemies whose top is at or above the player's top part when inFront is false, and the
    * rest when inFront is true, so lower enemies overlap the player. On the boss level in mode 0,
    * a vertical gauge is drawn at the boss's right edge.
    */
   private void drawEnemies(Graphics graphics, boolean inFront) {
      for (int i = 0; i < enemyCount; ++i) {
         if (inFront && this.enemies[i].bounds.y > this.player.parts[0].y || !inFront && this.enemies[i].bounds.y <= this.player.parts[0].y) {
            if (GameState.level == 12 && GameState.mode != 1) {
               if (this.enemies[i].alive) {
                  this.enemySprites.draw(graphics, GameState.drawMode, false, this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x, this.enemies[i].bounds.y, 1);
               }

               this.drawEnemyBullets(graphics);
               // boss health gauge
               Actor boss = this.enemies[i];
               Rect gauge = new Rect();
               gauge.set(boss.bounds.x + boss.bounds.w - 4, boss.bounds.y, 7, 32);
               Rect.fill(graphics, gauge, 16777215);
               gauge.set(boss.bounds.x + boss.bounds.w - 4 + 1, boss.bounds.y + 1, 5, 30);
               Rect.fill(graphics, gauge, 0);
               // The gauge fills 24 px at 50 hit points and scales linearly: 25 hit points give 12
               // px, drawn from the bottom up.
               int filled = boss.hitPoints * 24 / 50;
               gauge.set(boss.bounds.x + boss.bounds.w - 4 + 2, boss.bounds.y + 2 + (24 - filled), 3, filled);
               Rect.fill(graphics, gauge, 3394610);
               gauge.set(boss.bounds.x + boss.bounds.w - 4 + 2, boss.bounds.y + 4 + 24, 3, 1);
               Rect.fill(graphics, gauge, 3394610);
               gauge.set(boss.bounds.x + boss.bounds.w - 4 + 3, boss.bounds.y + 3 + 24, 1, 3);
               Rect.fill(graphics, gauge, 3394610);
            } else {
               if (this.enemies[i].alive) {
                  this.enemySprites.draw(graphics, GameState.drawMode, false, this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x, this.enemies[i].bounds.y, 1);
               }

               this.drawEnemyBullets(graphics);
            }
         }
      }
   }

   /**
    * Draws the active shots of every enemy.
    */
   private void drawEnemyBullets(Graphics graphics) {
      for (int i = 0; i < enemyCount; ++i) {
         for (int j = 0; j < 3; ++j) {
            if (this.enemies[i].shots[j].active) {
               graphics.drawImage(this.enemyBulletImage, this.enemies[i].shots[j].rect.x, this.enemies[i].shots[j].rect.y, Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }

   /**
    * Draws pick-up slot 0 on the same behind or in-front rule as the enemies, using its type as
    * the animation. Collected pick-ups are drawn in drawWorld instead.
    */
   private void drawPickUp(Graphics graphics, boolean inFront) {
      for (int i = 0; i <= 0; ++i) {
         if ((inFront && this.pickUps[0].bounds.y > this.player.parts[0].y || !inFront && this.pickUps[0].bounds.y <= this.player.parts[0].y) && this.pickUps[0].alive && this.pickUps[0].state != 3) {
            this.pickUpSprites.draw(graphics, GameState.drawMode, false, this.pickUps[0].type, this.pickUps[0].frame, this.pickUps[0].bounds.x, this.pickUps[0].bounds.y, 1);
         }
      }
   }

   /**
    * Tiles the ground image across the screen below the sky, shifted 5 px per play frame. For
    * example, with a 64 px tile at frame 20 the first tile starts at -(100 % 64) = -36.
    */
   private void drawGround(Graphics graphics) {
      if (this.groundImages[0] != null) {
         int tileWidth = this.groundImages[0].getWidth();
         int x = -(this.frameCount * 5 % tileWidth);
         int top = this.skyImages[0].getHeight();

         for (; x < GameState.width; x += tileWidth) {
            graphics.drawImage(this.groundImages[0], x, top, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   private void drawTopTiles(Graphics graphics) {
      for (int i = 0; i < 2; ++i) {
         graphics.drawImage(this.topTiles[i].image, this.topTiles[i].x, this.topTiles[i].y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * The bar is 5 px high and full width, starting empty. The arrow baseline sits (5 - 3) / 2 = 1
    * px below the ground line.
    */
   private void resetProgressBar() {
      this.barHeight = 5;
      this.barWidth = GameState.width;
      this.progressX = 0;
      this.progress = 0;
      this.barInset = this.barHeight - 2;
      this.barOffsetX = this.progressX;
      this.barY = Layout.groundY + (this.barHeight - this.barInset >> 1);
   }

   /**
    * Loads only the image matching the current phase (lose for phase 9, win for phase 10), so
    * callers must set the phase first. Images already loaded are kept.
    */
   private static void loadEndImages() {
      switch (GameState.phase) {
         case 9:
            if (loseImage == null) {
               loseImage = ImageLoader.load(5120);
            }
            break;
         case 10:
            if (winImage == null) {
               winImage = ImageLoader.load(11264);
               return;
            }
            break;
         default:
            break;
      }
   }

   private static void releaseEndImages() {
      if (winImage != null) {
         winImage = null;
      }

      if (loseImage != null) {
         loseImage = null;
      }
   }

   /**
    * Releases the previous images first, so the null checks below always reload them. The HUD
    * image is shared by all levels. In mode 0 the ground and sky come from the level band (1-3,
    * 4-6, 7-9, 10 and up); in mode 1 they come from GameState.world. Both sky slots share one
    * image.
    */
   private void loadLevelImages() {
      this.releaseLevelImages();
      if (this.hudImage == null) {
         this.hudImage = ImageLoader.load(27648);
      }

      if (this.groundImages == null) {
         this.groundImages = new Image[1];
      }

      if (this.skyImages == null) {
         this.skyImages = new Image[2];
      }

      if (GameState.mode == 0) {
         if (GameState.level > 0 && GameState.level < 4) {
            if (this.groundImages[0] == null) {
               this.groundImages[0] = ImageLoader.load(20480);
            }

            if (this.skyImages[0] == null) {
               this.skyImages[0] = ImageLoader.load(20481);
            }

            this.skyImages[1] = this.skyImages[0];
         } else if (GameState.level >= 4 && GameState.level < 7) {
            if (this.groundImages[0] == null) {
               this.groundImages[0] = ImageLoader.load(21505);
            }

            if (this.skyImages[0] == null) {
               this.skyImages[0] = ImageLoader.load(21504);
            }

            this.skyImages[1] = this.skyImages[0];
         } else if (GameState.level >= 7 && GameState.level < 10) {
            if (this.groundImages[0] == null) {
               this.groundImages[0] = ImageLoader.load(22528);
            }

            if (this.skyImages[0] == null) {
               this.skyImages[0] = ImageLoader.load(22529);
            }

            this.skyImages[1] = this.skyImages[0];
         } else if (GameState.level >= 10) {
            if (this.groundImages[0] == null) {
               this.groundImages[0] = ImageLoader.load(23552);
            }

            if (this.skyImages[0] == null) {
               this.skyImages[0] = ImageLoader.load(23553);
            }

            this.skyImages[1] = this.skyImages[0];
         }
      } else if (GameState.mode == 1) {
         switch (GameState.world) {
            case 0:
               if (this.groundImages[0] == null) {
                  this.groundImages[0] = ImageLoader.load(20480);
               }

               if (this.skyImages[0] == null) {
                  this.skyImages[0] = ImageLoader.load(20481);
               }

               this.skyImages[1] = this.skyImages[0];
               break;
            case 1:
               if (this.groundImages[0] == null) {
                  this.groundImages[0] = ImageLoader.load(21505);
               }

               if (this.skyImages[0] == null) {
                  this.skyImages[0] = ImageLoader.load(21504);
               }

               this.skyImages[1] = this.skyImages[0];
               break;
            default:
               break;
         }
      }
   }

   /**
    * Drops the HUD, ground and sky images and the tile objects, keeping the arrays so
    * loadLevelImages can refill them.
    */
   private void releaseLevelImages() {
      if (this.hudImage != null) {
         this.hudImage = null;
      }

      if (this.groundImages != null) {
         for (int i = 0; i <= 0; ++i) {
            this.groundImages[0] = null;
         }
      }

      if (this.bottomTiles != null) {
         for (int i = 0; i < 2; ++i) {
            this.bottomTiles[i] = null;
         }
      }

      if (this.skyImages != null) {
         for (int i = 0; i < 2; ++i) {
            this.skyImages[i] = null;
         }
      }

      if (this.topTiles != null) {
         for (int i = 0; i < 2; ++i) {
            this.topTiles[i] = null;
         }
      }
   }

   /**
    * Returns a value from min to max inclusive. For randomRange(7, 10) the remainder modulo 4 lies
    * in -3 to 3, its absolute value in 0 to 3, giving 7 to 10.
    */
   private static int randomRange(int min, int max) {
      return Math.abs(random.nextInt() % (max + 1 - min)) + min;
   }

   /**
    * Places enemy index as a fresh enemy of the given type. On the boss level in mode 0 it places
    * the boss with 50 hit points, standing 5 px from the right edge and centred vertically.
    * Otherwise it sets hit points, speed and the moving state by type, picks y and x off screen to
    * the right, resets shots for firing types, and pushes the enemy right while it overlaps
    * another.
    */
   private void spawnEnemy(int type, int index) {
      if (GameState.level == 12 && GameState.mode != 1) {
         this.enemies[index].hitPoints = 50;
         this.enemies[index].speed = 0;
         this.enemies[index].state = 11;
         this.enemies[index].bounds.x = GameState.width - this.enemySprites.frames[11].width - 5;
         this.enemies[index].bounds.y = (GameState.height - this.enemySprites.frames[11].height) / 2;
         this.enemies[index].bounds.w = this.enemySprites.frames[11].width;
         this.enemies[index].bounds.h = this.enemySprites.frames[11].height;
         this.enemies[index].frame = 0;

         for (int s = 0; s <= 0; ++s) {
            this.enemies[index].shots[0].active = false;
            this.enemies[index].shots[0].age = 0;
            this.enemies[index].shots[0].rect.x = this.enemies[index].bounds.x;
            this.enemies[index].shots[0].rect.y = this.enemies[index].bounds.y + this.enemySprites.frames[11].height / 2 + 8;
            this.enemies[index].shots[0].rect.w = 9;
            this.enemies[index].shots[0].rect.h = 8;
         }

         this.enemies[index].alive = true;
         return;
      }

      int skyHeight = this.skyImages[0].getHeight();
      int bottom = Layout.groundY - this.player.parts[2].h;
      int minSpeed;
      int maxSpeed;
      // In phase 1 speeds vary from 6 to 11 and the full screen height is allowed; during play
      // every enemy moves at the level's base speed.
      if (GameState.phase == 1) {
         minSpeed = 6;
         maxSpeed = 11;
         bottom = GameState.height;
      } else {
         minSpeed = speed;
         maxSpeed = speed;
      }

      switch (type) {
         case 0:
            this.enemies[index].hitPoints = 1;
            this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
            this.enemies[index].state = 0;
            break;
         case 1:
            this.enemies[index].hitPoints = 1;
            this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
            this.enemies[index].state = 2;
            break;
         case 2:
            this.enemies[index].hitPoints = 2;
            this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
            this.enemies[index].state = (byte) (5 + GameState.variant * 3);
            break;
         default:
            break;
      }

      // spawn in the half of the play area away from the first enemy
      int maxY = bottom - this.enemySprites.frames[this.enemies[index].state].height;
      // With skyHeight 40 and maxY 200 the split is at 120. While enemy 0 is alive in the upper
      // half, the new enemy goes between 120 and 200, and the other way round.
      if (enemyCount > 0) {
         if (this.enemies[0].alive) {
            if (this.enemies[0].bounds.y <= skyHeight + (maxY - skyHeight >> 1)) {
               this.enemies[index].bounds.y = randomRange(skyHeight + (maxY - skyHeight >> 1), maxY);
            } else {
               this.enemies[index].bounds.y = randomRange(skyHeight, skyHeight + (maxY - skyHeight >> 1));
            }
         } else {
            this.enemies[index].bounds.y = randomRange(skyHeight, maxY);
         }
      }

      // Enemies start off screen by their own width plus a random gap that widens with the level.
      // On a 240 px screen at level 1 the gap is 15 to 30 + 15 * 2 = 60 px.
      this.enemies[index].bounds.x = GameState.width + this.enemySprites.frames[this.enemies[index].state].width + randomRange(GameState.width >> 4, (GameState.width >> 3) + (GameState.width >> 4) * (GameState.level + 1));
      this.enemies[index].bounds.w = this.enemySprites.frames[this.enemies[index].state].width;
      this.enemies[index].bounds.h = this.enemySprites.frames[this.enemies[index].state].height;
      this.enemies[index].frame = 0;
      this.enemies[index].alive = true;
      // Firing types start with free, unaged shot slots sized 9 x 8 at their left edge.
      if (type != 0) {
         for (int s = 0; s < 3; ++s) {
            this.enemies[index].shots[s].active = false;
            this.enemies[index].shots[s].age = 0;
            this.enemies[index].shots[s].rect.x = this.enemies[index].bounds.x;
            this.enemies[index].shots[s].rect.y = this.enemies[index].bounds.y + this.enemySprites.frames[5 + GameState.variant * 3].height / 2;
            this.enemies[index].shots[s].rect.w = 9;
            this.enemies[index].shots[s].rect.h = 8;
         }
      }

      // Every pair involving the new enemy is tested, and each overlap pushes the new enemy 100 px
      // further right.
      for (int first = 0; first < enemyCount - 1; ++first) {
         Rect box = new Rect();

         for (int second = first + 1; second < enemyCount; ++second) {
            box.x = this.enemies[first].bounds.x;
            box.y = this.enemies[first].bounds.y;
            box.w = this.enemies[first].bounds.w;
            box.h = this.enemies[first].bounds.h;
            if ((first == index || second == index) && intersects(box, this.enemies[second].bounds)) {
               this.enemies[index].bounds.x += 100;
            }
         }
      }
   }

   /**
    * In state 11 or 12 the boss moves 3 px per frame toward the player and is then kept in state
    * 12. It moves down while a point a quarter of the player's top-two-part height below their top
    * is at or below the boss top plus 8, stopping at the floor (screen bottom, or Layout.groundY
    * above 220 px height). It moves up while the half-height point is at or above that line.
    */
   private void updateBoss() {
      for (int i = 0; i <= 0; ++i) {
         if (this.enemies[0].state == 11 || this.enemies[0].state == 12) {
            // the boss follows the player vertically
            if (this.player.parts[0].y + (this.player.parts[0].h + this.player.parts[1].h >> 2) >= this.enemies[0].bounds.y + 8) {
               this.enemies[0].bounds.y += 3;
               int floor = GameState.height;
               if (GameState.height > 220) {
                  floor = Layout.groundY;
               }

               if (this.enemies[0].bounds.y > floor - this.enemies[0].bounds.h) {
                  this.enemies[0].bounds.y = floor - this.enemies[0].bounds.h;
               }
            } else if (this.player.parts[0].y + (this.player.parts[0].h + this.player.parts[1].h) / 2 <= this.enemies[0].bounds.y + 8) {
               this.enemies[0].bounds.y -= 3;
            }

            if (this.enemies[0].state != 12) {
               this.enemies[0].frame = 0;
               this.enemies[0].state = 12;
            }
         }
      }
   }
}
