/*
 * Creates threads through the platform default factory and names them with this factory's prefix
 * plus a per-factory counter. Each thread runs a TaggedRunnable that receives this factory
 * together with the task, rather than the bare task.
 */
package app.concurrent;

import android.os.StrictMode;

import tasks.TaggedRunnable;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
    public static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();
    /**
     * Starts at 0 and is incremented atomically, so concurrent newThread calls get distinct
     * numbers. The first thread of a factory named "io" becomes "io Thread #0".
     */
    public final AtomicLong threadCount;
    public final String name;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public NamedThreadFactory(String threadName, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.threadCount = new AtomicLong();
        this.name = threadName;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        ThreadFactory threadFactory = DEFAULT_FACTORY;
        // The wrapper gets tag 29, this factory and the task, so the thread runs the wrapper
        // instead of the runnable directly.
        TaggedRunnable wrapRunnable = new TaggedRunnable(29, this, runnable);
        Thread newThread = threadFactory.newThread(wrapRunnable);
        Locale locale = Locale.ROOT;
        long andIncrement = this.threadCount.getAndIncrement();
        newThread.setName(this.name + " Thread #" + andIncrement);
        return newThread;
    }
}
