package download

import android.os.Handler
import android.os.HandlerThread

import config.DownloadDefaults
import config.DownloadSettings
import app.core2.FileDownloadDatabase
import app.entity.Token
import app.holder.DispatchHolder
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import login.ActionKind
import login.LoginConfig
import model.DownloadChunk
import model.DownloadRecord
import app.network2.AuthRepository
import app.sync3.SessionManager

import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.LockSupport

/**
 * Keeps download records in memory and hands them over to the database on a background
 * handler thread. The four-argument constructor builds a login attempt guarded by a mutex instead.
 */
class HandoverStore : TtsConfig {

    /**
     * Field types depend on the constructor: login keeps a Mutex, Token, LoginConfig and
     * AuthRepository here; downloads keep an ArrayList, DispatchHolder, FileDownloadDatabase and
     * Handler.
     */
    private val pendingIds: Any
    private var currentId: Number? = null
    private val store: Any
    private val delegate: Any
    private val delayMillis: Long
    private val handler: Any

    /**
     * Holds either a login ActionKind or the Thread parked until the handler thread wakes it.
     */
    @Volatile
    private var state: Any? = null

    /**
     * Login constructor: pendingIds holds the mutex, store the token and handler the repository.
     * State starts as PENDING.
     */
    constructor(token: Token, attemptId: Long, config: LoginConfig, repository: AuthRepository) {
        store = token
        // the attempt id, compared with SessionManager.currentAttempt
        delayMillis = attemptId
        delegate = config
        handler = repository
        state = ActionKind.PENDING
        pendingIds = Mutex()
    }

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
                else -> {
                    (currentId as AtomicInteger).set(it.what)
                    // currentId stays set during the flush so that awaitHandling and discard can
                    // tell this id is mid-handover.
                    flushPending(it.what)
                    (pendingIds as ArrayList<Int>).remove(it.what)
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

    /**
     * The mutex serialises login calls on this attempt. SessionManager.guard is held only around
     * state checks and writes, never across the network query.
     */
    suspend fun checkLogin(email: String): Int = (pendingIds as Mutex).withLock {
        SessionManager.guard.lock()
        try {
            checkNotCancelled()
            state = ActionKind.CHECKING
        } finally {
            SessionManager.guard.unlock()
        }
        try {
            val repository = handler as AuthRepository
            val accountName = (store as Token).value
            val result = withContext(repository.dispatcher) {
                repository.queryLogin(accountName, email)
            }
            SessionManager.guard.lock()
            try {
                // Checked again after the query, since the attempt may have been cancelled or
                // superseded meanwhile. A result of 0 gives VERIFIED; any other value gives
                // LIMITED.
                checkNotCancelled()
                state = if (result == 0) ActionKind.VERIFIED else ActionKind.LIMITED
            } finally {
                SessionManager.guard.unlock()
            }
            result
        } catch (methodImpl: Exception) {
            SessionManager.guard.lock()
            try {
                // FAILED is set only if this is still the current attempt and it was not
                // cancelled. The exception is rethrown either way.
                if (SessionManager.currentAttempt == delayMillis && state != ActionKind.CANCELLED) {
                    state = ActionKind.FAILED
                }
            } finally {
                SessionManager.guard.unlock()
            }
            throw methodImpl
        }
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

    /**
     * No attempt mutex is taken here. The guard is held only for the cancellation checks before
     * and after the fetch.
     */
    suspend fun loadPendingList(): List<*> {
        SessionManager.guard.lock()
        try {
            checkNotCancelled()
        } finally {
            SessionManager.guard.unlock()
        }
        val repository = handler as AuthRepository
        val list = repository.fetchPending((store as Token).value)
        SessionManager.guard.lock()
        try {
            checkNotCancelled()
        } finally {
            SessionManager.guard.unlock()
        }
        return list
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
     * Passes only if state is neither CANCELLED nor COMMITTED and currentAttempt still equals this
     * attempt id. Otherwise it throws CancellationException. Callers hold SessionManager.guard.
     */
    private fun checkNotCancelled() {
        val current = state
        if (current != ActionKind.CANCELLED && current != ActionKind.COMMITTED) {
            if (SessionManager.currentAttempt == delayMillis) {
                return
            }
        }
        throw CancellationException("login attempt superseded")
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
        if (isNotPending(chunk.index)) { return }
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

    /**
     * Sets state back to PENDING. The repository call runs in the caller's context, without the
     * dispatcher switch used in checkLogin.
     */
    suspend fun reportLogin(email: String): Int = (pendingIds as Mutex).withLock {
        SessionManager.guard.lock()
        try {
            checkNotCancelled()
            state = ActionKind.PENDING
        } finally {
            SessionManager.guard.unlock()
        }
        val repository = handler as AuthRepository
        val result = repository.reportLogin((store as Token).value, email)
        SessionManager.guard.lock()
        try {
            checkNotCancelled()
        } finally {
            SessionManager.guard.unlock()
        }
        result
    }

    override fun updateStatus(downloadId: Int, status: Int) {
        (store as DispatchHolder).updateStatus(downloadId, status)
        if (isNotPending(downloadId)) { return }
        (delegate as FileDownloadDatabase).updateStatus(downloadId, status)
    }
}
