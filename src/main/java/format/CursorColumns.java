package format;

/**
 * String building for the data classes' toString methods.
 */
public final class CursorColumns {
    private CursorColumns() {
    }

    /** prefix + first + label + second + nextLabel, left open for the caller to go on appending. */
    public static StringBuilder builder(String prefix, String first, String label, String nextLabel, boolean second) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(first);
        builder.append(label);
        builder.append(second);
        builder.append(nextLabel);
        return builder;
    }
}
