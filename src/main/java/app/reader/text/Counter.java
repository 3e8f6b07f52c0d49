/*
 * Mutable tally for one key, starting at 1 because it is created on the key's first occurrence.
 */
package app.reader.text;

public final class Counter {
    public long count = 1L;
}
