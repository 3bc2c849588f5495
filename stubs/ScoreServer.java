// Stand-in for the game's online score server. The real server is not part of this project
// and is not rebuilt here: this plain program only answers the same requests, for trying the
// game's online board by hand. Scores are kept in memory and lost when it stops.
//
// Run: java stubs/ScoreServer.java [port]   (default port 8090, listens on 127.0.0.1 only)
//   GET  /scores?mode=M                          -> the board of mode M
//   POST /scores  name=N&score=S&mode=M (form)   -> keeps the entry, answers the board of mode M
// A board is the 10 best scores of a mode, highest first, one "NAME SCORE" line each (text/plain, UTF-8).
// Bad input gets 400.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer implements HttpHandler {
   private static final int BOARD_SIZE = 10;
   private static final int MODES = 2;
   private static final int MAX_NAME = 16;

   private final List<List<Entry>> boards = new ArrayList<>();

   private static final class Entry {
      final String name;
      final int score;

      Entry(String name, int score) {
         this.name = name;
         this.score = score;
      }
   }

   private ScoreServer() {
      for (int i = 0; i < MODES; i++) {
         this.boards.add(new ArrayList<>());
      }
   }

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/scores", new ScoreServer());
      server.start();
      System.out.println("ScoreServer listening on http://127.0.0.1:" + port + "/scores");
   }

   @Override
   public synchronized void handle(HttpExchange exchange) throws IOException {
      try {
         if (!exchange.getRequestURI().getPath().equals("/scores")) {
            this.reply(exchange, 404, "not found\n");
            return;
         }

         String method = exchange.getRequestMethod();
         if (method.equals("GET")) {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            int mode = parseMode(query);
            if (mode < 0) {
               this.reply(exchange, 400, "bad mode\n");
               return;
            }
            this.reply(exchange, 200, this.board(mode));
         } else if (method.equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            int mode = parseMode(form);
            String name = form == null ? null : form.get("name");
            int score = form == null ? -1 : parseNumber(form.get("score"));
            if (mode < 0 || !validName(name) || score < 0) {
               this.reply(exchange, 400, "expected name, score and mode\n");
               return;
            }
            this.add(mode, new Entry(name.trim(), score));
            this.reply(exchange, 200, this.board(mode));
         } else {
            exchange.getResponseHeaders().set("Allow", "GET, POST");
            this.reply(exchange, 405, "GET or POST\n");
         }
      } finally {
         exchange.close();
      }
   }

   // keeps the best BOARD_SIZE; an equal score goes below the older one
   private void add(int mode, Entry entry) {
      List<Entry> list = this.boards.get(mode);
      int at = 0;
      while (at < list.size() && list.get(at).score >= entry.score) {
         at++;
      }
      if (at < BOARD_SIZE) {
         list.add(at, entry);
         while (list.size() > BOARD_SIZE) {
            list.remove(list.size() - 1);
         }
      }
   }

   private String board(int mode) {
      StringBuilder out = new StringBuilder();
      for (Entry entry : this.boards.get(mode)) {
         out.append(entry.name).append(' ').append(entry.score).append('\n');
      }
      return out.toString();
   }

   private void reply(HttpExchange exchange, int status, String text) throws IOException {
      byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      if (bytes.length > 0) {
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
         }
      }
   }

   // null when the text is not a well-formed form
   private static Map<String, String> parseForm(String text) {
      Map<String, String> form = new HashMap<>();
      if (text == null || text.isEmpty()) {
         return form;
      }
      for (String pair : text.split("&")) {
         int eq = pair.indexOf('=');
         if (eq <= 0) {
            return null;
         }
         try {
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                  URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
         } catch (IllegalArgumentException e) {
            return null;
         }
      }
      return form;
   }

   private static int parseMode(Map<String, String> form) {
      int mode = form == null ? -1 : parseNumber(form.get("mode"));
      return mode < MODES ? mode : -1;
   }

   // a non-negative decimal number, or -1
   private static int parseNumber(String text) {
      if (text == null || text.isEmpty() || text.length() > 9) {
         return -1;
      }
      for (int i = 0; i < text.length(); i++) {
         if (text.charAt(i) < '0' || text.charAt(i) > '9') {
            return -1;
         }
      }
      return Integer.parseInt(text);
   }

   private static boolean validName(String name) {
      if (name == null || name.trim().isEmpty() || name.trim().length() > MAX_NAME) {
         return false;
      }
      for (int i = 0; i < name.length(); i++) {
         if (Character.isISOControl(name.charAt(i))) {
            return false;
         }
      }
      return true;
   }
}
