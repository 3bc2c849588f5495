/*
 * Talks to the online score board at the extraInfoValue URL on a thread of its own: prepare GETs
 * the board for the current mode, show POSTs the typed name and score and gets the board back.
 * start resets the result and launches run, finish stores the reply as lines or marks the request
 * failed, and paint draws loading, failure or the lines from those fields. The static mode only
 * changes paint's wording.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

// The online board: menu state 6 fetches it, game phase 20 sends a score and shows it.
public final class InfoScreen implements Runnable {
   /**
    * Upper-case hex digits for the percent escapes in encode.
    */
   private static final String HEX = "0123456789ABCDEF";
   public static int mode;
   public boolean showDetails;
   public String content;
   public boolean active;
   public Thread owner;
   private GameState context;
   private String[] rows;
   /**
    * Set when the request threw or the server answered other than 200; paint then shows the
    * failure text.
    */
   private boolean failed;
   private String name;
   private int score;
   /**
    * GameState.mode taken at start, so a later change of mode does not alter the request.
    */
   private int boardMode;

   public InfoScreen(GameState context) {
      this.context = context;
   }

   public void prepare() {
      this.start(null, 0);
   }

   public void show() {
      this.start(this.context.scores.name.toString().trim(), this.context.scores.entryScore);
   }

   /**
    * Synchronized with finish, so a reply cannot land while the fields are being reset.
    */
   private synchronized void start(String name, int score) {
      this.content = null;
      this.rows = null;
      this.failed = false;
      this.name = name;
      this.score = score;
      this.boardMode = GameState.mode;
      this.active = true;
      // Replacing owner makes finish drop the reply of any earlier thread still running.
      this.owner = new Thread(this);
      this.owner.start();
   }

   public void run() {
      String name = this.name;
      int score = this.score;
      int board = this.boardMode;
      String text = null;
      HttpConnection connection = null;
      OutputStream out = null;
      InputStream in = null;
      try {
         // A null name means a plain fetch, such as URL?mode=1 for mode 1.
         if (name == null) {
            connection = (HttpConnection)Connector.open(GameMIDlet.extraInfoValue + "?mode=" + board);
            connection.setRequestMethod(HttpConnection.GET);
         } else {
            // The name is form-encoded; the score and mode go as plain decimal numbers.
            byte[] body = ("name=" + encode(name) + "&score=" + score + "&mode=" + board).getBytes();
            connection = (HttpConnection)Connector.open(GameMIDlet.extraInfoValue);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            out = connection.openOutputStream();
            out.write(body);
            out.close();
            // Nulling out keeps finally from closing the stream a second time.
            out = null;
         }

         // Any status but 200 leaves text null and so counts as a failure.
         if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
            in = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int n;
            while ((n = in.read(chunk)) != -1) {
               buffer.write(chunk, 0, n);
            }

            // The body is gathered in 256-byte chunks and decoded as UTF-8.
            text = new String(buffer.toByteArray(), "UTF-8");
         }
      } catch (Exception e) {
         text = null;
      } finally {
         try {
            if (out != null) {
               out.close();
            }

            if (in != null) {
               in.close();
            }

            if (connection != null) {
               connection.close();
            }
         } catch (Exception e) {
         }
      }

      // Called after the streams are closed, so a reply is published only once the connection is
      // done.
      this.finish(text);
   }

   // a caller that cleared owner or active has dropped this request
   private synchronized void finish(String text) {
      if (this.owner != Thread.currentThread() || !this.active) {
         return;
      }

      if (text == null) {
         this.failed = true;
      } else {
         // paint shows the lines only once both rows and content are set.
         this.rows = lines(text);
         this.content = text;
      }
   }

   public void paint(Graphics g) {
      BitmapFont font = GameAssets.shared.font;
      int x = GameState.width >> 1;
      int y = Layout.menuTop + 1;
      font.use(GameAssets.titleFont);
      font.draw(g, GameAssets.strings.get(53).toUpperCase(), x, y, Graphics.TOP | Graphics.HCENTER);
      y += font.height() + GameState.rowGap;
      font.use(GameAssets.bodyFont);
      // Read once, so the loop below walks one array even if finish runs during painting.
      String[] rows = this.rows;
      if (this.failed) {
         font.draw(g, GameAssets.strings.get(90), x, y, Graphics.TOP | Graphics.HCENTER);
      } else if (this.content == null || rows == null) {
         font.draw(g, GameAssets.strings.get(mode == 20 ? 89 : 88), x, y, Graphics.TOP | Graphics.HCENTER);
      } else {
         if (mode == 20) {
            font.draw(g, GameAssets.strings.get(91), x, y, Graphics.TOP | Graphics.HCENTER);
            y += GameState.lineHeight + GameState.rowGap;
         }

         // Lines stop where the next would reach the soft key footer: with height 208 and a
         // 14-pixel footer, the last line must end by 194.
         int bottom = GameState.height - Layout.footerHeight;
         for (int i = 0; i < rows.length && y + GameState.lineHeight <= bottom; ++i) {
            font.draw(g, rows[i], x, y, Graphics.TOP | Graphics.HCENTER);
            y += GameState.lineHeight;
         }
      }

      this.context.drawSoftKeys(-1, 1, g);
   }

   private static String[] lines(String text) {
      Vector found = new Vector();
      int start = 0;
      while (start < text.length()) {
         int end = text.indexOf('\n', start);
         if (end < 0) {
            end = text.length();
         }

         // trim also drops a trailing carriage return, so "a\r\n\nb" yields the two rows "a" and
         // "b".
         String line = text.substring(start, end).trim();
         if (line.length() > 0) {
            found.addElement(line);
         }

         start = end + 1;
      }

      String[] result = new String[found.size()];
      found.copyInto(result);
      return result;
   }

   private static String encode(String s) throws UnsupportedEncodingException {
      byte[] bytes = s.getBytes("UTF-8");
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < bytes.length; ++i) {
         int b = bytes[i] & 0xFF;
         // Letters, digits and - _ . * pass unchanged, a space becomes +, and every other UTF-8
         // byte becomes %XX, so "Jo é" encodes as "Jo+%C3%A9".
         if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.' || b == '*') {
            out.append((char)b);
         } else if (b == ' ') {
            out.append('+');
         } else {
            out.append('%');
            out.append(HEX.charAt(b >> 4));
            out.append(HEX.charAt(b & 15));
         }
      }

      return out.toString();
   }
}
