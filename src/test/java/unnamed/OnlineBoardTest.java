/*
 * Runs the score server script as a child Java process on a free local port and points the game's
 * online board at it through the extra-info fields. One test ends an arcade game, types a name,
 * sends the score and then finds it on the online board. The other aims the board at a port where
 * nothing listens and expects a no-connection message. The server starts once for the class and is
 * destroyed after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import main.GameMIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OnlineBoardTest {
   private static Process server;
   private static int port;

   @BeforeClass
   public static void start() throws Exception {
      Phone.start();
      // Binding port 0 lets the system pick a port, which is closed again so the child process can
      // bind the same number.
      port = freePort();
      server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", String.valueOf(port))
            .directory(new File(System.getProperty("basedir", "."))).start();
      // Polls for a connection every 100 ms for up to 30 seconds, and fails early if the child
      // process has exited.
      long end = System.currentTimeMillis() + 30000;
      while (true) {
         try {
            new Socket("127.0.0.1", port).close();
            return;
         } catch (IOException e) {
            assertTrue("the score server did not start", System.currentTimeMillis() < end && server.isAlive());
            Thread.sleep(100);
         }
      }
   }

   @AfterClass
   public static void stop() throws Exception {
      server.destroy();
      server.waitFor();
   }

   private static int freePort() throws IOException {
      ServerSocket socket = new ServerSocket(0);
      int free = socket.getLocalPort();
      socket.close();
      return free;
   }

   // main menu -> High scores -> Online
   private static void openOnlineBoard(int serverPort) {
      GameMIDlet.extraInfoEnabled = "true";
      GameMIDlet.extraInfoValue = "http://127.0.0.1:" + serverPort + "/scores";
      HighScoreTest.mainMenu();
      // Four downs and -6 reach the chooser in state 8; one more down and -6 open the online board
      // in state 6.
      Phone.press(Phone.action(Canvas.DOWN), 4);
      Phone.press(-6);
      assertEquals(8, GameScreen.currentState);
      Phone.press(Phone.action(Canvas.DOWN));
      Phone.press(-6);
      assertEquals(6, GameScreen.currentState);
   }

   @Test
   public void aScoreSentAfterAGameShowsOnTheOnlineBoard() throws Exception {
      GameMIDlet.extraInfoEnabled = "true";
      GameMIDlet.extraInfoValue = "http://127.0.0.1:" + port + "/scores";
      HighScoreTest.endArcadeGame(4321);
      // "b j"
      Phone.press('2', 2);
      Phone.press('0');
      Phone.press('5');
      // FIRE confirms the name in phase 19 and FIRE again sends it in phase 20; the reply arrives
      // later, so waitFor repaints until "Score sent" shows.
      Phone.press(Phone.action(Canvas.FIRE));
      assertEquals(19, GameState.phase);
      Phone.press(Phone.action(Canvas.FIRE));
      assertEquals(20, GameState.phase);
      String shown = ScreenText.waitFor("Score sent");
      assertTrue(shown, shown.contains("Score sent\nb j 4321\n"));
      Phone.press(-7);
      assertEquals(0, GameScreen.currentState);

      openOnlineBoard(port);
      shown = ScreenText.waitFor("4321");
      assertTrue(shown, shown.contains("ONLINE SCORES\nb j 4321\n"));
   }

   @Test
   public void withNoServerTheBoardSaysSoAndBackStillReturns() throws Exception {
      // freePort returns a port that is already closed again, so the board's request finds nothing
      // listening; back from the board still returns to the chooser in state 8.
      openOnlineBoard(freePort());
      String shown = ScreenText.waitFor("No connection");
      assertTrue(shown, shown.contains("No connection"));
      Phone.press(-7);
      assertEquals(8, GameScreen.currentState);
   }
}
