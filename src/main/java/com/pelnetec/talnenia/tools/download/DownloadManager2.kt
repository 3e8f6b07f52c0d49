/*
 * Coordinates file downloads by sending every command through one unlimited channel that a single
 * coroutine drains, so handle and the private methods it calls run one at a time. The suspending
 * entry points (enqueueRequest, requestSession, suspendFile) post a command and await a
 * CompletableDeferred reply. onNetworkChanged, requeueAll and onLogout flag state directly and
 * post a follow-up command without waiting. A file moves from a persisted request in the
 * permission store to an ActiveDownload, whose preparation runs in a launched job capped by a
 * four-permit semaphore and returns as a PreparedResult; admitTask then turns it into a ReadyEntry
 * in pendingDownloads until a DownloadFinished or stop arrives. scheduleNext runs after most state
 * changes to drop ended sessions, prepare or admit pending files, and publish the metered prompt.
 */
package com.pelnetec.talnenia.tools.download

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import app.tts4.DownloadCloseable
import app.tts4.ErrorReporter2
import transfer.TransferSizes
import app.analytics.ConnectionChangeReason
import app.analytics.ConnectionController
import app.analytics.ConnectionState
import trace.MessageContext

/**
 * The maps are concurrent collections because the non-suspending public methods read them and flag
 * entries from outside the command loop. Inserts and removals in activeDownloads and
 * pendingDownloads happen only inside handle and its callees, apart from the cleanup in
 * startTask's job completion handler.
 */
