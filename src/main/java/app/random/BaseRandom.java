package app.random;

/**
 * The draws that a random source offers.
 */
public abstract class BaseRandom {

    /**
     * Subclasses supply the raw draws. A bounded draw can scale nextInt through MathUtil.bounded.
     */
    public abstract int nextInt();

    public abstract long nextLong();

    /**
     * Returns a draw in [0, bound).
     */
    public abstract int nextBoundedInt(int bound);
}
