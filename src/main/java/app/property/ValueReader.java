package app.property;

import kotlin.reflect.KProperty;

/**
 * Read interface for value types.
 */
public interface ValueReader {

    /**
     * Returns the value of the given property as read from instance.
     */
    Object getValue(Object instance, KProperty property);
}
