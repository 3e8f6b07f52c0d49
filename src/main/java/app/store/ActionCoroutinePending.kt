package app.store

import scopes.ScopeHandle
import com.pelnetec.talnenia.ui.reader.readium.ReadiumViewState
import com.google.android.gms.internal.measurement.b4_2
import android.app.Activity
import android.content.Intent
import bookitems.BookItemActions
import bookitems.BookItemState
import collectors.StateCollector
import com.ralterix.lib.layout.SmartRefreshLayout
import com.pelnetec.talnenia.auth.sso.SsoSignActivity
import com.pelnetec.talnenia.drm.DrmRemoveBlock
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskBlock
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import com.pelnetec.talnenia.ui.user.feedback.EditFeedbackActivity
import com.pelnetec.talnenia.ui.user.feedback.UserFeedbackListActivity
import core.ShelfHost
import core.ShelfRemovalBlock
import coupons.CouponCount
import coupons.CouponStatus
import database.AppDatabase
import detection.GestureDetection
import entities.UserDeviceEntity
import events.NotesChangedEvent
import gestures.GestureState
import input.PointerScope
import lambdas.GestureBlock
import lambdas.StageCallback
import lambdas.WrappedBlock
import logging.RemoteLog
import logout.PendingLogout
import mine.MineLoader
import mine.MinePage
import mine.NoticeBlock
import models.PrepayResponse
import notices.Notice
import orders.AlipayBlock
import orders.PaymentRequest
import overlay.OverlayBlock
import ownership.OwnerRequest
import payment.AlipayPayment
import payment.PaymentOrder
import payment.PaymentProcessor
import app.entity.UserProfile
import progress.ProgressHud
import queries.CouponQuery
import queries.LookupQuery
import queries.QueryFallback
import api.RefreshLayout
import repositories.OwnerContext
import repositories.SyncRepository
import repositories.SyncSession
import repositories.SyncState
import scopes.ScopeBox
import sso.SsoSignService
import syncing.SyncEvent
import tasks.TaskBlock
import trial.TrialBook
import userdata.Feedback
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.selects.select

/** Modes of ActionCoroutine that nothing in the app builds, with the functions only they call; moved out unchanged:
 * they need classes that exist nowhere (AppServices, LoadingDialogs, TaskOwner, SyncRepository ...). */
private class ActionCoroutinePending(private val first: Any?, private val second: Any?, private val mode: Int) {
    // Used by the modes that take their first value from the invocation argument.
    constructor(second: Any?, mode: Int) : this(null, second, mode)

    /**
     * Fixes mode 25, which calls block with state.
     */
    constructor(block: suspend (SyncState) -> Any?, state: SyncState) : this(block, state, 25)

