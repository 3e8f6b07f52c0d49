/*
 * Tracks running download jobs by FileKey and settles each against the permission store. start
 * admits a job only if it is still the registered, unfinished job, the store allows it for its
 * size and the current network, and its session is ready; otherwise it completes the job. finish
 * removes the job, then stops, reschedules or removes its store entry, and stamps the key with a
 * rising sequence number that getLastTime reads.
 */
package com.pelnetec.talnenia.tools.download

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** 维护所有下载请求的状态 */
class DownloadOperationQueue(val store: DownloadPermissionStore) {
    val running = ConcurrentHashMap<FileKey, DownloadJob>()
    @Volatile var network: NetworkMeteredState = NetworkMeteredState.UNKNOWN
    val stamps = LinkedHashMap<FileKey, Long>()
    var sequence: Long = 0

    fun start(operation: DownloadJob, size: Long?): Boolean {
        val key = operation.progressTracker
        if (running[key] !== operation || operation.finished.get()) return false
        // A negative size is stored as unknown (null).
        operation.fileSize = size?.takeIf { it >= 0 }
        if (!store.isAllowed(operation.session.accountId, operation.fileId, operation.fileSize, network)) {
            operation.complete(true)
            return false
        }
        if (operation.session.isAccountReady()) return true
        operation.complete(false)
        return false
    }

    fun stamp(key: FileKey) {
        // Example: finishing file A and then file B gives stamps 1 and 2, so a prompt with both
        // files reports 2.
        stamps[key] = ++sequence
    }

    @Throws(IOException::class)
    fun finish(operation: DownloadJob, result: TaskState2) {
        // remove(key, value) succeeds only for this exact job, so a repeated finish or a replaced
        // job does nothing.
        if (!running.remove(operation.progressTracker, operation)) return
        operation.finished.set(true)
        operation.onFinish.set(null)
        when {
            result == TaskState2.USER_STOP -> store.stop(operation.session.accountId, operation.fileId)
            // A job on a ready session that ended WAITING or was cancelled keeps its request for
            // later; every other result removes it.
            operation.session.isAccountReady() &&
                (result == TaskState2.WAITING || operation.cancelled.get()) ->
                store.reschedule(operation.session.accountId, operation.fileId, operation.fileSize)
            else -> store.remove(operation.session.accountId, operation.fileId)
        }
        stamp(operation.progressTracker)
    }

    fun getTasksForSession(session: DownloadSession3, allowed: Boolean): List<Request> {
        if (!session.isAccountReady()) return emptyList()
        val account = session.accountId
        val network = network
        return synchronized(store) {
            if (!allowed) {
                emptyList()
            } else {
                store.table.requests.values
                    .filter { it.key.account == account && store.canStart(it, network) }
                    .sortedByDescending { it.updatedAtMillis }
            }
        }
    }

    fun getLastTime(prompt: Prompt): Long {
        val account = prompt.account
        // Files that were never stamped count as 0, and an empty file list also gives 0.
        return prompt.files
            .maxOfOrNull { stamps[FileKey(account, it.fileId)] ?: 0L } ?: 0L
    }
}
