/*
 * Runs file downloads as a bound Android service. At most 50 tasks run on the pool, and any more
 * wait in a FIFO queue. Callers go through DownloadBinder: enqueueAuthorizedDownload checks the
 * session and permit, promotes the service to foreground, saves WAIT status, then starts a task or
 * queues it. The binder is also the listener given to each DownloadTask. Every callback re-posts
 * to mainHandler, drops events for entities no longer current, and fans them out to registered
 * listeners. Terminal events clear per-entity state, refill free slots from the queue, republish
 * the running set and stop the service once nothing is left.
 */
package com.pelnetec.talnenia.tools.download

import analytics.DownloadAnalytics
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.pelnetec.talnenia.R
import control.DownloadController
import app.diagnostics2.DiagnosticContext
import diagnostics.record
import entity.store.serializers.Timestamp2 as FileDownloadEntity
import entity.store.serializers.LicenseType
import app.tts4.SdkInitializer
import v9.Logger2 as AppLog
import com.pelnetec.talnenia.entity.DownloadDataEntity
import monitor.DownloadDiagnostics
import monitor.StopReason
import app.util.NetworkUtils
import app.integrity.AppStartupState
import com.pelnetec.talnenia.constants.DownloadStatus
import app.constants.DownloadState
import threading.DownloadPool
import ui.toast.ToastUtils
import analytics.Analytics
import transfer.TransferSizes
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

class DownloadService : Service() {
    /**
     * Set once in onCreate from AppStartupState.isRuntimeRestricted(); when true, every lifecycle
     * callback below only tears down or stops, and onBind refuses binding.
     */
    var loginRequired: Boolean = false
    /**
     * True only after startForeground returned without throwing; startForegroundIfNeeded returns
     * early on it and stopForegroundIfNeeded only calls stopForeground when it is set.
     */
    @set:JvmName("setForegroundState")
    var isForeground: Boolean = false
    val binder: DownloadBinder = DownloadBinder()
    /**
     * Task callbacks re-post their work here; onDestroy and the restricted path clear every
     * pending post so none runs after teardown.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The pool size matches the 50-task cap checked in enqueueAdmittedTask and
     * executeNextPendingTask.
     */
    val downloadPool = DownloadPool(50)
    /**
     * Keyed by fileId, so at most one running task per file; its size is the cap that decides
     * between starting and queueing.
     */
    val activeTasks = HashMap<String, DownloadTask>()
    val listeners = ArrayList<DownloadListener>()
    /**
     * Overflow queue in arrival order; executeNextPendingTask polls from the head, and membership
     * checks compare entities by identity.
     */
    val pendingQueue = LinkedList<DownloadTask>()
    /**
     * Account each entity was admitted under; task readiness lambdas compare it with the session's
     * current accountId, so removing the entry makes a task not ready.
     */
    val accountIds = ConcurrentHashMap<FileDownloadEntity, String>()
    val sessions = ConcurrentHashMap<FileDownloadEntity, DownloadSession3>()
    val trackedEntities: MutableSet<FileDownloadEntity> =
        Collections.newSetFromMap(IdentityHashMap<FileDownloadEntity, Boolean>())
    /**
     * Last known state per entity: WAIT on admission, BEGIN on start, DOWNLOADING with byte counts
     * on progress; removed on every terminal event.
     */
    val snapshots = HashMap<FileDownloadEntity, DownloadSnapshot3>()

    /** Publishes the account and file of every task that is not paused. */
    fun publishRunningTasks() {
        // Builds one list from both queues, so a task counts whether running or waiting; paused
        // tasks are left out.
        val running = (pendingQueue + activeTasks.values).filter { !it.isPaused }
        val registry = DownloadServices.runningTasks
        val keys = running.map { task ->
            val accountId = accountIds[task.entity] ?: SdkInitializer.requireSdk().account.session.currentUserId()
            RunningTaskKey(accountId, task.entity.fileId)
        }.toSet()
        // The whole set is replaced under registry.lock before notifying, rather than edited entry
        // by entry.
        synchronized(registry.lock) {
            registry.entries = keys.toSet()
            registry.notifyChanged()
        }
    }

