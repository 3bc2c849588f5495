package unnamed;

/**
 * shared switches of the frame loop in GameState.run
 */
public final class Config {
   // pause between two frames of the loop, in milliseconds
   public static long frameDelay = 70L;
   // the loop runs while this holds
   public static boolean enabled;
}
