package app.alipay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.analytics.OnceReporter
import app.analytics.PromptAction
import app.analytics.SharedDispatchHolder
import app.api.ApiHolder
import app.bridge.CallbackAdapter
import app.callback.DialogResultCallback
import app.diagnostics2.ResultKind
import app.dialog.DeleteOrRetryDialog
import app.dialog.LoadingDialog
import app.dispatchers.AppDispatchers
import app.error.ErrorCode
import app.event.PurchaseNotifier
import app.checkout.PaymentMethodResolver
import app.sync3.SyncType
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.tools.download.DownloadManager
import drm.DrmCrypto
import org.greenrobot.eventbus.EventBus
import app.store.OrderTarget
import app.store.PayPalPaymentManager
import app.store.PurchaseStatusPoller
import app.tts2.ProviderFunction
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.util9.PurchaseAnalyticsContext
import app.vault.UserScope
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.network.TalneNiaApi
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.pelnetec.talnenia.ui.user.cart.CartBuySuccessActivity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import ui.toast.ToastUtils
import app.analytics.PaymentOutcome as PaymentEvent

/**
 * The store's order and payment flow: quotes products on the app's backend and opens the order
 * confirm screen, creates the order, hands it to the chosen payment method, polls the order's
 * payment status on the backend and reports the result to the screen.
 *
 * A manager made for a screen ([activity], with the [ItemSource] of the products the screen shows)
 * lives as long as the screen: when it is destroyed every job, dialog and session is released. A
 * manager made for an owner only (the reader's trial) creates orders.
 *
 * Whether an order is paid is only ever decided by the backend's payment status.
 */
