package download

import android.os.Handler
import android.os.HandlerThread
import config.DownloadDefaults
import config.DownloadSettings
import app.core2.FileDownloadDatabase
import app.holder.DispatchHolder
import model.DownloadChunk
import model.DownloadRecord
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.LockSupport

/**
 * Members of HandoverStore that nothing in the app calls (the download-handover role, built by the
 * no-argument constructor, whose only caller is in credential2/CredentialServicePending.kt); moved out
 * unchanged: they need classes that exist nowhere (download.TtsConfig, config.DownloadDefaults,
 * config.DownloadSettings, model.DownloadRecord, model.DownloadChunk) and ~14 methods that
 * FileDownloadDatabase and DispatchHolder lack.
 */
// Old class header: class HandoverStore : TtsConfig {
private class HandoverStorePending {
    private var currentId: Number? = null
    /**
     * Each instance creates and starts its own HandlerThread for the database handover.
     */
    constructor() {
        pendingIds = ArrayList<Int>()
        currentId = AtomicInteger()
        store = DispatchHolder(16)
        delegate = FileDownloadDatabase(12)
        delayMillis = DownloadSettings.instance.handoverDelay
        val defaults = DownloadDefaults.value
        val handlerThread = HandlerThread("FileDownloader-RemitHandoverToDB")
        // The thread is started before its looper is read, because the looper only exists once the
        // thread runs.
        handlerThread.start()
        val looper = handlerThread.looper
        // A message's what is the download id. Handling it copies that id's cached record and
        // chunks into the database, then unparks any waiting thread.
        handler = Handler(looper) {
            when (it.what) {
                0 -> (state as? Thread)?.let { thread -> LockSupport.unpark(thread) }
                else -> {
                    (currentId as AtomicInteger).set(it.what)
                    // currentId stays set during the flush so that awaitHandling and discard can
                    // tell this id is mid-handover.
                    flushPending(it.what)
                    (pendingIds as ArrayList<Int>).add(it.what)
                    (currentId as AtomicInteger).set(0)
                    (state as? Thread)?.let { thread ->
                        LockSupport.unpark(thread)
                    }
                }
            }
            (handler as Handler).removeMessages(it.what)
            true
        }
    }

