package u6;

/**
 * Shared pieces of the generated hashCode and toString bodies of the app's value classes.
 */
public final class DoubleHashAndTextHelpers {
    private DoubleHashAndTextHelpers() {
    }

    /** Folds a double field into a running hash: (hash of value + hash) * multiplier. */
    public static int hashDouble(double value, int hash, int multiplier) {
        return (Double.hashCode(value) + hash) * multiplier;
    }

    /** Appends {@code value} and {@code suffix} to {@code builder} and returns its text. */
    public static String appendLongAndText(long value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Starts a text: prefix + text + label + number + nextLabel. */
    public static StringBuilder startWithTextAndInt(String prefix, int number, String text, String label, String nextLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(text);
        builder.append(label);
        builder.append(number);
        builder.append(nextLabel);
        return builder;
    }
}
