/*
 * Schedules DRM license renewal jobs and logs each renewal attempt. setDueTime and
 * onConnectivityChanged update renewGate under its lock and turn the change into a ScheduleHandle,
 * which dispatch maps to a scheduled job, a throttle log entry or nothing. renewIfDue checks one
 * open book's stored license, asks for a renewal only when it is due and the device is online, and
 * logs the outcome as one decision string. scheduleNextRenewal finds the soonest due time across
 * schedules and either queues the next job or cancels the pending one.
 */
package com.pelnetec.talnenia.drm

import android.app.job.JobScheduler
import android.os.PersistableBundle
import android.os.SystemClock
import app.core3.BookStoreHelper
import com.pelnetec.talnenia.base.APP
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import drm.DrmDescriptor
import drm.DrmOptions
import drm.FailureAction
import drm.FailureResult
import drm.LicenseRecord
import drm.RenewOutcome
import drm.RenewSkipped
import drm.TrialGate
import drm.UserResourceRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.UUID
import v9.Logger2
import app.tts4.SdkInitializer
import app.util.AppUtils
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

object DrmRenewScheduler {

    internal val schedules = RenewSchedules()
    val renewGate = RenewGate(TrialGate(60_000L, RenewGateClock), schedules::hasEntries)
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others launched in this
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The validations registered for the open books, by scope, with the ones running and the time
     * each started.
     */
    internal val renewalQueue = DrmLicenseProvider()

    /** Where open books register their renewals (DrmFileOpener): the validation queue itself. */
    internal val registry: DrmLicenseProvider get() = renewalQueue

    /** The renewal signal a started renewal job carries in its extras. */
    fun fromExtras(extras: PersistableBundle): DrmHandle? = DrmRenewalScheduler.parseSignal(extras)

    /** Runs every registered validation once for [trigger]; see DrmLicenseProvider.dispatchValidation. */
    internal suspend fun validate(trigger: ValidationTrigger) {
        renewalQueue.dispatchValidation(trigger)
    }

    fun logEvent(context: DiagnosticContext, map: Map<String, Any?>) {
        // Logging failures are swallowed, so diagnostics cannot break a renewal or scheduling
        // path.
        runCatching {
            LoggerHolder.instance.captureWithContext("reader.drm.renew", context) { it.putAll(map) }
        }
    }

    fun dispatch(event: ScheduleHandle) {
        when (event) {
            is TriggerFireEvent -> scheduleJob(ValidatedHandle, 0L, null)
            is ScheduleFallback -> {
                // Read under the schedules lock; with no registered schedules, no fallback job is
                // queued.
                val empty = synchronized(schedules) { schedules.items.isEmpty() }
                if (!empty) scheduleJob(Fallback(event.handle), 30_000L, null)
            }
            is ThrottledFireEvent -> logEvent(
                DiagnosticContext(
                    UUID.randomUUID().toString(),
                    source = "drm_renew",
                ),
                mapOf(
                    "e_trigger" to event.trigger.wire,
                    "e_signal" to requireNotNull(event.trigger.signal),
                    "e_result" to "throttled",
                    "n_since_last_ms" to event.sinceMs,
                ),
            )
            DownloadStore, ShelfRefreshBlock -> Unit
        }
    }

    fun scheduleJob(handle: DrmHandle, delayMs: Long, bundle: PersistableBundle?) {
        // Only a true result counts as scheduled. A false result, a thrown exception or a null
        // APP.instance all end in the schedule_failed event, which is labelled network whatever
        // the handle.
        val result = runCatching { DrmRenewalScheduler.scheduleRenewal(APP.instance!!, handle, delayMs, bundle) }
        if (result.getOrNull() != true) {
            logEvent(
                DiagnosticContext(
                    UUID.randomUUID().toString(),
                    source = "drm_renew",
                ),
                mapOf(
                    "e_trigger" to "network",
                    "e_result" to "schedule_failed",
                ),
            )
        }
    }

