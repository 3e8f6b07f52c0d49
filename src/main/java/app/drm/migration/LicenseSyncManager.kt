/*
 * Runs a per-session background migration of books through a Hooks interface, with a Mutex
 * serialising all scheduling decisions. Each trigger enters sync(trigger), which picks a
 * cleanup-only, inventory or full scan, or else keeps the trigger pending and arms a wake timer.
 * Only one scan job runs at a time, and triggers that arrive meanwhile collapse into
 * pendingTrigger. runScan drives the suspend sync overload, which releases deferred holds, reports
 * inventory counts and, on a full scan, enrolls due books in order until one yields a reportable
 * outcome. Afterwards, under the lock, it clears the job, records an audit and calls
 * scheduleNextWake to pick the earliest due time.
 */
package app.drm.migration

import app.sync.Hooks
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LicenseSyncManager(
    private val scope: CoroutineScope,
    private val hooks: Hooks,
) {
    /**
     * Held by sync(trigger), by the wake timer and by runScan's finally block, so scheduling
     * fields are only changed under it; the scan body itself runs outside the lock.
     */
    private val lock = Mutex()
    private val clock: () -> Long = CurrentTimeMillisFunction
    /**
     * Session whose state is loaded; sync compares it with hooks.activeUser() to detect a user
     * switch and reset everything below.
     */
    private var active: DrmV1MigrationSession? = null
    @Volatile private var syncJob: Job? = null
    @Volatile private var wakeJob: Job? = null
    /**
     * Holds the first trigger that arrived while a scan was running or deferred; updateAndGet { it
     * ?: trigger } keeps the earlier value instead of overwriting it.
     */
    private val pendingTrigger = AtomicReference<MigrationTrigger?>(null)
    /**
     * Books whose leftover holds still need releasing, keyed by fileId; cleanupDirty requests an
     * immediate pass, and cleanupDeadlineAt otherwise sets when the next pass is due.
     */
    private val cleanup = ConcurrentHashMap<String, DrmV1MigrationBook>()
    private val waitingHolds = ConcurrentHashMap.newKeySet<String>()
    private val cleanupDirty = AtomicBoolean(false)
    private var lastFullScanAt: Long? = null
    @Volatile private var state = DrmV1MigrationState()
    @Volatile private var books: List<DrmV1MigrationBook> = emptyList()
    @Volatile private var cleanupDeadlineAt: Long? = null
    private var preemptRetryAt: Long? = null
    /**
     * Wait before retrying while a user download preempts the migration; it doubles from 60s up to
     * MAX_BACKOFF_MS.
     */
    private var preemptStreakMs = 60_000L

    fun trigger(trigger: MigrationTrigger) {
        // Returns at once; the decision runs later inside the lock, so concurrent triggers are
        // handled one at a time.
        scope.launch { lock.withLock { sync(trigger) } }
    }

    fun isActive(session: DrmV1MigrationSession): Boolean {
        // True only while the session is still the active user and the app is in the foreground;
        // the scan rechecks it between steps so a switch stops work early.
        val r = hooks
        return r.activeUser() == session && r.gate().foreground
    }

    /**
     * Returns the first blocker in this order, so a background, metered gate reports "background";
     * a pause is checked only after all gate conditions pass.
     */
    fun blockerReason(gate: MigrationGate): String =
        when {
            !gate.foreground -> "background"
            !gate.unmetered -> "metered"
            gate.userDownload -> "user_download"
            state.pausedUntil > clock() -> when (state.pauseReason) {
                MigrationResult.DISABLED -> "paused_disabled"
                MigrationResult.DISK_LOW -> "paused_disk"
                else -> "paused_backoff"
            }
            else -> "none"
        }

    fun stopReason(gate: MigrationGate): String =
        if (state.pausedUntil > clock()) "paused" else blockerReason(gate)

    // ─── scheduling ───────────────────────────────────────────────────────

    private fun sync(trigger: MigrationTrigger) {
        // An idle-downloads signal resets the preempt backoff so the next wait starts again at
        // 60s.
        if (trigger == MigrationTrigger.DOWNLOADS_IDLE) {
            preemptRetryAt = null
            preemptStreakMs = 60_000L
        }
        val running = syncJob
        // A scan is still running, so the trigger is only remembered; runScan's finally
        // reschedules and it is picked up later.
        if (running != null && !running.isCompleted) {
            pendingTrigger.updateAndGet { it ?: trigger }
            return
        }
        val r = hooks
        val user = r.activeUser() ?: return
        val gate = r.gate()
        if (!gate.registered || !gate.foreground) return
        // Session switch: load the new user's state and drop all lists, pending work and backoff
        // left by the previous user.
        if (active != user) {
            state = r.readState(user.user)
            active = user
            books = emptyList()
            lastFullScanAt = null
            cleanup.clear()
            waitingHolds.clear()
            pendingTrigger.set(null)
            cleanupDeadlineAt = null
            preemptRetryAt = null
            preemptStreakMs = 60_000L
        }
        val now = clock()
        val inventoryOk = DownloadRetryPolicy.isScheduleReady(MigrationGate.withPausedUntil(gate, state.pausedUntil), now)
        val lastScan = lastFullScanAt
        // Example: last full scan at 1_000 and now 30_000 gives false until now reaches 61_000.
        val scanOk = lastScan == null || now >= lastScan + SCAN_INTERVAL_MS
        val cleanupDue =
            cleanup.isNotEmpty() &&
                (cleanupDirty.get() || (cleanupDeadlineAt ?: Long.MAX_VALUE) <= now)
        // True when a selected book has a retry time set that has already passed; an absent or 0
        // nextRetryAt does not count.
        val hasDue =
            DownloadRetryPolicy.selectDueBooks(books, state, now).any { book ->
                (state.books[book.fileId]?.nextRetryAt ?: 0L)
                    .let { it in 1..now }
            }
        // Cleanup is chosen first when due, then a full scan when both the schedule and the
        // interval allow it, then an inventory-only pass once the cooldown has elapsed.
        val scanReason =
            when {
                // Cleanup alone when a full scan can't run, or a bare timer has nothing else due
                cleanupDue &&
                    (
                        (
                            trigger == MigrationTrigger.TIMER &&
                                pendingTrigger.get() == null &&
                                !hasDue
                        ) ||
                            !inventoryOk ||
                            !scanOk
                    ) -> ScanReason.CLEANUP
                inventoryOk && scanOk -> ScanReason.FULL
                DownloadRetryPolicy.isCooldownElapsed(state, now) -> ScanReason.INVENTORY
                else -> null
            }
        // Nothing can run now: keep the trigger and arm a timer for the earliest time something
        // becomes due.
        if (scanReason == null) {
            pendingTrigger.updateAndGet { it ?: trigger }
            scheduleNextWake()
            return
        }
        var effectiveTrigger = trigger
        if (scanReason == ScanReason.FULL && trigger == MigrationTrigger.TIMER) {
            // A timer-driven full scan takes over a pending DOWNLOADS_IDLE when the pause ended no
            // later than the previous scan, so the run carries that trigger.
            if (pendingTrigger.get() == MigrationTrigger.DOWNLOADS_IDLE && state.pausedUntil <= (lastScan ?: 0L)) {
                effectiveTrigger = MigrationTrigger.DOWNLOADS_IDLE
            }
        }
        // A full scan consumes the pending trigger and resets the backoff; a lesser scan run only
        // because of the interval keeps a trigger pending so a full scan is woken later.
        if (scanReason == ScanReason.FULL) {
            lastFullScanAt = now
            pendingTrigger.set(null)
            preemptRetryAt = null
            preemptStreakMs = 60_000L
        } else if (inventoryOk && !scanOk) {
            pendingTrigger.updateAndGet { it ?: trigger }
        }
        cleanupDirty.set(false)
        val job =
            scope.launch(start = CoroutineStart.LAZY) {
                runScan(user, effectiveTrigger, scanReason)
            }
        syncJob = job
        job.start()
    }

    private fun scheduleNextWake() {
        // Only one wake timer exists; each call replaces it with one for the earliest candidate
        // time.
        wakeJob?.cancel()
        wakeJob = null
        val r = hooks
        if (!r.gate().foreground || r.activeUser() == null) return
        val now = clock()
        val gate = MigrationGate.withPausedUntil(r.gate(), state.pausedUntil)
        // Example: cleanup pending with a deadline of 70_000 and a completed book retrying at
        // 50_000 gives a wake at 50_000.
        val due = buildList {
            if (active != r.activeUser()) add(now)
            if (cleanup.isNotEmpty()) {
                add(if (cleanupDirty.get()) now else (cleanupDeadlineAt ?: (now + SCAN_INTERVAL_MS)))
            }
            state.pausedUntil.takeIf { it > now }?.let { add(it) }
            books.filter { DownloadRetryPolicy.isFullyDownloaded(it) }.mapNotNull { book ->
                state.books[book.fileId]?.nextRetryAt?.takeIf { it > now }
            }.minOrNull()?.let { add(it) }
            if (pendingTrigger.get() != null && DownloadRetryPolicy.isScheduleReady(gate, now)) {
                // With no full scan yet this is max(now, 0), so the wake fires immediately.
                add(maxOf(now, (lastFullScanAt ?: -60_000L) + 60_000L))
            }
            if (gate.userDownload) {
                val retryAt = preemptRetryAt
                // The backoff advances only once the previous retry time has passed, giving waits
                // of 60s, 120s, 240s, then 300s.
                if (retryAt == null || retryAt <= now) {
                    preemptRetryAt = now + preemptStreakMs
                    preemptStreakMs = min(MAX_BACKOFF_MS, preemptStreakMs * 2)
                }
                add(requireNotNull(preemptRetryAt))
            }
        }.minOrNull() ?: return
        val wakeData = due
        scope.launch(start = CoroutineStart.LAZY) {
            // The remaining delay is measured when the timer starts; a past time clamps to zero.
            delay(max(0L, wakeData - clock()))
            lock.withLock { sync(MigrationTrigger.TIMER) }
        }.also { wakeJob = it }.start()
    }

    private suspend fun runScan(
        user: DrmV1MigrationSession,
        trigger: MigrationTrigger,
        scanReason: ScanReason,
    ) {
        val r = hooks
        val job = coroutineContext[Job]
        // Collects attempts, outcomes and the final event string that the "sync" audit reports.
        val result = Result2(0)
        try {
            sync(user, trigger, scanReason, result)
        } catch (e: CancellationException) {
            // Cancellation is reported as "preempted" if a user download is active at that moment,
            // otherwise "cancelled".
            result.event = if (r.gate().userDownload) "preempted" else "cancelled"
        } catch (e: Exception) {
            result.event = "failed"
            r.recordAudit.invoke(
                "scan",
                trigger,
                DrmV1BookMigrationResult(MigrationResult.FAILED),
                null,
                result.attempts,
            )
        } finally {
            // NonCancellable so the bookkeeping still runs when the job was cancelled; the
            // identity check leaves a newer job in syncJob untouched.
            withContext(NonCancellable) {
                lock.withLock {
                    if (syncJob === job) syncJob = null
                    r.recordAudit("sync", trigger, null, result.event, result.attempts)
                    scheduleNextWake()
                }
            }
        }
    }

    // ─── Local mutators ───────────────────────────────────────────────────

    fun cancelJobs() {
        // A running scan still passes through runScan's finally, which records the audit and calls
        // scheduleNextWake.
        hooks.onCancel()
        syncJob?.cancel()
        wakeJob?.cancel()
    }

    private suspend fun sync(
        user: DrmV1MigrationSession,
        trigger: MigrationTrigger,
        scanReason: ScanReason,
        result: Result2,
    ) {
        if (!isActive(user)) return
        // Cleanup and full scans release holds before listing books; a full scan runs it a second
        // time after adding newly found residual books.
        if (scanReason != ScanReason.INVENTORY) cleanupStale(user, trigger)
        if (scanReason == ScanReason.CLEANUP) return

        val hooksV = hooks
        books = hooksV.books(user)
        if (!isActive(user)) return
        if (scanReason == ScanReason.FULL) {
            hooksV.onFullScan(user, books)
            // v2 books that still carry legacy residue are queued for hold release.
            cleanup +=
                books.filter {
                    it.v2 && it.legacyResidual
                }.associateBy { it.fileId }
            cleanupStale(user, trigger)
        }
        var now = clock()
        var gate = MigrationGate.withPausedUntil(hooksV.gate(), state.pausedUntil)
        // Inventory reporting happens at most once per cooldown; lastInventoryAt is saved before
        // the counts so a failure does not repeat it at once.
        if (DownloadRetryPolicy.isCooldownElapsed(state, now)) {
            state = state.copy(lastInventoryAt = now)
            hooksV.saveState(user.user, state)
            val ready = DownloadRetryPolicy.isScheduleReady(gate, now)
            // Books with full rights that are either complete legacy copies or carry legacy
            // residue; v1Trial counts the complete legacy ones without full rights.
            val inventoryBooks =
                books.filter {
                    ((it.legacy && it.complete) || it.legacyResidual) && it.full
                }
            val inventory =
                linkedMapOf(
                    "v1Total" to inventoryBooks.size.toLong(),
                    "v1Eligible" to
                        DownloadRetryPolicy.countMatching(inventoryBooks) {
                            DownloadRetryPolicy.isBookDue(it, ready, state, now)
                        },
                    "v1Update" to
                        inventoryBooks.count { it.currentFileId != it.fileId }.toLong(),
                    "v1NotReleased" to
                        DownloadRetryPolicy.countMatching(inventoryBooks) {
                            state.books[it.fileId]?.lastOutcome == MigrationResult.NOT_RELEASED
                        },
                    "v1NoRights" to
                        DownloadRetryPolicy.countMatching(inventoryBooks) {
                            state.books[it.fileId]?.lastOutcome == MigrationResult.NO_FULL_RELEASE
                        },
                    "v1Failing" to
                        DownloadRetryPolicy.countMatching(inventoryBooks) {
                            DownloadRetryPolicy.isFailing(it, state, now)
                        },
                    "v1Held" to
                        inventoryBooks.count { it.held }
                            .toLong(),
                    "v1NoLocalKey" to
                        inventoryBooks.count { !it.localKey }
                            .toLong(),
                    "v1Trial" to
                        books.count { it.legacy && it.complete && !it.full }
                            .toLong(),
                    "v2Total" to books.count { it.v2 && it.complete }.toLong(),
                    "migratedTotal" to state.migratedTotal,
                )
            hooksV.track.invoke("drm_v1_inventory", inventory + ("blocker" to blockerReason(gate)))
            hooksV.recordAudit("inventory", trigger, null, null, (inventory["v1Total"]?.toInt() ?: 0))
        }
        val due = DownloadRetryPolicy.selectDueBooks(books, state, now)
        // Attempts is the number of due books, set even when the scan stops before enrolling any.
        result.attempts = due.size
        result.needsUpdate =
            books.count { it.full && it.legacy && it.complete && it.currentFileId != it.fileId }
        hooksV.recordAudit("scan", trigger, null, null, result.attempts)
        // Only full scans enroll books; other scans end with the current stop reason as their
        // event.
        if (scanReason != ScanReason.FULL) {
            result.event = stopReason(gate)
            return
        }
        for ((index, book) in due.withIndex()) {
            // Only the first book carries the incoming trigger; later ones are audited as CHAIN,
            // and the loop ends at the first non-null result.
            val migrationTrigger = if (index == 0) trigger else MigrationTrigger.CHAIN
            val s = processBook(user, migrationTrigger, book, result) ?: continue
            result.event = s
            return
        }
    }

    private fun cleanupStale(
        user: DrmV1MigrationSession,
        trigger: MigrationTrigger,
    ) {
        cleanupDirty.set(false)
        var cleaned = 0
        val hooksV = hooks
        // Iterates a copy so processBook may add entries meanwhile; remove(bookId, book) drops an
        // entry only if that same book is still mapped.
        for ((bookId, book) in ArrayList(cleanup.entries)) {
            if (!isActive(user) || hooksV.isPinned.invoke(bookId)) continue
            val removed =
                try {
                    hooksV.releaseHold.invoke(user, book)
                } catch (e: Throwable) {
                    // A failing release counts as not removed, so the entry stays for the next
                    // pass.
                    false
                }
            if (removed && cleanup.remove(bookId, book)) {
                cleaned += 1
            }
        }
        // Remaining entries get a fresh deadline one interval ahead; an empty map clears it.
        cleanupDeadlineAt = cleanup.takeIf { it.isNotEmpty() }?.let { clock() + SCAN_INTERVAL_MS }
        if (cleaned > 0) hooksV.recordAudit("cleanup", trigger, null, null, cleaned)
    }

    private suspend fun processBook(
        user: DrmV1MigrationSession,
        trigger: MigrationTrigger,
        book: DrmV1MigrationBook,
        result: Result2,
    ): String? {
        val hooksV = hooks
        val gate = MigrationGate.withPausedUntil(hooksV.gate(), state.pausedUntil)
        // Checked before each book, so a gate change mid-chain stops the loop with its reason.
        if (!isActive(user) || !DownloadRetryPolicy.isScheduleReady(gate, clock())) return stopReason(gate)
        val attempts =
            (state.books[book.fileId]?.attempts ?: 0).let { if (it == Int.MAX_VALUE) it else it + 1 }
        val outcome =
            hooksV.enroll.invoke(
                user,
                book,
            ).copy(attempts = attempts)
        result.outcomes.add(outcome)
        // The outcome is persisted and audited even if the scan is cancelled right after
        // enrolling; state is saved only while the session is still active.
        withContext(NonCancellable) {
            if (isActive(user)) {
                state = state.withBookOutcome(book, outcome, clock())
                hooksV.saveState(user.user, state)
            }
            hooksV.recordAudit(
                "book",
                trigger,
                outcome,
                null,
                outcome.attempts,
            )
        }
        // An open book keeps its hold, so its fileId is remembered and, unless pinned, a timer
        // trigger is queued.
        if (outcome.outcome == MigrationResult.BOOK_OPEN) {
            waitingHolds += book.fileId
            if (!hooksV.isPinned.invoke(book.fileId)) {
                // Queue a timer trigger unless one is already pending
                while (!pendingTrigger.compareAndSet(null, MigrationTrigger.TIMER) && pendingTrigger.get() == null) {}
            }
        } else {
            waitingHolds -= book.fileId
        }
        // A deferred release gets a one-interval deadline; if the book is not pinned the next sync
        // cleans up at once.
        if (outcome.cleanupDeferred) {
            cleanup[book.fileId] = book
            cleanupDeadlineAt = clock() + SCAN_INTERVAL_MS
            if (!hooksV.isPinned.invoke(book.fileId)) cleanupDirty.set(true)
        }
        // A reportable outcome becomes the scan's event and ends the chain; any other outcome lets
        // the next due book run.
        return if (outcome.outcome in reportableStates) outcome.outcome.wire else null
    }

    companion object {
        private const val SCAN_INTERVAL_MS = 60_000L
        private const val MAX_BACKOFF_MS = 300_000L
        private val blockingStates =
            setOf(
                MigrationResult.NOT_RELEASED,
                MigrationResult.PINNED,
                MigrationResult.NO_FULL_RELEASE,
            )
        private val failureStates =
            setOf(
                MigrationResult.FAILED,
                MigrationResult.NETWORK,
                MigrationResult.SERVER_ERROR,
                MigrationResult.RATE_LIMITED,
                MigrationResult.DISK_LOW,
                MigrationResult.DEVICE_KEY,
                MigrationResult.NEEDS_UPGRADE,
            )
        /**
         * The failure states plus disabled, session, preempted and cancelled outcomes; these stop
         * a full scan.
         */
        private val reportableStates =
            failureStates + MigrationResult.FAILED +
                setOf(
                    MigrationResult.DISABLED,
                    MigrationResult.SESSION,
                    MigrationResult.PREEMPTED,
                    MigrationResult.CANCELLED,
                )
    }
}
