package hashing;

/**
 * Steps of a data class hashCode: each adds one field's hash to the running value, then
 * multiplies by the factor (31), so the next field can be added on top.
 */
public final class HashMixer {
    private HashMixer() {
    }

    public static int mixLong(int acc, int factor, long value) {
        return (acc + Long.hashCode(value)) * factor;
    }

    public static int mixString(int acc, int factor, String value) {
        return (acc + value.hashCode()) * factor;
    }
}