    internal suspend fun renewIfDue(store: BookStoreHelper, trigger: ValidationTrigger) {
        val networkClient = SdkInitializer.createNetworkClient()
        // The client creation and these casts sit outside the try, so a failure here propagates to
        // the caller instead of being logged as error.
        val ticket = store.holder as UserResourceRef
        val clockStart = SystemClock.elapsedRealtime()
        val online = AppUtils.isNetworkConnected()
        var due = false
        var overdueSec = 0L
        var result: RenewOutcome? = null
        var replaced = false
        var threw = false
        try {
            val record = Ref.ObjectRef<DrmOptions?>()
            val active = networkClient.licenseIndex.runIfTicketValid(
                ticket,
                { record.element = networkClient.fileStore.readLicense(ticket.user, ticket.resourceId, ticket.kind) },
            )
            if (!active || record.element == null) {
                result = RenewSkipped
            } else {
                val nowMs = System.currentTimeMillis()
                val license = requireNotNull(record.element)
                // Compared in whole seconds: nowMs 125_400 gives 125, so dueAtSec 120 makes due
                // true with overdueSec 5. With dueAtSec 130, due is false and overdueSec is
                // clamped from -5 to 0.
                due = nowMs / 1000L >= license.dueAtSec
                overdueSec = (nowMs / 1000L - license.dueAtSec).coerceAtLeast(0L)
                // Only ask for a renewal once the license is due and the device is online.
                if (online && due) {
                    val outcome = networkClient.lazyCache.value.getOrFetch(
                        ticket.userId, store.extra as DrmDescriptor, store.store as Function0<*>,
                    )
                    result = outcome
                    replaced = needsReissue(store, outcome)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // due and overdueSec keep whatever was set before the failure and are still logged.
            threw = true
        }
        val elapsedMs = SystemClock.elapsedRealtime() - clockStart
        val final = result
        // The first matching branch wins: an exception beats everything, offline is reported
        // before not_due, and a LicenseRecord with a slot reports kept even when it was replaced.
        // result stays null unless the device was online and the license was due, so those cases
        // fall to offline or not_due.
        val decision = when {
            threw -> "error"
            final is RenewSkipped -> "stale"
            !online -> "offline"
            !due -> "not_due"
            final is LicenseRecord && final.slot != null -> "kept"
            final is LicenseRecord && replaced -> "replaced"
            final is LicenseRecord -> "renewed"
            final is FailureResult -> "failed"
            else -> "error"
        }
        val map = linkedMapOf<String, Any?>(
            "e_trigger" to trigger.wire,
            "e_result" to decision,
            "b_due" to due,
            "n_overdue_sec" to overdueSec.coerceAtLeast(0L),
            "n_elapsed_ms" to elapsedMs.coerceAtLeast(0L),
            "b_closed" to replaced,
        )
        trigger.signal?.let { map.put("e_signal", it) }
        // n_errno comes from the record's slot for a LicenseRecord and from the failure code for a
        // FailureResult.
        if (final is LicenseRecord) final.slot?.let { map.put("n_errno", it) }
        if (final is FailureResult) {
            map.put("n_errno", final.code)
            // With no else branch, this expression must cover every FailureAction, so a new action
            // needs a label here before the code compiles.
            map.put("e_action", when (final.action) {
                FailureAction.REPORT -> "report"
                FailureAction.PURCHASE -> "purchase"
                FailureAction.UNAVAILABLE -> "unavailable"
                FailureAction.REISSUE -> "reissue"
                FailureAction.LEGACY -> "legacy"
                FailureAction.CORRECT_KIND -> "correct_kind"
                FailureAction.REDOWNLOAD -> "redownload"
                FailureAction.BACKOFF -> "backoff"
                FailureAction.REVOKE -> "revoke"
                FailureAction.KEEP_LOCAL -> "keep_local"
                FailureAction.SESSION_POLICY -> "session_policy"
            })
        }
        logEvent(
            DiagnosticContext(
                UUID.randomUUID().toString(),
                ticket.resourceId,
                ticket.kind,
                "drm_renew",
                ticket.version,
            ),
            map,
        )
        Logger2.log("BookDrmRenewals", "[DRM_RENEW] trigger=${trigger.wire} decision=${map["e_result"]}")
    }

    fun scheduleNextRenewal(bundle: PersistableBundle?) {
        val now = System.currentTimeMillis()
        schedules.entries()
        val soonest = schedules.entries().mapNotNull { it.second.nextDueAt() }.minOrNull()
        // The delay is never less than one minute: a due time 10_000 ms away and one already past
        // both give 60_000 ms.
        val delay = soonest?.let { (it - now).coerceAtLeast(60_000L) }
        // With no due time left, the pending job is cancelled only when no bundle was passed; with
        // a bundle, nothing is scheduled or cancelled.
        if (delay != null) {
            scheduleJob(DueHandle, delay, bundle)
        } else if (bundle == null) {
            // Nothing left to renew: cancel the pending renewal job.
            runCatching {
                APP.instance!!.getSystemService(JobScheduler::class.java)?.cancel(7404)
            }
        }
    }

    /**
     * A failure asks for a reissue only for REVOKE or REDOWNLOAD. A record asks for one only when
     * its key id or key version differs from the DrmOptions in store.tag, the ticket is still
     * valid and the current artifact is still the ticket's; in that case the open plaintext is
     * also closed. Every other outcome gives false.
     */
    fun needsReissue(store: BookStoreHelper, result: RenewOutcome): Boolean = when (result) {
        is FailureResult -> result.action == FailureAction.REVOKE || result.action == FailureAction.REDOWNLOAD
        is LicenseRecord -> {
            val lic = result.license
            val expected = store.tag as DrmOptions
            if (lic.keyId != expected.keyId || lic.keyVersion != expected.keyVersion) {
                val answer = Ref.BooleanRef()
                val ticket = store.holder as UserResourceRef
                SdkInitializer.createNetworkClient().licenseIndex.runIfTicketValid(ticket) {
                    // Set only when the current artifact is still the ticket's: its open plaintext
                    // is closed, since its authorization changed.
                    if ((store.store as Function0<*>).invoke() == ticket.artifactId) {
                        DrmResourceRegistry.closeMatching(store.source as DrmPlaintextScope, DiagnosticReason.AUTHORIZATION_CHANGED)
                        answer.element = true
                    }
                }
                // BooleanRef starts false, so a skipped callback or a different artifact returns
                // false.
                answer.element
            } else false
        }
        else -> false
    }

    fun setDueTime(dueMs: Long) {
        // The handle is chosen under the renewGate lock but dispatched only after the lock is
        // released.
        val handle = synchronized(renewGate) {
            // Repeating the current due time does nothing. A new due time clears state and holder,
            // so the next online signal is acted on again, and it requests a fallback job.
            if (renewGate.target == dueMs) ShelfRefreshBlock
            else { renewGate.target = dueMs; renewGate.state = null; renewGate.holder = null; ScheduleFallback(dueMs) }
        }
        dispatch(handle)
    }

    fun onConnectivityChanged(dueMs: Long, online: Boolean) {
        val handle = synchronized(renewGate) {
            // Example: after setDueTime(5000), onConnectivityChanged(5000, true) records state
            // 5000 and dispatches the handle from renewGate.setValue. A second true call is
            // ignored, while a false call clears state so the next true call dispatches again.
            // Calls for any other dueMs are ignored.
            when {
                renewGate.target != dueMs -> ShelfRefreshBlock
                !online -> { renewGate.state = null; ShelfRefreshBlock }
                renewGate.state == dueMs -> ShelfRefreshBlock
                else -> { renewGate.state = dueMs; renewGate.setValue(ValidationTrigger.NETWORK) }
            }
        }
        dispatch(handle)
    }
}
