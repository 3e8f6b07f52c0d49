/*
 * Counts events in an AtomicLong, so concurrent increments are each applied exactly once.
 */
package drm;

import java.util.concurrent.atomic.AtomicLong;

public final class Counter {
    public final AtomicLong value = new AtomicLong();

    /**
     * Increments the count.
     */
    public final void increment() {
        value.incrementAndGet();
    }
}
