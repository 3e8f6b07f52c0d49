/*
 * Shared constants: an all-NaN z.m value, a converter built from two RangeRow instances, and a
 * threshold spec built from thresholdBits.
 */
package app.callbacks;

public abstract class LayoutConstants {
    public static final z.m UnspecifiedSize = new z.m(Float.NaN, Float.NaN);
    public static final z.v1_2 vectorConverter;
    // Two 0.01f values packed into one long
    public static final long thresholdBits = (long) Float.floatToRawIntBits(0.01f) << 32 | Float.floatToRawIntBits(0.01f) & 0xffffffffL;
    /**
     * Java runs static initialisers in textual order, so thresholdBits is set before this line
     * reads it.
     */
    public static final z.b1_2 thresholdSpec = new z.b1_2(3, new a2.b_2(thresholdBits));

    static {
        RangeRow min = new RangeRow(0);
        RangeRow max = new RangeRow(1);
        vectorConverter = new z.v1_2(min, max);
    }
}
