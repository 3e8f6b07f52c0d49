package oa;

/**
 * Shared pieces of the generated hashCode and toString bodies of the app's value classes.
 */
public final class FloatHashAndTextHelpers {
    private FloatHashAndTextHelpers() {
    }

    /** Folds a float field into a running hash: (hash of value + hash) * multiplier. */
    public static int hashFloat(float value, int hash, int multiplier) {
        return (Float.hashCode(value) + hash) * multiplier;
    }

    /** Appends {@code first}, {@code label}, {@code second} and {@code nextLabel} to {@code builder}. */
    public static void appendTwoInts(StringBuilder builder, int first, String label, int second, String nextLabel) {
        builder.append(first);
        builder.append(label);
        builder.append(second);
        builder.append(nextLabel);
    }

    /** A new builder holding {@code text}. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Starts a toString text: prefix + first + label + second + nextLabel (both values given first). */
    public static StringBuilder startWithTwoInts(String prefix, int first, int second, String label, String nextLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(label);
        builder.append(second);
        builder.append(nextLabel);
        return builder;
    }

    /** Starts a toString text with one long field and the next field's label. */
    public static StringBuilder startWithLong(String prefix, long value, String nextLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(nextLabel);
        return builder;
    }
}
