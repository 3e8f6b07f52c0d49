package helpers;

/**
 * Steps of generated hashCode and toString code.
 */
public final class FloatMath {
    private FloatMath() {
    }

    /** One hashCode step: (hash of {@code value} + {@code hash}) * {@code multiplier}. */
    public static int mixFloat(float value, int hash, int multiplier) {
        return (Float.hashCode(value) + hash) * multiplier;
    }

    /**
     * A builder holding {@code prefix} + {@code first} + {@code middle} + {@code second} + {@code suffix},
     * for the caller to append its last field to.
     */
    public static StringBuilder buildIntPair(String prefix, int first, int second, String middle, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
        return builder;
    }
}
