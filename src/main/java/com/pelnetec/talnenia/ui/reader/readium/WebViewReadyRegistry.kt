package com.pelnetec.talnenia.ui.reader.readium

import app.analytics.TrackingLambda
import android.webkit.WebView
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Remembers which keys are ready and runs the callbacks queued for a key once it becomes ready.
 */
internal class WebViewReadyRegistry {
    /**
     * Keys are held weakly, so a collected key leaves both the ready set and its queued callbacks
     * without explicit removal.
     */
    private val readyViews = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())
    private val pendingCallbacks = WeakHashMap<Any, MutableList<() -> Unit>>()

    suspend fun awaitWebView(
        view: WebView,
        value: Boolean?,
        load: (TrackingLambda) -> Unit,
    ) = suspendCancellableCoroutine<Any?> { continuation ->
        val cancel = register(view, value, load) { result -> continuation.resume(result) }
        // Cancelling the waiting coroutine runs the action that register returned.
        continuation.invokeOnCancellation { cancel() }
    }

    fun markReady(key: WebView) {
        readyViews.add(key)
        // The list is removed before it runs and is iterated over a copy. A repeat markReady
        // therefore never reruns callbacks, and a callback that registers again is answered at
        // once.
        pendingCallbacks.remove(key)?.toList()?.forEach { callback -> callback() }
    }

    fun register(
        key: Any,
        value: Any?,
        load: (TrackingLambda) -> Unit,
        onReady: (Any?) -> Unit,
    ): () -> Unit {
        // For a key that is already ready, onReady runs synchronously before register returns, and
        // nothing is queued.
        if (key in readyViews) {
            onReady(value)
            return DrmDispatchFunction(18)
        }
        // All registrations for one key share a single queued list.
        val callbacks = pendingCallbacks.getOrPut(key) { mutableListOf() }
        val completed = Ref.BooleanRef()
        val ticket = Ref.ObjectRef<MultiTaskRunnable?>()
        val complete = TrackingLambda(completed, callbacks, ticket, onReady, 15)
        val runnable = MultiTaskRunnable(5, complete, value)
        // The ticket is filled only after the runnable exists, because the completion had to
        // capture the ref before it could be built.
        ticket.element = runnable
        callbacks += runnable
        // A failing loader completes the wait with the original value.
        runCatching { load(complete) }.onFailure { complete(value) }
        return AppStartupChecker(completed, callbacks, ticket, 2)
    }
}
