/*
 * Holds at most one ResourceHandle, handed over once. The first offer made before any cancellation
 * stores it, marks the slot filled and releases readyLatch so a waiter can read session.
 */
package app.diagnostics2;

import java.util.concurrent.CountDownLatch;

public final class SessionSlot {
    public boolean cancelled;
    public boolean filled;
    public final Object lock = new Object();
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public ResourceHandle session;

    public final void offer(ResourceHandle resourceHandle) {
        boolean accepted;
        synchronized (this.lock) {
            if (!this.filled && !this.cancelled) {
                this.filled = true;
                this.session = resourceHandle;
                this.readyLatch.countDown();
                accepted = true;
            } else {
                accepted = false;
            }
        }
        // A handle that was not taken is closed right away.
        if (!accepted && resourceHandle != null) {
            // Closing happens after the lock is released, so handle cleanup never runs while lock
            // is held.
            resourceHandle.close();
        }
    }
}
