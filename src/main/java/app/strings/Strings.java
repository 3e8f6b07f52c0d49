package app.strings;

/**
 * Text helpers for toString forms.
 */
public final class Strings {
    private Strings() {
    }

    /** Appends {@code value} and then {@code end} to {@code builder} and returns its text. */
    public static String appendAndClose(StringBuilder builder, float value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }
}
