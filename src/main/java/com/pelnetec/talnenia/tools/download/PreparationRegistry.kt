package com.pelnetec.talnenia.tools.download

import app.tts4.DownloadCloseable
import com.pelnetec.talnenia.drm.FileUseTracker
import java.util.concurrent.CancellationException

/**
 * The download preparations in flight, at most one per account and file. DownloadManager2 opens a
 * request with [requestFor], wraps it in a DownloadCloseable and runs [prepare] on it; closing the
 * wrapper ends the request with [cancelTask]. While a request is open its file is leased in
 * [FileUseTracker.DEFAULT], so the file counts as in use. Every change hands the ids of the files
 * waiting and of the files being prepared to [onChange].
 */
class PreparationRegistry(
    private val onChange: (Set<String>, Set<String>) -> Unit,
    private val preparer: suspend (DrmDownloadRequest) -> DownloadOutcome,
) {
    private val requests = LinkedHashMap<DownloadKey, DrmDownloadRequest>()

    /** Requests whose preparation is running (by identity). */
    private val running = HashSet<DrmDownloadRequest>()

    /** Opens the request for [fileId] of [account]; null while an earlier one for it is still open. */
    fun requestFor(account: String, fileId: String): DrmDownloadRequest? {
        val request = synchronized(this) {
            val key = DownloadKey(account, fileId)
            if (requests.containsKey(key)) return null
            DrmDownloadRequest(key, FileUseTracker.DEFAULT.acquire(fileId)).also { requests[key] = it }
        }
        publish()
        return request
    }

    /**
     * Ends [request] and gives its file lease back; a request that already ended is left alone. With
     * [wait] the call first blocks until a running preparation of it has returned.
     */
    fun cancelTask(request: DrmDownloadRequest, wait: Boolean) {
        synchronized(this) {
            if (requests[request.session] !== request) return
            requests.remove(request.session)
            while (wait && request in running) (this as Object).wait()
        }
        request.license.release()
        publish()
    }

    /** True while a request for [fileId] of any account is open. */
    fun isPreparing(fileId: String): Boolean = synchronized(this) { requests.keys.any { it.fileId == fileId } }

    /** Runs the preparation of an open [request]; one that has ended throws CancellationException. */
    suspend fun prepare(request: DrmDownloadRequest): DownloadOutcome {
        synchronized(this) {
            if (requests[request.session] !== request) throw CancellationException("下载准备已结束")
            running.add(request)
        }
        publish()
        try {
            return preparer(request)
        } finally {
            synchronized(this) {
                running.remove(request)
                (this as Object).notifyAll()
            }
            publish()
        }
    }

    /**
     * Ends every open request at once (sign-out). The requests are taken out under the lock and the
     * empty state is handed on; the leases are given back in finally, so they return even if
     * [onChange] throws. A preparation still running finishes on its own; closing it later finds
     * its request gone and does nothing.
     */
    fun cancelAll() {
        val ended = synchronized(this) { requests.values.toList().also { requests.clear() } }
        try {
            publish()
        } finally {
            for (request in ended) request.license.release()
        }
    }

    /** Runs under the lock, so the last change handed on is always the current state. */
    private fun publish() = synchronized(this) {
        val (active, pending) = requests.values.partition { it in running }
        onChange(pending.mapTo(LinkedHashSet()) { it.session.fileId }, active.mapTo(LinkedHashSet()) { it.session.fileId })
    }
}

/** Prepares the wrapped request's file (see [PreparationRegistry.prepare]). */
suspend fun DownloadCloseable.prepare(): DownloadOutcome = DownloadManager.preparationUpdateAction.prepare(`$task`)
