/*
 * Wraps many unrelated suspend routines in one callable type. Each secondary constructor captures
 * its arguments in a lambda, and invoke hands its single argument to that lambda, which casts it
 * to a CoroutineScope or a FlowCollector, or ignores it. The routines fall into a few groups:
 * priority-based mutations that swap themselves into an atomic slot and then run under a lock;
 * clean-up steps that drop a job only if it is still the registered one; reader actions that look
 * data up on Dispatchers.IO and then update the activity; flows that emit on change; and a Realm
 * write transaction.
 */
@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.callbacks2

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.provider.Settings
import android.view.View
import animguard.AnimationGuard
import animguard.AnimationMutation
import animguard.AnimationPriority
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadOutcome
import app.trial.DownloadPlan
import com.pelnetec.talnenia.tools.download.DownloadReady
import com.pelnetec.talnenia.tools.download.DownloadStatus
import com.pelnetec.talnenia.tools.download.NoteLookupTask
import com.pelnetec.talnenia.ui.reader.readium.LegacyTextOffsetMapper
import com.pelnetec.talnenia.ui.reader.readium.NoteEditCallback
import com.pelnetec.talnenia.ui.reader.readium.ReadiumHost
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.SearchHighlightStyle
import com.pelnetec.talnenia.ui.reader.readium.SearchHit
import com.pelnetec.talnenia.ui.reader.readium.SearchLocateTask
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import drm.DrmMigrator
import drm.MigrationReport
import drm.MigrationStatus
import app.drm.migration.MigrationTrigger
import com.pelnetec.talnenia.entity.NoteEntity
import guard.GuardedMutation
import guard.GuardedMutex
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.realmcJNI
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import layout.PopupRunnable
import v9.Logger2 as Logger
import note.NoteTarget
import noteedit.NoteEditLauncher
import observer.ObserverRegistration
import quote.QuoteMapper
import request.DownloadRequest
import retry.RetryAction
import stateguard.StateGuard
import stateguard.StateMutation
import sync.SyncCoordinator
import sync.SyncRequest
import tasks.TaskKey
import tasks.TaskRegistry
import ui.toast.ToastUtils as Toasts
import java.util.concurrent.atomic.AtomicReference

/**
 * Behaves as a suspend function of one argument, so it can be passed wherever such a lambda is
 * expected; the private constructor keeps the choice of routine inside the secondary constructors.
 */
