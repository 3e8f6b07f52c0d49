/*
 * An AutoCloseable whose close behaviour depends on kind. Kind 0 always throws
 * IllegalArgumentException. Any other kind first closes the LeaseHandle if it is AutoCloseable, or
 * otherwise shuts down an ExecutorService and waits for it. It then marks the ShardedLogWriter as
 * recovering and releases one permit on its signal semaphore.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.diagnostics2.ShardedLogWriter;
import app.reader.text.LeaseHandle;
import kotlin.jvm.functions.Function0;

public final class ResourceCloser implements AutoCloseable {

    public final int kind;
    public final AutoCloseable resource;
    public final Object argument;

    public ResourceCloser(AutoCloseable resource, Object permit, int kind) {
        this.kind = kind;
        this.resource = resource;
        this.argument = permit;
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0:
                // The budget release (kind 0) is in ResourceCloserPending.java: no BudgetedCache builds it.
                throw new IllegalArgumentException("ResourceCloser: no role for kind 0");
            default: {
                LeaseHandle lease = (LeaseHandle) this.resource;
                ShardedLogWriter output = (ShardedLogWriter) this.argument;
                if (lease instanceof AutoCloseable) {
                    lease.close();
                } else {
                    // A resource that is neither AutoCloseable nor an ExecutorService throws here,
                    // and the log writer is then left untouched.
                    if (!((Object) lease instanceof ExecutorService executor)) {
                        throw new IllegalArgumentException();
                    }
                    // The common ForkJoinPool is left alone: shutdown has no effect on it, so
                    // awaiting its termination would not end.
                    if (executor != ForkJoinPool.commonPool()) {
                        boolean terminated = executor.isTerminated();
                        if (!terminated) {
                            executor.shutdown();
                            boolean interrupted = false;
                            // Waits in one-day steps until the executor terminates. The first
                            // interrupt escalates to shutdownNow and later ones are ignored. The
                            // interrupt flag is restored afterwards so callers still see it.
                            while (!terminated) {
                                try {
                                    terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException ex) {
                                    if (!interrupted) {
                                        executor.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
                // Reached only after the resource has closed or its executor has terminated.
                output.setRecovering(true);
                ((Semaphore) output.getQueues().getSignal()).release();
                return;
            }
        }
    }
}
