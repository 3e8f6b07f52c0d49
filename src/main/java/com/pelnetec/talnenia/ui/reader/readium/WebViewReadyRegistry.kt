package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Remembers which keys are ready and runs the callbacks queued for a key once it becomes ready.
 */
class WebViewReadyRegistry {
    /**
     * Keys are held weakly, so a collected key leaves both the ready set and its queued callbacks
     * without explicit removal.
     */
    private val readyViews = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())
    private val pendingCallbacks = WeakHashMap<Any, MutableList<() -> Unit>>()

    suspend fun awaitWebView(
        view: WebView,
        value: Boolean?,
        load: ((Any?) -> Unit) -> Unit,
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
        load: ((Any?) -> Unit) -> Unit,
        onReady: (Any?) -> Unit,
    ): () -> Unit {
        // For a key that is already ready, onReady runs synchronously before register returns, and
        // nothing is queued.
        if (key in readyViews) {
            onReady(value)
            return {}
        }
        // All registrations for one key share a single queued list.
        val callbacks = pendingCallbacks.getOrPut(key) { mutableListOf() }
        val completed = Ref.BooleanRef()
        val ticket = Ref.ObjectRef<(() -> Unit)?>()
        // The flag is set before anything else, so the body runs at most once, even when onReady
        // calls back in.
        val complete: (Any?) -> Unit = { result ->
            if (!completed.element) {
                completed.element = true
                callbacks.remove(ticket.element)
                onReady(result)
            }
        }
        val runnable: () -> Unit = { complete(value) }
        // The ticket is filled only after the runnable exists, because the completion had to
        // capture the ref before it could be built.
        ticket.element = runnable
        callbacks += runnable
        // A failing loader completes the wait with the original value.
        runCatching { load(complete) }.onFailure { complete(value) }
        // Cancelling unqueues the callback; a completion that already ran is left as it was.
        return {
            if (!completed.element) {
                completed.element = true
                callbacks.remove(ticket.element)
            }
        }
    }
}
