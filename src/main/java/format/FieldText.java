package format;

/**
 * Starts a toString text from two int fields.
 */
public final class FieldText {
    private FieldText() {
    }

    /**
     * A builder holding {@code prefix} + {@code first} + {@code middle} + {@code second} + {@code suffix},
     * for the caller to append its last field to.
     */
    public static StringBuilder twoInts(String prefix, int first, int second, String middle, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
        return builder;
    }
}
