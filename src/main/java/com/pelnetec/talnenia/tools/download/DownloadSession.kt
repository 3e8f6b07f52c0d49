/*
 * Owns one download manager for a session and connects it to the device network, a bound download
 * service and the UI. The constructor registers a default-network callback whose metered state
 * flows through networkState into the manager. It then starts a lazy job that builds the
 * permission store and the manager. Every submit method awaits that job, so calls made before it
 * finishes suspend instead of failing. runWhenBound binds the service on demand and hands the
 * caller's ready state to it, and close tears down tasks, callback, binding and scope, after which
 * the entry points return early.
 */
package com.pelnetec.talnenia.tools.download

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.epub.RecordFactoryG
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.base.APP
import entity.store.serializers.Timestamp2
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import persistence.DownloadPermissionFile

class DownloadSession(
    app: APP,
    scope: CoroutineScope,
    permissionFile: DownloadPermissionFile,
    val config: RecordFactoryG,
) : Closeable {
    /**
     * Read by runWhenBound before binding and again after the bind completes; while false,
     * requests get BACKGROUND and no bind is started.
     */
    @Volatile
    var foreground = false

    /**
     * Set by the start job once the manager exists and null until then, so close and
     * dispatchResult skip manager work if they run first.
     */
    @Volatile
    @JvmField
    internal var taskManager: DownloadManager2? = null

    @JvmField var binder: DownloadService.DownloadBinder? = null
    @JvmField internal var bound = false
    /**
     * Replaced with a fresh deferred on each new bind attempt and completed with null when binding
     * fails or on close, so waiters resume with null instead of waiting on a connection.
     */
    @JvmField var bindDeferred = CompletableDeferred<DownloadService.DownloadBinder?>()

    /**
     * Default shared flow with no replay or buffer: an event emitted while nobody collects is
     * dropped, and emit suspends until the current collectors take it.
     */
    val eventChannel = MutableSharedFlow<PreparationEvent>()
    val eventFlow: SharedFlow<PreparationEvent> = eventChannel.asSharedFlow()

    @JvmField internal val context = app.applicationContext
    /**
     * Its SupervisorJob is parented to the caller's Job, so cancelling the caller cancels this
     * scope, while one failing child coroutine does not cancel its siblings; cancel in close
     * affects only this scope.
     */
    private val scope = CoroutineScope(
        scope.coroutineContext +
                SupervisorJob(scope.coroutineContext[Job]) +
                ErrorReporter2.errorCollector,
    )
    @JvmField val closed = AtomicBoolean()
    /**
     * Null before the first network report and again after close.
     */
    private val networkState = MutableStateFlow<NetworkMeteredState?>(null)
    val networkStateView: StateFlow<NetworkMeteredState?> = networkState
    /** The manager's prompt awaiting the user's consent, or null; the consent dialog shows it. */
    val promptFlow = MutableStateFlow<DownloadPrompt?>(null)
    @JvmField internal val downloadListener = ManagerListener(this)
    private val serviceConnection = DownloadServiceConnection2(this)
    private val networkMonitor: NetworkMonitor
    private val startJob: Deferred<DownloadManager2>

    init {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(ConnectivityManager::class.java)
        networkMonitor = NetworkMonitor(connectivityManager) { state ->
            networkState.value = state
        }
        // Lazy, so it runs only when start is called at the end of init; if callback registration
        // throws, the store and manager are never created.
        startJob = this.scope.async(start = CoroutineStart.LAZY) {
            // The permission file is read on the IO dispatcher, off the constructing thread.
            val store = withContext(Dispatchers.IO) { DownloadPermissionStore(permissionFile) }
            val manager = DownloadManager2(store, this@DownloadSession.scope, DownloadReporter(this@DownloadSession))
            // Published before the job returns, so close and dispatchResult can reach the manager.
            taskManager = manager
            // Every change of the metered state reaches the manager; null (closed) counts as unknown.
            this@DownloadSession.scope.launch {
                networkState.collect { manager.onNetworkChanged(it ?: NetworkMeteredState.UNKNOWN) }
            }
            // Mirrors the manager's pending prompt into promptFlow for as long as the session
            // scope lives.
            this@DownloadSession.scope.launch { manager.pendingResultAlias.collect { promptFlow.value = it } }
            manager
        }
        // Install the default-network callback only once; a callback that was replaced meanwhile is unregistered again.
        val callback = synchronized(networkMonitor.lock) {
            if (networkMonitor.networkCallback != null) {
                null
            } else {
                // lateinit lets the lambda refer to the callback it belongs to, which is passed to
                // onStateChanged with each state.
                lateinit var next: NetworkTypeMonitor
                next = NetworkTypeMonitor { state ->
                    networkMonitor.onStateChanged(next, state)
                }
                networkMonitor.networkCallback = next
                next
            }
        }
        if (callback != null) {
            try {
                connectivityManager.registerDefaultNetworkCallback(callback)
                if (networkMonitor.networkCallback !== callback) {
                    connectivityManager.unregisterNetworkCallback(callback)
                } else {
                    // Seed the state from the network that is active right now.
                    val activeNetwork = connectivityManager.activeNetwork
                    val capabilities = if (activeNetwork != null) {
                        connectivityManager.getNetworkCapabilities(activeNetwork)
                    } else {
                        null
                    }
                    // Locked on the callback and skipped once it is released, so a seed that races
                    // with close writes no state after release.
                    synchronized(callback) {
                        if (!callback.released) {
                            callback.currentNetwork = activeNetwork
                            val notMetered = capabilities?.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                            )
                            // An active network whose capabilities report NOT_METERED gives
                            // NON_METERED, and one without it gives METERED; no active network, or
                            // no capabilities for it, gives UNKNOWN.
                            callback.updateState(
                                if (activeNetwork != null && notMetered != null) {
                                    if (notMetered) NetworkMeteredState.NON_METERED else NetworkMeteredState.METERED
                                } else {
                                    NetworkMeteredState.UNKNOWN
                                },
                            )
                        }
                    }
                }
            } catch (e: RuntimeException) {
                // A constructor that throws returns no object that could later be closed, so the
                // monitor is released and the session scope cancelled here before rethrowing.
                networkMonitor.close()
                this.scope.cancel()
                throw e
            }
        }
        startJob.start()
    }

    override fun close() {
        // Only the first call proceeds; later and concurrent calls return at once.
        if (!closed.compareAndSet(false, true)) return
        taskManager?.let { manager ->
            manager.onLogout()
            // Each active task's job is cancelled before the task itself is closed.
            manager.activeDownloads.values.forEach { task ->
                task.job?.cancel()
                DownloadManager2.closeQuietly(task)
            }
        }
        networkMonitor.close()
        binder?.removeDownloadListener(downloadListener)
        binder = null
        // Resumes any coroutine suspended in runWhenBound; it then sees closed and returns
        // SESSION_ENDED.
        bindDeferred.complete(null)
        // Unbinds only if an earlier bindService call succeeded.
        if (bound) {
            context.unbindService(serviceConnection)
        }
        bound = false
        // Cleared so observers of networkStateView see that the session has ended.
        networkState.value = null
        // Cancelled last, after the state above is cleared; this also stops the collectors
        // launched by the start job.
        scope.cancel()
    }

    companion object {
        fun startIfConnected(
            session: DownloadSession,
            event: PreparationEvent,
        ) {
            if (session.closed.get()) return
            if (!event.session.isAccountReady()) return
            // UNDISPATCHED begins emit on the caller's thread at once; with no collector it
            // completes there and the event is dropped.
            session.scope.launch(start = CoroutineStart.UNDISPATCHED) {
                session.eventChannel.emit(event)
            }
        }

        fun dispatchResult(
            session: DownloadSession,
            entity: Timestamp2,
            result: TaskState2,
        ) {
            if (session.closed.get()) return
            val manager = session.taskManager ?: return
            // Matched by reference identity on the ready state's url, not by equals; an entity
            // with no pending entry is ignored.
            val entry = manager.pendingDownloads.values.firstOrNull { it.ready.url === entity } ?: return
            // trySend does not suspend, so this can be called from non-suspending code.
            manager.commandChannel.trySend(DownloadFinished(entry, result))
        }

    }
    /**
     * Returns false after close without waiting; otherwise it waits for the manager and returns
     * its answer.
     */
    suspend fun submitRequest(
        prompt: DownloadPrompt,
        policy: MeteredWaitPolicy,
    ): Boolean {
        if (closed.get()) return false
        return startJob.await().requestSession(prompt, policy)
    }

    suspend fun queueUrl(
        url: String,
        session: DownloadSession3,
    ): Boolean {
        if (closed.get() || !session.isAccountReady()) return false
        return startJob.await().suspendFile(url, session)
    }

    suspend fun submitUrls(
        urls: List<String>,
        session: DownloadSession3,
    ): Boolean {
        // Copied before anything suspends, so later changes to the caller's list do not reach the
        // queued request.
        val snapshot = urls.toList()
        if (closed.get() || !session.isAccountReady()) return false
        // Automatic mode with no ready state; submitUrl is the single-url manual counterpart.
        return startJob.await().enqueueRequest(snapshot, DownloadMode.AUTOMATIC, session, null)
    }

    suspend fun submitUrl(
        url: String,
        session: DownloadSession3,
    ): Boolean {
        if (closed.get() || !session.isAccountReady()) return false
        return startJob.await().enqueueRequest(listOf(url), DownloadMode.MANUAL, session, null)
    }

    suspend fun submitReady(
        request: ReadyState,
    ): Boolean {
        val session = request.session ?: return false
        if (closed.get() || !session.isAccountReady()) return false
        val manager = startJob.await()
        val ready = request.copy(session = session)
        val readySession = ready.session ?: return false
        // Queues the ready state's url zone as the only url, in manual mode, with the ready state
        // passed along.
        return manager.enqueueRequest(listOf(ready.url.zone), DownloadMode.MANUAL, readySession, ready)
    }

    suspend fun runWhenBound(
        session: DownloadSession3,
        action: ((DownloadService.DownloadBinder) -> ReadyState?)?,
    ): DownloadAdmission {
        // Checked before any binding, so refused calls never bind the service.
        val admission = when {
            closed.get() || !session.isAccountReady() -> DownloadAdmission.SESSION_ENDED
            !foreground -> DownloadAdmission.BACKGROUND
            else -> DownloadAdmission.ACCEPTED
        }
        if (admission != DownloadAdmission.ACCEPTED) return admission
        // binder, bound and bindDeferred are read and written here on the main thread; immediate
        // skips the dispatch when the caller is already on it.
        val deferred = withContext(Dispatchers.Main.immediate) {
            if (closed.get()) return@withContext null
            // A bind starts only when there is no binder and none in progress, so concurrent
            // callers share the same deferred.
            if (binder == null && !bound) {
                bindDeferred = CompletableDeferred()
                bound = context.bindService(
                    Intent(context, DownloadService::class.java),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE,
                )
                // bindService returned false and nothing will connect, so the deferred is
                // completed with null, which later yields SERVICE_UNAVAILABLE.
                if (!bound) {
                    bindDeferred.complete(null)
                }
            }
            bindDeferred
        }
        // Awaited outside the main-thread block so the main thread stays free while the service
        // connects; null when closed or binding failed.
        val binderValue = deferred?.await()
        // invokeWithBinder checks again because closed, the account or foreground may have changed
        // while waiting.
        return withContext(Dispatchers.Main.immediate) {
            invokeWithBinder(session, binderValue, action)
        }
    }

    /**
     * Runs [action] with the bound service (main thread). The ready state it returns, if any, is
     * handed to the service, whose answer is the admission; an action that returns nothing only
     * needed the bind.
     */
    private fun invokeWithBinder(
        session: DownloadSession3,
        binder: DownloadService.DownloadBinder?,
        action: ((DownloadService.DownloadBinder) -> ReadyState?)?,
    ): DownloadAdmission {
        if (closed.get() || !session.isAccountReady()) return DownloadAdmission.SESSION_ENDED
        if (binder == null) return DownloadAdmission.SERVICE_UNAVAILABLE
        if (!foreground) return DownloadAdmission.BACKGROUND
        // A null action and an action that returns null both count as accepted.
        val ready = action?.invoke(binder) ?: return DownloadAdmission.ACCEPTED
        return binder.enqueueAuthorizedDownload(ready.url, ready.data, ready.transfer, ready.session)
    }
}