    /**
     * The task list is built lazily, only when the recorder is enabled; each task then records one
     * "download.task.paused" event carrying the given reason.
     */
    fun logPausedTasks(reason: StopReason, tasks: () -> Collection<DownloadTask>) {
        val tracker = DownloadDiagnostics.tracker
        val fileIds = { tasks().map { it.entity.fileId } }
        if (tracker.recorder.enabled) {
            for (fileId in fileIds()) {
                tracker.recorder.record(
                    "download.task.paused",
                    context = DiagnosticContext(fileId = fileId),
                    fields = { it.reason = reason }
                )
            }
        }
    }

    /**
     * Clears every per-entity map, but removes the activeTasks slot and queue entries only when
     * they hold this exact instance. A newer entity for the same fileId therefore survives.
     * Dropping accountIds also makes the old task's readiness lambda false.
     */
    fun removeTaskState(entity: FileDownloadEntity) {
        trackedEntities.remove(entity)
        snapshots.remove(entity)
        accountIds.remove(entity)
        sessions.remove(entity)
        if (activeTasks[entity.fileId]?.entity === entity) {
            activeTasks.remove(entity.fileId)
        }
        pendingQueue.removeAll { it.entity === entity }
    }

    /**
     * Prefers the flag stored for the file. Otherwise it looks up the book's trial resource: a
     * matching fileId gives TRIAL, anything else gives FULL. With a null session both lookups
     * yield null and the result is FULL's flag. An exception in the second lookup gives null.
     */
    fun resolveTrialFlag(fileId: String, bookId: String, session: DownloadSession3?): Long? {
        val storedFlag = session?.fetchWithSession { it.findTrialFlag(fileId) }
        if (storedFlag != null) {
            return storedFlag
        }
        return runCatching {
            val resource = session?.fetchWithSession { it.findResource(bookId, LicenseType.TRIAL) }
            if (resource?.fileId == fileId) LicenseType.TRIAL.trialFlag else LicenseType.FULL.trialFlag
        }.getOrNull()
    }

    /**
     * The flag is reset even when the service was never promoted, leaving it false afterward in
     * every case.
     */
    fun stopForegroundIfNeeded() {
        if (isForeground) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
        isForeground = false
    }

    /**
     * Returns true if the service is already, or is now, in the foreground; false if the platform
     * threw while promoting.
     */
    fun startForegroundIfNeeded(): Boolean {
        if (isForeground) {
            return true
        }
        return try {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= Build.VERSION_CODES.O) {
                val manager = getSystemService(NotificationManager::class.java)
                val title = getString(R.string.download_service_title)
                // Channel "book_download" is created on O and later, where notifications need a
                // channel; creating an existing channel again does not add a second one.
                manager.createNotificationChannel(NotificationChannel("book_download", title, NotificationManager.IMPORTANCE_LOW))
            }
            val notification = NotificationCompat.Builder(this, "book_download")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(getString(R.string.download_service_title))
                .setContentText(getString(R.string.download_service_running))
                .setCategory("progress")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .build()
            // The overload taking a foreground service type exists from Q; this one declares data
            // sync.
            if (sdk >= Build.VERSION_CODES.Q) {
                startForeground(2108, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(2108, notification)
            }
            isForeground = true
            true
        } catch (e: RuntimeException) {
            AppLog.warn("[DownloadService] \u524d\u53f0\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff1a" + e.javaClass.simpleName)
            false
        }
    }

    /**
     * Runs after each refill and after a failed save; stops only when both queues are empty.
     */
    fun stopIfIdle() {
        if (activeTasks.isEmpty() && pendingQueue.isEmpty()) {
            stopForegroundIfNeeded()
            stopSelf()
        }
    }

