package unnamed;

public final class GameFlags {
   public static boolean pending;
}
