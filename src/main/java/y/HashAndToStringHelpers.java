package y;

/**
 * Shared pieces of the generated hashCode and toString bodies of the app's value classes.
 */
public final class HashAndToStringHelpers {
    private HashAndToStringHelpers() {
    }

    /** Folds an int field into a running hash: (hash + value) * multiplier. */
    public static int hashInt(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    /** Folds a long field into a running hash: (hash + hash of value) * multiplier. */
    public static int hashLong(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** Folds a boolean field into a running hash: (hash + hash of value) * multiplier. */
    public static int hashBoolean(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** Starts a toString text with one double field and the next field's label. */
    public static StringBuilder startWithDouble(String prefix, double value, String nextLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(nextLabel);
        return builder;
    }

    /** Starts a toString text with two float fields and the next field's label. */
    public static StringBuilder startWithTwoFloats(String prefix, float first, String secondLabel, float second, String nextLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(secondLabel);
        builder.append(second);
        builder.append(nextLabel);
        return builder;
    }
}
