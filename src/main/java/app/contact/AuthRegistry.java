/*
 * Holds maps, a set and lock holders that each constructor builds fresh, plus two static members
 * that every instance shares. The constructor creates the TaskDispatcher first and runs
 * Bootstrap.init before it builds the remaining fields. currentVersion takes the queue holder's
 * lock and releases it in a finally block.
 */
package app.contact;

import app.holder.DispatchHolder;
import app.runtime.Bootstrap;
import app.core2.TaggedHolder;
import app.epub.TaskDispatcher;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class AuthRegistry {
    /**
     * pool and sharedIndex are static, so there is one holder and one map for all AuthRegistry
     * instances.
     */
    public static final TaggedHolder pool = new TaggedHolder(16);
    public static final LinkedHashMap sharedIndex = new LinkedHashMap();

    public final TaggedHolder cache;
    public final TaskDispatcher watermark;

    public final DispatchHolder timer;
    public final LinkedHashMap handlers;
    public final LinkedHashSet seen;
    public final LinkedHashMap listeners;
    public final LinkedHashMap pending;
    public final TaggedHolder queue;

    public AuthRegistry() {
        TaskDispatcher taskDispatcher = new TaskDispatcher(14);
        this.watermark = taskDispatcher;
        Bootstrap.init();
        this.timer = new DispatchHolder(17);
        this.cache = new TaggedHolder(16);
        this.pending = new LinkedHashMap();
        this.seen = new LinkedHashSet();
        this.listeners = new LinkedHashMap();
        this.handlers = new LinkedHashMap();
        this.queue = new TaggedHolder(16);
    }

    public final long currentVersion() {
        TaggedHolder taggedHolder = this.queue;
        taggedHolder.lock();
        try {
            // The value is a constant 0, read while the queue lock is held; finally still unlocks
            // before the method returns.
            return 0L;
        } finally {
            taggedHolder.unlock();
        }
    }
}
