package app.cursor;

/**
 * String building for the data classes' toString methods.
 */
public final class CursorColumns {
    private CursorColumns() {
    }

    /** prefix + first + label + second + nextLabel, left open for the caller to go on appending. */
    public static StringBuilder startBuilder(String prefix, int first, int second, String label, String nextLabel) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(first);
        builder.append(label);
        builder.append(second);
        builder.append(nextLabel);
        return builder;
    }

    /** Same as {@link #startBuilder}. */
    public static StringBuilder startWithInts(String prefix, int first, int second, String label, String nextLabel) {
        return startBuilder(prefix, first, second, label, nextLabel);
    }

    /** Same as {@link #startBuilder}. */
    public static StringBuilder newBuilderWithInts(String prefix, int first, int second, String label, String nextLabel) {
        return startBuilder(prefix, first, second, label, nextLabel);
    }

    /** prefix + value + nextLabel, left open for the caller to go on appending. */
    public static StringBuilder startWithLong(String prefix, long value, String nextLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(nextLabel);
        return builder;
    }

    /** A new builder holding {@code text}. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Appends first, label, second and nextLabel to builder. */
    public static void appendFlags(StringBuilder builder, int first, String label, int second, String nextLabel) {
        builder.append(first);
        builder.append(label);
        builder.append(second);
        builder.append(nextLabel);
    }

    /** Appends value, label, last and end to builder and returns its text. */
    public static String finishBuilder(StringBuilder builder, String value, String label, String last, String end) {
        builder.append(value);
        builder.append(label);
        builder.append(last);
        builder.append(end);
        return builder.toString();
    }

    /** Appends value and end to builder and returns its text. */
    public static String appendAndClose(StringBuilder builder, float value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }

    /** first + second + third. */
    public static String joinThree(String first, String second, String third) {
        return first + second + third;
    }

    /** first + second. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
