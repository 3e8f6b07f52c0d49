package app.render;

/**
 * Supplies a long value (a packed colour, size or offset) when it is read.
 */
public interface LongSource {
    long getValue();
}
