/*
 * Keeps two five-row high score tables, one per GameState.mode 0 and 1, and saves them with the
 * level reached, checkpoint score and sound mode as one record in a record store. The constructor
 * loads that record and refresh rewrites it when those three values change. A new score goes
 * through qualifies and begin, then handleKey for multi-tap typing of the name while update ticks
 * the letter timer, then submit, which inserts it, marks its row and saves.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

public final class ScoreTable {
   private static final String STORE = "proofs";
   private static final int ROWS = 5;
   private static final int NAME_LENGTH = 8;
   /**
    * Number of tick calls a pending letter waits for its key to be pressed again before it is
    * committed.
    */
   private static final int TIMEOUT = 12;
   /**
    * Letters cycled by each digit key; key 0 types a space and key 1 a '1'.
    */
   private static final String[] KEYS = new String[]{" ", "1", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

   public int entryScore;
   public StringBuffer name = new StringBuffer();
   public boolean shifted;

   /**
    * Each mode's rows are kept sorted by score, highest first; only the first counts[mode] entries
    * are valid.
    */
   private String[][] names = new String[2][ROWS];
   private int[][] scores = new int[2][ROWS];
   private int[] counts = new int[2];
   /**
    * Mode and row of the last score submitted, drawn highlighted; -1 when none.
    */
   private int markMode = -1;
   private int markRow = -1;
   /**
    * Digit whose letter is still being chosen, -1 when none; pendingIndex picks the letter,
    * pendingFrame is the tick of the last press and pendingShift makes it upper case.
    */
   private int pendingKey = -1;
   private int pendingIndex;
   private int pendingFrame;
   private boolean pendingShift;
   private int frames;
   private int savedLevel;
   private int savedCheckpoint;
   private int savedSound;

   public ScoreTable() {
      // Defaults are set first, so with no store, an empty one or a bad record the game starts at
      // level 1 with sound on.
      GameState.levelReached = 1;
      GameState.checkpointScore = 0;
      GameState.soundMode = 10;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(STORE, false);
         if (store.getNumRecords() > 0) {
            this.read(store.getRecord(1));
         }
      } catch (Exception e) {
      }

      close(store);
      GameAssets.soundOn = GameState.soundMode == 10;
      this.savedLevel = GameState.levelReached;
      this.savedCheckpoint = GameState.checkpointScore;
      this.savedSound = GameState.soundMode;
   }

   private void read(byte[] data) throws Exception {
      // Format: level, checkpoint and sound as ints, then per mode a count followed by that many
      // UTF name and int score pairs. Everything is parsed into locals and copied over only at the
      // end, so a short record or a count above five throws and leaves the current values as they
      // were.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      int level = in.readInt();
      int checkpoint = in.readInt();
      int sound = in.readInt();
      String[][] readNames = new String[2][ROWS];
      int[][] readScores = new int[2][ROWS];
      int[] readCounts = new int[2];
      for (int mode = 0; mode < 2; ++mode) {
         readCounts[mode] = in.readInt();
         for (int i = 0; i < readCounts[mode]; ++i) {
            readNames[mode][i] = in.readUTF();
            readScores[mode][i] = in.readInt();
         }
      }

      GameState.levelReached = level;
      GameState.checkpointScore = checkpoint;
      GameState.soundMode = sound;
      this.names = readNames;
      this.scores = readScores;
      this.counts = readCounts;
   }

   private static void close(RecordStore store) {
      if (store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }
   }

   public final void saveData() {
      // The snapshot is updated before writing, so refresh sees nothing new afterwards whether or
      // not the write succeeds.
      this.savedLevel = GameState.levelReached;
      this.savedCheckpoint = GameState.checkpointScore;
      this.savedSound = GameState.soundMode;
      RecordStore store = null;
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(GameState.levelReached);
         out.writeInt(GameState.checkpointScore);
         out.writeInt(GameState.soundMode);
         for (int mode = 0; mode < 2; ++mode) {
            out.writeInt(this.counts[mode]);
            for (int i = 0; i < this.counts[mode]; ++i) {
               out.writeUTF(this.names[mode][i]);
               out.writeInt(this.scores[mode][i]);
            }
         }

         out.close();
         byte[] data = bytes.toByteArray();
         store = RecordStore.openRecordStore(STORE, true);
         // A new store gets the record through addRecord, which gives it id 1; after that record 1
         // is overwritten.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      } catch (Exception e) {
      }

      close(store);
   }

   public final void clearData() {
      // Nothing is written here; the store changes on the next saveData, or on refresh when level
      // or checkpoint differ from the saved ones. Sound mode is kept.
      GameState.levelReached = 1;
      GameState.checkpointScore = 0;
      this.counts[0] = 0;
      this.counts[1] = 0;
      this.markMode = -1;
      this.markRow = -1;
   }

   // called every menu frame; writes only when the game changed what was saved
   public final void refresh() {
      if (GameState.levelReached != this.savedLevel || GameState.checkpointScore != this.savedCheckpoint || GameState.soundMode != this.savedSound) {
         this.saveData();
      }
   }

   public final boolean hasSavedData() {
      // True once the player passed level 1 or either table holds a score.
      return GameState.levelReached > 1 || this.counts[0] > 0 || this.counts[1] > 0;
   }

   public final boolean qualifies(int score, int mode) {
      // A full table needs a score above its lowest: with 500 in the last row, a score of 500 does
      // not qualify.
      return this.counts[mode] < ROWS || score > this.scores[mode][ROWS - 1];
   }

   public final void begin(int score) {
      this.entryScore = score;
      this.name.setLength(0);
      this.pendingKey = -1;
      this.shifted = false;
   }

   public final void clear() {
      this.name.setLength(0);
      this.pendingKey = -1;
      this.shifted = false;
      this.markMode = -1;
      this.markRow = -1;
   }

   public final void submit(String name, int score, int mode) {
      int count = this.counts[mode];
      int row = 0;
      // Finds the first row with a lower score, so equal scores go below older ones: in 900, 700,
      // 500 a new 700 lands at index 2.
      while (row < count && score <= this.scores[mode][row]) {
         ++row;
      }

      if (row < ROWS) {
         // Rows from row on move down one; in a full table the shift starts at index 4, so the
         // lowest entry is dropped, otherwise the table grows by one.
         int last = count < ROWS ? count : ROWS - 1;
         for (int i = last; i > row; --i) {
            this.names[mode][i] = this.names[mode][i - 1];
            this.scores[mode][i] = this.scores[mode][i - 1];
         }

         this.names[mode][row] = name;
         this.scores[mode][row] = score;
         if (count < ROWS) {
            this.counts[mode] = count + 1;
         }

         this.markMode = mode;
         this.markRow = row;
      } else {
         this.markMode = -1;
         this.markRow = -1;
      }

      this.saveData();
   }

   public final void tick() {
      ++this.frames;
   }

   public final void update() {
      this.tick();
      // A letter pressed on tick 30 is committed on tick 42 if its key was not pressed again.
      if (this.pendingKey != -1 && this.frames - this.pendingFrame >= TIMEOUT) {
         this.commit();
      }
   }

   private char pendingChar() {
      char c = KEYS[this.pendingKey].charAt(this.pendingIndex);
      return this.pendingShift ? Character.toUpperCase(c) : c;
   }

   private void commit() {
      if (this.pendingKey != -1) {
         this.name.append(this.pendingChar());
         this.pendingKey = -1;
      }
   }

   public final void handleKey(int key) {
      // A press after the timeout commits the old letter first, so the same key then starts a new
      // letter instead of cycling.
      if (this.pendingKey != -1 && this.frames - this.pendingFrame >= TIMEOUT) {
         this.commit();
      }

      if (key >= 48 && key <= 57) {
         int digit = key - 48;
         // Pressing 2 three times goes a, b, c and a fourth time back to a; keys 0 and 1 have one
         // letter, so a repeat types it again.
         if (digit == this.pendingKey && KEYS[digit].length() > 1) {
            this.pendingIndex = (this.pendingIndex + 1) % KEYS[digit].length();
            this.pendingFrame = this.frames;
            return;
         }

         this.commit();
         // The pending letter is not yet in name, so once eight letters are committed no new one
         // starts and names stay at most eight long.
         if (this.name.length() < NAME_LENGTH) {
            this.pendingKey = digit;
            this.pendingIndex = 0;
            this.pendingFrame = this.frames;
            this.pendingShift = this.shifted;
            this.shifted = false;
         }

         return;
      }

      switch (key) {
         // '#' ends the letter being typed and shifts the next one
         case 35:
            this.commit();
            this.shifted = true;
            return;
         // Key 8 ends the entry: a blank name sets quitPrompt and phase 22; otherwise the score is
         // stored and phase 19 follows when an online board URL is configured, phase 17 when not.
         case 8: {
            this.commit();
            String entered = this.name.toString();
            if (entered.trim().length() == 0) {
               GameState.quitPrompt = true;
               GameState.phase = 22;
               return;
            }

            this.submit(entered, this.entryScore, GameState.mode);
            if ("true".equals(GameMIDlet.extraInfoEnabled) && GameMIDlet.extraInfoValue != null && GameMIDlet.extraInfoValue.length() > 0) {
               GameState.phase = 19;
            } else {
               GameState.phase = 17;
            }
            return;
         }
         case 27:
            // Key 27 first drops a letter still being chosen, then deletes committed ones.
            if (this.pendingKey != -1) {
               this.pendingKey = -1;
            } else if (this.name.length() > 0) {
               this.name.setLength(this.name.length() - 1);
            }
            return;
         default:
            return;
      }
   }

   // the name entry (phase 15)
   public final void paint(Graphics g) {
      BitmapFont font = GameAssets.shared.font;
      int y = Layout.menuTop + 1;
      font.use(GameAssets.titleFont);
      font.draw(g, GameAssets.strings.get(84).toUpperCase(), GameState.width >> 1, y, Graphics.TOP | Graphics.HCENTER);
      y += font.height() + GameState.rowGap;
      font.draw(g, String.valueOf(this.entryScore), GameState.width >> 1, y, Graphics.TOP | Graphics.HCENTER);
      y += font.height() + GameState.rowGap;
      font.use(GameAssets.bodyFont);
      font.draw(g, GameAssets.strings.get(85), GameState.width >> 1, y, Graphics.TOP | Graphics.HCENTER);
      y += GameState.lineHeight + (GameState.rowGap >> 1);

      String text = this.name.toString();
      if (this.pendingKey != -1) {
         text = text + this.pendingChar();
      }

      // The box fits eight characters plus rowGap; with 6-pixel cells and rowGap 10 it is 58 wide,
      // centred.
      int boxWidth = font.stringWidth("WWWWWWWW") + GameState.rowGap;
      int boxX = GameState.width - boxWidth >> 1;
      g.setColor(0xFFF2B0);
      g.drawRect(boxX, y, boxWidth, GameState.lineHeight + 4);
      int textX = boxX + (GameState.rowGap >> 1);
      font.draw(g, text, textX, y + 3, Graphics.TOP | Graphics.LEFT);
      // The cursor blinks with the tick count: shown for four ticks, hidden for the next four.
      if ((this.frames >> 2 & 1) == 0) {
         g.fillRect(textX + font.stringWidth(text), y + 3, 2, GameState.lineHeight - 1);
      }

      ((GameState)AppCore.state).drawSoftKeys(93, 1, g);
   }

   // the table of GameState.mode (menu state 5, game phase 17)
   public final void paint(Graphics g, int state) {
      BitmapFont font = GameAssets.shared.font;
      int mode = GameState.mode;
      int y = Layout.menuTop + 1;
      font.use(GameAssets.titleFont);
      font.draw(g, GameAssets.strings.get(86 + mode).toUpperCase(), GameState.width >> 1, y, Graphics.TOP | Graphics.HCENTER);
      if (state == 5) {
         font.draw(g, "<", GameState.rowGap, y, Graphics.TOP | Graphics.LEFT);
         font.draw(g, ">", GameState.width - GameState.rowGap, y, Graphics.TOP | Graphics.RIGHT);
      }

      y += font.height() + GameState.rowGap;
      font.use(GameAssets.bodyFont);
      // The row step shrinks so five rows fit above the footer: with 162 pixels free it stays at
      // lineHeight + rowGap, say 20, but 80 free gives 16.
      int step = Math.min(GameState.lineHeight + GameState.rowGap, (GameState.height - Layout.footerHeight - y) / ROWS);
      int left = GameState.rowGap + 4;
      int right = GameState.width - GameState.rowGap - 4;
      // Names start past the width of "5. " so they line up after every rank.
      int nameX = left + font.stringWidth("5. ");
      for (int i = 0; i < ROWS; ++i) {
         int rowY = y + i * step;
         if (mode == this.markMode && i == this.markRow) {
            g.setColor(6824960);
            g.fillRect(GameState.rowGap, rowY - 2, GameState.width - (GameState.rowGap << 1), GameState.lineHeight + 3);
         }

         font.draw(g, (i + 1) + ".", left, rowY, Graphics.TOP | Graphics.LEFT);
         if (i < this.counts[mode]) {
            font.draw(g, this.names[mode][i], nameX, rowY, Graphics.TOP | Graphics.LEFT);
            font.draw(g, String.valueOf(this.scores[mode][i]), right, rowY, Graphics.TOP | Graphics.RIGHT);
         } else {
            font.draw(g, "-", right, rowY, Graphics.TOP | Graphics.RIGHT);
         }
      }

      ((GameState)AppCore.state).drawSoftKeys(-1, 1, g);
   }
}