    suspend fun invoke(arg: Any?): Any? = when (mode) {
        0 -> {
            val state = second as CheckoutState
            var token: String? = null
            try {
                val owner = (first as OrderConfirmActivity).checkoutOwner
                token = e_2.k0(owner, ReadiumTaskBlock(1, 4, null)) as String?
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Falls back to the current state without a token.
            }
            // If merging yields nothing, the existing state is returned unchanged.
            CheckoutResults.merge(state.source, token) ?: state
        }
        1 -> {
            e_2.k0(first as TaskOwner, ScopedBlock(second as CheckoutTask, null, 9))
            Unit
        }
        2 -> {
            // The owner is finished only after the block returns, and the block's result is passed
            // on.
            val result = (first as suspend () -> Any?).invoke()
            (second as TaskOwner).finish()
            result
        }
        6 -> {
            val refreshLayout = second as RefreshLayout
            val activity = first as BookNoteDetailActivity
            AppServices.repositories().bookRepository.syncNotes()
            MessageCenter.getInstance().post(NotesChangedEvent())
            // The page index and adapter are reset before onRefresh, so the reload starts from the
            // first page instead of appending to old rows.
            activity.pageIndex = 0
            activity.noteAdapter().clear()
            activity.onRefresh(refreshLayout)
            val layout = refreshLayout as SmartRefreshLayout
            // Load-more and refresh are switched back on after the reload has been started.
            layout.setEnableLoadMore(true)
            layout.setEnableRefresh(true)
            Unit
        }
        7 -> {
            val page = first as MinePage
            try {
                val membership = AppServices.repositories().userRepository.loadMembership()
                page.memberBadge().visibility =
                    if (membership != null && membership.status == 1) View.VISIBLE else View.GONE
                val profile: UserProfile? = AppServices.repositories().userRepository.loadProfile(true)
                if (profile != null) {
                    page.showProfile(profile)
                }
                val notice = second as Notice?
                if (notice != null) {
                    withContext(Dispatchers.IO, NoticeBlock(notice, null, 2))
                }
                val bookCount = AppServices.repositories().userRepository.countBooks()
                page.bookCountLayout().setDataText(String.format("%s\u672c", bookCount))
                val userRepository = AppServices.repositories().userRepository
                val status = CouponStatus.CAN_USE.status
                val dataSource = userRepository.dataSource
                val database = dataSource.b as AppDatabase
                val coupons = Transactions.execute(
                    database,
                    CouponQuery(null, dataSource, status, 0),
                    QueryFallback(database, null, 13)
                ) as CouponCount?
                page.couponLayout.setDataText((coupons?.count ?: 0).toString())
                val listener = page.badgeListener
                if (listener != null) {
                    // The mine badge is on when either the member badge or the notice badge is
                    // visible.
                    val visible = page.memberBadge().visibility == View.VISIBLE ||
                        page.noticeBadge().visibility == View.VISIBLE
                    val home = listener.activity as HomeMainActivity
                    home.upgradeDotFlag = visible
                    home.updateDotView()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            Unit
        }
        8 -> MineLoader.load(first as MineLoader, second as String)
        11 -> {
            val activity = second as DeviceManagerActivity
            try {
                // A null deviceId or, below, a missing owner throws inside this try. The Exception
                // handler turns that into the failure dialog.
                val deviceId = (first as UserDeviceEntity).deviceId!!
                val changeSet = activity.commitFlow?.changeSet
                // With a pending change set, the removal is recorded through the audit tracker.
                // Otherwise it is removed directly under the activity's owner.
                if (changeSet != null) {
                    Audit.tracker.track(
                        Scene.DEVICE_MANAGER,
                        Action.DEVICE_REMOVE,
                        Stage.INITIAL,
                        StageCallback(3),
                        TaskBlock(changeSet, deviceId, null, 15)
                    )
                } else {
                    val owner = requireNotNull(activity.owner)
                    e_2.k0(owner, DrmRemoveBlock(deviceId, 3, null))
                }
                activity.onStage(Stage.AFTER_REMOVE)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DeviceManagerActivity.showFailure(activity, DeviceCallback(activity, 3))
            }
            Unit
        }
        12 -> {
            val activity: Activity = second as SsoSignActivity
            try {
                val intent = (first as SsoSignService).createResult(activity.callingPackage, activity.intent)
                // Checked after the possibly slow result call, so a cancelled coroutine never
                // reports RESULT_OK. The finally block still finishes the activity, which then
                // keeps its default result of RESULT_CANCELED.
                coroutineContext.ensureActive()
                activity.setResult(Activity.RESULT_OK, intent)
            } finally {
                activity.finish()
            }
            Unit
        }
        13 -> {
            val provider = (first as BookItemActions).provider
            val bookId = (second as BookItemState).book.id
            val syncRepository = provider.factory.invoke() as SyncRepository
            withContext(Dispatchers.Default, androidx.lifecycle.z_2(syncRepository, bookId, null, 23))
        }
        14 -> {
            GestureDetection.detect(first as PointerScope, GestureBlock(second as GestureState, null, 1))
            Unit
        }
        15 -> {
            val trialBook = first as TrialBook
            try {
                val removed = AppServices.repositories().bookRepository.removeFromShelf(trialBook.bookId, true)
                // A null result means nothing was removed, so the shelf UI is not touched.
                if (removed != null) {
                    withContext(Dispatchers.Main, ShelfRemovalBlock(second as ShelfHost, trialBook, null, 1))
                }
            } catch (e: Exception) {
                io.sentry.android.core.AppLog.error(
                    "GlobalTtsOverlay",
                    "[TRIAL] \u5168\u5c40\u79fb\u51fa\u4e66\u67b6\u5931\u8d25: " + e.message
                )
                // On failure, the error is logged and the overlay is updated on the main thread.
                withContext(Dispatchers.Main, OverlayBlock(2, 6, null))
            }
            Unit
        }
        16 -> collectOverlay()
        18 -> {
            val activity = second as EditFeedbackActivity
            AppServices.repositories().userRepository.submitFeedback(first as Feedback)
            activity.progressDialog.dismiss()
            activity.startActivity(Intent(activity, UserFeedbackListActivity::class.java))
            activity.finish()
            Unit
        }
        20 -> lookup()
        21 -> runOwned(arg)
        22 -> applyCommit()
        23 -> dispatchSync(arg)
        25 -> invokeBlock()
        26 -> payWithAlipay()
        27 -> processPayment()
        28 -> awaitFirst()
        else -> {
            val client = (first as PendingLogout).client
            val params = (second as androidx.recyclerview.widget.d_2).c as Map<*, *>
            val errno = client.A(params).errno
            // Both 0 and 200 count as accepted. Any other errno is only logged remotely, and the
            // branch returns true either way.
            if (errno != 0 && errno != 200) {
                RemoteLog.report("\u8fdc\u7aef\u767b\u51fa\u88ab\u62d2\u7edd errno=" + errno, "PendingRemoteLogout")
            }
            true
        }
    }

    private suspend fun collectOverlay(): Any? {
        val host = second as BaseActivity
        // If the controller cannot be obtained, nothing is collected and the handle is left as it
        // is.
        val controller = runCatching { AppServices.session().overlayController }.getOrNull() ?: return Unit
        // collect suspends until the flow ends or the coroutine is cancelled. The finally block
        // releases the overlay handle in both cases.
        try {
            controller.state.collect(StateCollector(9, host))
        } finally {
            host.overlayHandle?.release(3)
            host.overlayHandle = null
        }
    }

    private suspend fun lookup(): Any? {
        val query = second as String
        val store = first as io.sentry.android.sqlite.SdkRepository
        (store.b as AppDatabase).checkOpen()
        // An empty query yields no result.
        if (query.isEmpty()) {
            return null
        }
        val dataSource = store.d as android.support.v4.media.session.r
        val database = dataSource.b as AppDatabase
        return Transactions.execute(
            database,
            LookupQuery(null, dataSource, query, 7),
            QueryFallback(database, null, 19)
        )
    }

    private suspend fun runOwned(arg: Any?): Any? {
        val request = arg as OwnerRequest
        val syncRepository = second as SyncRepository
        var result: Any? = null
        val owner = coroutineContext[TaskOwner.Key]
        val lock = OwnerRegistry.lock
        lock.lock()
        // The active check and canRun run under the same lock, so the permission decision is made
        // as one step. With no TaskOwner in the context, only canRun decides.
        val allowed = try {
            owner?.checkActive()
            OwnerRegistry.canRun(request, syncRepository.api.dispatcher)
        } finally {
            lock.unlock()
        }
        // When the request is not allowed, null is returned and the job never runs.
        if (allowed) {
            val ownerContext = OwnerContext(request, owner)
            result = withContext(ownerContext, RepositoryJob(syncRepository, owner, ownerContext, null, 11))
        }
        return result
    }

    private suspend fun applyCommit(): Any? {
        val values = second as Pair<*, *>
        val syncRepository = first as SyncRepository
        // The pair holds (generation, force). Number accepts Int or Long, so Pair(3, true) gives
        // generation 3L.
        val generation = (values.first as Number).toLong()
        val force = values.second as Boolean
        return SyncRepository.applyCommit(syncRepository, generation, force)
    }

    private suspend fun dispatchSync(arg: Any?): Any? {
        val event = arg as SyncEvent
        val handler = (second as SyncSession).handler
        val holder = handler.holder
        val task = TaskBlock(handler, event, null, 10)
        // The job runs on the dispatcher of the session held by the handler's holder, not of the
        // captured session.
        val session = (holder.value as ScopeBox).value as SyncSession
        return e_2.j0(session.api.dispatcher, WrappedBlock(1, task, null))
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun invokeBlock(): Any? {
        val block = first as suspend (SyncState) -> Any?
        return block.invoke(second as SyncState)
    }

    private suspend fun payWithAlipay(): Any? {
        val payment = first as AlipayPayment
        val request = second as PaymentRequest
        try {
            if (!payment.isCurrent(request)) {
                return Unit
            }
            (request.progress as ProgressHud).show()
            val prepay = e_2.k0(request.owner as TaskOwner, ScopedBlock(request, null, 18)) as PrepayResponse?
            if (!payment.isCurrent(request)) {
                return Unit
            }
            val orderString = prepay?.payInfo?.orderString
            // A missing or blank order string is turned into an exception so it takes the same
            // reporting path as any other failure.
            if (orderString == null || orderString.isBlank()) {
                throw IllegalStateException("Empty Alipay prepay info")
            }
            (request.progress as ProgressHud).dismiss()
            // The Alipay call runs on the IO dispatcher after the progress HUD is dismissed. The
            // finally block dismisses it again.
            val result = withContext(Dispatchers.IO, AlipayBlock(payment, request, orderString, null, 8)) as Map<*, *>
            AlipayPayment.handleResult(payment, request, result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            if (payment.isCurrent(request)) {
                // The tagged reporter gets at most one report per request, while ErrorReporter
                // gets every failure. Errors from a request that is no longer current are dropped.
                if (!request.errorReported) {
                    request.errorReported = true
                    (request.reporter as io.sentry.util.LogWriterSetup).y(request.reportTag as String, e)
                }
                ErrorReporter.report(e)
            }
        } finally {
            (request.progress as ProgressHud).dismiss()
            // Clear the field only if it still holds this request, so a newer request that has
            // already replaced it stays current.
            if (payment.currentRequest === request) {
                payment.currentRequest = null
            }
        }
        return Unit
    }

    private suspend fun processPayment(): Any? {
        return PaymentProcessor.process(first as PaymentProcessor, second as PaymentOrder)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun awaitFirst(): Any? {
        val other = first as Deferred<Any?>?
        val deferred = second as CompletableDeferred<Any?>
        // With no other deferred, this just waits for the completable one.
        if (other == null) {
            return deferred.await()
        }
        // Whichever deferred completes first gives the result, and if the winner failed, its
        // exception is thrown here. When both are already complete, select prefers the first
        // clause, so the other deferred wins.
        return select<Any?> {
            other.onAwait { it }
            deferred.onAwait { it }
        }
    }
}

/** Mode 19 of ActionCoroutine (Compose bring-into-view on the reader state); its only builder is
 * SearchHighlightContinuation kind 2, built only by app/effects/SuspendingNode.java (a Compose
 * BringIntoView node copy that nothing references). Moved out unchanged: b4_2, ScopeHandle and
 * ReadiumViewState exist nowhere. */
private class ActionCoroutinePending2(private val first: Any?, private val second: Any?, private val mode: Int) {
    suspend fun invoke(arg: Any?): Any? {
        return when (mode) {
        19 -> applyReaderState()
        else -> throw IllegalArgumentException("mode $mode")
        }
    }

    private suspend fun applyReaderState(): Any? {
        b4_2.h(first as ScopeHandle, second as ReadiumViewState)
        return Unit
    }
}