class OrderPaymentManager private constructor(
    private val host: BaseActivity?,
    private val itemSource: ItemSource?,
    private val owner: UserScope?,
) {

    constructor(activity: BaseActivity, itemSource: ItemSource) : this(activity, itemSource, null)

    constructor(owner: UserScope) : this(null, null, owner)

    /** One checkout of the order confirm screen: the owner, the products and the quoted amount. */
    class Session(val owner: UserScope, val productIds: List<Long>, val amount: PaymentAmountEntity)

    /** The screen this manager works for. */
    val activity: BaseActivity
        get() = host ?: throw IllegalStateException("this OrderPaymentManager has no screen")

    /** Set once the screen is destroyed; nothing is shown or started after that. */
    @Volatile
    var isDestroyed = false

    /** The diagnostics span of the running checkout, reported once when its payment ends. */
    var checkoutSpan: OnceReporter? = null

    /** The holder of the session the running checkout pays for (see [checkout]). */
    var pendingSessionHolder: Any? = null

    /** The running checkout or payment job. */
    var paymentJob: Job? = null

    /** The quote or status job started by the store screens. */
    private var pendingJob: Job? = null

    private var session: Session? = null

    /** Counts payments; a retry dialog belongs to the payment it was shown for. */
    private var requestId = 0L
    private var retryDialog: DeleteOrRetryDialog? = null
    private var loadingDialog: LoadingDialog? = null

    /** Google Pay on this device (a stand-in: the Wallet service can't be had). */
    val googlePay: GooglePayClient by lazy { GooglePayClient(activity) }

    /** The browser switch of the PayPal checkout, whose return the screen's onNewIntent claims. */
    val browserSwitch: PayPalPaymentManager by lazy { PayPalPaymentManager(activity, CallbackAdapter(0, this)) }

    init {
        // The flag is set first, so it is already true while jobs, callbacks and listeners are
        // released.
        host?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                isDestroyed = true
                cancelJobs()
                removeCallbacks()
                clearListeners()
            }
        })
    }

    private fun api(): TalneNiaApi = SdkInitializer.core().api

    // region lifecycle and resets

    fun cancelJobs() {
        paymentJob?.cancel()
        paymentJob = null
        pendingJob?.cancel()
        pendingJob = null
    }

    fun removeCallbacks() {
        loadingDialog?.dismiss()
        loadingDialog = null
        retryDialog?.dismiss()
        retryDialog = null
    }

    fun clearListeners() {
        session = null
        pendingSessionHolder = null
        checkoutSpan = null
    }

    /** Stops the running payment; a later result or retry of it changes nothing. */
    fun resetPayment() {
        paymentJob?.cancel()
        paymentJob = null
        requestId++
        removeCallbacks()
    }

    fun resetSession() {
        session = null
        pendingSessionHolder = null
    }

    fun resetPendingJob() {
        pendingJob?.cancel()
        pendingJob = null
    }

    /** True when a new payment may start: the screen is alive and no payment is running. */
    fun isReady(): Boolean {
        val screen = host ?: return false
        return !isDestroyed && !screen.isFinishing && paymentJob?.isActive != true
    }

    /** Starts a checkout session for the owner, or null when the owner is no longer current. */
    fun createSession(owner: UserScope, productIds: List<Long>, amount: PaymentAmountEntity): Session? {
        if (isDestroyed || !owner.isCurrent() || productIds.isEmpty()) {
            return null
        }
        return Session(owner, ArrayList(productIds), amount).also { session = it }
    }

    private fun isCurrent(session: Session): Boolean =
        !isDestroyed && this.session === session && session.owner.isCurrent()

    // endregion

    // region store screens: quote, then the order confirm screen

    /**
     * Quotes the book's product with the given coupons and promotions and hands the quote
     * (a PaymentAmountEntity) to [onQuote]. A failed quote is shown to the user.
     */
    internal fun purchase(
        book: ProductDetailEntity,
        couponIds: List<Long>?,
        activityIds: List<Long>?,
        context: PurchaseAnalyticsContext,
        onQuote: (Any?) -> Any?,
        owner: UserScope,
    ): Job = activity.lifecycleScope.launch {
        val productIds = listOf(if (context.productId > 0L) context.productId else book.productId)
        val dialog = showLoading(R.string.loading)
        try {
            owner.ensureCurrent()
            val amount = quote(productIds, couponIds.orEmpty(), activityIds.orEmpty())
            if (amount != null && owner.isCurrent() && !isDestroyed) {
                onQuote(amount)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handlePaymentError(e, listOf(context.resourceId), null, owner) { }
        } finally {
            dialog.dismiss()
        }
    }

    /**
     * The backend's quote for the products with the given coupons and promotions, or null when it
     * quoted nothing. With [ignoreRepeatPurchased] the products the user owns already are left out.
     */
    suspend fun quote(
        productIds: List<Long>,
        couponIds: List<Long>,
        activityIds: List<Long>,
        ignoreRepeatPurchased: Boolean = false,
    ): PaymentAmountEntity? = withContext(AppDispatchers.io) {
        api().getPayAmountEntity(productIds, couponIds, activityIds, 0, ignoreRepeatPurchased)
    }

    /** The promotion screen's buy button: quotes the selected books and opens the order screen. */
    fun startPurchaseValidation(products: List<Book>, activityIds: List<Long>) {
        val owner = SdkInitializer.core().account.currentOwner()
        val productIds = products.map { it.productId }
        pendingJob?.cancel()
        pendingJob = activity.lifecycleScope.launch {
            quoteAndConfirm(productIds, activityIds, owner, false) { error ->
                // Books the user owns already are left out of a second quote.
                requestPayment(products, activityIds, owner)
                error
            }
        }
    }

    /**
     * Quotes the books again, leaving out the ones the owner has bought already, and opens the
     * order screen with that quote.
     */
    fun requestPayment(products: List<Book>, activityIds: List<Long>, owner: UserScope) {
        val productIds = products.map { it.productId }
        pendingJob?.cancel()
        pendingJob = activity.lifecycleScope.launch {
            quoteAndConfirm(productIds, activityIds, owner, true, null)
        }
    }

    private suspend fun quoteAndConfirm(
        productIds: List<Long>,
        activityIds: List<Long>,
        owner: UserScope,
        ignoreRepeatPurchased: Boolean,
        onRepeatPurchase: ((Any?) -> Any?)?,
    ) {
        if (productIds.isEmpty()) return
        val dialog = showLoading(R.string.loading)
        try {
            owner.ensureCurrent()
            val amount = quote(productIds, emptyList(), activityIds, ignoreRepeatPurchased)
            if (amount == null || !owner.isCurrent() || isDestroyed) return
            openOrderConfirm(amount, owner)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handlePaymentError(e, productIds.map { it.toString() }, null, owner, onRepeatPurchase ?: { })
        } finally {
            dialog.dismiss()
        }
    }

    /** Opens the order confirm screen with [amount] for [owner], from [screen] (this manager's screen by default). */
    internal fun openOrderConfirm(amount: PaymentAmountEntity, owner: UserScope, screen: Context = activity) {
        val intent = Intent(screen, OrderConfirmActivity::class.java)
            .putExtra("PaymentAmountEntity", ApiHolder.json.encodeToString(amount))
            .putExtra("owner", owner.userId)
            .putExtra("checkout_owner_generation", owner.generation)
            .putExtra("checkout_owner_process", OrderConfirmActivity.PROCESS_TOKEN)
        screen.startActivity(intent)
    }

    /**
     * A failed quote or order of the store screens. A repeat purchase (some books are owned
     * already) is shown in a dialog whose OK goes on with [onSuccess], the caller's way on; any
     * other failure is shown as a toast, as [message] when one is given. Nothing happens for a
     * destroyed screen or an owner that changed.
     */
    fun handlePaymentError(
        error: Throwable,
        bookIds: List<*>?,
        message: String?,
        host: UserScope,
        onSuccess: (Any?) -> Any?,
    ) {
        if (isDestroyed || !host.isCurrent()) return
        if (error is ApiException && error.errno == ErrorCode.REPEAT_PURCHASE.code) {
            Log.i("OrderPayment", "repeat purchase for ${bookIds.orEmpty()}")
            val screen = this.host
            if (screen == null || screen.isFinishing) return
            // The backend's message tells which books are owned; the user decides whether to go on.
            AlertDialog.Builder(screen)
                .setMessage(message ?: error.msg ?: error.message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    if (!isDestroyed && host.isCurrent()) onSuccess(error)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            return
        }
        if (message != null) ToastUtils.showToast(message) else ToastUtils.showErrorToast(error)
    }

    /**
     * Creates an order for the products at their current quote (the reader's trial). Gives the
     * order id, or null when the backend quoted nothing.
     */
    suspend fun createOrder(productIds: List<Long>, owner: UserScope): String? = withContext(AppDispatchers.io) {
        this@OrderPaymentManager.owner?.ensureCurrent()
        owner.ensureCurrent()
        val amount = quote(productIds, emptyList(), emptyList()) ?: return@withContext null
        owner.ensureCurrent()
        api().createPaymentOrder(productIds, amount)
    }

    // endregion

    // region order confirm screen: order, payment, status

    /**
     * Creates the order for the session's products on the backend, gives its id to [onComplete]
     * and pays it with [payType]. [holder] is the session holder stored on the manager before the
     * job started; once another checkout replaced it, this one stops. When the linked purchase
     * matched the quote, [onLinked] gets the new order id.
     */
    internal suspend fun checkout(
        holder: Any?,
        session: Session,
        amount: PaymentAmountEntity,
        payType: String,
        purchaseContext: PurchaseAnalyticsContext?,
        onComplete: (Any?) -> Any?,
        productIds: List<Long>,
        onLinked: ((Any?) -> Any?)?,
        linkedMatches: Boolean,
    ) {
        if (pendingSessionHolder !== holder || !isCurrent(session)) return
        val orderId = try {
            withContext(AppDispatchers.io) {
                session.owner.ensureCurrent()
                api().createPaymentOrder(productIds, amount)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                if (isCurrent(session)) {
                    finishSpan(ResultKind.FAILURE)
                    ToastUtils.showErrorToast(e)
                }
            }
            return
        }
        withContext(Dispatchers.Main) {
            if (orderId.isNullOrEmpty() || pendingSessionHolder !== holder || !isCurrent(session)) {
                if (orderId.isNullOrEmpty() && isCurrent(session)) {
                    finishSpan(ResultKind.EMPTY)
                    dispatch(PaymentEvent.EMPTY_RESPONSE, PromptAction.DISMISS)
                }
                return@withContext
            }
            onComplete(orderId)
            if (linkedMatches) onLinked?.invoke(orderId)
            pay(session, orderId, amount, payType, purchaseContext)
        }
    }

    /** Pays an order that exists already (the order screen opened for an unpaid order). */
    internal fun payExistingOrder(
        orderId: String,
        amount: PaymentAmountEntity,
        payType: String,
        purchaseContext: PurchaseAnalyticsContext?,
        session: Session,
    ) {
        if (!isCurrent(session)) return
        paymentJob?.cancel()
        paymentJob = activity.lifecycleScope.launch {
            pay(session, orderId, amount, payType, purchaseContext)
        }
    }

    private suspend fun pay(
        session: Session,
        orderId: String,
        amount: PaymentAmountEntity,
        payType: String,
        purchaseContext: PurchaseAnalyticsContext?,
    ) {
        // An order with nothing to pay (a free book, or a coupon that covers it) goes to no provider:
        // the backend completes it on creation and its payment status says so.
        val outcome = if (amount.actualAmount <= 0f) PaymentOutcome.SUCCESS else PaymentProviders.pay(activity, payType, orderId, amount)
        if (!isCurrent(session)) return
        when (outcome) {
            // The provider's word is not enough: the backend must report the order as paid.
            PaymentOutcome.SUCCESS, PaymentOutcome.SUCCESS_ALT -> {
                if (pollOrderResult(orderId) && isCurrent(session)) {
                    // The snapshot of the paid products, built as the order screen builds its own (showWechatGuide).
                    val credentials = SdkInitializer.requireSdk().userRepository.bindShelf(session.owner)
                        ?.let { downloads -> DownloadManager.currentSession().accessToken?.let { DrmCrypto.loadEpochRecord(downloads, it, null) } }
                    val paid = PaymentMethodResolver.resolve(amount, session.productIds, emptyList())
                    notifyPaid(orderId, PurchaseSnapshot(session.owner, credentials, paid.primary, paid.secondary))
                    onPaid(purchaseContext)
                } else if (isCurrent(session)) {
                    dispatch(PaymentEvent.PAYMENT_PENDING, PromptAction.DISMISS)
                    ToastUtils.showShortToast(R.string.pay_error)
                }
            }
            PaymentOutcome.CANCEL -> {
                finishSpan(ResultKind.EMPTY)
                dispatch(PaymentEvent.PAYMENT_CANCELLED, PromptAction.DISMISS)
                ToastUtils.showShortToast(R.string.pay_canceled)
            }
            PaymentOutcome.EXCEPTION -> {
                finishSpan(ResultKind.FAILURE)
                dispatch(PaymentEvent.PAYMENT_FAILED, PromptAction.DISMISS)
                ToastUtils.showShortToast(R.string.pay_error)
            }
            PaymentOutcome.FAILURE -> {
                finishSpan(ResultKind.FAILURE)
                showRetryDialog(session, orderId, amount, payType, purchaseContext)
            }
        }
    }

    /**
     * Asks the backend for the order's payment status with the order screen's
     * [PurchaseStatusPoller] (the first commit's, as [ProviderFunction] 5 builds it) and tells
     * whether it reported the order as paid. An order id that is not a number is never paid.
     */
    suspend fun pollOrderResult(orderId: String): Boolean {
        val id = orderId.toLongOrNull() ?: return false
        val dialog = showLoading(R.string.getting_order_payment_results)
        try {
            val poller = ProviderFunction(5).invoke() as PurchaseStatusPoller
            return poller.pollUntilPurchased(OrderTarget(id, 0L)) { }
        } finally {
            dialog.dismiss()
        }
    }

    private fun onPaid(purchaseContext: PurchaseAnalyticsContext?) {
        finishSpan(ResultKind.SUCCESS)
        dispatch(PaymentEvent.PAYMENT_SUCCESS, PromptAction.CONFIRM)
        Log.i("OrderPayment", "order paid, product ${purchaseContext?.productId}, items ${itemSource?.items}")
        val screen = activity
        screen.startActivity(Intent(screen, CartBuySuccessActivity::class.java))
        screen.setResult(Activity.RESULT_OK)
        screen.finish()
    }

    /**
     * A payment screen of a provider returned. A cancelled one ends the payment as cancelled;
     * any other result is settled by the status poll of the payment itself.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode != PAYMENT_REQUEST_CODE || isDestroyed || session == null) return
        if (resultCode == Activity.RESULT_CANCELED) {
            finishSpan(ResultKind.EMPTY)
            dispatch(PaymentEvent.PAYMENT_CANCELLED, PromptAction.DISMISS)
            ToastUtils.showShortToast(R.string.pay_canceled)
        }
    }

    private fun showRetryDialog(
        session: Session,
        orderId: String,
        amount: PaymentAmountEntity,
        payType: String,
        purchaseContext: PurchaseAnalyticsContext?,
    ) {
        val id = requestId
        val dialog = DeleteOrRetryDialog(activity, 1)
        dialog.listener = DialogResultCallback { _, action, _ ->
            if (dismissIfCurrent(dialog, id)) {
                if (action == "retry") {
                    dispatch(PaymentEvent.PAYMENT_FAILED_RETRY, PromptAction.CONFIRM)
                    payExistingOrder(orderId, amount, payType, purchaseContext, session)
                } else {
                    dispatch(PaymentEvent.PAYMENT_FAILED_RETRY, PromptAction.FEEDBACK)
                }
            }
        }
        dialog.setOnCancelListener(CancelListener(this, dialog, id))
        // The new dialog is stored before the old one is dismissed, so at most one stays open.
        val previous = retryDialog
        retryDialog = dialog
        previous?.dismiss()
        dialog.show()
    }

    /** Dismisses [dialog] when it is the retry dialog of payment [id]; false for an older one. */
    fun dismissIfCurrent(dialog: DeleteOrRetryDialog, id: Long): Boolean {
        if (retryDialog !== dialog || requestId != id) return false
        retryDialog = null
        dialog.dismiss()
        return true
    }

    // endregion

    private fun showLoading(textRes: Int): LoadingDialog {
        val builder = LoadingDialog.Builder(activity)
        builder.b = false
        builder.d = activity.getString(textRes)
        val dialog = LoadingDialog(builder)
        loadingDialog?.dismiss()
        loadingDialog = dialog
        if (!isDestroyed) dialog.show()
        return dialog
    }

    private fun finishSpan(result: ResultKind) {
        checkoutSpan?.report(result)
        checkoutSpan = null
    }

    private fun dispatch(event: PaymentEvent, action: PromptAction) {
        SharedDispatchHolder.dispatchFactory.dispatch(event, action)
    }

    companion object {
        /** The request code of a provider's payment screen. */
        const val PAYMENT_REQUEST_CODE = 0x5041

        /**
         * An order the backend reported paid (type 1): the purchases and the shelf are synced as
         * SYNC_WHILE_PAYMENT_SUCCESS, then a [PurchaseNotifier] goes to the book's detail, whose notifyPurchase posts the
         * [app.event.PurchaseEvent] for the shelf once; with no detail open, the call here posts it.
         */
        suspend fun notifyPaid(orderId: String, snapshot: PurchaseSnapshot) {
            val sync = SdkInitializer.requireSdk().syncClient
            runCatching { sync.runSyncRequest(SyncType.SYNC_WHILE_PAYMENT_SUCCESS, null) { sync.syncPurchasedData(); sync.syncShelfList() } }
                .onFailure { if (it is CancellationException) throw it else ErrorReporter2.reportError(it) }
            withContext(Dispatchers.Main) { PurchaseNotifier(1, orderId, snapshot).also { EventBus.getDefault().post(it) }.notifyPurchase() }
        }
    }
}
