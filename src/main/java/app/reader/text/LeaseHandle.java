/*
 * Releases a set of leased keys back to a shared registry of reference counts when closed, so a
 * handle fits try-with-resources.
 */
package app.reader.text;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.MapsKt;
import kotlin.Unit;
import leasing.LeaseRegistry;
import kotlin.Pair;

public final class LeaseHandle implements java.lang.AutoCloseable {
    public final AtomicBoolean closed;
    public final LeaseRegistry counter;
    public final Set leases;

    public LeaseHandle(AtomicBoolean atomicBoolean, LeaseRegistry registry, Set set) { super(); this.closed = atomicBoolean; this.counter = registry; this.leases = set; }

    // Releases each held lease once; keys whose count drops to zero are removed.
    @Override
    public final void close() {
        AtomicBoolean closed = this.closed;
        LeaseRegistry counter = this.counter;
        Set leases = this.leases;
        // compareAndSet lets only the first close do the work; later or concurrent calls return
        // without touching the counts.
        if (closed.compareAndSet(false, true)) {
            // Locks the shared map so that decrements made by other handles cannot interleave.
            synchronized (counter.counts) {
                for (Pair key : (Set<Pair>) leases) {
                    // getValue throws if a key is absent, so every held key must still have a
                    // count.
                    int remaining = ((Number) MapsKt.getValue(counter.counts, key)).intValue() - 1;
                    if (remaining == 0) {
                        counter.counts.remove(key);
                        continue;
                    }
                    counter.counts.put(key, remaining);
                }
                Unit unit = Unit.INSTANCE;
            }
            return;
        }
    }
}
