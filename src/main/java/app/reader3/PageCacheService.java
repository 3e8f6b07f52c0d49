/*
 * Readium cache service backed by a LinkedHashMap, which keeps entries in insertion order. The
 * constructor registers a MemoryCallbacks listener for component callbacks. close unregisters that
 * listener through the application context and then launches a cleanup coroutine, so the service
 * must be closed after it has been constructed.
 */
package app.reader3;

import app.callbacks.CoroutineTaskContinuation;

import app.render.MemoryCallbacks;

import android.content.Context;

import cx.Initializer;

import java.util.LinkedHashMap;

import org.readium.r2.shared.publication.services.CacheService;

import tw.AppScope;
import tw.CoroutineDelays;

public final class PageCacheService implements CacheService {
    public final Context appContext;
    public final LinkedHashMap cache;
    public final MemoryCallbacks componentCallbacks;

    @Override
    public final void close() {
        Context context = this.appContext;
        // getApplicationContext can return null, and in that case unregistering is skipped.
        if (context != null) {
            context.unregisterComponentCallbacks(componentCallbacks);
        }
        // The rest of the cleanup runs in a CoroutineTaskContinuation launched in AppScope, so
        // close returns before that work finishes.
        CoroutineTaskContinuation continuation = new CoroutineTaskContinuation(this, null, 24);
        CoroutineDelays.launch(AppScope.INSTANCE, null, null, continuation, 3);
    }

    public PageCacheService(Context context) {
        this.appContext = context.getApplicationContext();
        this.cache = new LinkedHashMap();

        Initializer.initialize();
        this.componentCallbacks = new MemoryCallbacks(1, this);
        context.registerComponentCallbacks(this.componentCallbacks);
    }
}
