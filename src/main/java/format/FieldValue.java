/*
 * Pairs a Registry with a value, keeping both references as given.
 */
package format;

public final class FieldValue {
    public final Registry format;
    public final Object value;

    public FieldValue(Registry format, Object value) {
        this.format = format;
        this.value = value;
    }
}