class SuspendTask private constructor(
    private val body: suspend (Any?) -> Any?
) : suspend (Any?) -> Any? {

    /**
     * The receiver given to invoke must be the CoroutineScope of the calling coroutine, or the
     * cast throws ClassCastException.
     */
    constructor(priority: MutationPriority, guard: MutationGuard, block: suspend () -> Any?) :
        this({ receiver -> mutate(receiver as CoroutineScope, priority, guard, block) })

    constructor(priority: MutationPriority, guard: GuardedMutex, block: suspend () -> Any?) :
        this({ receiver -> mutateGuarded(receiver as CoroutineScope, priority, guard, block) })

    constructor(priority: MutationPriority, guard: StateGuard, block: suspend () -> Any?) :
        this({ receiver -> mutateState(receiver as CoroutineScope, priority, guard, block) })

    /**
     * The invoke argument is ignored; all inputs come from the captured report, migrator, trigger
     * and job.
     */
    constructor(report: MigrationReport, migrator: DrmMigrator, trigger: MigrationTrigger, job: Job) :
        this({ _ -> reportMigration(report, migrator, trigger, job) })

    constructor(
        hit: SearchHit,
        activity: ReadiumReaderActivity,
        navigator: ReadiumHost,
        publication: i00.j0_2,
        mapper: LegacyTextOffsetMapper,
        query: String
    ) : this({ _ -> jumpToSearchHit(hit, activity, navigator, publication, mapper, query) })

    /**
     * kind chooses the routine: 4 opens a tapped decoration, and any other value builds the
     * animation-scale emitter, whose receiver must be a FlowCollector. The untyped parameters are
     * cast to match the chosen branch, so a mismatched argument fails only when invoke runs.
     */
    constructor(first: Any?, second: Comparable<*>?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) : this(
        if (kind == 4) {
            { _ ->
                openDecoration(
                    first as String,
                    second as String,
                    third as ReadiumReaderActivity,
                    fourth as RectF?,
                    fifth as PointF?
                )
            }
        } else {
            { receiver ->
                emitAnimationScale(
                    receiver as FlowCollector<Any?>,
                    first as ContentResolver,
                    second as Uri,
                    third as ContentObserver,
                    fourth as ReceiveChannel<*>,
                    fifth as Context
                )
            }
        }
    )

    /**
     * kind 3 releases a TaskRegistry entry, and any other value releases a SyncCoordinator entry.
     */
    constructor(owner: Any?, key: Any?, job: Job, kind: Int) : this(
        if (kind == 3) {
            { _ -> releaseTask(owner as TaskRegistry, key as TaskKey, job) }
        } else {
            { _ -> releaseSync(owner as SyncCoordinator, key as SyncRequest, job) }
        }
    )

    constructor(
        bookId: String,
        plan: DownloadPlan,
        manager: DownloadManager,
        activity: BookNoteDetailActivity,
        callback: (NoteTarget) -> Unit,
        target: NoteTarget,
        retryMessage: String
    ) : this({ _ -> downloadForNote(bookId, plan, manager, activity, callback, target, retryMessage) })

    /**
     * The receiver must be the FlowCollector of the flow being built, because collectSnapshots
     * emits through it.
     */
    constructor(block: () -> Any?) :
        this({ receiver -> collectSnapshots(receiver as FlowCollector<Any?>, block) })

    constructor(priority: AnimationPriority, guard: AnimationGuard, block: suspend () -> Any?) :
        this({ receiver -> mutateAnimation(receiver as CoroutineScope, priority, guard, block) })

    constructor(realm: zq.r1_2, block: (zq.s) -> Any?) :
        this({ receiver -> writeInRealm(receiver as CoroutineScope, realm, block) })

    /**
     * Every constructor routes here, so each call runs the captured routine once more with fresh
     * state.
     */
    override suspend fun invoke(p1: Any?): Any? = body(p1)

    companion object {
        private const val TAG = "ReadiumReaderActivity"

        // Clears the slot only while it still holds this mutation.
        private fun <T : Any> releaseIfCurrent(current: AtomicReference<T?>, mutation: T) {
            // Retries only while the compare-and-set fails and the slot still holds this mutation.
            // The loop stops once the slot is cleared, or once a newer mutation has replaced it,
            // so the newer one is never wiped out.
            while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
            }
        }

        private suspend fun mutate(
            scope: CoroutineScope,
            priority: MutationPriority,
            guard: MutationGuard,
            block: suspend () -> Any?
        ): Any? {
            // The !! throws if the scope's context carries no Job, so the caller must run inside a
            // job-bearing coroutine.
            val mutation = Mutation(priority, scope.coroutineContext[Job]!!)
            // The claim happens before the lock is taken, so a competing mutation can be judged
            // and cancelled while an earlier block still holds the lock.
            MutationGuard.claim(guard, mutation)
            return guard.lock.withLock {
                try {
                    block()
                } finally {
                    releaseIfCurrent(guard.current, mutation)
                }
            }
        }

        private suspend fun mutateGuarded(
            scope: CoroutineScope,
            priority: MutationPriority,
            guard: GuardedMutex,
            block: suspend () -> Any?
        ): Any? {
            val mutation = GuardedMutation(priority, scope.coroutineContext[Job]!!)
            // Compare-and-set loop: it rereads the slot whenever another mutation swaps in first.
            // A lower priority loses and throws CancellationException, so it ends like a cancelled
            // coroutine rather than an error. An equal or higher priority replaces the holder.
            while (true) {
                val previous = guard.current.get()
                if (previous != null && mutation.priority < previous.priority) {
                    throw CancellationException("Current mutation had a higher priority")
                }
                if (guard.current.compareAndSet(previous, mutation)) {
                    // The replaced job is cancelled before this mutation waits for the lock, so
                    // the old block can unwind and free the lock instead of running to completion.
                    previous?.job?.cancel()
                    break
                }
            }
            // The lock keeps blocks serialized: a new mutation waits here until the cancelled
            // one's finally has run.
            return guard.lock.withLock {
                try {
                    block()
                } finally {
                    releaseIfCurrent(guard.current, mutation)
                }
            }
        }

        // Same claim-then-lock protocol as mutateGuarded, applied to a StateGuard slot.
        private suspend fun mutateState(
            scope: CoroutineScope,
            priority: MutationPriority,
            guard: StateGuard,
            block: suspend () -> Any?
        ): Any? {
            val mutation = StateMutation(priority, scope.coroutineContext[Job]!!)
            while (true) {
                val previous = guard.current.get()
                if (previous != null && mutation.priority < previous.priority) {
                    throw CancellationException("Current mutation had a higher priority")
                }
                if (guard.current.compareAndSet(previous, mutation)) {
                    previous?.job?.cancel()
                    break
                }
            }
            return guard.lock.withLock {
                try {
                    block()
                } finally {
                    releaseIfCurrent(guard.current, mutation)
                }
            }
        }

        // Same protocol again, but the displaced job is cancelled with a
        // CodedCancellationException carrying code 3, so that job sees why it stopped.
        private suspend fun mutateAnimation(
            scope: CoroutineScope,
            priority: AnimationPriority,
            guard: AnimationGuard,
            block: suspend () -> Any?
        ): Any? {
            val mutation = AnimationMutation(priority, scope.coroutineContext[Job]!!)
            while (true) {
                val previous = guard.current.get()
                if (previous != null && mutation.priority < previous.priority) {
                    throw CancellationException("Current mutation had a higher priority")
                }
                if (guard.current.compareAndSet(previous, mutation)) {
                    previous?.job?.cancel(androidx.lifecycle.CodedCancellationException("Mutation interrupted", 3))
                    break
                }
            }
            return guard.lock.withLock {
                try {
                    block()
                } finally {
                    releaseIfCurrent(guard.current, mutation)
                }
            }
        }

        private suspend fun reportMigration(
            report: MigrationReport,
            migrator: DrmMigrator,
            trigger: MigrationTrigger,
            job: Job
        ): Any? {
            val results = report.results
            // Missing statuses read as 0. For example, statuses MIGRATED, MIGRATED and NO_RIGHTS
            // give migrated 2, noRights 1 and superseded 0, while notReleased and failed count
            // membership in the migrator's status sets.
            val counts = results.groupingBy { it.status }.eachCount()
            migrator.dependencies.trackEvent(
                "drm_v1_migration",
                mapOf(
                    "trigger" to trigger.wire,
                    "stopReason" to report.stopReason,
                    "candidates" to report.candidates,
                    "migrated" to (counts[MigrationStatus.MIGRATED] ?: 0),
                    "superseded" to (counts[MigrationStatus.SUPERSEDED] ?: 0),
                    "notReleased" to results.count { it.status in DrmMigrator.notReleasedStatuses },
                    "noRights" to (counts[MigrationStatus.NO_RIGHTS] ?: 0),
                    "failed" to results.count { it.status in DrmMigrator.failedStatuses },
                    "updateSkipped" to report.updateSkipped,
                    "deferredCleanup" to results.count { it.deferredCleanup }
                )
            )
            // The event is sent before the lock is taken. Under the lock, activeJob is cleared
            // only when it is still this run's job, so a newer run started meanwhile keeps its
            // reference, while onRunFinished is called in both cases.
            migrator.lock.withLock {
                if (migrator.activeJob === job) {
                    migrator.activeJob = null
                }
                migrator.onRunFinished()
            }
            return Unit
        }

        private suspend fun releaseTask(registry: TaskRegistry, key: TaskKey, job: Job): Any? {
            registry.lock.withLock {
                // The identity check stops a finished job from removing a newer job that was
                // registered under the same key after it.
                if (registry.jobs[key] === job) {
                    registry.jobs.remove(key)
                }
            }
            return Unit
        }

        private suspend fun releaseSync(coordinator: SyncCoordinator, request: SyncRequest, job: Job): Any? {
            coordinator.lock.withLock {
                // Same identity guard as releaseTask, keyed by request.key(), which is computed
                // again for the removal.
                if (coordinator.jobs[request.key()] === job) {
                    coordinator.jobs.remove(request.key())
                }
            }
            return Unit
        }

        private suspend fun openDecoration(
            decorationId: String,
            href: String,
            activity: ReadiumReaderActivity,
            tappedRect: RectF?,
            tapPoint: PointF?
        ): Any? {
            // The note lookup runs on Dispatchers.IO, and the result is cast to a nullable
            // NoteEntity, so the lookup must return either a note or null.
            val note = withContext(
                Dispatchers.IO,
                NoteLookupTask(activity, href, decorationId, null, 1)
            ) as NoteEntity?
            if (note == null) {
                Logger.warn(
                    TAG,
                    "[READER] \u70b9\u4e2d\u88c5\u9970\u53cd\u67e5 miss\uff08\u7591\u4f3c\u9648\u65e7\u88c5\u9970\uff09\uff0c\u5237\u65b0\u8be5\u9875\u88c5\u9970 id=$decorationId href=$href"
                )
                // No note matched the tapped decoration, so the page's decorations are refreshed
                // and no popup or editor opens.
                activity.refreshPageDecorations(href)
                return Unit
            }
            Logger.debug(
                TAG,
                "[READER] \u70b9\u4e2d\u65e2\u6709\u88c5\u9970\u5f39\u64cd\u4f5c\u5c42 id=$decorationId href=$href"
            )
            val rect = activity.resolveDecorationRect(decorationId, tappedRect)
            val popup = activity.notePopup
            // Without an inline popup, the note opens in the full editor after other popups are
            // dismissed.
            if (popup == null) {
                val editorActivity = activity.noteEditor.activity
                editorActivity.dismissPopups()
                NoteEditLauncher.open(editorActivity, note, NoteEditCallback(editorActivity, 1))
            } else {
                val quote = note.quote
                val chapterHref = note.chapterHref ?: ""
                val offsets = activity.offsetMapper?.offsetsFor(chapterHref)
                // Offsets come from the chapter's offset mapper, or an empty list when there is no
                // mapper. If the mapped quote cannot be resolved, the stored quote is shown
                // instead.
                val resolved = QuoteMapper.resolve(note.offset, quote, offsets ?: emptyList())
                activity.popupNoteText = activity.formatQuote(resolved ?: quote)
                // The id, range and locator are cleared and popupIsNew is set to false, so the
                // popup state describes an existing note rather than a new selection.
                activity.popupNoteId = null
                activity.popupNoteRange = null
                activity.popupNoteLocator = null
                activity.popupHref = note.chapterHref ?: ""
                activity.popupIsNew = false
                popup.setAnchorTopAvoidancePx(activity.popupTopInsetPx())
                popup.bind(note)
                // The popup is made invisible before it is positioned. The posted PopupRunnable
                // then runs from the view's message queue after this pass, even when rect is null
                // and showAt was skipped.
                popup.visibility = View.INVISIBLE
                if (rect != null) {
                    val anchor = activity.computePopupAnchor(rect, tapPoint?.x, tapPoint?.y)
                    popup.showAt(anchor.x, anchor.y, anchor.placement)
                }
                popup.post(PopupRunnable(13, popup, activity))
            }
            return Unit
        }

        private suspend fun jumpToSearchHit(
            hit: SearchHit,
            activity: ReadiumReaderActivity,
            navigator: ReadiumHost,
            publication: i00.j0_2,
            mapper: LegacyTextOffsetMapper,
            query: String
        ): Any? {
            val offset = hit.offset
            val file = hit.file
            // The hit is resolved to locators on Dispatchers.IO. The Boolean in the pair is read
            // as exact, and a null or empty result ends the jump quietly.
            val located = withContext(
                Dispatchers.IO,
                SearchLocateTask(publication, mapper, activity, hit, query, null, 0)
            ) as Pair<List<i00.y_2>, Boolean>?
            if (located == null || located.first.isEmpty()) {
                Logger.warn(
                    TAG,
                    "[READER] \u4e66\u5185\u641c\u7d22\u7ed3\u679c\u5b9a\u4f4d\u5931\u8d25\uff0c\u9759\u9ed8\u8df3\u8fc7 file=$file offset=$offset"
                )
                return Unit
            }
            // The overlay may have closed while the lookup ran; in that case the hit is dropped
            // and nothing moves.
            if (!activity.isSearchOverlayOpen) {
                Logger.debug(
                    TAG,
                    "[READER] \u641c\u7d22\u8df3\u8f6c\u89e3\u6790\u8fd4\u56de\u65f6\u6d6e\u5c42\u5df2\u5173\u95ed\uff0c\u4e22\u5f03\u672c\u6b21\u547d\u4e2d file=$file"
                )
                return Unit
            }
            val locators = located.first
            val exact = located.second
            activity.recordJumpSource("search_hit_jump")
            val target = locators.first()
            val currentHref = activity.navigator?.currentLocator()?.value?.a?.toString()
            val targetHref = target.a
            // An exact hit in another resource hides the reader content (alpha 0) and sets
            // hideFirstFrameForSearch, so the first frame after navigation is not shown.
            if (exact && currentHref != targetHref.toString()) {
                activity.readerContentView?.alpha = 0.0f
                activity.hideFirstFrameForSearch = true
                Logger.debug(
                    TAG,
                    "[READER] \u641c\u7d22\u8df3\u8f6c\u9996\u5e27\u9690\u85cf target=$targetHref current=$currentHref"
                )
            }
            // Navigation is skipped only when the hit is exact, the navigator is ready and its
            // current href already equals the target's. An inexact hit always navigates, to the
            // chapter-offset fallback.
            if (!(exact && activity.isNavigatorReady() &&
                    (navigator.currentLocator().value as i00.y_2).a.toString() == targetHref.toString())
            ) {
                navigator.go(target, false)
            }
            if (!exact) {
                // Inexact hits clear the "wd-search" decoration group and stop here, with no
                // highlight or scroll follow-up.
                navigator.applyDecorations(emptyList(), "wd-search")
                Logger.debug(
                    TAG,
                    "[READER] \u641c\u7d22\u91cd\u951a\u5b9a Miss\uff0c\u6309\u7ae0\u8282 offset \u515c\u5e95\u8df3\u8f6c file=$file offset=$offset"
                )
                return Unit
            }
            // One decoration per locator, with ids search-hit-0, search-hit-1 and so on, all in
            // the same style.
            val decorations = locators.mapIndexed { index, locator ->
                uz.g_2("search-hit-$index", locator, SearchHighlightStyle(1728023040))
            }
            navigator.applyDecorations(decorations, "wd-search")
            // Earlier scroll and highlight jobs are cancelled and the generation is increased, so
            // work from a previous jump can tell it is stale. The retry count then starts from 0
            // for the new pending locator.
            activity.searchScrollJob?.cancel()
            activity.searchScrollJob = null
            activity.searchHighlightJob?.cancel()
            activity.searchHighlightJob = null
            activity.searchJumpGeneration++
            activity.searchRetryCount = 0
            activity.pendingSearchLocator = target
            val handler = activity.handler
            val runnable = activity.searchScrollRunnable
            // Removing the callback before posting leaves at most one pending run of the scroll
            // runnable.
            handler.removeCallbacks(runnable)
            handler.post(runnable)
            Logger.debug(TAG, "[READER] \u641c\u7d22\u8df3\u8f6c file=$file offset=$offset")
            return Unit
        }

        private suspend fun downloadForNote(
            bookId: String,
            plan: DownloadPlan,
            manager: DownloadManager,
            activity: BookNoteDetailActivity,
            callback: (NoteTarget) -> Unit,
            target: NoteTarget,
            retryMessage: String
        ): Any? {
            try {
                // The outcome for bookId and plan is cast to DownloadOutcome, and each branch
                // below acts on one outcome kind.
                val outcome = DownloadManager.shared.p(bookId, null, plan) as DownloadOutcome
                when {
                    // Throwing here sends NOT_PREPARED through the generic catch, so the user gets
                    // the retry dialog.
                    outcome == DownloadStatus.NOT_PREPARED ->
                        throw IllegalStateException("\u4e0b\u8f7d\u51c6\u5907\u5c1a\u672a\u5b8c\u6210v1\u5207\u6362")
                    outcome is DownloadReady ->
                        manager.enqueue(
                            DownloadRequest(bookId, outcome.url, outcome.fileId, outcome.checksum, outcome.size, 16)
                        )
                    // DONE and NEEDS_APP_UPDATE act only while plan.isAccountReady() is true;
                    // otherwise the method returns without touching the dialog.
                    outcome == DownloadStatus.DONE -> {
                        if (!plan.isAccountReady()) return Unit
                        activity.dismissDownloadDialog(false)
                        callback(target)
                    }
                    outcome == DownloadStatus.NEEDS_APP_UPDATE -> {
                        if (!plan.isAccountReady()) return Unit
                        activity.dismissDownloadDialog(false)
                        activity.pendingFileId = null
                        activity.pendingResourceId = null
                        activity.pendingCallback = null
                        Toasts.showShortToast(R.string.need_update_app_prompt)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                activity.dismissDownloadDialog(false)
                activity.pendingFileId = null
                activity.pendingResourceId = null
                activity.pendingCallback = null
                activity.showRetryDialog(RetryAction(activity, retryMessage, callback, 2))
            }
            return Unit
        }

        private suspend fun collectSnapshots(collector: FlowCollector<Any?>, block: () -> Any?): Any? {
            val readSet = w.g0_2()
            val readObserver: (Any) -> Unit = { readSet.add(it) }
            // The channel is unlimited, so trySend in the apply observer does not suspend and does
            // not drop change sets while the loop is busy.
            val appliedChanges = Channel<Set<Any>>(Channel.UNLIMITED)
            val applyObserver: (Set<Any>, s1.f_2) -> Unit = { changed, _ -> appliedChanges.trySend(changed) }
            s1.l.e(s1.l.a)
            // The apply observer is added to the shared list while holding the lock object s1.l.c.
            synchronized(s1.l.c) {
                s1.l.h = s1.l.h + applyObserver
            }
            val registration = ObserverRegistration(8, applyObserver)
            try {
                // The first value is emitted at once. After that, the loop runs only when applied
                // changes arrive, and it never ends normally; it leaves only through cancellation
                // or an exception, and the finally then disposes the registration.
                var lastValue = readValue(readObserver, block)
                collector.emit(lastValue)
                while (true) {
                    var found = false
                    // receive suspends until at least one change set arrives, and tryReceive then
                    // drains everything already queued. A burst of changes therefore leads to at
                    // most one recomputation.
                    var changed: Set<Any>? = appliedChanges.receive()
                    while (changed != null) {
                        found = found || containsAny(readSet, changed)
                        changed = appliedChanges.tryReceive().getOrNull()
                    }
                    // The block reruns only when a changed object was among those it read. For
                    // example, if it read a and b, a change to {c} is ignored, while a change to
                    // {b} reruns it and emits only if the new value differs by equals.
                    if (found) {
                        readSet.b()
                        val newValue = readValue(readObserver, block)
                        if (newValue != lastValue) {
                            lastValue = newValue
                            collector.emit(newValue)
                        }
                    }
                }
            } finally {
                registration.dispose()
            }
        }

        // Runs the block in a nested snapshot that reports every state it reads.
        private fun readValue(readObserver: (Any) -> Unit, block: () -> Any?): Any? {
            // The inner finally runs before the outer one, so the previous value from snapshot.j()
            // is passed back to s1.f_2.q before snapshot.c() runs, even if the block throws.
            val snapshot = s1.l.j().u(readObserver)
            try {
                val previous = snapshot.j()
                try {
                    return block()
                } finally {
                    s1.f_2.q(previous)
                }
            } finally {
                snapshot.c()
            }
        }

        // Scans the hash set's metadata groups for a full slot whose element was changed.
        private fun containsAny(readSet: w.g0_2, changed: Set<*>): Boolean {
            val elements = readSet.b
            val metadata = readSet.a
            // Metadata holds eight one-byte slots per Long. With fewer than two Longs there is
            // nothing to scan, and false is returned.
            val lastIndex = metadata.size - 2
            if (lastIndex < 0) return false
            var group = 0
            while (true) {
                var slots = metadata[group]
                // A group is skipped only when each of its eight bytes has its top bit set and its
                // lowest bit clear, since none of those bytes can mark a full slot.
                if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // count is 8 for every group before lastIndex and 7 for the group at
                    // lastIndex. For metadata of size 3, lastIndex is 1, so group 0 scans 8 slots
                    // and group 1 scans 7.
                    val count = 8 - ((group - lastIndex).inv() ushr 31)
                    for (index in 0 until count) {
                        // A byte below 128 marks a full slot. The element index is group times 8
                        // plus the slot, so group 1, slot 2 checks elements[10].
                        if ((slots and 0xffL) < 128L && changed.contains(elements[(group shl 3) + index])) {
                            return true
                        }
                        // Shifting moves the next slot's byte into the low eight bits for the
                        // following test.
                        slots = slots shr 8
                    }
                    // Only the last group has a count other than 8, so finishing it ends the scan.
                    if (count != 8) return false
                }
                if (group == lastIndex) return false
                group++
            }
        }

        private suspend fun emitAnimationScale(
            collector: FlowCollector<Any?>,
            resolver: ContentResolver,
            uri: Uri,
            observer: ContentObserver,
            changes: ReceiveChannel<*>,
            context: Context
        ): Any? {
            // The observer is registered before the loop starts and unregistered in finally, so it
            // is removed on cancellation as well as when the channel closes.
            resolver.registerContentObserver(uri, false, observer)
            try {
                // A value is emitted only when an element arrives on the channel, not at the
                // start. Each emission rereads animator_duration_scale and defaults to 1.0f when
                // the setting is absent.
                for (change in changes) {
                    collector.emit(
                        Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1.0f)
                    )
                }
            } finally {
                resolver.unregisterContentObserver(observer)
            }
            return Unit
        }

        private fun realmPointer(realm: zq.r1_2): Long =
            (realm.I().N_2().b as LongPointerWrapper<*>).ptr

        private suspend fun writeInRealm(scope: CoroutineScope, realm: zq.r1_2, block: (zq.s) -> Any?): Any? {
            var result: Any? = null
            // The mutex realm.i keeps writes serialized, so one transaction is begun, run and
            // committed or rolled back before the next starts.
            realm.i.withLock {
                try {
                    val closed = realm.h
                    realmcJNI.realm_begin_write(realmPointer(realm))
                    // Checks for cancellation before and after the block, so a cancelled caller
                    // ends in the catch and rolls back instead of committing.
                    scope.coroutineContext.ensureActive()
                    result = block(realm.I())
                    scope.coroutineContext.ensureActive()
                    // The commit happens only when the realm is not closed and is still writable.
                    // A closed realm throws, which also triggers the rollback. An open realm that
                    // is no longer writable is neither committed nor reported.
                    if (!(closed.a() as Boolean) && realmcJNI.realm_is_writable(realmPointer(realm))) {
                        realmcJNI.realm_commit(realmPointer(realm))
                    } else if (closed.a() as Boolean) {
                        throw IllegalStateException("Cannot commit transaction on closed realm")
                    }
                } catch (e: Throwable) {
                    // The rollback is attempted only while a write is still open, and the original
                    // error is rethrown afterwards.
                    if (realmcJNI.realm_is_writable(realmPointer(realm))) {
                        realmcJNI.realm_rollback(realmPointer(realm))
                    }
                    throw e
                }
            }
            realm.I().P()
            val written = result
            // Only results that pass both checks are converted below; any other result is returned
            // as the block produced it.
            if (written is kr.a_2 && tt.c_2.C(written)) {
                val frozenRealm = realm.I().M()
                val value = result
                if (value !is kr.a_2) {
                    throw IllegalArgumentException("Did not recognize type to be frozen: $value")
                }
                val reference = st.g0_2.t(value) ?: return null
                if (tt.c_2.E(value)) {
                    // realm_object_resolve_in writes the resolved pointer into resolved[0]. A
                    // value of 0 means the object has no match in the frozen realm, and null is
                    // returned.
                    val resolved = longArrayOf(0L)
                    realmcJNI.realm_object_resolve_in(reference.e.ptr, frozenRealm.b.ptr, resolved)
                    val frozenReference = if (resolved[0] != 0L) {
                        zq.c1_2(reference.a, reference.b, frozenRealm, reference.d, LongPointerWrapper(resolved[0]))
                    } else {
                        null
                    }
                    if (frozenReference == null) return null
                    val mediator = frozenReference.d
                    // The mediator creates a new object for the frozen reference's class, and
                    // st.g0_2.v then receives it together with the reference's parts before it is
                    // returned.
                    val frozenObject = mediator.k(frozenReference.b)
                    st.g0_2.v(frozenObject, frozenReference.c, mediator, frozenReference.b, frozenReference.e)
                    return frozenObject
                }
                return value
            }
            return result
        }
    }
}
