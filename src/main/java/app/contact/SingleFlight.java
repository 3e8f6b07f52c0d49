/*
 * Tracks one in-flight task in static fields that every instance shares, guarded by the static
 * lock, and lets callers suspend until that task finishes. The static scope is built once from the
 * default context plus DispatcherHolder's dispatcher. awaitPending copies the entry under the lock
 * and then awaits outside it, so other callers can replace inFlight in the meantime.
 */
package app.contact;

import app.utils.AppUtils;
import app.concurrent.CoroutineDelays;
import app.concurrent.DispatcherHolder;
import app.concurrent.PendingTask;
import app.scope.TaskScope;
import app.core2.TaggedHolder;
import app.util.KeyedValue;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SingleFlight {
    public static final TaggedHolder lock;
    public static KeyedValue inFlight;
    public static final TaskScope scope;
    public final io.sentry.android.sqlite.SdkRepository database;

    static {
        scope = CoroutineDelays.createScope(AppUtils.plusContext(CoroutineDelays.getDefaultContext(), DispatcherHolder.dispatcher));
        lock = new TaggedHolder(16);
    }

    public SingleFlight(io.sentry.android.sqlite.SdkRepository sqliteDataHolder) {
        this.database = sqliteDataHolder;
    }

    // Waits for the in-flight task when no key is given or the key matches; the lock is released before waiting.
    public static Object awaitPending(androidx.recyclerview.widget.d_2 key, ContinuationImpl frame) {
        PendingTask task;
        TaggedHolder taggedHolder = lock;
        taggedHolder.lock();
        try {
            KeyedValue entry = inFlight;
            task = null;
            if (entry != null) {
                // Keys are compared by reference, not equals. A non-null key naming another object
                // skips the wait, and the method returns Unit at once.
                if (key != null && entry.key != key) {
                    entry = null;
                }
                if (entry != null) {
                    // The cast throws ClassCastException if the stored value is not a PendingTask.
                    task = (PendingTask) entry.value;
                }
            }
        } finally {
            taggedHolder.unlock();
        }
        if (task != null) {
            Object await = task.await(frame);
            // COROUTINE_SUSPENDED is passed up so the caller suspends too; a finished result is
            // dropped and Unit is returned.
            return await == CoroutineSingletons.COROUTINE_SUSPENDED ? await : Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
