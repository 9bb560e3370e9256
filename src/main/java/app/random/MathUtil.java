package app.random;

/**
 * Arithmetic helpers for random draws.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Maps a uniform 32-bit draw onto [0, bound) by scaling it as an unsigned fraction of 2^32.
     */
    public static int bounded(int value, int bound) {
        // The mask reads value as unsigned, so -1 becomes 2^32-1 and with bound 10 gives 9, while
        // 2^31 gives 5.
        return (int) (((value & 0xFFFFFFFFL) * bound) >>> 32);
    }
}
