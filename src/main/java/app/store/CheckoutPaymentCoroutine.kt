/*
 * Holds three suspend routines. Each wraps one UI-bound job in try/catch/finally so that cleanup
 * runs on every exit path. runCheckout shows a loading dialog and fetches a page through
 * RetryHelper.retry. It gates that page through the activity's PickerConfig, then either proceeds
 * to checkout or passes the error to the payment helper. runLogin runs a session check on the view
 * model's IO dispatcher, and sometimes a second check. It applies the result only while its
 * session snapshot and tick are still current, and clears the pending fields if it still owns
 * them. runShare shares only while the lifecycle is at least STARTED, then re-enables the trigger
 * view.
 */
package app.store

import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import app.account.LoginEntryAction
import app.account.LoginEntryHandler
import app.account.LoginEntryUiState
import app.account.LoginEntryViewModel
import app.account.LoginResultAction
import app.account.SessionCheckBlock
import app.account.SessionState
import app.account.SsoCard
import app.analytics.CheckoutTracking
import app.analytics.OnceReporter
import app.analytics.ValidationStage
import app.entity.SessionAuthResult
import app.callback.TrackerCallback
import app.tts4.BaseActivity
import app.login.LoginHelpers
import app.tts4.SdkInitializer
import app.dialog.LoadingDialog
import app.dispatch.TaggedHolder
import app.network2.ErrorWrapper
import app.lifecycle.LifecycleDispatchObserver
import entity.store.serializers.ProductType
import app.tts2.ProviderFunction
import app.quote.PickerConfig
import app.report.ReportStatus
import app.request.OrderRequestBlock
import app.retry.CoroutineRetryConfig
import app.scope.ScopeComposite
import app.share.ShareHelper
import app.support2.RetryHelper
import app.sync.TickLock
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallbackDispatcher
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * The class keeps no state of its own; every value comes from parameters or from the objects
 * passed in.
 */
class CheckoutPaymentCoroutine {

    /** 显示加载框并重试校验，通过后继续下单，失败时交给支付助手处理。 */
    suspend fun runCheckout(
        loadingDialog: LoadingDialog,
        item: TaggedHolder,
        activity: OrderConfirmActivity,
        productId: Int?,
        reporter: OnceReporter?,
        pendingInfo: ValidationStage,
    ) {
        // The cast and the reads below happen before the try, so a failure here skips the dialog
        // and the finally block.
        val product = (item.target as ActiveDownload)
        val picker: PickerConfig = activity.checkoutState
        // Captured before the request so that a cancellation can later ask
        // SdkInitializer.hasCftStatusChangedSince whether anything changed during this run.
        val startTime = System.currentTimeMillis()
        try {
            loadingDialog.show()
            // The returned page may be null; later steps proceed to checkout only with a non-null
            // page.
            val page = RetryHelper.retry(
                ProviderFunction(6),
                ReaderCallbackDispatcher(1, SdkInitializer, SdkInitializer::class.java, "hasCftStatusChangedSince", "hasCftStatusChangedSince(J)Z", 0, 11),
                CoroutineRetryConfig(2, 4, null),
                OrderRequestBlock(activity, product, null, 12)
            )
            // A false from select ends the run quietly, but the finally block still dismisses the
            // dialog and refreshes the buy button.
            if (!picker.select(item, page)) {
                return
            }
            // When a productId is given, applyProducts must accept it; a missing listener counts
            // as a refusal. FAILED is set only if this item is still the active one.
            if (picker.status == LoadStatus.READY && page != null) {
                val checked = productId
                if (checked != null) {
                    val listener = activity.applyProducts
                    if (listener == null || !listener.applyProducts(checked, product.tag, page)) {
                        if (picker.isActive(item)) {
                            picker.status = LoadStatus.FAILED
                        }
                        return
                    }
                }
            }
            // Reported before the final check, so it also runs when status is not READY or the
            // page is null.
            CheckoutTracking.tracker.reportResult(reporter, page)
            if (picker.status == LoadStatus.READY && page != null) {
                activity.proceedCheckout(product, page)
            }
        } catch (error: Throwable) {
            // ensureActive rethrows if this coroutine itself was cancelled. Otherwise the owner is
            // notified, and the error is rethrown unless its message is "Parent job is Completed"
            // and the status changed since startTime. In that case it falls through to failure
            // handling.
            if (error is CancellationException) {
                coroutineContext.ensureActive()
                activity.checkoutOwner.onCheckoutCancelled()
                val changed = SdkInitializer.hasCftStatusChangedSince(startTime)
                // 父任务已结束且状态在开始后已变化时，不按取消处理
                if (!(error.message == "Parent job is Completed" && changed)) {
                    throw error
                }
            }
            // Failure handling runs only for the active item. Cancellations are not reported, and
            // the helper receives a new ArrayList copy of product.items.
            if (picker.isActive(item)) {
                picker.status = LoadStatus.FAILED
                val tracker = CheckoutTracking.tracker
                if (error !is CancellationException && reporter != null) {
                    reporter.report(ReportStatus.FAILURE, ErrorWrapper.wrap(error), TrackerCallback(10, tracker))
                }
                val helper = activity.orderPaymentHelper
                val items = ArrayList(product.items)
                val owner = activity.checkoutOwner
                helper.handlePaymentError(
                    error, items, null, owner, ReaderLambda2(activity, pendingInfo, item, 13)
                )
            }
        } finally {
            // Runs on success, early return and failure alike, so the dialog never stays open
            // after this method exits.
            loadingDialog.dismiss()
            if (picker.isActive(item)) {
                activity.updateBuyButton()
            }
        }
    }

