package com.pelnetec.talnenia.tools.download

import app.util9.NetworkEvent
import com.pelnetec.talnenia.base.APP
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs the direct-connection check for a network or app event: [check] answers whether the
 * server can be reached directly, and [onResult] acts on the answer. One check runs at a time;
 * a new request replaces the one in flight, and [mutex] (shared with the session trigger) keeps
 * the checks of both triggers from overlapping.
 */
class DownloadCallbacks(
    @JvmField val scope: CoroutineScope,
    @JvmField val mutex: Mutex,
    @JvmField val check: suspend () -> Boolean,
    @JvmField val onResult: (APP, Boolean) -> Unit,
) {
    /** The event that started the check in flight, or null when none runs. */
    @JvmField var currentTrigger: NetworkEvent? = null

    /** The check in flight, or null when none runs. */
    @JvmField var job: Job? = null

    /** Starts a check for [trigger], cancelling the one in flight; the returned job ends with it. */
    fun request(trigger: NetworkEvent): Job = synchronized(this) {
        job?.cancel()
        currentTrigger = trigger
        val started = scope.launch { handleNetworkEvent(trigger) }
        job = started
        started.invokeOnCompletion {
            synchronized(this) {
                if (job === started) {
                    job = null
                    currentTrigger = null
                }
            }
        }
        started
    }

    /** Runs one check under the shared lock and hands its answer on; skipped before APP starts. */
    suspend fun handleNetworkEvent(event: NetworkEvent) {
        mutex.withLock {
            val directAvailable = check()
            val app = APP.instance ?: return
            onResult(app, directAvailable)
        }
    }
}
