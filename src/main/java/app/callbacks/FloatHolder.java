/*
 * Mutable holder for one nullable Float, null until a value is assigned.
 */
package app.callbacks;

public final class FloatHolder {
    public Float floatValue;
}
