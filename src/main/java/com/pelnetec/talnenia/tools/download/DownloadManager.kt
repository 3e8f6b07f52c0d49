/*
 * Connects UI screens to the background download service: it binds the service, hands listeners to
 * its binder, and turns preparation events from the app-wide session into listener callbacks.
 * Requests enter through download or handleEvent, which record a FileKey as pending, subscribe to
 * the session's events through switchAccount and submit work on the coroutine scope;
 * handlePreparationEvent later reports the outcome and forgets the key. Listeners added before the
 * binder arrives wait in pendingListeners and move to activeListeners in
 * DownloadServiceConnection. onPause binds the service, onStart retries protected books, and
 * onComplete tears everything down and sets released, which blocks later requests.
 */
package com.pelnetec.talnenia.tools.download

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.drm.ExistingLicenseAction
import com.pelnetec.talnenia.drm.FileTicket
import com.pelnetec.talnenia.drm.LicenseKey
import drm.TrialGate
import auth.AccountCheck
import com.pelnetec.talnenia.tools.download.PreparationRegistry as SessionAuthHost
import entity.store.serializers.Timestamp2
import app.trial.DownloadPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util9.AppUtil
import app.util.AppUtils
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import com.pelnetec.talnenia.entity.DownloadDataEntity
import ui.toast.ToastUtils
import java.util.UUID

/**
 * ui与下载管理器解耦层
 */
class DownloadManager(val activity: FragmentActivity) : DownloadProgressListener {

    /**
     * The screen's own listener; setListener swaps it on the binder when connected, and it also
     * receives preparation callbacks.
     */
    internal var listener: DownloadListener? = null

    /** Per-file progress receiver of the shelf list (ShelfBookAdapter sets and clears it). */
    var progressCallback: ((bookmodel.DownloadProgressInfo) -> Unit)? = null

    /**
     * Session whose event flow is being collected; switchAccount compares it by identity so the
     * same session is never subscribed twice.
     */
    private var currentAccount: DownloadSession? = null

