package unnamed;

import java.util.Random;

final class RandomSource {
   private Random random = new Random();

   public int nextInt() {
      return this.random.nextInt();
   }
}
