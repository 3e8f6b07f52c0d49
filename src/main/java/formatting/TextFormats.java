package formatting;

/**
 * Small text builders for toString forms.
 */
public final class TextFormats {
    private TextFormats() {
    }

    /** {@code prefix} + {@code first} + {@code middle} + {@code second} + {@code suffix}. */
    public static String joinInts(String prefix, int first, int second, String middle, String suffix) {
        return prefix + first + middle + second + suffix;
    }
}
