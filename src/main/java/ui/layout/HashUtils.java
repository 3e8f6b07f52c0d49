package ui.layout;

import java.util.Locale;
import java.util.Objects;

/**
 * Steps of the data classes' hashCode: each adds one field's hash to the running hash and
 * multiplies by the factor (31), as in {@code (hash + field.hashCode()) * factor}. A class's
 * hashCode chains them field by field and adds the last field's hash on its own. Most steps take
 * (hash, factor, field); the ones that take the field first say so.
 */
public final class HashUtils {
    private HashUtils() {
    }

    private static int step(int hash, int factor, int fieldHash) {
        return (hash + fieldHash) * factor;
    }

    // ---- (hash, factor, field) ----

    public static int combine(int hash, int factor, long value) {
        return step(hash, factor, Long.hashCode(value));
    }

    public static int combineLong(int hash, int factor, long value) {
        return step(hash, factor, Long.hashCode(value));
    }

    public static int combineHashLong(int hash, int factor, long value) {
        return step(hash, factor, Long.hashCode(value));
    }

    public static int hashLong(int hash, int factor, long value) {
        return step(hash, factor, Long.hashCode(value));
    }

    public static int mixLong(int hash, int factor, long value) {
        return step(hash, factor, Long.hashCode(value));
    }

    public static int combineBoolean(int hash, int factor, boolean value) {
        return step(hash, factor, Boolean.hashCode(value));
    }

    public static int addBooleanHash(int hash, int factor, boolean value) {
        return step(hash, factor, Boolean.hashCode(value));
    }

    public static int combineHashBoolean(int hash, int factor, boolean value) {
        return step(hash, factor, Boolean.hashCode(value));
    }

    public static int hashBoolean(int hash, int factor, boolean value) {
        return step(hash, factor, Boolean.hashCode(value));
    }

    public static int mixBoolean(int hash, int factor, boolean value) {
        return step(hash, factor, Boolean.hashCode(value));
    }

    public static int mix(int hash, int factor, boolean value) {
        return step(hash, factor, Boolean.hashCode(value));
    }

    /** A null string counts as 0. */
    public static int combineString(int hash, int factor, String value) {
        return step(hash, factor, Objects.hashCode(value));
    }

    /** A null string counts as 0. */
    public static int addStringHash(int hash, int factor, String value) {
        return step(hash, factor, Objects.hashCode(value));
    }

    /** A null string counts as 0. */
    public static int hashString(int hash, int factor, String value) {
        return step(hash, factor, Objects.hashCode(value));
    }

    /** A null string counts as 0. */
    public static int mixString(int hash, int factor, String value) {
        return step(hash, factor, Objects.hashCode(value));
    }

    // ---- (field, hash, factor) ----

    public static int combine(int value, int hash, int factor) {
        return step(hash, factor, Integer.hashCode(value));
    }

    public static int combineInt(int value, int hash, int factor) {
        return step(hash, factor, Integer.hashCode(value));
    }

    public static int addIntHash(int value, int hash, int factor) {
        return step(hash, factor, Integer.hashCode(value));
    }

    public static int combineHashInt(int value, int hash, int factor) {
        return step(hash, factor, Integer.hashCode(value));
    }

    public static int hashInt(int value, int hash, int factor) {
        return step(hash, factor, Integer.hashCode(value));
    }

    public static int hashStep(int value, int hash, int factor) {
        return step(hash, factor, Integer.hashCode(value));
    }

    public static int mixInt(int value, int hash, int factor) {
        return step(hash, factor, Integer.hashCode(value));
    }

    public static int mix(float value, int hash, int factor) {
        return step(hash, factor, Float.hashCode(value));
    }

    public static int mixDouble(double value, int hash, int factor) {
        return step(hash, factor, Double.hashCode(value));
    }

    // ---- toString and text helpers ----

    /** prefix + value + label, left open for the next value. */
    public static StringBuilder startBuilder(String prefix, double value, String label) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(label);
        return builder;
    }

    /** prefix + first + label + second + nextLabel, left open for the next value. */
    public static StringBuilder prefixed(String prefix, int first, String label, String second, String nextLabel) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(label);
        builder.append(second);
        builder.append(nextLabel);
        return builder;
    }

    /** text lowercased by the rules of locale (the names are the checked expressions' names). */
    public static String localeLowercase(Locale locale, String localeName, String text, Locale sameLocale, String resultName) {
        Objects.requireNonNull(locale, localeName);
        String lower = text.toLowerCase(sameLocale);
        return Objects.requireNonNull(lower, resultName);
    }
}