    /** 在后台执行会话检查，结束时清理当前会话。 */
    suspend fun runLogin(
        viewModel: LoginEntryViewModel,
        uiState: ScopeComposite?,
        sessionStateSnapshot: SessionState,
        loginEntryState: LoginEntryAction,
        tick: Long,
        loginScene: SsoCard,
        tracker: LoginEntryHandler,
    ) {
        try {
            val result: SessionAuthResult? = try {
                // Cancellation marks uiState cancelled and propagates. Any other exception is
                // stored with setError and turns the result into null, so the flow continues
                // without a result.
                withContext(viewModel.ioDispatcher, SessionCheckBlock(sessionStateSnapshot, loginScene, null, 1)) as SessionAuthResult?
            } catch (e: CancellationException) {
                if (uiState != null) {
                    uiState.cancelled.set(true)
                }
                throw e
            } catch (e: Exception) {
                viewModel.setError(e)
                null
            }
            // If another login replaced the pending session during the check, this run stops; the
            // finally block then leaves that newer session's fields alone.
            if (viewModel.pendingSession !== sessionStateSnapshot) {
                return
            }
            // Because of short-circuiting, loginEntryState is invoked only for a non-null result
            // flagged shouldRecheck. Any non-cancellation failure of the second check yields
            // false.
            val confirmed = if (result != null && result.shouldRecheck && loginEntryState.invoke()) {
                try {
                    withContext(viewModel.ioDispatcher, SessionCheckBlock(sessionStateSnapshot, loginScene, null, 0)) as Boolean
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
            if (viewModel.pendingSession === sessionStateSnapshot) {
                val current = sessionStateSnapshot.holder.current()
                val expected = sessionStateSnapshot.expected
                // The result is applied only if the holder still has the expected object at the
                // snapshot's revision; otherwise it is dropped without notice.
                if (current === expected && expected.revision() == sessionStateSnapshot.revision) {
                    val action = LoginResultAction(
                        viewModel,
                        sessionStateSnapshot,
                        result,
                        loginScene,
                        uiState,
                        tracker,
                        confirmed,
                        loginEntryState
                    )
                    // 只有触发时的 tick 仍是最新的才执行
                    synchronized(TickLock.lock) {
                        // The comparison and the action both run while holding TickLock.lock, so
                        // code that takes the same lock cannot interleave with them.
                        if (TickLock.currentTick == tick) {
                            action.invoke()
                        }
                    }
                }
            }
        } finally {
            // Only the run that still owns the pending session clears the four pending fields and
            // pushes an updated state copy.
            if (viewModel.pendingSession === sessionStateSnapshot) {
                viewModel.pendingSession = null
                viewModel.pendingResult = null
                viewModel.pendingExtra = null
                viewModel.pendingMarker = null
                viewModel.updateState(
                    LoginEntryUiState.copyWith(
                        viewModel.currentState(),
                        false,
                        null,
                        false,
                        47
                    )
                )
            }
        }
    }

    /** 生命周期至少为 STARTED 时执行分享，结束后恢复按钮可用。 */
    suspend fun runShare(
        activity: BaseActivity,
        titleLayout: CommTopTitleLayout,
        position: () -> ProductType,
        price: Long,
        onResult: (Any?, Any?, Any?) -> Any?,
        view: ImageView,
        scope: CoroutineScope,
    ) {
        // Registered for the duration of the share and removed in finally, so the observer never
        // outlives this call.
        val observer = LifecycleDispatchObserver(2, scope.coroutineContext.job)
        activity.lifecycle.addObserver(observer)
        try {
            // Below STARTED the share is skipped silently, but the view is still re-enabled.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                ShareHelper.share(titleLayout, position(), price, onResult)
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // If the scope was cancelled, ensureActive rethrows here and skips the toast and the
            // log.
            scope.coroutineContext.ensureActive()
            ToastUtils.showShortToast(R.string.share_failed)
            LoginHelpers.logError(exception)
        } finally {
            activity.lifecycle.removeObserver(observer)
            // Re-enabled on every exit path, including cancellation.
            view.isEnabled = true
        }
    }

}
