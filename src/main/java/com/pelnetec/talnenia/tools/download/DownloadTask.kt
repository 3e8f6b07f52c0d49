/*
 * Runs one file download on a worker thread. run() claims the task once and holds a lock on the
 * download directory; execute() then checks that the session and cancel token still match this
 * file and account before streaming the file with HttpDownloader. A finished file is checked
 * against its MD5, unzipped through a staging directory into its folder, and recorded as a success
 * through the session database, with each outcome reported to the service binder. Two flags decide
 * how an interrupted task ends: cancel() sets cancelled and leads to pause(), while stop() sets
 * stopped and leads to waitForNetwork(). runState moves from pending to running to canceled, and
 * atomic flags make the waiting and pause callbacks fire at most once each.
 */
package com.pelnetec.talnenia.tools.download

import analytics.DownloadAnalytics
import app.analytics.DownloadEventTracker
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.R
import http.DownloadRequest
import app.constants.DownloadState
import app.diagnostics2.ReportType as EventKind
import app.diagnostics2.LogLevel2 as Severity
import diagnostics.record
import com.pelnetec.talnenia.entity.DownloadDataEntity as DownloadEntity
import app.network2.ErrorWrapper
import app.download.DownloadIncompleteException
import http.HttpDownloader
import app.download.HttpStatusException
import locks.PathLocks
import timber.log.Timber
import entity.store.serializers.Timestamp2 as FileDownloadEntity
import transfer.TransferSizes
import zip.ZipUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class DownloadTask(
    val fileDownloadEntity: FileDownloadEntity,
    val downloadEntity: DownloadEntity,
    val callback: DownloadService.DownloadBinder,
    val transfer: TransferSpec,
    val cancelToken: DownloadJob?,
    val networkState: DownloadSession3?,
    val isRunnable: () -> Boolean,
) : Runnable {

    /**
     * Set by stop(). The downloader's abort check polls it, and when cancelled is false it makes
     * the task end in waitForNetwork() instead of pause().
     */
    @Volatile
    var stopped = false

    /**
     * Holds the downloader while a transfer is in flight, so cancel() and stop() can abort it from
     * another thread.
     */
    @Volatile
    var request: HttpDownloader? = null

    /**
     * Set by cancel(), which the cancel token can also trigger through onFinish. When both flags
     * are set, cancelled wins and the task ends in pause().
     */
    @Volatile
    var cancelled = false

    val startTime = System.currentTimeMillis()
    val waitingNotified = AtomicBoolean(false)
    /**
     * Moves from STATE_PENDING to STATE_RUNNING in run(). It becomes STATE_CANCELED when run()
     * ends, or in stop() if stop() leaves pending first.
     */
    val runState = AtomicInteger(STATE_PENDING)
    val pauseNotified = AtomicBoolean(false)

    /**
     * Set true by the downloader's retry callback and reset to false by the fourth callback passed
     * to download().
     */
    @Volatile
    var retryPending: Boolean = false

    /** The service's names for the file and its download record. */
    val entity get() = fileDownloadEntity
    val downloadData get() = downloadEntity

    /** True once the task was paused, or stopped to wait for a network. */
    val isPaused: Boolean get() = pauseNotified.get()
    val isNetworkWaiting: Boolean get() = waitingNotified.get()

    /**
     * When false, the task reports onStale instead of an error, a pause or a wait, and setState()
     * writes nothing.
     */
    val isActive: Boolean
        get() = isRunnable() && networkState?.isAccountReady() == true

    /** True once the task has run to its end or was stopped before it ran (both end in STATE_CANCELED). */
    val isDone: Boolean
        get() = runState.get() == STATE_CANCELED


    /**
     * Binds cancel() to the job's single onFinish slot with compareAndSet. If the job had already
     * finished when the bind succeeded, the callback is invoked at once so the cancel is not lost.
     * If the slot stays taken by another callback, the check throws; without it the loop would
     * spin forever.
     */
    init {
        if (cancelToken != null) {
            val newValue: (() -> Unit)? = { this.cancel() }
            val job = cancelToken as DownloadJob
            while (true) {
                if (job.onFinish.compareAndSet(null, newValue)) {
                    if (job.finished.get()) job.invokeCallback()
                    break
                }
                check(job.onFinish.get() == null) { "一次执行只能绑定一个取消权" }
            }
        }
    }

    /**
     * Returns false with no side effects when the task is inactive, cancelled or stopped.
     * Otherwise it asks the job's owner to start this transfer with the expected byte count. On
     * refusal, a finished job cancels the task and an unfinished one stops it. The downloader also
     * calls it as a callback, and verifyAndCommit calls it with 0 before committing.
     */
    fun admit(expectedSize: Long?): Boolean {
        if (!isActive || cancelled || stopped) return false
        if ((cancelToken as DownloadJob?)?.fileId == fileDownloadEntity.fileId &&
            (cancelToken as DownloadJob).owner.start(cancelToken, expectedSize)
        ) return true
        if (cancelToken != null && (cancelToken as DownloadJob).finished.get()) cancel()
        else stop()
        return false
    }

    fun waitForNetwork() {
        setState(DownloadState.WAIT)
        stop()
    }

    /**
     * Aborts any request in flight and marks the task so it will not start.
     */
    fun stop() {
        stopped = true
        request?.cancel()
        // Fires the waiting callback only if the task never ran (this call moved it from pending
        // to canceled) or has already ended. For a running task, the callback comes later, from
        // the waitForNetwork() call in run()'s finally block.
        if (runState.compareAndSet(STATE_PENDING, STATE_CANCELED) ||
            runState.get() == STATE_CANCELED
        ) {
            if (waitingNotified.compareAndSet(false, true)) callback.onNetworkWaiting(fileDownloadEntity)
        }
    }

    fun execute() {
        // fetchWithSession { true } returning true shows that a session database is reachable.
        // Without one, the task falls through to onStale.
        if (isActive && networkState?.fetchWithSession { true } == true) {
            if (cancelled) {
                pause()
                return
            }
            // If the two entities disagree on the file id, control skips to the onStale call at
            // the end.
            if (downloadEntity.fileId == fileDownloadEntity.fileId) {
                if (cancelToken != null) {
                    // The token must belong to this file and to the account of the current
                    // session. Otherwise the task is stale.
                    if ((cancelToken as DownloadJob).fileId != fileDownloadEntity.fileId) {
                        callback.onStale(fileDownloadEntity)
                        return
                    }
                    if ((cancelToken as DownloadJob).session.accountId != networkState?.accountId) {
                        callback.onStale(fileDownloadEntity)
                        return
                    }
                }
                // A missing token or a refused admission both end in waiting for the network.
                if (cancelToken == null) waitForNetwork()
                else if (!admit(TransferSizes.requiredBytes(downloadEntity, transfer))) waitForNetwork()
                else if (transfer !is TransferSpecV2) {
                    // Data is written to fileDir + fileId, continuing from
                    // downloadEntity.downloadSize bytes.
                    val saveFile = File(downloadEntity.fileDir + downloadEntity.fileId)
                    var retries = 0

                    // Keeps the latest attempt number so a failure report can include the retry
                    // count.
                    val dt = HttpDownloader(HttpClientHolder::obtainClient) { attempt: Int ->
                        retries = attempt
                        retryPending = true
                    }
                    request = dt
                    // Covers a cancel() that arrived before request was set, because cancel() can
                    // only abort a request it can see.
                    if (cancelled) dt.cancel()
                    try {
                        setState(DownloadState.BEGIN)
                        callback.onBeginning(fileDownloadEntity)
                        val tracker = DownloadAnalytics.tracker
                        val offset = downloadEntity.downloadSize
                        tracker.sink.record(
                            "download.task.started",
                            attributes = DownloadEventTracker.attributesOf(downloadEntity),
                            fields = { it["offset"] = offset },
                        )
                        // Passes an abort check on both flags, a progress callback measured
                        // against downloadEntity.fileSize, and admit for size admission.
                        val result = dt.download(
                            DownloadRequest(
                                fileDownloadEntity.url,
                                saveFile,
                                downloadEntity.downloadSize,
                                downloadEntity.md5.orEmpty(),
                                mapOf("referer" to "books.example"),
                            ),
                            { cancelled || stopped },
                            { progress: Long -> callback.onDownloadingProgress(fileDownloadEntity, progress, downloadEntity.fileSize) },
                            { retryPending = false },
                            ::admit,
                        )
                        // A download that returns after a flag was set is turned into a
                        // CancellationException, so it goes through the same ending logic as an
                        // aborted one.
                        if (!isActive) callback.onStale(fileDownloadEntity)
                        else if (cancelled || stopped) throw CancellationException("下载已暂停")
                        else verifyAndCommit(saveFile, result.fileSize)
                    } catch (e: CancellationException) {
                        // stopped without cancelled means a network stop, which leads to waiting.
                        // Any cancel leads to a pause.
                        if (!isActive) callback.onStale(fileDownloadEntity)
                        else if (stopped && !cancelled) waitForNetwork()
                        else pause()
                    } catch (e: Exception) {
                        if (!isActive) callback.onStale(fileDownloadEntity)
                        else if (stopped && !cancelled) waitForNetwork()
                        else {
                            setState(DownloadState.ERROR)
                            // HTTP failures become "http#<status>", e.g. "http#404". Incomplete
                            // transfers become "io#incomplete", and all others use
                            // ErrorWrapper.buildErrorTag.
                            val failureCode = if (e !is HttpStatusException) {
                                if (e is DownloadIncompleteException) "io#incomplete" else ErrorWrapper.buildErrorTag(e)
                            } else "http#${e.statusCode}"
                            // saveFile.length() records how many bytes reached disk before the
                            // failure.
                            DownloadAnalytics.tracker.reportFailure(downloadEntity, failureCode, saveFile.length(), retries)
                            callback.onError(
                                fileDownloadEntity,
                                APP.context!!.getString(R.string.download_error)
                            )
                        }
                    } finally {
                        // Cleared so that a later cancel() or stop() does not act on a finished
                        // downloader.
                        request = null
                    }
                }
                return
            }
        }
        callback.onStale(fileDownloadEntity)
    }

    /**
     * Only the first of run() and stop() to leave STATE_PENDING takes effect, so a task stopped
     * before it ran never executes.
     */
    override fun run() {
        if (runState.compareAndSet(STATE_PENDING, STATE_RUNNING)) {
            try {
                // The lock keyed on fileDir covers both the download and the unzip commit.
                PathLocks.runLocked(downloadEntity.fileDir.orEmpty()) { execute() }
            } finally {
                runState.set(STATE_CANCELED)
                // A stop during the run could not notify from stop() while runState was running.
                // Calling waitForNetwork() again now, after runState is canceled, fires the
                // waiting callback.
                if (stopped && !cancelled && isActive) waitForNetwork()
            }
        }
    }

    fun pause() {
        setState(DownloadState.PAUSE)
        if (pauseNotified.compareAndSet(false, true)) callback.onPause(fileDownloadEntity)
    }

    /**
     * Equality, hashing and toString all use fileDownloadEntity.fileId. equals compares against
     * other.toString(), so any object whose string form is this file id counts as equal.
     */
    override fun equals(other: Any?): Boolean = other != null && fileDownloadEntity.fileId == other.toString()

    override fun hashCode(): Int = fileDownloadEntity.fileId.hashCode()

    override fun toString(): String = fileDownloadEntity.fileId

    fun cancel() {
        cancelled = true
        request?.cancel()
    }

    fun setState(el: DownloadState) {
        if (!isActive) return
        networkState?.fetchWithSession { db ->
            db.updateDownloadState(downloadEntity, el)
        }
    }

    /**
     * Hashes the file in 8192-byte chunks with MD5 and builds a lowercase hex string of two
     * characters per byte. It compares that string with downloadEntity.md5, then unpacks and
     * records the file.
     */
    fun verifyAndCommit(file: File, fileSize: Long) {
        val verifyStart = DownloadAnalytics.tracker.clock.now()
        var hash = ""
        if (file.isFile && file.exists()) {
            val buffer = ByteArray(8192)
            var stream: FileInputStream? = null
            try {
                val digest = MessageDigest.getInstance("MD5")
                stream = FileInputStream(file)
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) break
                    digest.update(buffer, 0, read)
                }
                for (byte in digest.digest()) {
                    // Masking with 0xff maps the signed byte to 0..255, so -1 becomes "ff" rather
                    // than "ffffffff". A value such as 10 gives "a", which is padded to "0a".
                    var hex = Integer.toHexString(byte.toInt() and 0xff)
                    if (hex.length == 1) hex = "0$hex"
                    hash += hex
                }
            } catch (e: Exception) {
                // A read error is only printed, so verification below runs with whatever hash was
                // built.
                e.printStackTrace()
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        val verified = hash == downloadEntity.md5
        val tracker = DownloadAnalytics.tracker
        tracker.sink.record(
            "download.verify.finished",
            if (verified) EventKind.EVENT else EventKind.PROBLEM,
            if (verified) Severity.INFO else Severity.WARN,
            attributes = DownloadEventTracker.attributesOf(downloadEntity),
            fields = {
                it["verified"] = verified
                it["durationMs"] = tracker.clock.now() - verifyStart
            },
        )
        // On a mismatch, the file and its .resume sibling are deleted before the error is
        // reported.
        if (!verified) {
            file.delete()
            File(file.path + ".resume").delete()
            setState(DownloadState.ERROR)
            callback.onError(
                fileDownloadEntity,
                APP.context!!.getString(R.string.download_error)
            )
            return
        }
        // Checked only after hashing, so a cancel during verification leaves the verified archive
        // on disk.
        if (!isActive || cancelled) throw CancellationException("下载已取消")

        var fileName = ""
        val path = file.path
        if (path.isNotEmpty()) {
            val archive = File(path)
            if (archive.exists()) {
                val parentDir = archive.parentFile
                if (parentDir != null) {
                    // Unpack into a staging directory, then move the entries into place,
                    // keeping backups of replaced files so the move can be rolled back.
                    val staging = File(parentDir, ".staging." + UUID.randomUUID())
                    // If the staging directory cannot be created, nothing is unpacked, fileName
                    // stays empty, and the task fails below as zip#unzip.
                    if (staging.mkdirs()) {
                        val committed = ArrayList<CommitEntry>()
                        try {
                            // An empty result from unzip means nothing is committed, and only the
                            // staging directory is removed.
                            val unzipped = ZipUtils.unzip(archive, staging)
                            if (unzipped.isNotEmpty()) {
                                val files = staging.listFiles()
                                    ?: throw IOException("staging.listFiles() returned null")
                                for (source in files) {
                                    val target = File(parentDir, source.name)
                                    // An existing target is first renamed to a unique backup so
                                    // the move can be undone.
                                    val backup = if (target.exists()) {
                                        val backupFile = File(parentDir, target.name + ".backup." + UUID.randomUUID())
                                        if (!target.renameTo(backupFile)) {
                                            throw IOException("backup rename failed: " + target.absolutePath)
                                        }
                                        backupFile
                                    } else null
                                    // This entry is not yet in committed, so the rollback would
                                    // skip it. Its backup is therefore restored here before
                                    // throwing.
                                    if (!source.renameTo(target)) {
                                        backup?.takeIf { it.exists() }?.renameTo(target)
                                        throw IOException("commit rename failed: " + source.absolutePath)
                                    }
                                    committed.add(CommitEntry(target, backup))
                                }
                                // Backups are deleted only after every entry has moved, so a
                                // failure partway through can still restore all of them.
                                for (entry in committed) {
                                    entry.backup?.deleteRecursively()
                                }
                                staging.deleteRecursively()
                                archive.delete()
                                fileName = unzipped
                            } else {
                                staging.deleteRecursively()
                            }
                        } catch (e: Exception) {
                            // Undo the moved entries in reverse order and restore their backups.
                            for (entry in committed.asReversed()) {
                                if (entry.target.exists()) entry.target.deleteRecursively()
                                entry.backup?.takeIf { it.exists() }?.renameTo(entry.target)
                            }
                            staging.deleteRecursively()
                            e.printStackTrace()
                            // The error is only logged, which leaves fileName empty. The empty
                            // name is then reported below as a zip#unzip failure.
                            runCatching { Timber.e(e) }
                        }
                    }
                }
            }
        }

        if (!isActive) {
            callback.onStale(fileDownloadEntity)
            return
        }
        // admit(0L) asks the owner once more before success is recorded. A refusal also stops or
        // cancels the task through admit.
        if (cancelled || stopped || !admit(0L)) throw CancellationException("下载已取消")
        if (fileName.isEmpty()) {
            file.delete()
            File(file.path + ".resume").delete()
            setState(DownloadState.ERROR)
            DownloadAnalytics.tracker.reportFailure(downloadEntity, "zip#unzip", fileSize)
            callback.onError(
                fileDownloadEntity,
                APP.context!!.getString(R.string.download_error)
            )
            return
        }

        downloadEntity.fileName = fileName
        downloadEntity.fileSize = fileSize
        // The download file and its .resume sibling are deleted only after the database accepts
        // the success. If no session is available, the task is reported as stale.
        if (networkState?.fetchWithSession { db ->
                val reader = db
                reader.updateDownloadSuccess(downloadEntity)
            } != true) {
            callback.onStale(fileDownloadEntity)
            return
        }
        file.delete()
        File(file.path + ".resume").delete()
        DownloadAnalytics.tracker.sink.record(
            "download.task.completed",
            attributes = DownloadEventTracker.attributesOf(downloadEntity),
            fields = { it["size"] = fileSize },
        )
        callback.onComplete(fileDownloadEntity)
    }

    companion object {

        /**
         * The values runState moves through. STATE_CANCELED is also the final state of a normal
         * run.
         */
        private const val STATE_PENDING = 0
        private const val STATE_RUNNING = 1
        private const val STATE_CANCELED = 2

        @JvmField
        val TASKS = ConcurrentHashMap<Any?, Any?>()
        private const val V2_WORK_FILE_NAME = "v2-download.part"
    }
}
