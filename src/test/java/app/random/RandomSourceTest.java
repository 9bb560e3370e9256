/*
 * Tests that RandomSource's draws come from the Random returned by getRandom(), and that
 * MathUtil.bounded maps any int, negative ones included, into the range from 0 up to the bound.
 */
package app.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class RandomSourceTest {

  @Test
  public void drawsComeFromTheSuppliedRandom() {
    Random random = new Random(42);
    RandomSource source = new RandomSource() {
      @Override
      public Random getRandom() {
        return random;
      }
    };
    // Same seed, same sequence: matching results show that each draw comes straight from the
    // supplied Random.
    Random same = new Random(42);
    assertEquals(same.nextInt(), source.nextInt());
    assertEquals(same.nextLong(), source.nextLong());
    for (int i = 0; i < 100; i++) {
      // A hundred draws are enough to catch values outside 0 to 5.
      int draw = source.nextBoundedInt(6);
      assertTrue(String.valueOf(draw), draw >= 0 && draw < 6);
    }
  }

  @Test
  public void boundedScalesEveryIntIntoRange() {
    assertEquals(0, MathUtil.bounded(0, 6));
    // The expected values fit (unsigned value * bound) >>> 32: -1 is 4294967295, times 6 divided
    // by 2^32 gives 5; Integer.MIN_VALUE is 2^31, giving 3.
    assertEquals(2, MathUtil.bounded(Integer.MAX_VALUE, 6));
    assertEquals(3, MathUtil.bounded(Integer.MIN_VALUE, 6));
    assertEquals(5, MathUtil.bounded(-1, 6));
    assertEquals(0, MathUtil.bounded(-1, 1));
  }
}
