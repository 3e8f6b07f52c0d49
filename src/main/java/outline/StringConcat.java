package outline;

/**
 * Steps of generated hashCode and toString code.
 */
public final class StringConcat {
    private StringConcat() {
    }

    /**
     * A builder holding {@code prefix} + {@code first} + {@code middle} + {@code second} + {@code suffix},
     * for the caller to append its further fields to.
     */
    public static StringBuilder buildFloatPair(String prefix, float first, String middle, float second, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
        return builder;
    }

    /** One hashCode step: (hash of {@code value} + {@code hash}) * {@code multiplier}. */
    public static int mixInt(int value, int hash, int multiplier) {
        return (Integer.hashCode(value) + hash) * multiplier;
    }
}
