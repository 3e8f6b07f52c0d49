/*
 * Speed constants and a near-zero test. isNearZero is true for NaN or any magnitude below 0.5, so
 * 0.4 counts and -0.5 does not.
 */
package app.config;

public abstract class Thresholds {
    public static final float minimumSpeed;
    public static final float maximumSpeed;

    static {
        minimumSpeed = 6;
        maximumSpeed = 1;
    }

    public static final boolean isNearZero(float f) {
        return Float.isNaN(f) || Math.abs(f) < 0.5f;
    }
}
