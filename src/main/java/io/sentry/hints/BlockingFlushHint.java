/*
 * Lets a caller block until a flush finishes or a timeout passes, using a latch with a count of
 * one. Subclasses supply the two abstract checks over t_2.
 */
package io.sentry.hints;

import io.sentry.p0_2;
import io.sentry.protocol.t_2;
import io.sentry.SentryLevel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BlockingFlushHint implements f_2 {
    public final long b;
    public final CountDownLatch a;
    public final p0_2 c;

    public BlockingFlushHint(long timeoutMillis, p0_2 logger) {
        this.b = timeoutMillis;
        this.a = new CountDownLatch(1);
        this.c = logger;
    }

    @Override
    public final boolean d() {
        // Returns true only if the latch reaches zero within b milliseconds. On interrupt, the
        // thread's flag is set again, the error is logged and false is returned.
        try {
            return this.a.await(this.b, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            this.c.e(SentryLevel.ERROR, "Exception while awaiting for flush in BlockingFlushHint", e);
            return false;
        }
    }

    public abstract boolean f(t_2 identifier);

    public abstract void g(t_2 identifier);
}
