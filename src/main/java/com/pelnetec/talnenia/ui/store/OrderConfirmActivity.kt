/*
 * Shows an order confirmation screen: it gets a price quote, shows the products, coupon and
 * totals, lets the user pick a payment method, and hands the checkout to OrderPaymentManager.
 * onCreate picks one launch path, binds the views, loads paymentAmountEntity, creates
 * orderPaymentHelper and calls requestQuote. requestQuote stores a PaymentRequest token in
 * checkoutState and starts QuoteLoadBlock. refreshBuyButton, submitCheckout and the buy click only
 * trust a quote whose token is still current. A web purchase record saved with the instance state
 * can reopen the screen in a verification-only mode, and onNewIntent passes browser-switch returns
 * to the payment manager's coordinator.
 */
package com.pelnetec.talnenia.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.attempt.PaymentAttempt
import app.alipay.OrderPaymentManager
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTextSource
import app.alipay.PaymentOutcome
import app.alipay.PurchaseSnapshot
import listeners.CouponPickListener
import app.browserswitch.ReturnCanceled
import app.store.ReturnResult
import app.browserswitch.ReturnSuccess
import app.callbacks.ActionDispatcher2
import app.callbacks.GuideUrlFetchTask
import app.callbacks.WebPurchaseVerifyTask
import app.checkout.PaymentMethodResolver
import app.constants.Language
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import app.coupon.CouponState
import com.pelnetec.talnenia.tools.download.DownloadManager
import drm.DrmCrypto
import app.dialog.ItemListDialog
import app.dialog.MultiModeDialog
import entity.store.serializers.LinkedPurchaseConfirmationContext
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import app.epub.ValueDispatcher
import app.format.ByteUtils
import app.guide.WechatGuides
import app.core2.ObjectHolder
import app.api.ApiHolder as JsonProvider
import app.dialog.LoadingDialog
import app.quote.CheckoutStateHolder
import com.ralterix.lib.base.ResourceUtil as ResUtils
import app.state.StateRecord
import app.store.BrowserSwitchRequest
import app.store.BrowserSwitchState
import app.store.ConflictDialog
import app.store.StoreItem
import app.store.OrderSnapshotHandler as CredentialPrepareTask
import app.store.GuideCheckoutTask
import app.store.GuidePrefetchBlock
import app.store.Identity
import app.store.LaunchMode
import app.store.LoadState
import app.store.OrderConfirmCallback
import app.store.OrderConfirmDismissListener
import app.store.OrderConfirmPopup
import app.store.OrderConfirmAction
import app.store.OrderConfirmProvider
import app.store.OrderTarget
import app.store.PaymentRequest
import app.store.PaymentReturnInfo
import app.store.PaymentTokenHandler
import app.store.PendingWebPurchaseStore
import app.store.ProductAdapter
import app.store.ProductTarget
import app.store.PurchaseTarget
import app.store.PurchaseViewModel
import app.store.QuoteLoadBlock
import app.store.QuoteResult
import app.store.VerificationErrorLogger
import app.store.GrantRecord
import app.store.Links as WechatGuide
import app.token.AttemptToken
import analytics.Analytics
import app.tts2.ProviderFunction
import app.dispatchers.AppDispatchers
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.TtsConfig
import app.tts4.SdkInitializer
import app.ui.sheet.SheetController
import ui.toast.ToastUtils
import v9.Logger2
import app.util9.AppUtil
import app.util9.CoverUtils
import app.util9.FormatUtils
import app.util9.PayType
import app.util9.PurchaseAnalyticsContext
import app.util9.PurchaseSources
import app.vault.UserScope
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.group.GroupSideAlignLayout
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.google.android.gms.internal.play_billing.g0_2
import com.pelnetec.talnenia.R
import app.analytics.ValidationStage
import app.analytics.EventRecorder
import app.analytics.ItemState
import app.analytics.ProductScreen
import app.analytics.SharedDispatchHolder
import app.analytics.CheckoutInfo
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import com.pelnetec.talnenia.ui.reader.readium.ReaderSuspendTask
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.ui.widgets.WidgetMineItemLayout
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import java.util.UUID
import java.util.concurrent.CancellationException

class OrderConfirmActivity : BaseActivity(), View.OnClickListener {

    /**
     * Lazily built holder that getWebPurchaseState casts to PurchaseViewModel. The purchaseRequest
     * it carries pairs a PurchaseTarget key with a PurchaseSnapshot value, and its extra is read
     * as the record id in onSaveInstanceState.
     */
    private val webPurchaseSession = lazy(OrderConfirmProvider(this, 1))
    /**
     * Read in onCreate as a PendingWebPurchaseStore, to look up the pending record whose id was
     * saved in the instance state.
     */
    val webPurchaseRepository = lazy(OrderConfirmProvider(this, 2))
    private val factoryValue = lazy(ProviderFunction(5))
    /**
     * -1 means no existing order. onCreate replaces it from the saved request or the "orderId"
     * extra. A positive id selects LOAD_BY_ORDER_ID, and on the buy click -1 routes to
     * submitCheckout instead of payExistingOrder.
     */
    var orderId = -1L
    /**
     * The last chosen payment style is read from app config, with card as the default.
     * updatePayTypeSelection writes every new choice back under the same key.
     */
    var payType: String =
        ValueDispatcher.getAppConfig().getString("LastPaymentStyle", PayType.PAY_TYPE_CARD.value)!!
    /**
     * Shared quote state: token holds an ObjectHolder wrapping the PaymentRequest, state is a
     * LoadState, and result holds a QuoteResult. It starts EMPTY, and a result counts only while
     * isCurrent(token) holds for the token that asked for it.
     */
    val checkoutState = CheckoutStateHolder().apply {
        onStateChanged = OrderConfirmCallback(this@OrderConfirmActivity, 5)
        state = LoadState.EMPTY
    }
    /**
     * Filled by applyQuoteResult. submitCheckout checks whether it is empty in mode 1, and that
     * decides whether the copied amount carries an empty coupon list.
     */
    var selectedCouponIds: ArrayList<Long> = ArrayList()
    /**
     * The coupons that applyQuoteResult picked from the quote. submitCheckout puts them into the
     * amount copy it sends to the payment helper.
     */
    var selectedCoupons: ArrayList<CouponEntity> = ArrayList()

    private lateinit var singleBookCoverImageView: AdaptiveImageView
    private lateinit var singleBookNameTextView: TextView
    private lateinit var singleBookPriceTextView: TextView
    private lateinit var singleBookContainerLayout: ConstraintLayout
    private lateinit var totalProductCountLayout: GroupImageTextLayout
    private lateinit var creditCardLayout: ConstraintLayout
    private lateinit var paypalLayout: ConstraintLayout
    private lateinit var alipayLayout: GroupImageTextLayout
    private lateinit var googlePayLayout: GroupImageTextLayout
    private lateinit var wechatGuideLayout: ConstraintLayout
    private lateinit var buyButton: Button
    private lateinit var cardCheckImageView: ImageView
    private lateinit var paypalCheckImageView: ImageView
    private lateinit var alipayCheckImageView: ImageView
    private lateinit var googlePayCheckImageView: ImageView
    private lateinit var bottomNeedPayTextView: TextView
    private lateinit var bottomNeedPayApproxTextView: TextView
    private lateinit var unbindHelperTextView: TextView
    private lateinit var useCouponLayout: WidgetMineItemLayout
    private lateinit var totalAmountLayout: GroupSideAlignLayout
    private lateinit var hasPurchaseLayout: RelativeLayout
    private lateinit var purchasedTextView: TextView
    private lateinit var needPayTextView: TextView
    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var productAdapter: ProductAdapter

    // Set once in onCreate when a web purchase is restored for verification only
    var verificationOnly = false

    /**
     * Time of the last accepted buy tap, for the 3000 ms debounce in onClick. It is reset to 0
     * when Google Pay is unavailable, so the next tap is not swallowed.
     */
    var lastClickTime = 0L
    private lateinit var paymentAmountEntity: PaymentAmountEntity

    /**
     * The one coupon that requestQuote puts into the couponIds it builds, and that
     * updateCouponDisplay shows. It is set from the quote, from the launch extra's best usable
     * coupon, or by the coupon picker.
     */
    var selectedCoupon: CouponEntity? = null
    /**
     * The running quote coroutine. Each requestQuote cancels it before starting a new one, and
     * onDestroy cancels it too.
     */
    var quoteJob: Job? = null
    lateinit var orderPaymentHelper: OrderPaymentManager
    /**
     * The coroutine that verifies a restored web purchase record. resumeWebPurchase starts another
     * only when this one is null or no longer active.
     */
    var verificationJob: Job? = null
    var webPurchaseRecord: GrantRecord? = null
    /**
     * Verification job for a live web purchase session. A new resumeWebPurchase run replaces it,
     * and the buy click cancels it and sets it to null before paying.
     */
    var webPurchaseJob: Job? = null
    /**
     * Set by refreshBuyButton. It is true only when the current token's quote is READY and carries
     * an amount.
     */
    var hasQuote = false
    /**
     * The linked-purchase conflict dialog. While it is showing, the buy click does nothing, and
     * onDestroy dismisses it.
     */
    var currentDialog: ConflictDialog? = null
    /**
     * Holds the product id whose guide URL sits in cachedGuideUrl. fetchGuideUrl and the guide
     * click compare it with the current product before reusing the URL.
     */
    var cachedOrderId: Long? = null
    var cachedGuideUrl: String? = null
    /**
     * Present only for launches without an order id that carry a linked-purchase extra. Its
     * context is a LinkedPurchaseConfirmationContext, its amount the quote the context was checked
     * against, generation counts quote requests, and submitted blocks a second checkout.
     */
    var linkedPurchaseContext: SheetController? = null
    lateinit var checkoutOwner: UserScope           // 记录启动时的所属用户，用于所有用户相关操作的校验
    /**
     * Quote mode sent as trialCalType. In applyQuoteResult, 0 keeps the coupons the server marked
     * selected and any other value keeps the request's couponIds. The coupon picker sets it to 1.
     */
    var checkoutMode = 0
    internal var productPurchaseContext: PurchaseAnalyticsContext? = null

