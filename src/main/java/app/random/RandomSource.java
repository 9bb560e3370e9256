/*
 * Adapts a Random supplied by subclasses to the BaseRandom methods, reducing a full-range nextInt
 * through MathUtil.bounded for bounded values.
 */
package app.random;

import java.util.Random;

public abstract class RandomSource extends BaseRandom {

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public long nextLong() {
        return getRandom().nextLong();
    }

    @Override
    public int nextBoundedInt(int bound) {
        return MathUtil.bounded(getRandom().nextInt(), bound);
    }

    public abstract Random getRandom();
}