    /**
     * Collector of currentAccount's event flow; switchAccount cancels and replaces it when the
     * session changes.
     */
    private var updateJob: Job? = null

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and Main.immediate runs
     * work without redispatching when already on the main thread; onComplete cancels this scope
     * for good.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + ErrorReporter2.errorCollector)

    /**
     * Keys of requests this manager started; non-WAITING preparation events for other keys are
     * ignored, and a key is dropped once a non-WAITING event for it arrives.
     */
    internal val pendingFileIds = LinkedHashSet<FileKey>()

    /** Requests whose preparation errors are also shown to the user. */
    internal val forcedFileIds = LinkedHashSet<FileKey>()

    private val ui: (Int) -> String = { activity.getString(it) }

    /**
     * Set only in DownloadServiceConnection.onServiceConnected; reading it earlier throws, so
     * every use here checks serviceConnected first.
     */
    internal lateinit var binder: DownloadService.DownloadBinder
    /**
     * Result of bindService; onComplete unbinds only when this is true.
     */
    private var bound = false

    /** Whether the download service is bound, so [requireBinder] may be used. */
    val isBound: Boolean
        get() = bound
    /**
     * Set by onComplete; afterwards requests, preparation events and a late service connection are
     * ignored.
     */
    internal var released = false
    /**
     * True from onServiceConnected until onServiceDisconnected or onComplete.
     */
    internal var serviceConnected = false
    /**
     * Stopped in onServiceConnected and cleared in onComplete.
     */
    internal var pendingTask: Stoppable? = null

    /**
     * binder未被初始化时，只将标签存在这里
     */
    internal val pendingListeners = mutableListOf<DownloadListener>()

    /**
     * binder已经被初始化时，将标签存在这里，方便及时清除
     */
    internal val activeListeners = mutableSetOf<DownloadListener>()

    private val serviceIntent: Lazy<Intent> = lazy {
        Intent(activity, DownloadService::class.java)
    }

    private val connection = DownloadServiceConnection(this)

    /**
     * Adds a DownloadFragment built with this manager; commitAllowingStateLoss lets the add go
     * through even after the activity saved its state.
     */
    init {
        activity.supportFragmentManager.beginTransaction()
            .add(DownloadFragment(this), DownloadFragment::class.java.name)
            .commitAllowingStateLoss()
        // Subscribing here lets WAITING events reach listeners before this screen makes any
        // request.
        APP.getInstance()!!.downloadManager?.let(::switchAccount)
    }

    /**
     * Runs on the main dispatcher for each event of the collected session. For example, a FAILED
     * event for file "a" is dropped unless download or handleEvent added FileKey(account, "a"),
     * while WAITING passes for any file.
     */
    suspend fun handlePreparationEvent(event: PreparationEvent) {
        if (released) return
        val session = event.session
        val progress = event.end
        val fileId = event.fileId
        // Events from a session that is no longer the current sign-in are ignored.
        if (!session.isAccountReady()) return
        val key = FileKey(event.session.accountId, fileId)
        if (progress != DownloadStatus.WAITING && key !in pendingFileIds) return
        // Listeners tell files apart only by zone, so a fresh entity carrying just the file id is
        // sent.
        val entity = Timestamp2()
        entity.zone = fileId
        // Merges all three listener sources; distinct stops a listener that is both set and added
        // from being called twice.
        val fs = (activeListeners + pendingListeners + listOfNotNull(listener)).distinct()

        when (progress) {
            DownloadStatus.WAITING -> fs.forEach { it.onNetworkWaiting(entity) }

            DownloadStatus.COMPLETE -> fs.forEach { it.onComplete(entity) }

            DownloadStatus.FAILED -> {
                fs.forEach {
                    it.onError(entity, activity.getString(R.string.get_file_download_url_failure))
                }
                val error = event.error
                // The error toast appears only for prompted requests, but the error is reported
                // either way.
                if (error != null) {
                    if (key in forcedFileIds) {
                        withContext(Dispatchers.Main) {
                            ToastUtils.showErrorToast(error)
                        }
                    }
                    ErrorReporter2.reportError(error)
                }
            }

            DownloadStatus.UNAVAILABLE -> {
                fs.forEach { listener ->
                    val target = requireNotNull(event.result)
                    val shouldShowToast = key in forcedFileIds
                    when (target) {
                        DownloadOutcomeValue.CANCELLED -> {
                            error("下载准备尚未完成v1切换")
                        }

                        DownloadOutcomeValue.SUCCESS -> {
                            listener?.onComplete(Timestamp2().also {
                                it.zone = fileId
                            })
                        }

                        DownloadOutcomeValue.FAILURE -> {
                            listener?.onError(Timestamp2().also {
                                it.zone = fileId
                            }, ui(R.string.need_update_app_prompt))
                            if (shouldShowToast){
                                ToastUtils.showShortToast(R.string.need_update_app_prompt)
                            }
                        }

                        else -> Unit
                    }
                }
            }
        }
        // WAITING keeps the key so the final event still passes the filter above; any other status
        // ends the request.
        if (event.end != DownloadStatus.WAITING) {
            pendingFileIds.remove(key)
            forcedFileIds.remove(key)
        }
    }

    /**
     * Marks the manager released first, so a connection that arrives later returns early.
     * Listeners are removed from the binder only while connected, because the binder may never
     * have been set.
     */
    override fun onComplete() {
        released = true
        listener?.takeIf { serviceConnected }?.let(requireBinder()::removeDownloadListener)
        if (serviceConnected)
            activeListeners.forEach(requireBinder()::removeDownloadListener)
        activeListeners.clear()
        pendingListeners.clear()
        listener = null
        pendingTask = null
        // Cancelling the scope's job also ends the event collector and any redownload launched
        // here; the scope cannot launch again afterwards.
        scope.coroutineContext.cancel()
        currentAccount = null
        pendingFileIds.clear()
        forcedFileIds.clear()
        if (bound){
            activity.unbindService(connection)
        }
        bound = false
        serviceConnected = false
    }

    override fun onStart() {
        // Retries protected-book redownloads for every file, but only while the app is in the
        // foreground.
        if (!AppUtil.isAppInForeground()) return
        processProtectedBooks(null)
    }

    override fun onPause() {
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected follows
        // asynchronously.
        bound = activity.bindService(serviceIntent.value, connection, Context.BIND_AUTO_CREATE)
    }

    fun requireBinder(): DownloadService.DownloadBinder = binder

    fun setListener(l: DownloadListener?) {
        // Makes sure the app-wide session's events are collected. The binder is touched only while
        // connected; otherwise onServiceConnected registers the listener later.
        APP.getInstance()!!.downloadManager?.let { switchAccount(it) }
        val old = listener
        if (serviceConnected) {
            old?.let(requireBinder()::removeDownloadListener)
            l?.let(requireBinder()::addDownloadListener)
        }
        listener = l
    }

    /**
     * While the service is unconnected the queue cannot be checked, so the request is submitted
     * anyway. A request for a file already queued only shows a toast, and only when forcePrompt is
     * set.
     */
    fun download(fileId: String, forcePrompt: Boolean) {
        if (released || fileId.isBlank()) return
        val session = currentSession()
        if (!serviceConnected || !requireBinder().isInDownloadQueue(fileId)) {
            val manager = APP.getInstance()!!.downloadManager ?: return
            switchAccount(manager)
            val key = FileKey(session.accountId, fileId)
            // The key is registered before launching so it is already pending when the first event
            // arrives.
            pendingFileIds.add(key)
            if (forcePrompt) {
                forcedFileIds.add(key)
            }
            scope.launch {
                manager.submitUrl(fileId, session)
            }
        } else if (forcePrompt) {
            ToastUtils.showShortToast(R.string.book_is_downloading_now)
        }
    }

    /**
     * An already complete plan goes straight to the screen listener and records no key; any other
     * plan is always prompted and submitted as a ReadyState built from its entity, payload, URL
     * and session.
     */
    fun handleEvent(event: DownloadPlan) {
        val entity = event.urlEntity
        val session = event.session ?: return
        if (released || !session.isAccountReady()) return
        if (event.alreadyComplete) {
            return listener?.onComplete(entity) ?: Unit
        }
        val manager = APP.getInstance()!!.downloadManager ?: return
        switchAccount(manager)
        val fileId = event.fileId
        val key = FileKey(session.accountId, fileId)
        pendingFileIds.add(key)
        forcedFileIds.add(key)
        val payload = event.downloadEntity
        val url = event.transfer
        val task = ReadyState(entity, DownloadDataEntity(payload), url, session)
        scope.launch {
            manager.submitReady(task)
        }
    }

    fun switchAccount(userId: DownloadSession) {
        // The identity check avoids restarting the collector for the same session.
        if (currentAccount === userId) return
        updateJob?.cancel()
        currentAccount = userId
        // UNDISPATCHED runs collect in the caller's frame up to its first suspension, instead of
        // waiting for a later main-thread dispatch.
        updateJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            userId.eventFlow.collect { handlePreparationEvent(it) }
        }
    }

    /**
     * 处理等待重新下载的受保护书籍
     */
    fun processProtectedBooks(filterFileId: String?) {
        // Takes a snapshot under the registry lock of tickets not yet dispatched, limited to one
        // file when filterFileId is given; the slower checks below run without holding the lock.
        val candidates = synchronized(pendingRedownloads) {
            pendingRedownloads.tickets.values.filter { ticket ->
                ticket !in pendingRedownloads.dispatched && (filterFileId == null || ticket.fileId == filterFileId)
            }
        }
        for (ticket in candidates) {
            val hasCredential = SdkInitializer.createNetworkClient().fileStore.hasCredential(
                ticket.ticket,
                DrmDispatchFunction(5)
            )
            val foreground = AppUtil.isAppInForeground()
            val connected = AppUtils.isNetworkConnected()
            // Copied into a local so the inQueue lambda and the decision below see the same value.
            val serviceConnected = serviceConnected
            val inQueue = ticket.fileId.let { serviceConnected && requireBinder().isInDownloadQueue(it) }
            val preparing = preparationUpdateAction.isPreparing(ticket.fileId)
            // For each ticket: without a stored credential it is discarded, a file already queued
            // in the service is accepted as handled, and it starts only in the foreground, online,
            // with the service connected and no preparation running; otherwise it waits for a
            // later call.
            when (val action = when {
                !hasCredential -> ExistingLicenseAction.DISCARD
                inQueue -> ExistingLicenseAction.ACCEPT_EXISTING
                foreground && connected && serviceConnected && !preparing ->
                    ExistingLicenseAction.START
                else -> ExistingLicenseAction.WAIT
            }) {
                // Both outcomes take the ticket out of the registry.
                ExistingLicenseAction.DISCARD, ExistingLicenseAction.ACCEPT_EXISTING ->
                    pendingRedownloads.remove(ticket, true)

                ExistingLicenseAction.WAIT ->
                    logRedownload(ticket, "deferred")

                ExistingLicenseAction.START -> {
                    // Reserves under the lock: the ticket must still be the one stored for its
                    // licence key, and it starts only when adding it to dispatched succeeds, so
                    // overlapping passes do not start it twice.
                    val reserved = synchronized(pendingRedownloads) {
                        val ref = ticket.ticket
                        pendingRedownloads.tickets[LicenseKey(ref.userId, ref.resourceId, ticket.fileId)] === ticket &&
                            pendingRedownloads.dispatched.add(ticket)
                    }
                    if (reserved) {
                        logRedownload(ticket, "started")
                        val session = currentSession()
                        // Launched on the manager's scope, so onComplete cancels a redownload
                        // still in progress.
                        scope.launch {
                            redownloadProtectedBook(session, ticket, this@DownloadManager)
                        }
                    }
                }
            }
        }
    }

    companion object {
        val preparationUpdater = DownloadQueueState()
        /**
         * Shared by all managers; isPreparing tells processProtectedBooks whether a file is still
         * being prepared.
         */
        val preparationUpdateAction: SessionAuthHost = SessionAuthHost(
            preparationUpdater::updatePreparations,
            DrmDownloadPreparer::prepare
        )
        /**
         * Process-wide registry of protected-book tickets; reads and reservations synchronize on
         * it.
         */
        internal val pendingRedownloads = PendingRedownloads()
        val defaultConfig = TrialGate(1)

        /** The download session last made for the signed-in account (see [currentSession]). */
        @Volatile
        var signedInSession: DownloadSession3? = null

        /**
         * The signed-in account's session, or an ended one (never ready) while nobody is signed in. A session is
         * made once per sign-in (the account's scope, the SDK's repository and the licence index, which follows the
         * signed-in user and the session generation) and holds the runner over the account's download records; it
         * is ready while that sign-in is current.
         */
        fun currentSession(): DownloadSession3 {
            // A failing requireSdk counts the same as nobody being signed in.
            val sdk = runCatching { SdkInitializer.requireSdk() }.getOrNull()
            val owner = sdk?.account?.currentOwner()
            if (sdk == null || owner == null || owner.userId.isEmpty() || !sdk.account.session.isLoggedIn()) {
                return DownloadSession3("", AccountCheck { false })
            }
            // The cached session is reused only while its remote account belongs to the same user
            // and is still current.
            signedInSession?.takeIf { it.remoteAccount?.let { scope -> scope.userId == owner.userId && scope.isCurrent() } == true }
                ?.let { return it }
            val index = SdkInitializer.createNetworkClient().licenseIndex
            // User and generation are written under the index's owner lock so readers see them
            // change together.
            synchronized(index.owner) {
                index.value = owner.userId
                index.mark = owner.generation
            }
            val session = DownloadSession3(owner.userId, AccountCheck { owner.isCurrent() })
            session.remoteAccount = owner
            session.repository = sdk.core
            session.accessToken = index
            // Either step of this chain may yield null, which leaves cachedSession.state unset and
            // the session uncached.
            sdk.core.userInfoRepo.bindShelf(owner)
                ?.let { downloads -> drm.DrmCrypto.loadEpochRecord(downloads, index, null) }
                ?.let { runner -> session.cachedSession.state = runner }
            // Kept only once the account's records could be opened; otherwise the next call tries again.
            if (session.cachedSession.state != null) signedInSession = session
            return session
        }

        /**
         * Writes one log line and one diagnostic event per decision, each with a new random
         * operation id; runCatching keeps a diagnostics failure from breaking the redownload flow.
         */
        internal fun logRedownload(ticket: FileTicket, result: String) {
            Log.i(
                "ShelfAutoDownload",
                "[auto-download] trigger=protectedBookRedownload result=$result"
            )
            runCatching {
                LoggerHolder.instance.captureWithContext(
                    "reader.drm.open",
                    DiagnosticContext(
                        operationId = UUID.randomUUID().toString(),
                        bookId = ticket.ticket.resourceId,
                        mode = ticket.ticket.kind,
                        source = "drm_redownload",
                        generation = ticket.ticket.version
                    ),
                ) { fields ->
                    fields["e_event"] = "redownload"
                    fields["e_result"] = result
                }
            }
        }
    }

}