    /**
     * Takes a loaded quote. The field is assigned before renderAmount because renderAmount reads
     * the field as well as the argument. For example, in mode 0 with coupons A(selected=1) and
     * B(selected=0), only A is kept. In mode 1 with request couponIds [B], only B is kept, and
     * selectedCoupon becomes the first kept coupon or null. Last, for a single positive product
     * id, the guide URL is fetched ahead of time. Cancellation is rethrown so the coroutine stops,
     * while any other failure is only logged because the guide is optional.
     */
    suspend fun applyQuoteResult(request: PaymentRequest, amount: PaymentAmountEntity) {
        paymentAmountEntity = amount
        getPaymentAmountEntity()
        val mode = request.trialCalType
        amount.mode = mode
        val coupons = amount.couponList ?: emptyList()
        val chosen = coupons.filter { coupon ->
            if (mode == 0) {
                coupon.selected == 1
            } else {
                request.couponIds.contains(coupon.couponId)
            }
        }
        selectedCoupons = ArrayList(chosen)
        selectedCouponIds = ArrayList(chosen.map { coupon -> coupon.couponId })
        selectedCoupon = chosen.firstOrNull()
        checkoutMode = mode
        renderAmount(amount)
        val productId = getFirstProductId() ?: return
        try {
            fetchGuideUrl(productId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger2.warn("OrderConfirm", "[ORDER_CONFIRM] prepare guide url failed")
        }
    }

    /**
     * Builds the analytics payload for the checkout spans. Without an order id the coupon count is
     * 1 or 0, depending on selectedCoupon. With an order id it counts the quote coupons that have
     * selected == 1, giving 0 when no amount is loaded. The product count prefers the linked
     * context's ids, then the amount's product list, then 0.
     */
    private fun diagnosticCheckout(): CheckoutInfo {
        val amount = if (::paymentAmountEntity.isInitialized) getPaymentAmountEntity() else null
        val currentOrderId = this.orderId.takeIf { it > 0L }
        val couponCount = if (currentOrderId == null) {
            if (selectedCoupon == null) 0 else 1
        } else if (amount != null) {
            val coupons = amount.couponList
            if (coupons != null && !coupons.isEmpty()) {
                coupons.count { coupon -> coupon.selected == 1 }
            } else {
                0
            }
        } else {
            0
        }
        val productCount = linkedPurchaseContext
            ?.let { (it.context as LinkedPurchaseConfirmationContext?)?.productIds?.size }
            ?: amount?.getProductIdList()?.size
            ?: 0
        return CheckoutInfo(
            getPurchaseSource(),
            currentOrderId,
            productCount,
            couponCount
        )
    }

    /**
     * Records the submitted event and opens a started/finished span, with diagnosticCheckout as
     * its data supplier. The span is stored on the helper's checkoutSpan. Both checkout paths call
     * this before handing over to the helper.
     */
    fun startCheckout() {
        trackCheckoutEvent(ProductScreen.PAY, ItemState.SUBMITTED)
        val helper = orderPaymentHelper
        val diagnostics = SharedDispatchHolder.dispatchFactory
        val recorder = EventRecorder(13, diagnostics, this::diagnosticCheckout)
        helper.checkoutSpan = diagnostics.startSpan(
            "store.checkout_payment.started",
            "store.checkout_payment.finished",
            ActionDispatcher2(9),
            recorder
        )
    }

    fun getPurchaseSource(): String = PurchaseSources.normalize(productPurchaseContext?.purchaseSource)

    /**
     * Returns an id only when the quote has exactly one accounted product and its id is positive.
     * Before any amount is loaded, with zero products or with two or more products (singleOrNull
     * gives null), the result is null, which turns off the guide click and the guide URL prefetch.
     */
    fun getFirstProductId(): Long? {
        if (!::paymentAmountEntity.isInitialized) {
            return null
        }
        val product = getPaymentAmountEntity().accountedProducts?.singleOrNull()
        if (product != null) {
            val productId = product.productId
            if (productId > 0L) {
                return productId
            }
        }
        return null
    }

    fun getAlipayCheckImageView() = alipayCheckImageView

    fun getAlipayLayout() = alipayLayout

    fun getBuyButton() = buyButton

    fun getCardCheckImageView() = cardCheckImageView

    fun getCreditCardLayout() = creditCardLayout

    fun getGooglePayCheckImageView() = googlePayCheckImageView

    fun getGooglePayLayout() = googlePayLayout

    fun getPaymentAmountEntity() = paymentAmountEntity

    fun getPaypalCheckImageView() = paypalCheckImageView

    fun getPaypalLayout() = paypalLayout

    /**
     * Prefers the target keyed on the live purchase session, and falls back to the kind of a
     * restored web purchase record. It is null when neither exists.
     */
    fun getPurchaseTarget(): PurchaseTarget? {
        val session = getWebPurchaseState().purchaseRequest
        if (session != null) {
            val target = session.key as PurchaseTarget?
            if (target != null) {
                return target
            }
        }
        return webPurchaseRecord?.kind
    }

    fun getProductAdapter() = productAdapter

    fun getTotalProductCountLayout() = totalProductCountLayout

    fun getUseCouponLayout() = useCouponLayout

    /**
     * The lazy value is cast each time it is read, so the session always comes from the same
     * PurchaseViewModel instance.
     */
    fun getWebPurchaseState() = webPurchaseSession.value as PurchaseViewModel

    fun getWechatGuideLayout() = wechatGuideLayout

    /**
     * The check for the requested type is set only if that method's layout is visible, yet the
     * type is stored and persisted in any case. If that leaves no check selected, the call
     * recurses with the first visible layout in the order card, Alipay, PayPal, Google Pay. That
     * second call ends the recursion because its layout is visible. For example, a saved "card"
     * with a hidden card row selects nothing, so Alipay is chosen when its row is visible. If no
     * row is visible, nothing is selected and the requested type stays stored.
     */
    fun updatePayTypeSelection(payType: String) {
        val cardPaymentType = PayType.PAY_TYPE_CARD.value
        when (payType) {
            cardPaymentType -> {
                if (getCreditCardLayout().visibility == View.VISIBLE) {
                    getAlipayCheckImageView().isSelected = false
                    getCardCheckImageView().isSelected = true
                    getPaypalCheckImageView().isSelected = false
                    getGooglePayCheckImageView().isSelected = false
                }
            }

            PayType.PAY_TYPE_ALIPAY.value -> {
                if (getAlipayLayout().visibility == View.VISIBLE) {
                    getAlipayCheckImageView().isSelected = true
                    getCardCheckImageView().isSelected = false
                    getPaypalCheckImageView().isSelected = false
                    getGooglePayCheckImageView().isSelected = false
                }
            }

            PayType.PAY_TYPE_PAYPAL.value -> {
                if (getPaypalLayout().visibility == View.VISIBLE) {
                    getAlipayCheckImageView().isSelected = false
                    getCardCheckImageView().isSelected = false
                    getPaypalCheckImageView().isSelected = true
                    getGooglePayCheckImageView().isSelected = false
                }
            }

            PayType.PAY_TYPE_GOOGLEPAY.value -> {
                if (getGooglePayLayout().visibility == View.VISIBLE) {
                    getAlipayCheckImageView().isSelected = false
                    getCardCheckImageView().isSelected = false
                    getPaypalCheckImageView().isSelected = false
                    getGooglePayCheckImageView().isSelected = true
                }
            }
        }

        this.payType = payType
        ValueDispatcher.getAppConfig().putString("LastPaymentStyle", payType)

        // A selected check means the requested type was shown, so no fallback is needed.
        if (getAlipayCheckImageView().isSelected ||
            getCardCheckImageView().isSelected ||
            getPaypalCheckImageView().isSelected ||
            getGooglePayCheckImageView().isSelected
        ) {
            return
        }

        when {
            getCreditCardLayout().visibility == View.VISIBLE -> {
                updatePayTypeSelection(cardPaymentType)
            }

            getAlipayLayout().visibility == View.VISIBLE -> {
                updatePayTypeSelection(PayType.PAY_TYPE_ALIPAY.value)
            }

            getPaypalLayout().visibility == View.VISIBLE -> {
                updatePayTypeSelection(PayType.PAY_TYPE_PAYPAL.value)
            }

            getGooglePayLayout().visibility == View.VISIBLE -> {
                updatePayTypeSelection(PayType.PAY_TYPE_GOOGLEPAY.value)
            }
        }
    }

    /**
     * Cancels the previous quote, then builds the request. A null argument is filled from the
     * current token's request, otherwise from the linked context, the loaded amount or empty
     * lists. The coupon ids then come only from selectedCoupon, the mode from checkoutMode and the
     * order from orderId, so a coupon change or a retry reuses everything else. The lists are
     * copied with toList into a fresh PaymentRequest before wrapping it, so later changes to the
     * caller's lists can't alter the queued request.
     */
    fun requestQuote(trigger: ValidationStage, request: PaymentRequest?) {
        quoteJob?.cancel()
        val stateHolder = checkoutState
        val resolvedRequest = if (request == null) {
            val currentToken = (stateHolder.token as ObjectHolder?)?.takeIf { stateHolder.isCurrent(it) }
            val previous = currentToken?.value as PaymentRequest?
            val owner = previous?.owner ?: checkoutOwner.userId
            // A linked purchase fixes the product set. Otherwise the previous request wins over
            // the loaded amount, so a retry keeps the same products.
            val productIds = linkedPurchaseContext
                ?.let { (it.context as LinkedPurchaseConfirmationContext).productIds }
                ?: if (previous != null) {
                    previous.productIds
                } else if (::paymentAmountEntity.isInitialized) {
                    getPaymentAmountEntity().getProductIdList()
                } else {
                    emptyList()
                }
            val couponIds = listOfNotNull(selectedCoupon?.couponId)
            val activityIds = if (previous != null) {
                previous.activityIds
            } else if (::paymentAmountEntity.isInitialized) {
                getPaymentAmountEntity().getActivityIdList()
            } else {
                emptyList()
            }
            val source = if (previous != null) previous.source else getPurchaseSource()
            PaymentRequest(owner, productIds, couponIds, activityIds, checkoutMode, orderId, source)
        } else {
            request
        }
        val requestCopy = PaymentRequest(
            resolvedRequest.owner,
            resolvedRequest.productIds.toList(),
            resolvedRequest.couponIds.toList(),
            resolvedRequest.activityIds.toList(),
            resolvedRequest.trialCalType,
            resolvedRequest.orderId,
            resolvedRequest.source
        )
        val token = ObjectHolder(requestCopy)
        // A disposed holder no longer takes tokens or state. The isCurrent check below ends the
        // activity when the new token is not the current one.
        if (!stateHolder.disposed) {
            stateHolder.token = token
            stateHolder.state = LoadState.LOADING
        }
        refreshBuyButton()
        if (!stateHolder.isCurrent(token)) {
            finish()
            return
        }
        // updateCouponDisplay reads the amount's currency and coupon list, so it runs only once an
        // amount exists.
        if (::paymentAmountEntity.isInitialized) {
            updateCouponDisplay(selectedCoupon)
        }
        val linked = linkedPurchaseContext
        // Clearing the linked amount and bumping the generation voids the quote the conflict
        // dialog was built on. Its Continue action compares generations, and submitCheckout
        // returns while the linked amount is null.
        val generation: Int? = if (linked != null) {
            linked.amount = null
            ++linked.generation
        } else {
            null
        }
        // Opens the quote span, with the trigger stage in its recorder. The span is handed to
        // QuoteLoadBlock together with the token and the generation.
        val diagnostics = SharedDispatchHolder.dispatchFactory
        val recorder = EventRecorder(diagnostics, this::diagnosticCheckout, trigger)
        val span = diagnostics.startSpan(
            "store.checkout_quote.started",
            "store.checkout_quote.finished",
            ActionDispatcher2(9),
            recorder
        )
        val builder = com.bumptech.glide.e_2.loadingDialogOptions(this)
        builder.d = ResUtils.getString(R.string.loading)
        val loadingDialog = LoadingDialog(builder)
        // The quote runs on the IO dispatcher inside QuoteLoadBlock, which gets the loading
        // dialog, the token, this activity, the linked generation and the span.
        quoteJob = lifecycleScope.launch(
            AppDispatchers.io,
            block = QuoteLoadBlock(loadingDialog, token, this, generation, span)
        )
    }

    /**
     * Three states. With a chosen coupon the row shows its amount as a negative price and can be
     * tapped. With coupons available but none chosen it shows "do not use coupon" and can still be
     * tapped. With a null or empty list it shows "no usable coupon" and loses its click listener.
     * It reads paymentAmountEntity, so that field must already be set.
     */
    fun updateCouponDisplay(coupon: CouponEntity?) {
        if (coupon != null) {
            val layout = getUseCouponLayout()
            val currency = getPaymentAmountEntity().currency
            layout.setDataText("-" + FormatUtils.formatPrice(coupon.couponAmount, currency))
            getUseCouponLayout().setOnClickListener(this)
            return
        }
        val coupons = getPaymentAmountEntity().couponList
        if (!coupons.isNullOrEmpty()) {
            getUseCouponLayout().setDataText(ResUtils.getString(R.string.do_not_use_coupon))
            getUseCouponLayout().setOnClickListener(this)
            return
        }
        getUseCouponLayout().setOnClickListener(null)
        getUseCouponLayout().setDataText(ResUtils.getString(R.string.no_useable_coupon))
    }

    /**
     * Fills the product, discount and total rows from a quote. The guide row depends on the stored
     * field's product count, not on the argument: it is shown only for exactly one product. Which
     * block is visible is then decided by the adapter's dataCount, where 0 shows the
     * single-product row.
     */
    fun renderAmount(amountEntity: PaymentAmountEntity) {
        val purchased = amountEntity.purchasedProductList
        val currency = amountEntity.currency
        val size = if (::paymentAmountEntity.isInitialized) {
            getPaymentAmountEntity().accountedProducts?.size ?: 0
        } else {
            0
        }
        getWechatGuideLayout().visibility = if (size == 1) View.VISIBLE else View.GONE
        val products = getPaymentAmountEntity().accountedProducts
        // A single product gets its own row, priced at its price. Several products go to the list
        // adapter instead.
        if (products != null && products.size == 1) {
            getPaymentAmountEntity().accountedProducts!![0].also { book ->
                CoverUtils.loadDefaultCover(singleBookCoverImageView, book.cover)
                singleBookNameTextView.text = book.title
                singleBookPriceTextView.text =
                    FormatUtils.formatPrice(book.price, book.currency)
            }
        } else {
            getProductAdapter().setData(getPaymentAmountEntity().accountedProducts)
            getTotalProductCountLayout().setText("共" + getProductAdapter().dataCount + "本")
        }
        if (getProductAdapter().dataCount == 0) {
            singleBookContainerLayout.visibility = View.VISIBLE
            getTotalProductCountLayout().visibility = View.GONE
            dataRecyclerView.visibility = View.GONE
        } else {
            singleBookContainerLayout.visibility = View.GONE
            getTotalProductCountLayout().visibility = View.VISIBLE
            dataRecyclerView.visibility = View.VISIBLE
        }
        // The already-purchased row sums the prices of owned products. For example, 3.5 and 2.0
        // show as minus 5.50 in the quote currency, and the row is hidden when that list is null
        // or empty.
        if (purchased != null && !purchased.isEmpty()) {
            var hasPurchaseCurrent = 0.0f
            for (product in purchased) {
                hasPurchaseCurrent += product.price
            }
            purchasedTextView.text = "-" + FormatUtils.formatPrice(hasPurchaseCurrent, currency)
            hasPurchaseLayout.visibility = View.VISIBLE
        } else {
            hasPurchaseLayout.visibility = View.GONE
        }
        // The total line shows the original price minus the activity discount. The pay lines show
        // actualAmount from the quote.
        totalAmountLayout.setAppRightText(
            FormatUtils.formatPrice(amountEntity.originalPrice - amountEntity.activityAmount, currency).toString()
        )
        val shownNeedPayText = FormatUtils.formatPrice(amountEntity.actualAmount, currency)
        // Only positive per-product CNY prices are added up, so products without one are left out.
        // A total of 0 makes calcCNYRMR return an empty string, which hides the approximate line.
        val standardRmbRate =
            amountEntity.accountedProducts?.map { it.priceCNY }?.filter { it > 0 }?.sum() ?: 0f
        var needPayApproxText =
            calcCNYRMR(standardRmbRate)
        needPayTextView.text =
            if (needPayApproxText.isNotBlank()) "$shownNeedPayText $needPayApproxText" else shownNeedPayText
        bottomNeedPayTextView.text = shownNeedPayText
        bottomNeedPayApproxTextView.text = needPayApproxText
        bottomNeedPayApproxTextView.visibility =
            if (needPayApproxText.isNotBlank()) View.VISIBLE else View.GONE
        updateCouponDisplay(selectedCoupon)
    }

    /**
     * Builds the "about" line shown beside the amount to pay. It returns an empty string when the
     * CNY total is not positive, when the language is not one of the three handled, or when a
     * needed rate is missing (the stored default is 0). Simplified Chinese shows the CNY total
     * directly. The Taiwan and Hong Kong variants go through USD: for example, 70 CNY with
     * RateUSD_CNY 7.0 and RateUSD_TWD 32 gives 70 / 7 * 32 = 320 NT$.
     */
    private fun calcCNYRMR(standardRmb: Float): String {
        val languageMode = AppUtil.getCurrentLanguage()
        val conversionRate = ValueDispatcher.getAppConfig().preferences.getFloat("RateUSD_CNY", 0F)
        val hkdConversionRate = ValueDispatcher.getAppConfig().preferences.getFloat("RateUSD_HKD", 0F)
        val twdConversionRate = ValueDispatcher.getAppConfig().preferences.getFloat("RateUSD_TWD", 0F)
        val label = ResUtils.getString(R.string.about)
        if (standardRmb <= 0f) {
            return ""
        }
        return when (languageMode) {
            Language.SimplifiedChinese -> {
                ByteUtils.formatApprox(standardRmb, label, "\u00a5")
            }

            Language.TraditionalChineseTW -> {
                if (conversionRate <= 0 || twdConversionRate <= 0) {
                    return ""
                }
                val amount = standardRmb / conversionRate * twdConversionRate
                ByteUtils.formatApprox(amount, label, "NT$")
            }

            Language.TraditionalChineseHK -> {
                if (conversionRate <= 0 || hkdConversionRate <= 0) {
                    return ""
                }
                val amount = standardRmb / conversionRate * hkdConversionRate
                ByteUtils.formatApprox(amount, label, "HK$")
            }

            else -> ""
        }
    }

    /**
     * Must run right after setContentView. Every lateinit view used by the render and click code
     * is assigned here, and reading one before this runs throws.
     */
    fun bindViews() {
        findViewById<CommTopTitleLayout>(R.id.order_confirm_title_layout)
        dataRecyclerView = findViewById(R.id.order_confirm_data_RecyclerView)
        totalAmountLayout = findViewById(R.id.order_confirm_total_amount_Layout)
        hasPurchaseLayout = findViewById(R.id.order_confirm_has_brought_Layout)
        purchasedTextView = findViewById(R.id.order_confirm_purchased_TextView)
        needPayTextView = findViewById(R.id.order_confirm_need_pay_TextView)
        creditCardLayout = findViewById(R.id.order_confirm_stripe_layout)
        paypalLayout = findViewById(R.id.order_confirm_paypal_layout)
        alipayLayout = findViewById(R.id.order_confirm_alipay_layout)
        googlePayLayout = findViewById(R.id.order_confirm_google_pay_layout)
        unbindHelperTextView = findViewById(R.id.order_confirm_unbind_help_TextView)
        useCouponLayout = findViewById(R.id.order_confirm_use_coupon_layout)
        bottomNeedPayTextView = findViewById(R.id.confirm_activity_need_pay_price_TextView)
        bottomNeedPayApproxTextView =
            findViewById(R.id.confirm_activity_need_pay_approx_price_TextView)
        singleBookPriceTextView =
            findViewById(R.id.order_confirm_single_book_price_TextView)
        singleBookNameTextView =
            findViewById(R.id.order_confirm_single_book_name_TextView)
        singleBookCoverImageView =
            findViewById(R.id.order_confirm_single_book_cover_ImageView)
        singleBookContainerLayout =
            findViewById(R.id.order_confirm_single_product_layout)
        totalProductCountLayout =
            findViewById(R.id.order_confirm_total_product_layout)

        cardCheckImageView =
            findViewById(R.id.order_confirm_stripe_check_status_ImageView)
        paypalCheckImageView =
            findViewById(R.id.order_confirm_paypal_check_status_ImageView)
        alipayCheckImageView =
            findViewById(R.id.order_confirm_alipay_check_status_ImageView)
        googlePayCheckImageView =
            findViewById(R.id.order_confirm_google_pay_check_status_ImageView)
        buyButton = findViewById(R.id.order_confirm_buy_Button)
        wechatGuideLayout = findViewById(R.id.order_confirm_wechat_guide_layout)
        getWechatGuideLayout()
    }

    /**
     * Returns the cached URL when it belongs to the same product and is not blank. Otherwise it
     * asks the API, with the launch owner's scope as the coroutine context. The result is trimmed,
     * and only a non-empty URL is cached. A blank or null reply returns null and leaves the old
     * cache entry in place.
     */
    suspend fun fetchGuideUrl(productId: Long): String? {
        val cachedId = cachedOrderId
        if (cachedId != null && cachedId == productId) {
            val cachedUrl = cachedGuideUrl
            if (cachedUrl != null && !cachedUrl.isBlank()) {
                return cachedGuideUrl
            }
        }
        // The guide opens the product's web purchase page.
        val result = withContext(checkoutOwner) { SdkInitializer.core().api.getProductWebUrl(productId) }
        val guideUrl = result?.trim()?.takeIf { it.length > 0 }
        if (guideUrl != null) {
            cachedOrderId = productId
            cachedGuideUrl = guideUrl
        }
        return guideUrl
    }

    /**
     * diagnosticCheckout is passed as a reference, so the payload is built from the state at the
     * moment the event is recorded.
     */
    fun trackCheckoutEvent(interactionId: ProductScreen, visibility: ItemState) {
        SharedDispatchHolder.dispatchFactory.trackCheckoutAction(
            interactionId,
            visibility,
            this::diagnosticCheckout
        )
    }

    /**
     * Returns true at once when the live session already holds the same target with a current
     * snapshot. Otherwise it checks the snapshot is current, builds a GrantRecord under a new
     * random id, and awaits the credentials' result for it. Only when that result is true, and the
     * snapshot is still current, does it start the purchase under that record id. Null
     * credentials, a false result or cancellation give false. Any other exception is logged, a
     * data-error toast is shown, and the result is false.
     */
    fun persistWebPurchase(target: ProductTarget, snapshot: PurchaseSnapshot): Boolean {
        val session = getWebPurchaseState().purchaseRequest
        if (session != null &&
            (session.key as PurchaseTarget) == target &&
            (session.value as PurchaseSnapshot).isCurrent
        ) {
            return true
        }
        try {
            snapshot.ensureCurrent()
            val credentials = snapshot.purchase
            if (credentials != null) {
                val recordId = UUID.randomUUID().toString()
                val owner = snapshot.owner
                // The record is bound to the owner's generation, the DRM ticket's epoch, the user
                // and PROCESS_TOKEN.
                val identity = Identity(owner.generation, credentials.resourceRef?.version ?: 0L, owner.userId, PROCESS_TOKEN)
                val record = GrantRecord(
                    recordId,
                    identity,
                    target,
                    snapshot.validProductIds,
                    snapshot.validResourceIds
                )
                if (credentials.awaitValue(ReaderCallback2(24, this, record)) == true) {
                    snapshot.ensureCurrent()
                    getWebPurchaseState().startPurchase(target, snapshot, recordId, false)
                    return true
                }
            }
        } catch (e: CancellationException) {
        } catch (e: Exception) {
            Logger2.warn("OrderConfirm", "[ORDER_CONFIRM] web target persistence failed")
            ToastUtils.show(R.string.data_exception_prompt)
        }
        return false
    }

    /**
     * hasQuote becomes true only when the state is READY, the token is current and the result
     * holds an amount. The button is disabled only while LOADING. Its label is "loading", "confirm
     * buy", or "retry" for both FAILED and EMPTY.
     */
    fun refreshBuyButton() {
        val stateHolder = checkoutState
        val token = stateHolder.token as ObjectHolder?
        var amount: PaymentAmountEntity? = null
        if (token != null && (stateHolder.state as LoadState) == LoadState.READY && stateHolder.isCurrent(token)) {
            amount = (stateHolder.result as QuoteResult?)?.amount
        }
        hasQuote = amount != null
        getBuyButton().isEnabled = (stateHolder.state as LoadState) != LoadState.LOADING
        getBuyButton().setText(
            when (stateHolder.state as LoadState) {
                LoadState.LOADING -> R.string.loading
                LoadState.READY -> R.string.confirm_buy
                LoadState.FAILED, LoadState.EMPTY -> R.string.retry
            }
        )
    }

    /**
     * Quits when the launch owner is no longer current or the activity is going away. A purchase
     * snapshot is built only when the shelf binding returns a live owner and the current session's
     * access token gives an epoch record; otherwise the tasks get null. The guide prefetch starts
     * asynchronously only when the settings allow it. The popup is then given a credential task, a
     * checkout task that can await that prefetch, and a dismiss action.
     */
    fun showWechatGuide(bookId: Long, guide: WechatGuide) {
        if (!checkoutOwner.isCurrent() || isFinishing || isDestroyed) {
            return
        }
        val userRepository = SdkInitializer.requireSdk().userRepository
        val liveOwner = userRepository.bindShelf(checkoutOwner)
        val amount = getPaymentAmountEntity()
        val methodSets = PaymentMethodResolver.resolve(amount, emptyList(), emptyList())
        val snapshot = if (liveOwner != null) {
            val credentials = DownloadManager.currentSession().accessToken?.let { DrmCrypto.loadEpochRecord(liveOwner, it, null) }
            if (credentials != null) {
                PurchaseSnapshot(checkoutOwner, credentials, methodSets.primary, methodSets.secondary)
            } else {
                null
            }
        } else {
            null
        }
        val prefetch = if (SdkInitializer.requireSdk().settings.isPrefetchEnabled()) {
            lifecycleScope.async(block = GuidePrefetchBlock(this, guide, null, 0))
        } else {
            null
        }

        // 记录微信引导弹窗浏览事件
        Analytics.logEvent(
            "payment_wechat_guide_open",
            "book_id", bookId.toString()
        )

        val onPrepareCredentials = CredentialPrepareTask(snapshot, this, bookId)
        val onOffloadCheckout = GuideCheckoutTask(bookId, this, prefetch, guide, snapshot)
        val onDismiss = OrderConfirmAction(this, 0)
        OrderConfirmPopup(
            this,
            guide,
            onPrepareCredentials,
            onOffloadCheckout,
            onDismiss
        ).show()
    }

    /**
     * Each guard simply returns. The launch owner must still be current, the current token's quote
     * must be READY with an amount, and hasQuote must hold. For a linked purchase, the linked
     * amount must be set, it must not be submitted yet, the context must be valid for the
     * signed-in user, and no confirmation may be pending. The submitted flag is set before
     * anything else runs, so a second call stops at the first linked check.
     */
    fun submitCheckout() {
        if (!checkoutOwner.isCurrent()) {
            return
        }
        val stateHolder = checkoutState
        val token = stateHolder.token as ObjectHolder?
        val quoted = if (token != null && (stateHolder.state as LoadState) == LoadState.READY && stateHolder.isCurrent(token)) {
            (stateHolder.result as QuoteResult?)?.amount
        } else {
            null
        }
        if (quoted == null) {
            return
        }
        val linked = linkedPurchaseContext
        if (!hasQuote) {
            return
        }
        if (linked != null) {
            val userId = SdkInitializer.requireSdk().account.session.currentUserId()
            if ((linked.amount as PaymentAmountEntity?) == null || linked.submitted) {
                return
            }
            val context = linked.context as LinkedPurchaseConfirmationContext
            if (!context.isValidFor(userId, context.productIds) || linked.requiresConfirmation(userId)) {
                return
            }
            linked.submitted = true
        }
        startCheckout()
        // A JSON round trip gives a separate PaymentAmountEntity, so replacing its coupon list
        // leaves the displayed quote untouched.
        val json = JsonProvider.json
        val amountJson = json.encodeToString(getPaymentAmountEntity())
        val amountCopy = json.decodeFromString<PaymentAmountEntity>(amountJson)
        amountCopy.couponList = selectedCoupons
        // In mode 1 with no coupon ids chosen, an empty list is sent, so no coupon is applied.
        if (selectedCouponIds.isEmpty() && checkoutMode == 1) {
            amountCopy.couponList = ArrayList()
        }
        val helper = orderPaymentHelper
        val currentPayType = payType
        val productIds = ArrayList(
            linked?.let { (it.context as LinkedPurchaseConfirmationContext).productIds }
                ?: getPaymentAmountEntity().getProductIdList()
        )
        val onComplete = OrderConfirmCallback(this, 1)
        val purchaseContext = productPurchaseContext
        // True only when the linked amount exists and the context matches that quote's linked
        // purchased products for the current user. Without a linked context it is false.
        val linkedMatches = if (linked != null) {
            val userId = SdkInitializer.requireSdk().account.session.currentUserId()
            val linkedAmount = linked.amount as PaymentAmountEntity?
            if (linkedAmount != null) {
                val context = linked.context as LinkedPurchaseConfirmationContext
                context.matchesQuote(userId, context.productIds, linkedAmount.linkedPurchasedProducts)
            } else {
                false
            }
        } else {
            false
        }
        // The linked purchase's order is only logged; the backend links it to the quoted products.
        val linkedCallback: (Any?) -> Any? = { newOrderId ->
            Logger2.info("OrderConfirm", "[ORDER_CONFIRM] linked purchase order=$newOrderId bundle=${(linked?.context as LinkedPurchaseConfirmationContext?)?.isBundle}")
        }
        val owner = checkoutOwner
        // Clears the helper's earlier payment, session and pending job before a new session is
        // made. A helper that is not ready, a launch owner that is no longer current, or a null
        // session ends the call here.
        helper.resetPayment()
        helper.resetSession()
        helper.resetPendingJob()
        if (helper.isReady() && owner.isCurrent()) {
            val session = helper.createSession(owner, productIds, amountCopy)
            if (session != null) {
                val productIdsCopy = productIds.toList()
                // The job gets its own copy of the amount and of the product ids, so later changes
                // on the activity side can't reach a running payment.
                val sessionAmountJson = json.encodeToString(amountCopy)
                val sessionAmount = json.decodeFromString<PaymentAmountEntity>(sessionAmountJson)
                val holder = ObjectHolder(session)
                helper.pendingSessionHolder = holder
                // Started lazily, so paymentJob is assigned on the helper before the body can run,
                // and only then started.
                val paymentJob = helper.activity.lifecycleScope.launch(
                    AppDispatchers.io,
                    CoroutineStart.LAZY
                ) {
                    helper.checkout(
                        holder,
                        session,
                        sessionAmount,
                        currentPayType,
                        purchaseContext,
                        onComplete,
                        productIdsCopy,
                        linkedCallback,
                        linkedMatches
                    )
                }
                helper.paymentJob = paymentJob
                paymentJob.start()
            }
        }
    }

    /**
     * In verification-only mode with no live session, it starts the record's verification task,
     * unless one is still active. Otherwise it verifies a live session only when a target exists
     * and the session's snapshot is current, replacing any earlier verification job. Failures are
     * only logged with the target's class name. In every other case the call does nothing.
     */
    fun resumeWebPurchase() {
        if (verificationOnly && getWebPurchaseState().purchaseRequest == null) {
            val record = webPurchaseRecord
            if (record != null) {
                val job = verificationJob
                if (job == null || !job.isActive) {
                    verificationJob = lifecycleScope.launch(
                        CoroutineErrorHandler(VerificationErrorLogger(4)),
                        block = { ReaderSuspendTask(29, this@OrderConfirmActivity, record).invoke(this) }
                    )
                    return
                }
            }
        } else {
            val target = getPurchaseTarget()
            if (target != null) {
                val session = getWebPurchaseState().purchaseRequest
                if (session != null && (session.value as PurchaseSnapshot).isCurrent) {
                    webPurchaseJob?.cancel()
                    webPurchaseJob = lifecycleScope.launch(
                        CoroutineErrorHandler { _ ->
                            Logger2.warn("OrderConfirm", "[ORDER_CONFIRM] verify web purchase failed target=" + target.javaClass.simpleName)
                        },
                        block = WebPurchaseVerifyTask(session, this, target, null, 26)
                    )
                    return
                }
            }
        }
    }

    /**
     * Some onCreate paths return before the helper is created, so results are forwarded only once
     * it exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (::orderPaymentHelper.isInitialized) {
            orderPaymentHelper.onActivityResult(requestCode, resultCode)
        }
    }

    override fun onBackPressed() {
        trackCheckoutEvent(ProductScreen.CANCEL, ItemState.CLOSED)
        super.onBackPressed()
    }

    /**
     * In verification-only mode only the buy button acts, and it re-runs web purchase
     * verification. Every other view is ignored.
     */
    override fun onClick(v: View?) {
        if (verificationOnly) {
            if (v === getBuyButton()) {
                resumeWebPurchase()
            }
            return
        }
        if (v == getTotalProductCountLayout()) {
            val paymentEntity = getPaymentAmountEntity()
            trackCheckoutEvent(
                ProductScreen.PRODUCT_SUMMARY,
                ItemState.OPENED
            )
            val productDialog = ItemListDialog(this@OrderConfirmActivity, 0)
            productDialog.setOnDismissListener(OrderConfirmDismissListener(this, 0))
            productDialog.show()
            val products = paymentEntity.accountedProducts
            productDialog.adapter?.setItems(products?.toMutableList<Any?>())
            return
        }
        if (v == getCreditCardLayout()) {
            updatePayTypeSelection(PayType.PAY_TYPE_CARD.value)
            return
        }
        if (v == getPaypalLayout()) {
            updatePayTypeSelection(PayType.PAY_TYPE_PAYPAL.value)
            return
        }
        if (v == getAlipayLayout()) {
            updatePayTypeSelection(PayType.PAY_TYPE_ALIPAY.value)
            return
        }
        if (v == getGooglePayLayout()) {
            // An unavailable Google Pay asks for setup and leaves the current selection as it is.
            val googlePay = orderPaymentHelper.googlePay
            if (!googlePay.isAvailable) {
                googlePay.requestSetup()
                return
            }
            updatePayTypeSelection(PayType.PAY_TYPE_GOOGLEPAY.value)
            return
        }
        if (v == unbindHelperTextView) {
            startActivity(
                Intent(
                    this@OrderConfirmActivity,
                    UnbindCardHelperActivity::class.java
                )
            )
            return
        }
        // Opens the web purchase guide for a single product, so with several products
        // getFirstProductId gives null and the tap does nothing. A cached URL is passed only when
        // it belongs to this product. If no guide can be built from it, the URL is fetched in a
        // coroutine whose errors go to an OrderConfirmCallback, and the guide is not shown in this
        // call.
        if (v == getWechatGuideLayout()) {
            trackCheckoutEvent(
                ProductScreen.WEBSITE,
                ItemState.OPENED
            )
            val bookId = getFirstProductId()
            if (bookId != null) {
                val cachedGuide = cachedGuideUrl
                val cachedId = cachedOrderId
                val guide = WechatGuides.create(
                    if (cachedId == null || cachedId != bookId) null else cachedGuide,
                    bookId,
                    getPurchaseSource()
                )
                if (guide == null) {
                    lifecycleScope.launch(
                        CoroutineErrorHandler(OrderConfirmCallback(this, 2) as (Throwable) -> Unit),
                        block = GuideUrlFetchTask(this, bookId)
                    )
                    return
                }
                showWechatGuide(bookId, guide)
                return
            }
        } else if (v == getUseCouponLayout()) {
            // Lists only coupons whose status equals CAN_USE. The current coupon's row is
            // preselected by id and the list scrolls to it, or to row 0. Picking a coupon switches
            // to mode 1 and asks for a new quote, which applyQuoteResult then renders.
            val allCoupons = getPaymentAmountEntity().couponList
            if (!allCoupons.isNullOrEmpty()) {
                val availableCoupons = ArrayList<CouponEntity>()
                for (coupon in getPaymentAmountEntity().couponList!!) {
                    if (coupon.status == CouponState.CAN_USE.status) {
                        availableCoupons.add(coupon)
                    }
                }
                trackCheckoutEvent(
                    ProductScreen.COUPON_PICKER,
                    ItemState.OPENED
                )
                val dialog = MultiModeDialog(this@OrderConfirmActivity, 2)
                dialog.show()
                val selected = selectedCoupon
                dialog.couponItemAdapter.setItems(availableCoupons.toMutableList())
                val adapter = dialog.couponItemAdapter
                if (selected != null) {
                    val dataList = adapter.items
                    if (!dataList.isNullOrEmpty()) {
                        var index = 0
                        for (coupon in adapter.items!!) {
                            if ((coupon as CouponEntity).couponId == selected.couponId) {
                                adapter.selectedPosition = index
                                break
                            }
                            index++
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
                val scrollPosition = if (dialog.couponItemAdapter.selectedPosition >= 0) dialog.couponItemAdapter.selectedPosition else 0
                (dialog.cancelButton as CustomRecyclerView).smoothScrollToPosition(scrollPosition)
                dialog.listener = CouponPickListener { _, _, coupon ->
                    selectedCoupon = coupon
                    checkoutMode = 1
                    requestQuote(ValidationStage.COUPON_SELECTION, null)
                }
                return
            }
        } else {
            if (v == hasPurchaseLayout) {
                val paymentEntity = getPaymentAmountEntity()
                trackCheckoutEvent(
                    ProductScreen.PURCHASED_PRODUCTS,
                    ItemState.OPENED
                )
                val purchasedDialog = ItemListDialog(this@OrderConfirmActivity, 1)
                purchasedDialog.show()
                val purchased = paymentEntity.purchasedProductList
                purchasedDialog.adapter?.setItems(purchased?.toMutableList<Any?>())
                return
            }
            // Three outcomes. A FAILED or EMPTY state re-requests the quote with the current
            // token's request and does nothing when no token is current. A LOADING state, a
            // missing quote or a showing conflict dialog only records an unavailable event. A
            // ready quote goes on to pay.
            if (v == getBuyButton()) {
                if (::paymentAmountEntity.isInitialized) {
                    getPaymentAmountEntity()
                }
                val currentState = checkoutState
                val state = currentState.state as LoadState
                if (state != LoadState.FAILED && state != LoadState.EMPTY) {
                    if (hasQuote) {
                        val dialog = currentDialog
                        if (dialog == null || !dialog.isShowing) {
                            val linked = linkedPurchaseContext
                            if (linked != null) {
                                val context = linked.context as LinkedPurchaseConfirmationContext
                                val currentUserId = SdkInitializer.requireSdk().account.session.currentUserId()
                                // A linked context that is no longer valid for the signed-in user
                                // closes the screen instead of paying.
                                if (!context.isValidFor(currentUserId, (linked.context as LinkedPurchaseConfirmationContext).productIds)) {
                                    finish()
                                    return
                                }
                            }
                            // Debounce: taps at 1000 ms and 3500 ms are 2500 ms apart, so the
                            // second is dropped.
                            if (System.currentTimeMillis() - lastClickTime < 3000L) {
                                return
                            }
                            lastClickTime = System.currentTimeMillis()
                            // A web purchase verification must not run next to a new payment, so
                            // its job is cancelled first.
                            webPurchaseJob?.cancel()
                            webPurchaseJob = null

                            if (payType == PayType.PAY_TYPE_GOOGLEPAY.value) {
                                if (!orderPaymentHelper.googlePay.isAvailable) {
                                    lastClickTime = 0L
                                    trackCheckoutEvent(
                                        ProductScreen.PAY,
                                        ItemState.UNAVAILABLE
                                    )
                                    orderPaymentHelper.googlePay.requestSetup()
                                    return
                                }
                            }

                            // Without an existing order, a linked purchase that needs confirmation
                            // shows the conflict dialog. Otherwise submitCheckout runs at once.
                            if (orderId == -1L) {
                                if (linked != null &&
                                    linked.requiresConfirmation(SdkInitializer.requireSdk().account.session.currentUserId())
                                ) {
                                    // The generation captured here lets the Continue action check
                                    // that no newer quote was requested while the dialog was open.
                                    val generation = linked.generation
                                    val linkedItems = getPaymentAmountEntity().linkedPurchasedProducts.map(StoreItem::fromLinked)
                                    val conflicting = (linked.context as LinkedPurchaseConfirmationContext).isBundle
                                    val conflictDialog = ConflictDialog(
                                        conflicting,
                                        {
                                            // Continue: the quoted linked products count as confirmed
                                            // (same quote generation only), then the checkout runs.
                                            val quoted = linked.amount as PaymentAmountEntity?
                                            if (linked.generation == generation && quoted != null && !isFinishing && !isDestroyed) {
                                                // Marks the quoted linked products as confirmed in
                                                // the context, so submitCheckout's confirmation
                                                // check can pass.
                                                linked.context = (linked.context as LinkedPurchaseConfirmationContext)
                                                    .withDistinctProducts(quoted.linkedPurchasedProducts)
                                                submitCheckout()
                                            }
                                        },
                                        this,
                                        linkedItems
                                    )
                                    conflictDialog.setOnDismissListener(OrderConfirmDismissListener(this, 1))
                                    conflictDialog.show()
                                    currentDialog = conflictDialog
                                    return
                                }
                                submitCheckout()
                                return
                            }

                            // An existing order is paid as it stands: a session is built from the
                            // quoted products, and a null session ends the tap.
                            startCheckout()
                            val helper = orderPaymentHelper
                            val orderIdText = orderId.toString()
                            val amount = getPaymentAmountEntity()
                            val currentPayType = payType
                            val purchaseContext = productPurchaseContext
                            val owner = checkoutOwner
                            helper.resetPayment()
                            val session = helper.createSession(owner, amount.getProductIdList(), amount) ?: return
                            helper.payExistingOrder(orderIdText, amount, currentPayType, purchaseContext, session)
                            return
                        }
                    }
                    trackCheckoutEvent(
                        ProductScreen.PAY,
                        ItemState.UNAVAILABLE
                    )
                    return
                }
                val currentToken = (currentState.token as ObjectHolder?)?.takeIf { currentState.isCurrent(it) }
                val requestPayload = currentToken?.value as PaymentRequest?
                if (requestPayload != null) {
                    requestQuote(ValidationStage.INITIAL, requestPayload)
                }
            }
        }
    }

    // Each launch mode has a single entry point, chosen in onCreate()
    // from the intent extras, the saved state and the stored web purchase record.

    override fun onCreate(savedInstanceState: Bundle?) {
        // When redirectIfRestricted returns true, nothing below runs, so no owner, views or helper
        // are set up.
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        // The owner is captured once. Every later user check compares against it, and the quote
        // request takes its user id.
        checkoutOwner = SdkInitializer.requireSdk().account.currentOwner()
        // The saved bundle wins over the intent extra. A missing resource id becomes an empty
        // string and a missing source becomes "product_detail".
        productPurchaseContext =
            (savedInstanceState?.getBundle(EXTRA_PURCHASE_CONTEXT)
                ?: intent.getBundleExtra(EXTRA_PURCHASE_CONTEXT))?.let { it ->
                val productId = it.getLong(EXTRA_PRODUCT_ID)
                PurchaseAnalyticsContext(
                    productId,
                    it.getString(EXTRA_RESOURCE_ID) ?: "",
                    it.getString(EXTRA_PURCHASE_SOURCE) ?: "product_detail"
                )
            }

        // A pending record is restored only when the target type and ids saved with the instance
        // state give the same kind the record holds.
        val webPurchaseRecord = savedInstanceState
            ?.getString(EXTRA_WEB_PURCHASE_RECORD_ID)
            ?.let { recordId -> (webPurchaseRepository.value as PendingWebPurchaseStore).findPending(recordId) }
            ?.takeIf { record -> record.kind == restoreWebPurchaseTarget(savedInstanceState) }

        // Verification-only mode is used when such a record exists and there is no live session,
        // or the session is closed. The screen then shows amounts without payment choices, and its
        // buy button re-runs verification.
        if (
            webPurchaseRecord != null &&
            (getWebPurchaseState().purchaseRequest == null ||
                getWebPurchaseState().purchaseRequest?.closed == true)
        ) {
            verificationOnly = true
            this.webPurchaseRecord = webPurchaseRecord
            Logger2.info(
                "WebPurchaseReturn",
                "[WEB_PURCHASE_RETURN] restore mode=verification_only target=${
                    when (webPurchaseRecord.kind) {
                        is ProductTarget -> "product"
                        else -> "order"
                    }
                }"
            )
            setContentView(R.layout.activity_active_confirm_order_layout)
            bindViews()
            productAdapter = ProductAdapter()
            dataRecyclerView.adapter = getProductAdapter()
            // The saved display amount wins over the launch extra. With neither, an empty entity
            // with an empty currency and no linked products is rendered.
            paymentAmountEntity =
                (savedInstanceState?.getString(EXTRA_WEB_PURCHASE_DISPLAY)
                    ?: intent.getStringExtra(EXTRA_PAYMENT_AMOUNT_ENTITY))
                    ?.let {
                        JsonProvider.json.decodeFromString<PaymentAmountEntity>(it)
                    } ?: PaymentAmountEntity().apply {
                    currency = ""
                    linkedPurchasedProducts = arrayListOf()
                }
            renderAmount(getPaymentAmountEntity())
            listOf<View>(
                getCreditCardLayout(),
                getPaypalLayout(),
                getAlipayLayout(),
                getGooglePayLayout(),
                getWechatGuideLayout(),
                unbindHelperTextView,
                getUseCouponLayout()
            ).forEach { view ->
                view.visibility = View.GONE
            }
            getBuyButton().setText(R.string.retry)
            getBuyButton().setOnClickListener {
                resumeWebPurchase()
            }
            return
        }

        // Owner checks run only when the launch carries a generation. The user id, the generation
        // and the process token must all match the captured owner, and the owner must still be
        // current, or the screen closes.
        if (intent.hasExtra(EXTRA_OWNER_GENERATION)) {
            val checkoutOwnerId = intent.getStringExtra(EXTRA_OWNER)
            if (checkoutOwnerId != checkoutOwner.userId) {
                finish()
                return
            }
            val checkoutGeneration = intent.getLongExtra(EXTRA_OWNER_GENERATION, -1L)
            if (
                checkoutGeneration != checkoutOwner.generation ||
                intent.getStringExtra(EXTRA_OWNER_PROCESS) != PROCESS_TOKEN
            ) {
                finish()
                return
            }
            if (!checkoutOwner.isCurrent()) {
                finish()
                return
            }
        }

        // ── Initialize views ──
        setContentView(R.layout.activity_active_confirm_order_layout)
        bindViews()
        productAdapter = ProductAdapter()
        dataRecyclerView.adapter = getProductAdapter()

        val rawAmount = intent.getStringExtra(EXTRA_PAYMENT_AMOUNT_ENTITY)
        // The saved request bundle's order wins over the "orderId" extra, which defaults to -1.
        val resolvedOrderId = savedInstanceState
            ?.getBundle(EXTRA_REQUEST)
            ?.getLong(EXTRA_ORDER_ID)
            ?: intent.getLongExtra("orderId", -1L)
        orderId = resolvedOrderId

        val webPurchaseState = getWebPurchaseState()
        val restoredTarget = restoreWebPurchaseTarget(savedInstanceState)
        // A live session is kept only when its target equals the saved target and its snapshot is
        // current. Otherwise it is cleared, so later verification does not run on stale state.
        if (
            (webPurchaseState.purchaseRequest?.key as PurchaseTarget?) != restoredTarget ||
            (webPurchaseState.purchaseRequest?.value as PurchaseSnapshot?)?.isCurrent != true
        ) {
            webPurchaseState.purchaseRequest = null
        }

        // The mode is chosen in this order: a non-empty amount extra, then a positive order id,
        // then abort. For example, with no extra and orderId 57 the screen loads by order id.
        val hasPayload = !rawAmount.isNullOrEmpty()
        val mode = if (hasPayload) {
            LaunchMode.LOAD_FROM_EXTRA
        } else if (orderId > 0L) {
            LaunchMode.LOAD_BY_ORDER_ID
        } else {
            LaunchMode.ABORT_INVALID_LAUNCH
        }
        Logger2.info(
            "OrderConfirm",
            "[ORDER_CONFIRM] onCreate decision=$mode orderId=$orderId hasExtra=$hasPayload"
        )

        when (mode) {
            // ── CHECKOUT FROM EXTRA ──
            // The amount comes from the intent extra.
            LaunchMode.LOAD_FROM_EXTRA -> {
                paymentAmountEntity =
                    JsonProvider.json.decodeFromString<PaymentAmountEntity>(rawAmount!!)
                getPaymentAmountEntity()
                val couponData =
                    getPaymentAmountEntity().couponList
                if (couponData.isNullOrEmpty()) {
                    getUseCouponLayout().visibility = View.GONE
                } else {
                    // Defaults to the usable coupon with the largest couponAmount: with amounts 5
                    // and 10, 10 is chosen, and with no usable coupon the result is null.
                    selectedCoupon = getPaymentAmountEntity().couponList
                        ?.takeIf { it.isNotEmpty() }
                        ?.filter { item ->
                            item.status == CouponState.CAN_USE.status
                        }
                        ?.maxByOrNull { item -> item.couponAmount }
                    getUseCouponLayout().visibility = View.VISIBLE
                }
            }

            // ── PAYMENT-ONLY FOR EXISTING ORDER ──
            // The quote requested below provides the amount.
            LaunchMode.LOAD_BY_ORDER_ID -> {
                if (::paymentAmountEntity.isInitialized) {
                    getPaymentAmountEntity()
                }
                // Coupon selection not supported for pure payment mode
                getUseCouponLayout().visibility = View.GONE
            }

            // ── INVALID LAUNCH ──
            // Neither extra nor orderId — no valid data source. Refuse to proceed.
            LaunchMode.ABORT_INVALID_LAUNCH -> {
                Logger2.warn(
                    "OrderConfirm",
                    "[ORDER_CONFIRM] abort invalid launch hasExtra=false orderId=$orderId"
                )
                ToastUtils.show(R.string.data_exception_prompt)
                finish()
                return
            }
        }

        // ── Linked-purchase context (only without an order id) ──
        if (orderId == -1L) {
            (savedInstanceState?.getString(EXTRA_LINKED_PURCHASE_CONTEXT)
                ?: intent.getStringExtra(EXTRA_LINKED_PURCHASE_CONTEXT))
                ?.let { raw ->
                    val linkCtx = JsonProvider.json.decodeFromString<LinkedPurchaseConfirmationContext>(raw)
                    val amount = getPaymentAmountEntity()
                    linkedPurchaseContext = SheetController(4).apply {
                        context = linkCtx
                        this.amount = amount
                    }
                }
        }

        // Created after the amount and the linked context are known, and before the first quote,
        // which the buy path needs.
        orderPaymentHelper = OrderPaymentManager(this, ReadiumTextSource(this, 3))

        // ── Resume quote from savedInstanceState if recreated ──
        val resumeRequest = savedInstanceState
            ?.getBundle(EXTRA_REQUEST)
            ?.let { bundle ->
                val rawOwner = bundle.getString(EXTRA_OWNER) ?: return@let null
                if (
                    rawOwner != checkoutOwner.userId ||
                    !checkoutOwner.isCurrent() ||
                    bundle.getLong(
                        EXTRA_OWNER_GENERATION,
                        -1L
                    ) != checkoutOwner.generation ||
                    bundle.getString(EXTRA_OWNER_PROCESS) != PROCESS_TOKEN
                ) {
                    return@let null
                }
                val productIds = bundle.getLongArray(EXTRA_PRODUCT_IDS)?.toList() ?: return@let null
                val couponIds = bundle.getLongArray(EXTRA_COUPON_IDS)?.toList() ?: return@let null
                val activityIds = bundle.getLongArray(EXTRA_ACTIVITY_IDS)?.toList() ?: return@let null
                val requestMode = bundle.getInt(EXTRA_MODE)
                val requestOrderId = bundle.getLong(EXTRA_ORDER_ID)
                val source = bundle.getString(EXTRA_SOURCE) ?: return@let null
                PaymentRequest(rawOwner, productIds, couponIds, activityIds, requestMode, requestOrderId, source)
            }
        // The saved state held a request that could not be restored, so the screen closes rather
        // than quoting for the wrong owner.
        if (savedInstanceState?.containsKey(EXTRA_REQUEST) == true && resumeRequest == null) {
            finish()
            return
        }
        // The mode comes back with the request, and the coupon is looked up again by id in the
        // loaded amount, so requestQuote and the coupon row agree.
        if (resumeRequest != null) {
            checkoutMode = resumeRequest.trialCalType
            // Re-resolve the selected coupon so the UI stays in sync.
            val resumedCoupon = if (::paymentAmountEntity.isInitialized) {
                getPaymentAmountEntity().couponList?.firstOrNull { coupon ->
                    resumeRequest.couponIds.contains(coupon.couponId)
                }
            } else {
                null
            }
            selectedCoupon = resumedCoupon
        }

        // Asks app config for "paymethod_card_disable", with an OrderConfirmCallback as the
        // receiver.
        SdkInitializer.requireSdk().appConfig.fetchConfig(
            OrderConfirmCallback(this, 0),
            "paymethod_card_disable"
        )

        // The first quote goes out before the click listeners are set. A null resumeRequest makes
        // requestQuote build the request from the amount.
        requestQuote(ValidationStage.INITIAL, resumeRequest)

        getCreditCardLayout().setOnClickListener(this)
        getPaypalLayout().setOnClickListener(this)
        getAlipayLayout().setOnClickListener(this)
        getGooglePayLayout().setOnClickListener(this)
        unbindHelperTextView.setOnClickListener(this)
        getBuyButton().setOnClickListener(this)
        hasPurchaseLayout.setOnClickListener(this)
        getUseCouponLayout().setOnClickListener(this)
        getTotalProductCountLayout().setOnClickListener(this)
        getWechatGuideLayout().setOnClickListener(this)
    }

    /**
     * Marks the holder disposed, so requestQuote no longer stores tokens in it, and clears token
     * and state so no quote stays current. The quote, verification and dialog are then shut down.
     */
    override fun onDestroy() {
        verificationJob?.cancel()
        checkoutState.disposed = true
        checkoutState.token = null
        checkoutState.state = LoadState.EMPTY
        quoteJob?.cancel()
        currentDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * The new intent is stored with setIntent before the browser-switch check, so the return is
     * matched against this intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val dataString = intent.dataString
        if (dataString != null) {
            Analytics.logEvent("app.deeplink.opened", "url", dataString)
        }
        if (::orderPaymentHelper.isInitialized) {
            val currentIntent = getIntent()
            if (currentIntent != null) {
                val coordinator = orderPaymentHelper.browserSwitch
                val switchState = coordinator.state as StateRecord
                // Under the state lock, a pending request is claimed only while the switch is open
                // and AWAITING_RETURN and the intent matches it. Clearing the request and moving
                // to TOKENIZING means a second matching intent finds nothing to claim.
                val pending = synchronized(switchState) {
                    val token = switchState.key as AttemptToken?
                    val request = switchState.extra as BrowserSwitchRequest?
                    if (token != null && request != null &&
                        !switchState.closed &&
                        (switchState.value as BrowserSwitchState) == BrowserSwitchState.AWAITING_RETURN &&
                        request.matches(currentIntent)
                    ) {
                        switchState.extra = null
                        switchState.value = BrowserSwitchState.TOKENIZING
                        PaymentReturnInfo(token, request)
                    } else {
                        null
                    }
                }
                // The claim counts only while the coordinator still reports its token as current,
                // and only for the attempt that carries the same token.
                val returnInfo = pending?.takeIf { switchState.isCurrent(it.token) }
                if (returnInfo != null) {
                    val token = returnInfo.token
                    val attempt = coordinator.attempt as PaymentAttempt?
                    if (attempt != null) {
                        val currentAttempt = if ((attempt.token as AttemptToken) == token) attempt else null
                        if (currentAttempt != null) {
                            // A parse failure, including a result that is not a ReturnResult, ends
                            // the attempt with FAILURE. A success is delivered through a
                            // PaymentTokenHandler, and a cancel also ends with FAILURE.
                            runCatching {
                                returnInfo.request.parseResult.invoke(currentIntent) as ReturnResult
                            }.fold(
                                onSuccess = { returnResult ->
                                    if ((coordinator.state as StateRecord).isCurrent(token)) {
                                        when (returnResult) {
                                            is ReturnSuccess -> returnInfo.request.deliverResult.invoke(
                                                returnResult,
                                                PaymentTokenHandler(coordinator, token, currentAttempt, 0)
                                            )

                                            ReturnCanceled -> coordinator.finish(currentAttempt, PaymentOutcome.FAILURE)
                                        }
                                    }
                                },
                                onFailure = {
                                    coordinator.finish(currentAttempt, PaymentOutcome.FAILURE)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs each time the screen comes back, so a web purchase started in another app is verified
     * on return.
     */
    override fun onResume() {
        super.onResume()
        resumeWebPurchase()
    }

    /**
     * Saves everything onCreate restores: the analytics context, the web purchase record id (from
     * the live session, else the restored record), the displayed amount while a purchase target
     * exists, the current request with the owner generation and process token, the linked context
     * as JSON, and the purchase target.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        productPurchaseContext?.let { purchaseContext ->
            outState.putBundle(
                EXTRA_PURCHASE_CONTEXT,
                Bundle().apply {
                    putLong(
                        EXTRA_PRODUCT_ID,
                        purchaseContext.productId
                    )
                    putString(
                        EXTRA_RESOURCE_ID,
                        purchaseContext.resourceId
                    )
                    putString(
                        EXTRA_PURCHASE_SOURCE,
                        purchaseContext.purchaseSource
                    )
                }
            )
        }
        val session = getWebPurchaseState().purchaseRequest
        val recordId = if (session != null) {
            session.extra as String?
        } else {
            webPurchaseRecord?.id
        }
        if (recordId != null) {
            outState.putString(EXTRA_WEB_PURCHASE_RECORD_ID, recordId)
        }
        if (getPurchaseTarget() != null && ::paymentAmountEntity.isInitialized) {
            outState.putString(
                EXTRA_WEB_PURCHASE_DISPLAY,
                JsonProvider.json.encodeToString(getPaymentAmountEntity())
            )
        }
        val request = (checkoutState.token as ObjectHolder?)?.value as PaymentRequest?
        request?.let { paymentRequest ->
            outState.putBundle(
                EXTRA_REQUEST,
                Bundle().apply {
                    putString(EXTRA_OWNER, paymentRequest.owner)
                    putLong(EXTRA_OWNER_GENERATION, checkoutOwner.generation)
                    putString(EXTRA_OWNER_PROCESS, PROCESS_TOKEN)
                    putLongArray(
                        EXTRA_PRODUCT_IDS,
                        paymentRequest.productIds.toLongArray()
                    )
                    putLongArray(
                        EXTRA_COUPON_IDS,
                        paymentRequest.couponIds.toLongArray()
                    )
                    putLongArray(
                        EXTRA_ACTIVITY_IDS,
                        paymentRequest.activityIds.toLongArray()
                    )
                    putInt(EXTRA_MODE, paymentRequest.trialCalType)
                    putLong(EXTRA_ORDER_ID, orderId)
                    putString(EXTRA_SOURCE, paymentRequest.source)
                }
            )
        }
        linkedPurchaseContext?.let { controller ->
            outState.putString(
                EXTRA_LINKED_PURCHASE_CONTEXT,
                JsonProvider.json.encodeToString(controller.context as LinkedPurchaseConfirmationContext)
            )
        }
        // Target type 1 stores a product id, and type 2 stores a product id and an order id.
        // restoreWebPurchaseTarget reads the same keys back.
        when (val purchaseTarget = getPurchaseTarget()) {
            is ProductTarget -> {
                outState.putInt(EXTRA_WEB_PURCHASE_TARGET_TYPE, 1)
                outState.putLong(EXTRA_WEB_PURCHASE_TARGET_PRODUCT_ID, purchaseTarget.productId)
            }

            is OrderTarget -> {
                outState.putInt(EXTRA_WEB_PURCHASE_TARGET_TYPE, 2)
                outState.putLong(EXTRA_WEB_PURCHASE_TARGET_PRODUCT_ID, purchaseTarget.productId)
                outState.putLong(EXTRA_WEB_PURCHASE_TARGET_ORDER_ID, purchaseTarget.orderId)
            }

            null -> {
            }
        }
    }

    companion object {
        /**
         * Written into saved state and compared with the saved or launch value, so a request or
         * launch from another process is turned away.
         */
        @JvmField
        val PROCESS_TOKEN: String = g0_2.k("toString(...)")

        private const val EXTRA_PURCHASE_CONTEXT = "checkout_purchase_context"
        private const val EXTRA_PRODUCT_ID = "product_id"
        private const val EXTRA_RESOURCE_ID = "resource_id"
        private const val EXTRA_PURCHASE_SOURCE = "purchase_source"
        private const val EXTRA_REQUEST = "checkout_quote_request"
        private const val EXTRA_OWNER = "owner"
        private const val EXTRA_OWNER_GENERATION = "checkout_owner_generation"
        private const val EXTRA_OWNER_PROCESS = "checkout_owner_process"
        private const val EXTRA_PRODUCT_IDS = "products"
        private const val EXTRA_COUPON_IDS = "coupons"
        private const val EXTRA_ACTIVITY_IDS = "activities"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_ORDER_ID = "order"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_PAYMENT_AMOUNT_ENTITY = "PaymentAmountEntity"
        private const val EXTRA_LINKED_PURCHASE_CONTEXT = "LinkedPurchaseConfirmationContext"

        private const val EXTRA_WEB_PURCHASE_RECORD_ID = "web_purchase_record_id"
        private const val EXTRA_WEB_PURCHASE_DISPLAY = "web_purchase_display"

        private const val EXTRA_WEB_PURCHASE_TARGET_TYPE = "web_purchase_target_type"
        private const val EXTRA_WEB_PURCHASE_TARGET_PRODUCT_ID = "web_purchase_target_product_id"
        private const val EXTRA_WEB_PURCHASE_TARGET_ORDER_ID = "web_purchase_target_order_id"

        /**
         * Rebuilds the saved purchase target. Type 1 needs a positive product id. Type 2 needs
         * both ids positive: for example, product 12 with order -1 gives null. A null bundle or
         * any other type also gives null.
         */
        @JvmStatic
        fun restoreWebPurchaseTarget(bundle: Bundle?): PurchaseTarget? {
            if (bundle != null) {
                val productId = bundle.getLong(EXTRA_WEB_PURCHASE_TARGET_PRODUCT_ID, -1L)
                when (bundle.getInt(EXTRA_WEB_PURCHASE_TARGET_TYPE, 0)) {
                    1 -> {
                        val validProductId = productId.takeIf { it > 0L }
                        if (validProductId != null) {
                            return ProductTarget(validProductId)
                        }
                    }

                    2 -> {
                        val orderId = bundle.getLong(EXTRA_WEB_PURCHASE_TARGET_ORDER_ID, -1L)
                        if (productId > 0L && orderId > 0L) {
                            return OrderTarget(orderId, productId)
                        }
                    }
                }
            }
            return null
        }
    }
}