    /**
     * Every write goes to the in-memory cache. It reaches the database directly only while the id
     * is in pendingIds.
     */
    override fun skipIfPending(downloadId: Int) {
        (store as DispatchHolder).skipIfPending(downloadId)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).skipIfPending(downloadId)
    }

    override fun recordEvent(downloadId: Int, url: String, debugMessage: Long, downloadedBytes: Long, level: Int) {
        (store as DispatchHolder).recordEvent(downloadId, url, debugMessage, downloadedBytes, level)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).recordEvent(downloadId, url, debugMessage, downloadedBytes, level)
    }

    override fun clear() {
        (store as DispatchHolder).clear()
        (delegate as FileDownloadDatabase).clear()
    }

    /**
     * Drops any queued message for the id. It then either waits for a handler pass already running
     * on it, or flushes it on the calling thread.
     */
    fun awaitHandling(downloadId: Int) {
        (handler as Handler).removeMessages(downloadId)
        // The handler thread is handling this id right now, so park until it wakes this thread
        if ((currentId as AtomicInteger).get() == downloadId) {
            // Published before the wake message is sent, so the callback finds this thread to
            // unpark.
            state = Thread.currentThread()
            (handler as Handler).sendEmptyMessage(0)
            LockSupport.park()
        } else {
            flushPending(downloadId)
        }
    }

    override fun discard(downloadId: Int) {
        (store as DispatchHolder).remove(downloadId)
        // A pending id's database row is removed at once. Otherwise the row is removed only after
        // waiting for a handover in progress on that id.
        if (isNotPending(downloadId)) {
            // The id is not in the pending list
            (handler as Handler).removeMessages(downloadId)

            if ((currentId as AtomicInteger).get() == downloadId) {
                // The handler thread is handling this id right now, so park until it wakes this thread
                state = Thread.currentThread()
                (handler as Handler).sendEmptyMessage(0)
                LockSupport.park()
                (delegate as FileDownloadDatabase).remove(downloadId)
            }
        } else {
            (delegate as FileDownloadDatabase).remove(downloadId)
        }
        (pendingIds as ArrayList<Int>).remove(downloadId)
    }

    fun isNotPending(id: Int) = !(pendingIds as ArrayList<Int>).contains(id)

    override fun update(downloadId: Int, destination: Int, debugMessage: Long) {
        (store as DispatchHolder).update(downloadId, destination, debugMessage)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).update(downloadId, destination, debugMessage)
    }

    override fun finish(downloadId: Long, failureReason: Int) {
        (store as DispatchHolder).finish(downloadId, failureReason)
        if (isNotPending(failureReason)) {
            // The id is not in the pending list
            awaitHandling(failureReason)
        }
        (delegate as FileDownloadDatabase).finish(downloadId, failureReason)
        (pendingIds as ArrayList<Int>).remove(failureReason)
    }

    override fun complete(downloadId: Int) {
        (store as DispatchHolder).complete(downloadId)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).complete(downloadId)
    }

    override fun logMessage(current: Long, downloadId: Int, name: String, state: String?) {
        (store as DispatchHolder).logMessage(current, downloadId, name, state)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).logMessage(current, downloadId, name, state)
    }

    override fun logError(downloadId: Int, error: Exception) {
        (store as DispatchHolder).logError(downloadId, error)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).logError(downloadId, error)
    }


    /**
     * Writes the record first, marks it complete, then saves each cached chunk.
     */
    fun flushPending(downloadId: Int) {
        val database = delegate as FileDownloadDatabase
        val cache = store as DispatchHolder
        database.saveRecord(cache.getRecord(downloadId))
        val chunks = cache.getChunks(downloadId)
        database.complete(downloadId)
        for (chunk in chunks) {
            database.saveChunk(chunk)
        }
    }

    /**
     * Using the id as what lets removeMessages(downloadId) cancel the message before it fires.
     */
    override fun scheduleMessage(downloadId: Int) {
        (handler as Handler).sendEmptyMessageDelayed(downloadId, delayMillis)
    }

    override fun saveRecord(data: DownloadRecord) {
        (store as DispatchHolder).saveRecord(data)
        if (isNotPending(data.id)) { return }
        (delegate as FileDownloadDatabase).saveRecord(data)
    }

    override fun saveChunk(chunk: DownloadChunk) {
        (store as DispatchHolder).saveChunk(chunk)
        if (isNotPending(chunk.id)) { return }
        (delegate as FileDownloadDatabase).saveChunk(chunk)
    }

    override fun logProgress(current: Long, downloadId: Int) {
        (store as DispatchHolder).logProgress(current, downloadId)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).logProgress(current, downloadId)
    }

    override fun logFailure(downloadId: Int, message: Long, destination: Throwable) {
        (store as DispatchHolder).logFailure(downloadId, message, destination)
        // The handover is awaited or done first. The failure is then written to the database and
        // the id dropped from pendingIds.
        if (isNotPending(downloadId)) {
            awaitHandling(downloadId)
        }
        (delegate as FileDownloadDatabase).logFailure(downloadId, message, destination)
        (pendingIds as ArrayList<Int>).remove(downloadId)
    }

    /**
     * Reads are served only from the in-memory cache.
     */
    override fun getChunks(downloadId: Int) = (store as DispatchHolder).getChunks(downloadId)

    /**
     * Removes from the database before the cache and always reports true.
     */
    override fun remove(downloadId: Int): Boolean {
        (delegate as FileDownloadDatabase).remove(downloadId)
        (store as DispatchHolder).remove(downloadId)
        return true
    }

    override fun getRecord(id: Int) = (store as DispatchHolder).getRecord(id)

    override fun updateStatus(downloadId: Int, status: Int) {
        (store as DispatchHolder).updateStatus(downloadId, status)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).updateStatus(downloadId, status)
    }
}
