package unit;

/**
 * Spacing values held as plain floats in dp (the unboxed form of a Compose Dp).
 */
public final class SpacingValues {
    private SpacingValues() {
    }

    /** Equal when the two floats compare equal (NaN equals NaN, 0.0 differs from -0.0), as Dp does. */
    public static boolean areEqual(float first, float second) {
        return Float.compare(first, second) == 0;
    }

    /** The value as Dp prints it: "16.0.dp", or "Dp.Unspecified" for NaN. */
    public static String format(float value) {
        return Float.isNaN(value) ? "Dp.Unspecified" : value + ".dp";
    }
}
