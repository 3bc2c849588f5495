/*
 * Loads a UTF-8 resource of id=text lines into a table and turns each escaped \n in the text into
 * a line break; get looks texts up by number and gives an empty string for unknown ids.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class StringTable {
   private Hashtable texts = new Hashtable();

   public StringTable(String resource) {
      String data;
      try {
         InputStream in = this.getClass().getResourceAsStream(resource);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[512];
         int n;
         while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
         }

         in.close();
         data = new String(out.toByteArray(), "UTF-8");
      } catch (IOException e) {
         // A read failure leaves the table empty, so every get returns an empty string.
         return;
      }

      int start = 0;
      int length = data.length();
      while (start < length) {
         int end = data.indexOf('\n', start);
         if (end < 0) {
            end = length;
         }

         String line = data.substring(start, end);
         if (line.endsWith("\r")) {
            // Drops the carriage return of CRLF line ends.
            line = line.substring(0, line.length() - 1);
         }

         int equals = line.indexOf('=');
         // Lines with no '=', or starting with it, are skipped; a repeated id keeps the later
         // text.
         if (equals > 0) {
            int id = Integer.parseInt(line.substring(0, equals).trim());
            this.texts.put(new Integer(id), unescape(line.substring(equals + 1)));
         }

         start = end + 1;
      }
   }

   public String get(int id) {
      String text = (String)this.texts.get(new Integer(id));
      return text == null ? "" : text;
   }

   // turns each \n written in the file into a line break
   private static String unescape(String s) {
      // A\nB written in the file becomes A, a line break, B; text without that two-character
      // escape is returned unchanged.
      int at = s.indexOf("\\n");
      if (at < 0) {
         return s;
      }

      StringBuffer out = new StringBuffer();
      int from = 0;
      while (at >= 0) {
         out.append(s.substring(from, at)).append('\n');
         from = at + 2;
         at = s.indexOf("\\n", from);
      }

      out.append(s.substring(from));
      return out.toString();
   }
}