    /**
     * Returning null refuses the bind for a restricted start.
     */
    override fun onBind(intent: Intent?): IBinder? {
        if (loginRequired) {
            stopSelf()
            return null
        }
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        loginRequired = AppStartupState.isRuntimeRestricted()
        if (loginRequired) {
            // Entering and leaving the foreground before stopping lets a start made through
            // startForegroundService still call startForeground as the platform requires.
            startForegroundIfNeeded()
            stopForegroundIfNeeded()
            stopSelf()
            return
        }
        // Published only for unrestricted services; onDestroy clears it only while it still points
        // at this instance.
        instance = this
        AppLog.info("")
    }

    /**
     * The restricted path skips listener and controller shutdown, since instance was never set.
     * Otherwise listeners are told first, iterating a copy in case one removes itself, then
     * DownloadController stops everything. Pool, posts and listeners are released afterward.
     */
    override fun onDestroy() {
        if (loginRequired) {
            downloadPool.close()
            mainHandler.removeCallbacksAndMessages(null)
            stopForegroundIfNeeded()
            super.onDestroy()
            return
        }
        if (instance === this) {
            for (listener in listeners.toList()) {
                listener.onServiceStopped()
            }
            DownloadController.stopAll(StopReason.TERMINATE)
            instance = null
        }
        downloadPool.close()
        mainHandler.removeCallbacksAndMessages(null)
        listeners.clear()
        stopForegroundIfNeeded()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (loginRequired) {
            startForegroundIfNeeded()
            stopForegroundIfNeeded()
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // If promotion fails the service stops itself, but the idle check below is still posted.
        if (!startForegroundIfNeeded()) {
            stopSelf()
        }
        // The idle check is posted rather than run inline, so it runs after main-thread work
        // already queued. A start with nothing to download then ends the service.
        mainHandler.post { stopIfIdle() }
        // The service is not recreated after being killed; queued work is not restored by this
        // path.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        if (loginRequired) {
            stopSelf()
            return
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Called when the foreground service's allowed run time ends; it does the same listener and
     * controller shutdown as onDestroy, then stops the service.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        if (loginRequired) {
            stopForegroundIfNeeded()
            stopSelf()
            return
        }
        for (listener in listeners.toList()) {
            listener.onServiceStopped()
        }
        DownloadController.stopAll(StopReason.TERMINATE)
        stopForegroundIfNeeded()
        stopSelf()
    }

    override fun onTrimMemory(level: Int) {
        if (loginRequired) {
            super.onTrimMemory(level)
            return
        }
        super.onTrimMemory(level)
    }

    /**
     * Each task callback posts to mainHandler and checks isCurrentEvent, so late events from
     * removed or replaced tasks become onStale instead.
     */
    inner class DownloadBinder : Binder(), DownloadListener {
        /**
         * Time of the last no-network toast, in milliseconds; zero lets the first one show.
         */
        var toasShowTime: Long = 0L

        /**
         * A queued task carries session?.activeJob as its permit. Its readiness lambda needs a
         * non-null, ready session whose accountId still matches the recorded one. The waiting
         * event records how many tasks were running.
         */
        private fun addPendingTask(
            fileDownloadEntity: FileDownloadEntity,
            downloadDataEntity: DownloadDataEntity,
            transfer: TransferSpec,
            session: DownloadSession3?
        ) {
            pendingQueue.addLast(
                DownloadTask(
                    fileDownloadEntity, downloadDataEntity, this, transfer, session?.activeJob, session
                ) {
                    session != null && session.isAccountReady() && accountIds[fileDownloadEntity] == session.accountId
                }
            )
            onWait(fileDownloadEntity, true)
            val tracker = DownloadDiagnostics.tracker
            val size = activeTasks.size
            tracker.recorder.record(
                "download.task.waiting",
                context = DiagnosticContext(bookId = downloadDataEntity.resourceId, fileId = downloadDataEntity.fileId.orEmpty()),
                fields = { it.runningCount = size }
            )
        }

        /**
         * Account, session and a WAIT snapshot are recorded before the cap check, so queued tasks
         * also pass isCurrentEvent. With 50 active, the 51st goes to pendingQueue. When an active
         * task already holds this fileId, no second task starts.
         */
        private fun enqueueAdmittedTask(
            fileDownloadEntity: FileDownloadEntity,
            downloadDataEntity: DownloadDataEntity,
            transfer: TransferSpec,
            session: DownloadSession3,
            permit: DownloadJob
        ) {
            accountIds[fileDownloadEntity] = session.accountId
            sessions[fileDownloadEntity] = session
            snapshots[fileDownloadEntity] = DownloadSnapshot3(DownloadState.WAIT, 0L, downloadDataEntity.fileSize)
            if (activeTasks.size >= 50) {
                addPendingTask(fileDownloadEntity, downloadDataEntity, transfer, session)
                return
            }
            if (activeTasks[fileDownloadEntity.fileId] == null) {
                val task = DownloadTask(
                    fileDownloadEntity, downloadDataEntity, this, transfer, permit, session
                ) {
                    session.isAccountReady() && accountIds[fileDownloadEntity] == session.accountId
                }
                activeTasks[fileDownloadEntity.fileId] = task
                onWait(fileDownloadEntity, true)
                val bookId = downloadDataEntity.resourceId
                val fileId = fileDownloadEntity.fileId
                val params = DownloadAnalytics.params(bookId, fileId, resolveTrialFlag(fileId, bookId, session))
                Analytics.logEvent("V1_Start_Download", *params)
                downloadPool.executor.execute(task)
            }
        }

        /** An event counts only while its session is alive and its task is still queued or running. */
        private fun isCurrentEvent(entity: FileDownloadEntity): Boolean {
            val session = sessions[entity] ?: return false
            if (!session.isAccountReady() || accountIds[entity] != session.accountId) {
                return false
            }
            // Falls back to the queue when the active slot is empty or holds another instance for
            // the same fileId.
            if (activeTasks[entity.fileId]?.entity !== entity) {
                return pendingQueue.any { it.entity === entity }
            }
            return true
        }

        /**
         * Listeners are compared by identity, so adding the same object twice keeps one entry.
         */
        fun addDownloadListener(downloadingListener: DownloadListener) {
            if (listeners.any { it === downloadingListener }) {
                return
            }
            listeners.add(downloadingListener)
        }

        /**
         * Each paused, network-waiting or session-ended task is paused and removed. With a ready
         * session, a paused task saves PAUSE and gets onPause. A network-waiting one saves WAIT
         * and gets onNetworkWaiting. Otherwise listeners get onStale. For example, a paused task
         * whose session ended reports onStale, not onPause.
         */
        fun discardStaleTasks() {
            val staleTasks = (pendingQueue + activeTasks.values).filter { task ->
                task.isPaused || task.isNetworkWaiting || sessions[task.entity]?.isAccountReady() == false
            }
            for (task in staleTasks) {
                val session = sessions[task.entity]
                val paused = task.isPaused && session != null && session.isAccountReady()
                val networkWaiting = !paused && task.isNetworkWaiting && session != null && session.isAccountReady()
                if (paused) {
                    logPausedTasks(StopReason.USER) { listOf(task) }
                }
                task.pause()
                if (paused && session != null) {
                    session.fetchWithSession { it.updateStatus(task.entity.fileId, DownloadStatus.PAUSE) }
                }
                if (networkWaiting && session != null) {
                    session.fetchWithSession { it.updateStatus(task.entity.fileId, DownloadStatus.WAIT) }
                }
                removeTaskState(task.entity)
                for (listener in listeners.toList()) {
                    when {
                        paused -> listener.onPause(task.entity)
                        networkWaiting -> listener.onNetworkWaiting(task.entity)
                        else -> listener.onStale(task.entity)
                    }
                }
            }
            publishRunningTasks()
        }

        /**
         * Checks run in order: permit present, session ready, permit account and fileId matching
         * the entity and data, then permit.owner.start with TransferSizes' byte count. A refusal
         * there maps to ADMISSION_DENIED while the session is ready, SESSION_ENDED otherwise.
         * Example: a permit for file "a" with entity file "b" is ADMISSION_DENIED.
         */
        internal fun enqueueAuthorizedDownload(
            fileDownloadEntity: FileDownloadEntity,
            downloadDataEntity: DownloadDataEntity,
            transfer: TransferSpec,
            session: DownloadSession3?
        ): DownloadAdmission {
            val permit = session?.activeJob ?: return DownloadAdmission.ADMISSION_DENIED
            if (!session.isAccountReady()) {
                return DownloadAdmission.SESSION_ENDED
            }
            if (permit.session.accountId != session.accountId ||
                permit.fileId != fileDownloadEntity.fileId ||
                downloadDataEntity.fileId != fileDownloadEntity.fileId
            ) {
                return DownloadAdmission.ADMISSION_DENIED
            }
            val requiredBytes = TransferSizes.requiredBytes(downloadDataEntity, transfer)
            if (!permit.owner.start(permit, requiredBytes)) {
                return if (session.isAccountReady()) DownloadAdmission.ADMISSION_DENIED else DownloadAdmission.SESSION_ENDED
            }
            // Probes that the session still runs store calls; any result but true counts as an
            // ended session.
            if (session.fetchWithSession { true } != true) {
                return DownloadAdmission.SESSION_ENDED
            }
            // Stale tasks go first, so a paused task for this fileId no longer counts as queued
            // and the file gets a fresh task.
            discardStaleTasks()
            if (isInDownloadQueue(fileDownloadEntity.fileId)) {
                return DownloadAdmission.ACCEPTED
            }
            var started = true
            if (!isForeground) {
                // Starting the service and promoting this instance directly both have to succeed;
                // either failing gives FOREGROUND_REJECTED.
                started = try {
                    ContextCompat.startForegroundService(
                        this@DownloadService,
                        Intent(this@DownloadService, DownloadService::class.java)
                    )
                    startForegroundIfNeeded()
                } catch (e: RuntimeException) {
                    AppLog.warn("[DownloadService] \u7b49\u5f85App\u56de\u524d\u53f0\uff1a" + e.javaClass.simpleName)
                    false
                }
            }
            if (!started) {
                return DownloadAdmission.FOREGROUND_REJECTED
            }
            // WAIT is saved before any task exists. If saving fails, stopIfIdle keeps a
            // just-promoted service from lingering with no work.
            val saved = session.fetchWithSession { store ->
                downloadDataEntity.downloadStatus = DownloadStatus.WAIT
                store.saveFileDownload(downloadDataEntity)
                true
            }
            if (saved != true) {
                stopIfIdle()
                return DownloadAdmission.SESSION_ENDED
            }
            enqueueAdmittedTask(fileDownloadEntity, downloadDataEntity, transfer, session, permit)
            return DownloadAdmission.ACCEPTED
        }

        /**
         * Moves tasks from the queue head into free slots until 50 run. Example: 50 active and 3
         * queued; one completes, removeTaskState leaves 49, one is promoted and 2 stay queued.
         * Promoted tasks keep the permit they were queued with.
         */
        fun executeNextPendingTask() {
            while (pendingQueue.isNotEmpty() && activeTasks.size < 50) {
                val task = pendingQueue.poll()
                activeTasks[task.entity.fileId] = task
                downloadPool.executor.execute(task)
            }
            publishRunningTasks()
            stopIfIdle()
        }

        /**
         * Matches by fileId, not instance, so any task for the file counts.
         */
        fun isInDownloadQueue(fileId: String): Boolean {
            if (activeTasks.containsKey(fileId)) {
                return true
            }
            return pendingQueue.any { it.entity.fileId == fileId }
        }

        override fun onBeginning(entity: FileDownloadEntity) {
            mainHandler.post {
                if (!isCurrentEvent(entity)) {
                    onStale(entity)
                    return@post
                }
                // BEGIN only updates an existing snapshot; without one, none is created.
                val snapshot = snapshots[entity]
                if (snapshot != null) {
                    snapshots[entity] = snapshot.copy(status = DownloadState.BEGIN)
                }
                for (listener in listeners.toList()) {
                    listener.onBeginning(entity)
                }
            }
        }

        fun onCancel(entity: FileDownloadEntity) {
        }

        override fun onComplete(entity: FileDownloadEntity) {
            mainHandler.post {
                if (!isCurrentEvent(entity)) {
                    onStale(entity)
                    return@post
                }
                snapshots.remove(entity)
                for (listener in listeners.toList()) {
                    listener.onComplete(entity)
                }
                // The session is read before removeTaskState, which deletes it.
                val session = sessions[entity]
                val downloadData = session?.fetchWithSession { it.findFile(entity.fileId) }
                val bookId = downloadData?.url ?: ""
                val fileId = entity.fileId
                val params = DownloadAnalytics.params(
                    bookId, fileId, resolveTrialFlag(fileId, bookId, session)
                )
                Analytics.logEvent("V1_Finish_Download", *params)
                removeTaskState(entity)
                executeNextPendingTask()
            }
        }

        override fun onDownloadingProgress(entity: FileDownloadEntity, downloadSize: Long, totalSize: Long) {
            mainHandler.post {
                if (!isCurrentEvent(entity)) {
                    onStale(entity)
                    return@post
                }
                // The task's stored fileSize is preferred; when it is zero or no task is found,
                // the callback's totalSize is used. Example: fileSize 0 and totalSize 4096 store
                // 4096.
                val task = activeTasks[entity.fileId] ?: pendingQueue.firstOrNull { it.entity === entity }
                val fileSize = task?.downloadData?.fileSize ?: 0L
                snapshots[entity] = DownloadSnapshot3(
                    DownloadState.DOWNLOADING, downloadSize, if (fileSize > 0L) fileSize else totalSize
                )
                for (listener in listeners.toList()) {
                    listener.onDownloadingProgress(entity, downloadSize, totalSize)
                }
            }
        }

        override fun onError(entity: FileDownloadEntity, errorDesc: String) {
            mainHandler.post {
                if (!isCurrentEvent(entity)) {
                    onStale(entity)
                    return@post
                }
                snapshots.remove(entity)
                // The matching auth record for this account and file, if any, gets update(record,
                // true) before listeners hear of the error.
                sessions[entity]?.accountId?.let { accountId ->
                    val authRecords = DownloadServices.authRecords
                    val record = authRecords.find(accountId, entity.fileId)
                    if (record != null) {
                        authRecords.update(record, true)
                    }
                }
                for (listener in listeners.toList()) {
                    listener.onError(entity, errorDesc)
                }
                // Shown only when offline and more than 30000 ms after the last toast.
                if (!NetworkUtils.isConnected() && System.currentTimeMillis() - toasShowTime > 30000L) {
                    ToastUtils.show(R.string.no_network_connect)
                    toasShowTime = System.currentTimeMillis()
                }
                removeTaskState(entity)
                executeNextPendingTask()
            }
        }

        override fun onNetworkWaiting(entity: FileDownloadEntity) {
            mainHandler.post {
                if (!isCurrentEvent(entity)) {
                    onStale(entity)
                    return@post
                }
                sessions[entity]?.fetchWithSession { it.updateStatus(entity.fileId, DownloadStatus.WAIT) }
                snapshots.remove(entity)
                for (listener in listeners.toList()) {
                    listener.onNetworkWaiting(entity)
                }
                removeTaskState(entity)
                executeNextPendingTask()
            }
        }

        override fun onPause(entity: FileDownloadEntity) {
            mainHandler.post {
                if (!isCurrentEvent(entity)) {
                    onStale(entity)
                    return@post
                }
                // Logged before removeTaskState, while the task is still in a queue for the lambda
                // to find.
                logPausedTasks(StopReason.USER) {
                    listOfNotNull(activeTasks[entity.fileId] ?: pendingQueue.firstOrNull { it.entity === entity })
                }
                sessions[entity]?.fetchWithSession { it.updateStatus(entity.fileId, DownloadStatus.PAUSE) }
                snapshots.remove(entity)
                for (listener in listeners.toList()) {
                    listener.onPause(entity)
                }
                removeTaskState(entity)
                executeNextPendingTask()
            }
        }

        override fun onServiceStopped() {
        }

        /**
         * No isCurrentEvent check here. An entity in neither queue is ignored, so repeated stale
         * posts for it do nothing. Otherwise it is cleaned up, reported and its slot refilled.
         */
        override fun onStale(entity: FileDownloadEntity) {
            mainHandler.post {
                if (activeTasks[entity.fileId]?.entity !== entity && pendingQueue.none { it.entity === entity }) {
                    return@post
                }
                removeTaskState(entity)
                for (listener in listeners.toList()) {
                    listener.onStale(entity)
                }
                executeNextPendingTask()
            }
        }

        override fun onWait(entity: FileDownloadEntity, isAdded: Boolean) {
            // Republishes synchronously on the caller's thread; only listener dispatch is posted.
            publishRunningTasks()
            mainHandler.post {
                if (!isCurrentEvent(entity)) {
                    onStale(entity)
                    return@post
                }
                for (listener in listeners.toList()) {
                    listener.onWait(entity, isAdded)
                }
            }
        }

        /**
         * An ended requested session, or one whose account differs from the task's, makes this a
         * no-op; a null session skips the account check. Active tasks are only asked to pause, and
         * their state clears when they report onPause. Queued tasks are removed at once, with
         * their state, stored PAUSE status and a posted onPause.
         */
        fun pauseDownloadTask(fileId: String, requestedSession: DownloadSession3? = null) {
            if (requestedSession != null && !requestedSession.isAccountReady()) {
                return
            }
            val fileEntity = activeTasks[fileId]?.entity
                ?: pendingQueue.firstOrNull { it.entity.fileId == fileId }?.entity
            if (requestedSession != null && fileEntity != null) {
                if (sessions[fileEntity]?.accountId != requestedSession.accountId) {
                    return
                }
            }
            logPausedTasks(StopReason.USER) {
                pendingQueue.filter { it.entity.fileId == fileId } + listOfNotNull(activeTasks[fileId])
            }
            val activeTask = activeTasks[fileId]
            if (activeTask != null) {
                activeTask.pause()
                AppLog.debug("DownloadService", "[DownloadDiag] pause requested fileId=$fileId")
            }
            val iterator = pendingQueue.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                val taskEntity = task.entity
                if (taskEntity.fileId == fileId) {
                    iterator.remove()
                    val accountId = accountIds.remove(taskEntity)
                    val session = sessions.remove(taskEntity)
                    snapshots.remove(taskEntity)
                    trackedEntities.remove(taskEntity)
                    if (session != null && session.isAccountReady() && accountId == session.accountId) {
                        session.fetchWithSession { it.updateStatus(fileId, DownloadStatus.PAUSE) }
                        mainHandler.post {
                            // The posted onPause is skipped if the file was queued again before it
                            // ran.
                            if (session.isAccountReady() && !isInDownloadQueue(fileId)) {
                                for (listener in listeners.toList()) {
                                    listener.onPause(task.entity)
                                }
                            }
                        }
                    }
                }
            }
            publishRunningTasks()
        }

        fun removeDownloadListener(downloadingListener: DownloadListener) {
            // Removes by identity, matching how addDownloadListener deduplicates.
            listeners.removeAll { it === downloadingListener }
        }

        /**
         * Only admission happens here. True means ACCEPTED, including when the file was already
         * queued, and every other outcome gives false.
         */
        fun startOrPauseDownloadTask(
            fileDownloadEntity: FileDownloadEntity,
            downloadDataEntity: DownloadDataEntity,
            transfer: TransferSpec = DefaultTransfer,
            session: DownloadSession3? = null
        ): Boolean {
            return enqueueAuthorizedDownload(fileDownloadEntity, downloadDataEntity, transfer, session) ==
                DownloadAdmission.ACCEPTED
        }
    }

    companion object {
        /**
         * Set in onCreate for unrestricted services and cleared in onDestroy while it still points
         * at that instance.
         */
        @JvmField
        var instance: DownloadService? = null
    }
}