internal class DownloadManager2(
    private val store: DownloadPermissionStore,
    scope: CoroutineScope,
    private val listener: DownloadReporter,
) {
    private val scheduler = DownloadOperationQueue(store)
    private val scope = scope
    /**
     * Unlimited capacity means trySend from requeueAll, onNetworkChanged and onLogout cannot fail
     * for lack of space while the channel is open.
     */
    val commandChannel = Channel<DownloadCallback>(Channel.UNLIMITED)
    /**
     * Caps concurrent prepare calls at four; further preparation jobs suspend in withPermit until
     * a permit frees.
     */
    val semaphore = Semaphore(4)
    /**
     * One entry per FileKey. Removals use remove(key, entry), so a stale entry never evicts the
     * newer entry that replaced it.
     */
    val activeDownloads = ConcurrentHashMap<FileKey, ActiveDownload>()
    /**
     * Holds a key while the file is admitted with a DownloadJob; scheduleNext and enqueueFiles
     * skip keys present here.
     */
    val pendingDownloads = ConcurrentHashMap<FileKey, ReadyEntry>()
    /**
     * Keys passed to suspendFile; scheduleNext skips them until stopFile or a manual enqueue
     * removes them.
     */
    private val suspendedKeys = ConcurrentHashMap.newKeySet<FileKey>()
    private val _pendingResult = MutableStateFlow<DownloadPrompt?>(null)
    /**
     * Exposes the same mutable flow; it holds null whenever no prompt is ready to show.
     */
    val pendingResultAlias = _pendingResult

    /**
     * Written by onNetworkChanged outside the loop and read inside it. While it is UNKNOWN,
     * scheduleNext schedules nothing and preparation failures are not reported.
     */
    @Volatile
    private var network = NetworkMeteredState.UNKNOWN

    init {
        // All commands are processed one at a time on this coroutine.
        scope.launch(context = ErrorReporter2.errorCollector) {
            for (command in commandChannel) {
                try {
                    handle(command)
                } catch (e: CancellationException) {
                    // Rethrown so cancelling the scope ends the loop instead of being reported as
                    // a command failure.
                    throw e
                } catch (e: Exception) {
                    // A failed command does not stop the loop; a waiting caller receives the error.
                    ErrorReporter2.reportError(e)
                    // The remaining commands carry no reply, so the error is only reported.
                    when (command) {
                        is SubmitRequest -> command.reply.completeExceptionally(e)
                        is PromptDecision -> command.reply.completeExceptionally(e)
                        is StopRequest -> command.reply.completeExceptionally(e)
                        else -> Unit
                    }
                }
            }
        }
    }

    private suspend fun handle(command: DownloadCallback) {
        when (command) {
            is SubmitRequest -> enqueueFiles(command)
            is PreparedResult -> {
                val entry = command.entry
                // The result is stale if the entry was replaced, flagged started by a stop, logout
                // or replacing enqueue, or its session ended. Only its source is closed, and
                // scheduleNext is not called on this path.
                if (!isActive(entry)) {
                    closeQuietly(entry)
                } else {
                    // Clearing job lets a later scheduleNext call startTask again when the entry
                    // still has no ready state.
                    entry.job = null
                    val error = command.result.exceptionOrNull()
                    if (error != null) {
                        closeQuietly(entry)
                        // With an unknown network or the app not running, a failed entry stays in
                        // activeDownloads with no job and no ready state, so a later scheduleNext
                        // prepares it again.
                        if (network != NetworkMeteredState.UNKNOWN && listener.isRunning) {
                            store.remove(entry.key.account, entry.key.fileId)
                            activeDownloads.remove(entry.key, entry)
                            listener.reportFailure(entry.key.fileId, entry.session, error)
                        }
                    } else {
                        val result = command.result.getOrThrow()
                        if (result is ReadyState) {
                            // A failed require throws into the loop, which only reports it because
                            // PreparedResult has no reply.
                            require(result.url.zone == entry.key.fileId && result.data.fileId == entry.key.fileId) { "下载准备身份不一致" }
                            val session = result.session
                            // Returns without storing ready or calling scheduleNext; the entry
                            // stays with no job and no ready state.
                            if (session != null && !session.isAccountReady()) {
                                return
                            }
                            // The prepared state is rebound to the entry's own session before the
                            // store's byte requirement is updated from it.
                            entry.ready = ReadyState.withSession(result, entry.session)
                            store.reschedule(
                                entry.key.account,
                                entry.key.fileId,
                                TransferSizes.requiredBytes(result.data, result.transfer),
                            )
                        } else {
                            // Any other result ends the download: the source is closed, the
                            // request and entry are removed, and SUCCESS is reported as COMPLETE
                            // while any other value is reported as UNAVAILABLE with the result
                            // attached.
                            closeQuietly(entry)
                            store.remove(entry.key.account, entry.key.fileId)
                            activeDownloads.remove(entry.key, entry)
                            if (result == DownloadOutcomeValue.SUCCESS) {
                                DownloadSession.startIfConnected(
                                    listener.manager,
                                    PreparationEvent(
                                        fileId = entry.key.fileId,
                                        session = entry.session,
                                        end = DownloadStatus.COMPLETE,
                                    ),
                                )
                            } else {
                                DownloadSession.startIfConnected(
                                    listener.manager,
                                    PreparationEvent(
                                        fileId = entry.key.fileId,
                                        session = entry.session,
                                        end = DownloadStatus.UNAVAILABLE,
                                        result = result,
                                    ),
                                )
                            }
                        }
                    }
                    // Runs after a failure, a prepared state or a terminal outcome, so freed slots
                    // and newly ready entries are acted on.
                    scheduleNext()
                }
            }

            // Sent when the app enters or leaves the foreground: scheduleNext admits the pending
            // files again, or holds them back while the session is in the background.
            ForegroundChanged -> scheduleNext()
            is PromptDecision -> processSelection(command)
            is StopRequest -> stopFile(command)
            is DownloadFinished -> cancelEntry(command)
            // Posted by onNetworkChanged: every entry is unpaused so scheduleNext retries paused
            // files under the new network.
            RecordFactoryD -> {
                activeDownloads.values.forEach { it.paused = false }
                scheduleNext()
            }

            is AbandonedRuns -> {
                // Posted by requeueAll. remove(key, state) acts only if this ReadyEntry is still
                // the current one; runs already finished or replaced are ignored.
                command.runs.forEach { state ->
                    if (pendingDownloads.remove(state.entry.key, state)) {
                        scheduler.finish(state.owner, TaskState2.STALE)
                        // The entry is cancelled and closed only if it is still the one registered
                        // for its key.
                        if (activeDownloads.remove(state.entry.key, state.entry)) {
                            state.entry.job?.cancel()
                            closeQuietly(state.entry)
                        }
                    }
                }
            }

            // Posted by onLogout. Pending keys are stamped first. Every running task is then
            // completed with false before any is removed, so each sees completion while still
            // registered. Next the tasks still registered have their finish flag set, their
            // callback cleared and their store entry removed, and finally their keys are stamped.
            // suspendedKeys is left as it is.
            RecordFactoryC -> {
                val running = scheduler.running
                val schedulerStore = scheduler.store
                for (file in schedulerStore.snapshot().pending) {
                    scheduler.stamp(file.key)
                }
                // Copied so completing and removing tasks does not iterate the live map.
                val tasks = running.values.toList()
                for (task in tasks) {
                    task.complete(false)
                }
                for (task in tasks) {
                    // remove(key, task) cleans only a task still registered under its tracker key.
                    if (running.remove(task.progressTracker, task)) {
                        task.finished.set(true)
                        task.onFinish.set(null)
                        schedulerStore.remove(task.session.accountId, task.fileId)
                    }
                }
                for (task in tasks) {
                    scheduler.stamp(task.progressTracker)
                }
                // Jobs are cancelled and sources closed before the maps are cleared, so no entry
                // is left with an open source.
                activeDownloads.values.forEach {
                    it.job?.cancel()
                    closeQuietly(it)
                }
                activeDownloads.clear()
                pendingDownloads.clear()
                _pendingResult.value = null
            }
        }
    }

    /**
     * Completes every current owner with false right away on the caller's thread and leaves map
     * cleanup to the AbandonedRuns command. Runs added after the snapshot is taken are untouched,
     * and the trySend result is ignored.
     */
    fun requeueAll() {
        val runs = pendingDownloads.values.toList()
        runs.forEach { state -> state.owner.complete(false) }
        commandChannel.trySend(AbandonedRuns(runs))
    }

    /**
     * Applies a metered-network choice only when the app is running, the prompt's revision equals
     * the scheduler's last time for its request, the session is ready and the store still proposes
     * the same request. The reply is true only if new state was persisted.
     */
    private suspend fun processSelection(command: PromptDecision) {
        val applied = if (!listener.isRunning) {
            false
        } else {
            val prompt = command.prompt
            val choice = command.choice
            // The prompt is only honoured while it still matches the current request.
            if (prompt.revision == scheduler.getLastTime(prompt.request) &&
                prompt.session.isAccountReady() &&
                scheduler.store.findPromptRequest(prompt.session.accountId, scheduler.network, true) == prompt.request
            ) {
                val schedulerStore = scheduler.store
                val request = prompt.request
                // Kept as a function reference so session readiness is checked again inside the
                // store lock.
                val isCurrent = prompt.session::isAccountReady
                val updated = synchronized(schedulerStore) {
                    if (!isCurrent() || request.files.isEmpty()) {
                        false
                    } else {
                        // A file missing from the request table aborts the whole update through
                        // return@synchronized false.
                        val entries = request.files.map { file ->
                            schedulerStore.table.requests[FileKey(request.account, file.fileId)]
                                ?: return@synchronized false
                        }
                        // Every file must be in the request's group, still PENDING, and not
                        // already marked ALLOW_METERED; one mismatch rejects the whole choice.
                        val eligible = entries.all { entry ->
                            entry.groupId == request.groupId &&
                                entry.phase == TaskState.PENDING &&
                                schedulerStore.table.choices[entry.key] != MeteredWaitPolicy.ALLOW_METERED
                        }
                        if (!eligible) {
                            false
                        } else {
                            // Sorted distinct ids make the decision key order-independent: files
                            // b, a, b give [a, b], which replaces any earlier decision for [a, b]
                            // on the same account.
                            val fileIds = entries.map { it.key.fileId }.distinct().sorted()
                            val decision = DecisionRecord(request.account, fileIds, choice)
                            // WAIT_NON_METERED moves the files to USER_WAITING, which scheduleNext
                            // skips until the network is NON_METERED; any other choice leaves them
                            // PENDING.
                            val phase = if (choice == MeteredWaitPolicy.WAIT_NON_METERED) TaskState.USER_WAITING else TaskState.PENDING
                            val changed = entries.associate { it.key to it.copy(phase = phase) }
                            val decisions = schedulerStore.table.decisions.filterNot {
                                it.account == request.account && it.fileIds == fileIds
                            } + decision
                            schedulerStore.persist(
                                schedulerStore.table.copy(
                                    requests = schedulerStore.table.requests + changed,
                                    decisions = decisions,
                                ),
                            )
                            true
                        }
                    }
                }
                // Stamping happens after the lock is released and only when the table changed.
                if (updated) {
                    for (file in prompt.request.files) {
                        scheduler.stamp(FileKey(prompt.session.accountId, file.fileId))
                    }
                }
                updated
            } else {
                false
            }
        }
        if (applied) {
            command.prompt.request.files.forEach { file ->
                ConnectionController.forPreparation.record(
                    MessageContext.DECIDED,
                    network,
                    command.choice,
                ) { file.fileId }
            }
        }
        // When the choice is to wait, prepared state and sources of the active entries are dropped
        // and the entries go back to waiting; startDownload does nothing for entries that are no
        // longer active.
        if (applied && command.choice == MeteredWaitPolicy.WAIT_NON_METERED) {
            for (file in command.prompt.request.files) {
                val entry = activeDownloads[
                    FileKey(
                        command.prompt.session.accountId,
                        file.fileId
                    )
                ]
                if (entry != null) {
                    entry.ready = null
                    closeQuietly(entry)
                    startDownload(entry)
                }
            }
        }
        // scheduleNext runs and the caller gets a reply whether or not the choice was applied.
        scheduleNext()
        command.reply.complete(applied)
    }

    /**
     * Suspends until the loop replies; if handling throws, the reply completes exceptionally and
     * await rethrows.
     */
    suspend fun requestSession(prompt: DownloadPrompt, choice: MeteredWaitPolicy): Boolean {
        val deferredBoolean = CompletableDeferred<Boolean>()
        commandChannel.send(PromptDecision(prompt, choice, deferredBoolean))
        return deferredBoolean.await()
    }

    /**
     * Handles DownloadFinished, and does nothing unless its ReadyEntry is still the current one in
     * pendingDownloads.
     */
    private suspend fun cancelEntry(finished: DownloadFinished) {
        val ready = finished.running
        val entry = ready.entry
        val entryKey = entry.key
        if (!pendingDownloads.remove(entryKey, ready)) {
            return
        }
        scheduler.finish(ready.owner, finished.result)
        // A WAITING result on a still-active entry sends it back to waiting. Setting finished
        // first makes startDownload skip awaitSession, and makes the next accepted admission
        // record RESUMED.
        if (finished.result == TaskState2.WAITING && isActive(entry)) {
            entry.ready = null
            entry.paused = false
            entry.finished = true
            startDownload(entry)
            scheduleNext()
            return
        }
        // Any other result removes and closes the entry if it is still the current one.
        if (activeDownloads.remove(entry.key, entry)) {
            closeQuietly(entry)
        }
        scheduleNext()
    }

    /**
     * Used as the guard before acting on an entry: it must be the current map value, not flagged
     * started by a stop, logout or replacing enqueue, and bound to a ready session.
     */
    private fun isActive(entry: ActiveDownload): Boolean {
        return activeDownloads[entry.key] == entry && !entry.started.get() && entry.session.isAccountReady()
    }

    /**
     * Creates the DownloadCloseable at most once per open source. After closeQuietly empties the
     * slot, the next call builds a new one. The check calls throw into the command loop if the
     * session ended or no preparation request exists yet.
     */
    private fun attachSource(entry: ActiveDownload) {
        val source = entry.result
        if (source.get() != null) {
            return
        }
        val session = entry.session
        check(session.isAccountReady()) { "下载原始账号能力已结束" }
        val request = DownloadManager.preparationUpdateAction.requestFor(session.accountId, entry.key.fileId)
        checkNotNull(request) { "下载准备仍在进行" }
        source.set(DownloadCloseable(request))
    }

    /**
     * Runs outside the loop. Every running task that the store no longer allows on the new network
     * is completed with true, then RecordFactoryD asks the loop to unpause entries and reschedule.
     */
    fun onNetworkChanged(network: NetworkMeteredState) {
        this.network = network
        scheduler.network = network
        scheduler.running.values.forEach { task ->
            if (
                !store.isAllowed(
                    task.session.accountId,
                    task.fileId,
                    task.fileSize,
                    network,
                )
            ) {
                task.complete(true)
            }
        }
        commandChannel.trySend(RecordFactoryD)
    }

    /**
     * A non-null firstWaiter means the entry was deferred before, so the service is asked whether
     * it can bind the session. If it is not ACCEPTED, the reason is recorded, the entry is paused
     * and left waiting, and no preparation starts; paused entries are skipped until RecordFactoryD
     * clears the flag.
     */
    private suspend fun startTask(entry: ActiveDownload) {
        val firstWaiter = entry.firstWaiter
        if (firstWaiter != null) {
            val admission = listener.manager.runWhenBound(entry.session) { null }
            if (admission != DownloadAdmission.ACCEPTED) {
                val reason = when (admission) {
                    DownloadAdmission.SERVICE_UNAVAILABLE -> ConnectionChangeReason.SERVICE_UNAVAILABLE
                    DownloadAdmission.BACKGROUND -> ConnectionChangeReason.BACKGROUND
                    DownloadAdmission.SESSION_ENDED -> ConnectionChangeReason.SESSION_ENDED
                    DownloadAdmission.FOREGROUND_REJECTED -> ConnectionChangeReason.FOREGROUND_REJECTED
                    DownloadAdmission.ACCEPTED, DownloadAdmission.ADMISSION_DENIED -> null
                }
                if (reason != null) {
                    updateStatus(entry, reason)
                }
                entry.paused = true
                startDownload(entry)
                return
            }
            // Once accepted again, the file's handoff is recorded as PREPARING with reason READY.
            ConnectionController.forPreparation.trackHandoff(
                entry.key.fileId,
                ConnectionState.PREPARING,
                ConnectionChangeReason.READY,
            )
        }
        attachSource(entry)
        // prepare runs under a semaphore permit and its outcome, including failures caught by
        // runCatching, goes back to the loop as a PreparedResult. The cast relies on attachSource
        // having filled the slot.
        val job = scope.launch(context = ErrorReporter2.errorCollector) {
            val result = semaphore.withPermit {
                runCatching { (entry.result.get() as DownloadCloseable).prepare() }
            }
            commandChannel.send(PreparedResult(entry, result))
        }
        // A non-null throwable means the job ended without delivering a result it could keep, for
        // example through cancellation. The entry is removed and closed only if no prepared state
        // was stored and it is still current.
        job.invokeOnCompletion { throwable ->
            if (throwable != null && entry.ready == null && activeDownloads.remove(entry.key, entry)) {
                closeQuietly(entry)
            }
        }
        // Assigned after launch; scheduleNext treats a non-null job as preparation in progress and
        // does not start another.
        entry.job = job
    }

    private suspend fun scheduleNext() {
        // Drop downloads whose session has ended.
        activeDownloads.values.filterNot { it.session.isAccountReady() }.forEach { entry ->
            if (activeDownloads.remove(entry.key, entry)) {
                // compareAndSet records the DISCARDED handoff once per entry, even when other
                // paths also mark it cancelled.
                if (entry.cancelled.compareAndSet(false, true)) {
                    ConnectionController.forPreparation.trackHandoff(
                        entry.key.fileId,
                        ConnectionState.DISCARDED,
                        ConnectionChangeReason.SESSION_ENDED,
                    )
                }
                entry.job?.cancel()
                // A run admitted for that key is released: its owner completes with false and the
                // scheduler finishes it as STALE.
                pendingDownloads.remove(entry.key)?.let { ready ->
                    ready.owner.complete(false)
                    scheduler.finish(ready.owner, TaskState2.STALE)
                }
                closeQuietly(entry)
            }
        }
        val session = DownloadManager.currentSession()
        // With no ready session, the app not running or the network unknown, every entry not yet
        // admitted is reset to waiting with reason BACKGROUND or OFFLINE and the prompt is
        // cleared. Sources are closed only for entries with no job, since a running job still uses
        // its source.
        if (!session.isAccountReady() || !listener.isRunning || network == NetworkMeteredState.UNKNOWN) {
            activeDownloads.values.filterNot { pendingDownloads.containsKey(it.key) }
                .forEach { entry ->
                    entry.ready = null
                    if (entry.job == null) {
                        closeQuietly(entry)
                    }
                    updateStatus(
                        entry,
                        if (!listener.isRunning) ConnectionChangeReason.BACKGROUND else ConnectionChangeReason.OFFLINE,
                    )
                    startDownload(entry)
                }
            _pendingResult.value = null
            return
        }
        // Only pending requests of the current session's account are scheduled.
        val pendingList = store.snapshot().pending.filter { it.key.account == session.accountId }
        for (file in pendingList) {
            if (pendingDownloads.containsKey(file.key) || suspendedKeys.contains(file.key)) {
                continue
            }
            // A file the user chose to hold for an unmetered network proceeds only once the
            // network is NON_METERED.
            if (file.phase == TaskState.USER_WAITING && network != NetworkMeteredState.NON_METERED) {
                continue
            }
            var entry = activeDownloads[file.key]
            // A missing or inactive entry is replaced by a fresh ActiveDownload bound to the
            // current session; the old job is cancelled and its source closed.
            if (entry == null || !isActive(entry)) {
                entry?.job?.cancel()
                if (entry != null) {
                    closeQuietly(entry)
                }
                entry = ActiveDownload(file.key, session)
                activeDownloads[file.key] = entry
            }
            if (entry.paused) {
                continue
            }
            val ready = entry.ready
            // There are three cases. An entry with no prepared state and no job is prepared. A
            // prepared entry is admitted only if the scheduler lists its key among the session's
            // tasks. An entry whose job is running waits for its PreparedResult.
            if (ready == null && entry.job == null) {
                startTask(entry)
            } else if (ready != null) {
                if (scheduler.getTasksForSession(entry.session, listener.isRunning).any { it.key == entry.key }) {
                    admitTask(entry)
                }
            }
        }
        val running = listener.isRunning
        val prompt = if (session.isAccountReady()) {
            scheduler.store.findPromptRequest(session.accountId, scheduler.network, running)?.let { request ->
                DownloadPrompt(session, request, scheduler.getLastTime(request))
            }
        } else {
            null
        }
        val firstFile = prompt?.request?.files?.firstOrNull()
        // The prompt takes the session of the active entry for its first file; with no such entry
        // no prompt is published.
        val ownerSession = firstFile?.let { file ->
            activeDownloads[FileKey(session.accountId, file.fileId)]
        }?.session
        val resolved = if (ownerSession == null || prompt == null) null else DownloadPrompt(ownerSession, prompt.request, prompt.revision)
        // A prompt is only shown once every file in it is prepared and not paused.
        _pendingResult.value = resolved?.takeIf { candidate ->
            candidate.request.files.all { file ->
                val entry = activeDownloads[FileKey(candidate.session.accountId, file.fileId)]
                entry != null && isActive(entry) && entry.ready != null && !entry.paused
            }
        }
    }

    /**
     * Replies false without any change when the session is not ready, the account is blank or no
     * ids remain. Otherwise it persists requests by mode, stamps changed keys, creates fresh
     * entries for newly queued ids and replies true.
     */
    private suspend fun enqueueFiles(command: SubmitRequest) {
        if (!command.session.isAccountReady() || command.session.accountId.isBlank() || command.ids.isEmpty()) {
            command.reply.complete(false)
            return
        }
        val ready = command.ready
        if (ready != null) {
            // A failed require throws into the loop, which completes the caller's reply
            // exceptionally.
            require(ready.data.fileId == ready.url.zone) { "下载准备身份不一致" }
        }
        val session = command.session
        val list = command.ids.map { fileId ->
            FileRequest(fileId, null)
        }
        val origin = command.origin
        // The labeled run lets a MANUAL call with other than one id leave the persisting block
        // without writing anything.
        if (session.isAccountReady()) run enqueue@{
            // Snapshot taken before the write, so AUTOMATIC can stamp only keys that became
            // pending.
            val before = scheduler.store.snapshot()
            when (origin) {
                DownloadMode.AUTOMATIC -> {
                    val schedulerStore = scheduler.store
                    val account = session.accountId
                    synchronized(schedulerStore) {
                        require(!account.isBlank())
                        val requests = DownloadPermissionStore.normalize(list)
                        // One batch id is shared by every file added in this call.
                        val batchId = DownloadPermissionStore.batchIdOf(
                            account,
                            requests.map { it.fileId },
                            DownloadMode.AUTOMATIC,
                        )
                        val added = requests.mapNotNull { request ->
                            val key = FileKey(account, request.fileId)
                            // Files already requested or stopped are not re-added, so an automatic
                            // request never revives a stopped file. Files with an earlier
                            // WAIT_NON_METERED choice start as USER_WAITING.
                            if (!schedulerStore.table.requests.containsKey(key) && !schedulerStore.table.stopped.contains(key)) {
                                val waiting = schedulerStore.table.choices[key] == MeteredWaitPolicy.WAIT_NON_METERED
                                Request(
                                    key,
                                    DownloadPermissionStore.normalizeSize(request.remainingBytes),
                                    DownloadMode.AUTOMATIC,
                                    batchId,
                                    if (waiting) TaskState.USER_WAITING else TaskState.PENDING,
                                )
                            } else {
                                null
                            }
                        }
                        if (added.isNotEmpty()) {
                            val state = schedulerStore.table
                            schedulerStore.persist(state.copy(requests = state.requests + added.associateBy { it.key }))
                        }
                    }
                }

                DownloadMode.MANUAL -> {
                    val schedulerStore = scheduler.store
                    val account = session.accountId
                    // Manual requests take exactly one id: ids [a, b] give null and nothing is
                    // persisted, though the entry loop below still runs for ids already queued.
                    val request = list.singleOrNull() ?: return@enqueue
                    synchronized(schedulerStore) {
                        require(!account.isBlank() && !request.fileId.isBlank())
                        val key = FileKey(account, request.fileId)
                        // A request already RUNNING is left untouched.
                        if (schedulerStore.table.requests[key]?.phase != TaskState.RUNNING) {
                            // A manual request removes the file from any pending metered decision.
                            val decisions = schedulerStore.table.decisions.mapNotNull { decision ->
                                if (decision.account == account && decision.choice == MeteredWaitPolicy.WAIT_NON_METERED) {
                                    // A WAIT_NON_METERED decision for [a, b, c] becomes [a, c]
                                    // after a manual request for b; a decision for [b] alone is
                                    // dropped.
                                    val remaining = decision.fileIds.filter { it != request.fileId }
                                    if (remaining.isEmpty()) null else decision.copy(fileIds = remaining)
                                } else {
                                    decision
                                }
                            }
                            val entry = Request(
                                key,
                                DownloadPermissionStore.normalizeSize(request.remainingBytes),
                                DownloadMode.MANUAL,
                                DownloadPermissionStore.batchIdOf(account, listOf(request.fileId), DownloadMode.MANUAL),
                                TaskState.PENDING,
                            )
                            // The key is also removed from stopped, so a manual request revives a
                            // stopped file.
                            val state = schedulerStore.table
                            schedulerStore.persist(
                                state.copy(
                                    requests = state.requests + (key to entry),
                                    decisions = decisions,
                                    stopped = state.stopped - key,
                                ),
                            )
                        }
                    }
                }
            }
            val beforeKeys = before.pending.map { it.key }.toSet()
            // MANUAL stamps its key even if nothing changed, while AUTOMATIC stamps only keys that
            // were not pending before.
            val changedKeys = if (origin == DownloadMode.MANUAL) {
                list.map { request -> FileKey(session.accountId, request.fileId) }
            } else {
                scheduler.store.snapshot().pending.map { it.key }.filter { !beforeKeys.contains(it) }
            }
            for (key in changedKeys) {
                scheduler.stamp(key)
            }
        }
        // Ids that are not pending after the write, or that are already admitted, get no new
        // entry.
        val queued = store.snapshot().pending.map { it.key }.toSet()
        for (id in command.ids) {
            val fileKey = FileKey(command.session.accountId, id)
            if (queued.contains(fileKey) && !pendingDownloads.containsKey(fileKey)) {
                // A manual request lifts a suspension set by suspendFile.
                if (command.origin == DownloadMode.MANUAL) {
                    suspendedKeys.remove(fileKey)
                }
                val entry = activeDownloads[fileKey]
                // AUTOMATIC keeps an active entry; otherwise the old entry is flagged started
                // first, so isActive rejects it and its PreparedResult is dropped. The loop then
                // waits for its job to end before replacing it.
                if (entry == null || !isActive(entry) || command.origin != DownloadMode.AUTOMATIC) {
                    entry?.started?.set(true)
                    entry?.job?.cancelAndJoin()
                    if (entry != null) {
                        closeQuietly(entry)
                    }
                    val created = ActiveDownload(fileKey, command.session)
                    activeDownloads[fileKey] = created
                    ConnectionController.forPreparation.record(
                        MessageContext.REQUESTED,
                        network,
                        null,
                    ) { created.key.fileId }
                    // The supplied ready state applies only to the id whose url zone matches it.
                    val matching = command.ready?.takeIf { candidate ->
                        candidate.url.zone == id
                    }
                    if (matching != null) {
                        store.reschedule(
                            fileKey.account,
                            fileKey.fileId,
                            TransferSizes.requiredBytes(matching.data, matching.transfer),
                        )
                        // Outside the foreground or with an unknown network only the byte
                        // requirement is updated, and scheduleNext prepares the file later in the
                        // usual way.
                        if (listener.isRunning && network != NetworkMeteredState.UNKNOWN) {
                            attachSource(created)
                            created.ready = ReadyState.withSession(matching, command.session)
                        }
                    }
                }
            }
        }
        // The reply is true even when no entry was created.
        scheduleNext()
        command.reply.complete(true)
    }

    /**
     * Puts an active entry into the waiting state. The WAITING record is retried until record
     * returns true and is not repeated until an accepted admission resets failed. awaitSession is
     * called only while finished is false, and the shown code never sets finished back to false.
     */
    private suspend fun startDownload(entry: ActiveDownload) {
        if (!isActive(entry)) return
        if (!entry.failed) {
            entry.failed = ConnectionController.forPreparation.record(
                MessageContext.WAITING,
                network,
                null,
            ) { entry.key.fileId }
        }
        if (!entry.finished) {
            entry.finished = true
            listener.awaitSession(
                entry.key.fileId,
                entry.session,
            )
        }
    }

    /**
     * Needs a prepared, active entry and a running app. Under the store lock it marks the request
     * RUNNING if canStart allows it, registers and starts a DownloadJob, then asks the service to
     * bind a session carrying that job.
     */
    private suspend fun admitTask(entry: ActiveDownload) {
        val ready = entry.ready ?: return
        if (!isActive(entry) || !listener.isRunning) return
        val session = entry.session
        val fileId = entry.key.fileId
        val running = listener.isRunning
        val key = FileKey(session.accountId, fileId)
        var task: DownloadJob? = null
        // Skipped when the scheduler already has a running task for the key.
        if (session.isAccountReady() && !scheduler.running.containsKey(key)) {
            val file = scheduler.getTasksForSession(session, running).firstOrNull { it.key.fileId == fileId }
            if (file != null) {
                val schedulerStore = scheduler.store
                val schedulerNetwork = scheduler.network
                val marked = synchronized(schedulerStore) {
                    val fileKey = FileKey(session.accountId, fileId)
                    val current = schedulerStore.table.requests[fileKey]
                    if (current == null || !running || !schedulerStore.canStart(current, schedulerNetwork)) {
                        false
                    } else {
                        val state = schedulerStore.table
                        schedulerStore.persist(
                            state.copy(requests = state.requests + (fileKey to current.copy(phase = TaskState.RUNNING))),
                        )
                        true
                    }
                }
                if (marked) {
                    val created = DownloadJob(scheduler, session, fileId, file.remainingBytes)
                    // check throws if another task was registered for the key between the
                    // containsKey test and here.
                    check(scheduler.running.putIfAbsent(key, created) == null)
                    scheduler.stamp(key)
                    scheduler.start(created, file.remainingBytes)
                    task = created
                }
            }
        }
        // Without a task, the entry keeps its prepared state and is tried again on the next
        // scheduleNext.
        if (task == null) return
        val readyEntry = ReadyEntry(entry, ready, task)
        // Registered before admission and removed again if admission is not accepted.
        pendingDownloads[entry.key] = readyEntry
        val admission = if (!isActive(entry)) {
            if (entry.session.isAccountReady()) DownloadAdmission.ADMISSION_DENIED else DownloadAdmission.SESSION_ENDED
        } else if (!listener.isRunning) {
            DownloadAdmission.BACKGROUND
        } else {
            // The byte requirement of the prepared data is passed to owner.start; a refusal maps
            // to ADMISSION_DENIED.
            val deadline = TransferSizes.requiredBytes(ready.data, ready.transfer)
            if (!task.owner.start(task, deadline)) {
                DownloadAdmission.ADMISSION_DENIED
            } else {
                val current = entry.session
                require(task.session.accountId == current.accountId) { "下载许可不属于当前账号" }
                // The session handed to the service carries the granted permit.
                val licensed = DownloadSession3(current.accountId, current.accountProvider)
                licensed.activeJob = task
                licensed.remoteAccount = current.remoteAccount
                licensed.accessToken = current.accessToken
                licensed.repository = current.repository
                licensed.cachedSession = current.cachedSession
                listener.manager.runWhenBound(licensed) {
                    ReadyState.withSession(ready, licensed)
                }
            }
        }
        // On acceptance both waiter reasons are cleared. If the entry had waited before, RESUMED
        // is recorded, and failed is reset so a later wait is recorded again.
        if (admission == DownloadAdmission.ACCEPTED) {
            entry.firstWaiter = null
            entry.secondWaiter = null
            if (entry.finished) {
                ConnectionController.forPreparation.record(
                    MessageContext.RESUMED,
                    network,
                    null,
                ) { entry.key.fileId }
            }
            entry.failed = false
        } else {
            // On refusal the admission is undone: the pending run is dropped, the task finishes as
            // WAITING, prepared state is cleared and the entry is paused. ADMISSION_DENIED records
            // no reason.
            pendingDownloads.remove(entry.key, readyEntry)
            scheduler.finish(task, TaskState2.WAITING)
            entry.ready = null
            entry.paused = true
            val reason = when (admission) {
                DownloadAdmission.SERVICE_UNAVAILABLE -> ConnectionChangeReason.SERVICE_UNAVAILABLE
                DownloadAdmission.BACKGROUND -> ConnectionChangeReason.BACKGROUND
                DownloadAdmission.SESSION_ENDED -> ConnectionChangeReason.SESSION_ENDED
                DownloadAdmission.FOREGROUND_REJECTED -> ConnectionChangeReason.FOREGROUND_REJECTED
                DownloadAdmission.ACCEPTED, DownloadAdmission.ADMISSION_DENIED -> null
            }
            if (reason != null) {
                updateStatus(entry, reason)
            }
            // An ended session drops the entry for good; any other refusal leaves it waiting.
            if (admission == DownloadAdmission.SESSION_ENDED) {
                entry.cancelled.set(true)
                activeDownloads.remove(entry.key, entry)
            } else {
                startDownload(entry)
            }
        }
        // Once a task was created, the entry's source is closed on both the accepted and the
        // refused path.
        closeQuietly(entry)
    }

    /**
     * Runs outside the loop. If tracing is enabled, DISCARDED is recorded once per distinct file.
     * Every entry is flagged started so isActive fails at once, and every admitted owner completes
     * with false before RecordFactoryC tears down the rest.
     */
    fun onLogout() {
        val trace = ConnectionController.forPreparation
        if (trace.config.enabled) {
            for (fileId in activeDownloads.values.map { it.key.fileId }.distinct()) {
                trace.trackHandoff(fileId, ConnectionState.DISCARDED, ConnectionChangeReason.LOGOUT)
            }
        }
        activeDownloads.values.forEach { entry -> entry.started.set(true) }
        pendingDownloads.values.forEach { entry -> entry.owner.complete(false) }
        commandChannel.trySend(RecordFactoryC)
    }

    /**
     * Returns false without posting when the session is not ready. Otherwise the key is suspended
     * and its entry and owner are flagged at once, so scheduleNext skips the file before stopFile
     * runs, and the call waits for stopFile's reply.
     */
    suspend fun suspendFile(fileId: String, session: DownloadSession3): Boolean {
        if (!session.isAccountReady()) {
            return false
        }
        val fileKey = FileKey(session.accountId, fileId)
        suspendedKeys.add(fileKey)
        activeDownloads[fileKey]?.started?.set(true)
        pendingDownloads[fileKey]?.owner?.complete(false)
        val deferredBoolean = CompletableDeferred<Boolean>()
        commandChannel.send(StopRequest(session, fileId, deferredBoolean))
        return deferredBoolean.await()
    }

    /**
     * Removes and completes any running task, marks the file stopped in the store, records
     * STOPPED, then waits for the entry's job to end before closing it and dropping the pending
     * run.
     */
    private suspend fun stopFile(request: StopRequest) {
        if (!request.session.isAccountReady()) {
            request.reply.complete(false)
            return
        }
        val fileKey = FileKey(request.session.accountId, request.fileId)
        val session = request.session
        val account = session.accountId
        if (session.isAccountReady()) {
            val task = scheduler.running.remove(FileKey(account, request.fileId))
            if (task != null) {
                task.complete(false)
                task.finished.set(true)
                task.onFinish.set(null)
            }
            scheduler.store.stop(account, request.fileId)
            scheduler.stamp(FileKey(account, request.fileId))
        }
        ConnectionController.forPreparation.record(
            MessageContext.STOPPED,
            network,
            null,
        ) { fileKey.fileId }
        // suspendedKeys only covers the gap between suspendFile and this handler.
        suspendedKeys.remove(fileKey)
        activeDownloads.remove(fileKey)?.let { entry ->
            entry.job?.cancelAndJoin()
            closeQuietly(entry)
        }
        pendingDownloads.remove(fileKey)
        scheduleNext()
        request.reply.complete(true)
    }

    /**
     * Ids are cleaned before sending: [" ", "b", "a", "b"] becomes [a, b]. If every id is blank
     * the list is empty and enqueueFiles replies false.
     */
    suspend fun enqueueRequest(list: List<String>, origin: DownloadMode, session: DownloadSession3, ready: ReadyState?): Boolean {
        val deferredBoolean = CompletableDeferred<Boolean>()
        commandChannel.send(SubmitRequest(session, list.validIds(), origin, deferredBoolean, ready))
        return deferredBoolean.await()
    }


    companion object {
        private fun List<String>.validIds(): List<String> {
            return filterNot { it.isBlank() }.distinct().sorted()
        }

        /**
         * getAndSet(null) closes a source at most once however many paths call this, and lets
         * attachSource create a new one later.
         */
        fun closeQuietly(entry: ActiveDownload) {
            entry.result.getAndSet(null)?.close()
        }

        /**
         * The first reason is recorded as DEFERRED. Later reasons are recorded as WAITING unless
         * equal to secondWaiter, which is updated only when trackHandoff returns true. For
         * example, BACKGROUND three times gives DEFERRED, then WAITING, then nothing.
         */
        private fun updateStatus(entry: ActiveDownload, reason: ConnectionChangeReason) {
            val previous = entry.firstWaiter
            val key = entry.key
            entry.firstWaiter = reason
            if (previous == null) {
                ConnectionController.forPreparation.trackHandoff(
                    key.fileId,
                    ConnectionState.DEFERRED,
                    reason
                )
                return
            }
            if (entry.secondWaiter == reason) {
                return
            }
            if (ConnectionController.forPreparation.trackHandoff(
                    key.fileId,
                    ConnectionState.WAITING,
                    reason
                )
            ) {
                entry.secondWaiter = reason
            }
        }
    }
}
