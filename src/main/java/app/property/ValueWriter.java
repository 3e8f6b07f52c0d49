package app.property;

import kotlin.reflect.KProperty;

/**
 * Read/write interface for value types.
 */
public interface ValueWriter extends ValueReader {

    /**
     * Stores value into the given property of instance, the write side of getValue.
     */
    void setValue(Object instance, KProperty property, Object value);

}
