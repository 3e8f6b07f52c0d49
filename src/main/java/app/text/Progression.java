/*
 * Wraps a double; ordering and equality both use Double.compare, so NaN equals NaN and 0.0 differs
 * from -0.0, which matches Double.hashCode.
 */
package app.text;

public final class Progression implements Comparable {
    public final double value;

    public Progression(double value) {
        this.value = value;
    }

    public static String formatValue(double value) {
        return String.valueOf(value);
    }

    /**
     * For 0.5 this yields Progression(value=0.5); toString uses it.
     */
    public static String format(double value) {
        return "Progression(value=" + value + ")";
    }

    /**
     * Throws ClassCastException if other is not a Progression.
     */
    @Override
    public int compareTo(Object other) {
        return Double.compare(this.value, ((Progression) other).value);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Progression) {
            if (Double.compare(this.value, ((Progression) other).value) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return format(value);
    }
}
