package app.callbacks;

/**
 * Source of one packed long value (for example a colour), read each time it is needed.
 */
public interface ActionTarget {
    long getValue();
}
