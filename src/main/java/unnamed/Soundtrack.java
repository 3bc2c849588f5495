/*
 * Plays track 1 + GameState.variant the first time update sees phase 4; reset lets it play again.
 */
package unnamed;

public final class Soundtrack {
   private boolean started;

   public void update() {
      if (GameState.phase == 4 && !this.started) {
         GameAssets.shared.play((byte)(1 + GameState.variant));
         this.started = true;
      }
   }

   public void reset() {
      this.started = false;
   }
}
