/*
 * Runs a single Stripe purchase inside a fragment with no visible UI. onCreateView builds the
 * payment sheet, Google Pay launcher, payment launcher and loading dialog. runPaymentFlow then
 * requests a client secret and presents either the card sheet or Google Pay once the view is
 * STARTED. The order's status works as a shared state machine that every step moves with
 * compareAndSetStatus: PREPARING to CARD or GOOGLE_PAY, then to FINISHED or PREPARATION_FAILED. As
 * a result, each attempt delivers at most one result or error. isStillActive is re-checked after
 * every suspension, and onDestroyView tears everything down through cleanUp.
 */
package app.store

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStateAtLeast
import app.alipay.PaymentOutcome
import app.compat.AndroidUtils
import com.pelnetec.talnenia.constants.AppEnvironment
import app.contact.DeferredAction
import app.dialog.LoadingDialog
import app.error.ApiException
import app.error.ErrorCode
import v9.Logger2
import app.payment.FailureAction
import app.payment.PaymentOrder
import app.payment.PaymentResultKind
import app.payment.PaymentStep
import app.sync3.LogEntry
import app.sync3.LogScene
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.vault.UserScope
import com.stripe.android.PaymentConfiguration
import com.stripe.android.googlepaylauncher.GooglePayEnvironment
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import com.stripe.android.paymentsheet.PaymentSheet
import com.pelnetec.talnenia.R
import app.payment.PaymentCallback as m
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class StripePaymentFragment : Fragment() {

    /**
     * Must be set before the view is created; while it is null, onCreateView returns no view and
     * onStart removes the fragment.
     */
    var paymentSession: PaymentOrder? = null

    /**
     * Receives onPaymentResult and onPaymentError; cleanUp nulls it, so nothing is delivered once
     * the view is gone.
     */
    var callback: m? = null

    /** Tells whether the host still wants this payment to go on. */
    var isActiveCheck: DeferredAction? = null

    /** Source collected while the view exists; see [onViewCreated]. */
    var paymentFlow: UserScope? = null

    /** True from [onCreateView] until [cleanUp]. */
    var viewReady = false

    /** Collects [paymentFlow]; launched in [onViewCreated] and cancelled in [cleanUp]. */
    var collectJob: Job? = null
    /**
     * Created in onCreateView, shown when runPaymentFlow starts, and dismissed on presentation, on
     * a result or error, in the flow's finally block, and in cleanUp.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Built in onCreateView; presentPaymentSheet dereferences it with !!, which relies on that
     * order.
     */
    var paymentSheet: PaymentSheet? = null
    var googlePayLauncher: GooglePayPaymentMethodLauncher? = null
    var paymentLauncher: PaymentLauncher? = null
    /**
     * Set only after the intent request returns a non-empty secret.
     */
    var lastClientSecret: String? = null

    /** Completed with the Google Pay readiness reported by the launcher. */
    val googlePayReady: CompletableDeferred<Boolean> = CompletableDeferred()
    /**
     * -1 means no presentation time is recorded; the presenters set it and reportPaymentResult
     * reads it and resets it.
     */
    var startTimeMillis: Long = -1

    /** Tears down the payment flow's retained state. */
    fun cleanUp() {
        // Cleared first so that any in-flight coroutine or SDK callback sees isStillActive as
        // false before the rest is torn down.
        viewReady = false
        collectJob?.cancel()
        // A flow suspended in googlePayReady.await() then gets a CancellationException, which
        // runPaymentFlow rethrows.
        googlePayReady.cancel()
        loadingDialog?.dismiss()
        // Compares against the status just read, so a change made between the read and the write
        // is not overwritten.
        paymentSession?.let { it.compareAndSetStatus(it.status, PaymentStep.FINISHED) }
        paymentSession = null
        callback = null
        isActiveCheck = null
        paymentFlow = null
    }

    /**
     * Builds the sheet configuration, adding the customer when the API returns one. If
     * [isStillActive] turns false during the IO, throws [CancellationException].
     */
    suspend fun buildConfiguration(): PaymentSheet.Configuration {
        val builder = PaymentSheet.Configuration.Builder(getString(R.string.app_name))
            .link(PaymentSheet.LinkConfiguration(display = PaymentSheet.LinkConfiguration.Display.Never))
        try {
            // Suspends on the network; the fragment may be torn down meanwhile, which is why it is
            // re-checked right after.
            val data = SdkInitializer.requireSdk().paymentApi.getEphemeralKey()
            if (!isStillActive()) throw CancellationException("payment superseded")
            // Takes the id of the first associated object whose type is "customer", ignoring case.
            val customerId = data?.associated_objects?.firstOrNull { it.type.equals("customer", ignoreCase = true) }?.id
            // The customer is attached only when both the id and the secret are non-empty;
            // otherwise the sheet is built as a guest sheet.
            if (data != null && customerId != null && customerId.isNotEmpty() && data.secret.isNotEmpty()) {
                builder.customer(
                    PaymentSheet.CustomerConfiguration(id = customerId, ephemeralKeySecret = data.secret)
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation propagates instead of being reported as an error.
            throw e
        } catch (e: Throwable) {
            // Any other failure is not fatal: it is reported only while still active, and the
            // configuration is built without a customer.
            if (isStillActive()) ErrorReporter2.reportError(e)
        }
        return builder.build()
    }

    /**
     * Suspends until the fragment's view lifecycle is at least STARTED, then runs [block].
     */
    private suspend inline fun runWhenStarted(crossinline block: () -> Unit) {
        // Runs block at once if the view lifecycle is already STARTED, otherwise suspends until it
        // is; if the view is destroyed first, block never runs.
        viewLifecycleOwner.lifecycle.withStateAtLeast(Lifecycle.State.STARTED) { block() }
    }

    private fun presentPaymentSheet(clientSecret: String, configuration: PaymentSheet.Configuration?) {
        val order = paymentSession ?: return
        // The swap from PREPARING to CARD lets the sheet open at most once per attempt; a second
        // call finds CARD and does nothing.
        if (isStillActive() && order.compareAndSetStatus(PaymentStep.PREPARING, PaymentStep.CARD)) {
            loadingDialog?.dismiss()
            // This start time feeds the elapsed value that reportPaymentResult uses to tell
            // instant cancels apart.
            startTimeMillis = SystemClock.elapsedRealtime()
            paymentSheet!!.presentWithPaymentIntent(clientSecret, configuration)
        }
    }

    private fun presentGooglePay(order: PaymentOrder) {
        if (!isStillActive()) return
        if (order.compareAndSetStatus(PaymentStep.PREPARING, PaymentStep.GOOGLE_PAY)) {
            loadingDialog?.dismiss()
            startTimeMillis = SystemClock.elapsedRealtime()
            // The amount is converted to minor units by multiplying by 100 and truncating, e.g.
            // 12.5 becomes 1250.
            googlePayLauncher!!.present(
                currencyCode = order.title,
                amount = (order.amount * 100).toLong(),
                transactionId = null,
                label = order.description
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an order there is nothing to show.
        if (paymentSession == null) return null
        // Set only after the order check, so isStillActive stays false for a fragment that never
        // got a view.
        viewReady = true

        val stripeResultCallback = PaymentResultHandler(this)
        paymentSheet = PaymentSheet.Builder(PaymentSheetResultAdapter(this)).build(this)
        val appName = getString(R.string.app_name)
        // Only AppEnvironment.TEST uses the Google Pay test environment; every other value uses
        // production.
        val env = if (TtsConfig.ENVIRONMENT == AppEnvironment.TEST) {
            GooglePayEnvironment.Test
        } else {
            GooglePayEnvironment.Production
        }
        val gpConfig = GooglePayPaymentMethodLauncher.Config(env, "US", appName)
        // The ready callback completes googlePayReady, which runPaymentFlow awaits before
        // presenting Google Pay.
        googlePayLauncher = GooglePayPaymentMethodLauncher(
            this,
            gpConfig,
            GooglePayPaymentMethodLauncher.ReadyCallback { isReady -> googlePayReady.complete(isReady) },
            GooglePayResultCallback(this)
        )
        paymentLauncher = PaymentLauncher.create(
            this,
            PaymentConfiguration.getInstance(requireContext()).publishableKey,
            null,
            stripeResultCallback
        )
        val loadingOptions = com.bumptech.glide.e_2.loadingDialogOptions(requireContext())
        loadingOptions.b = false
        loadingOptions.d = AndroidUtils.getAppString(R.string.loading)
        loadingDialog = LoadingDialog(loadingOptions)
        // An empty container is returned; the fragment exists only to host the launchers and
        // dialogs.
        return FrameLayout(requireContext())
    }

    override fun onDestroyView() {
        // Runs before super so that the order, callback and collector are released while the view
        // still exists.
        cleanUp()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Nothing to pay for: remove this fragment.
        if (paymentSession == null) {
            // allowStateLoss lets the removal go through even after the host's state has been
            // saved.
            parentFragmentManager.commit(allowStateLoss = true) {
                remove(this@StripePaymentFragment)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val flow = paymentFlow ?: return
        // Scoped to the view lifecycle, so collection also stops when the view is destroyed; the
        // job is kept so cleanUp can cancel it earlier.
        collectJob = viewLifecycleOwner.lifecycleScope.launch(ErrorReporter2.errorCollector) {
            // collect() with no action only drives the flow for its side effects.
            flow.all().collect()
        }
    }

    /**
     * Unified payment result handler: performs CAS, dismisses the loading dialog, logs payment
     * metrics for user-initiated scenes, and notifies the callback.
     *
     * @param fromStatus the [PaymentStep] to atomically swap to [PaymentStep.FINISHED].
     * @param outcome the [PaymentOutcome] to pass to the callback.
     * @param scene non-null for user-initiated payments (triggers logging); null for silent paths.
     * @param error optional error description for logging (the log line is cut to 500 characters).
     */
    fun reportPaymentResult(fromStatus: PaymentStep, outcome: PaymentOutcome, scene: String? = null, error: String? = null) {
        val order = paymentSession ?: return
        val orderId = order.orderId
        // Only a caller whose fromStatus matches the current status moves the order to FINISHED;
        // every other call returns without logging or notifying.
        if (!isStillActive() || !order.compareAndSetStatus(fromStatus, PaymentStep.FINISHED)) return
        loadingDialog?.dismiss()
        if (scene != null) {
            // SUCCESS and SUCCESS_ALT count as COMPLETED and CANCEL as CANCELED; every other
            // outcome counts as FAILED.
            val category = when (outcome) {
                PaymentOutcome.SUCCESS, PaymentOutcome.SUCCESS_ALT -> PaymentResultKind.COMPLETED
                PaymentOutcome.CANCEL -> PaymentResultKind.CANCELED
                else -> PaymentResultKind.FAILED
            }
            val elapsed = if (startTimeMillis == -1L) null else SystemClock.elapsedRealtime() - startTimeMillis
            startTimeMillis = -1L
            val action = when (category) {
                PaymentResultKind.FAILED -> FailureAction.REPORT_FAILURE
                // A cancel within 0 to 1499 ms of presentation counts as instant: at 800 ms it is
                // uploaded, while at 2000 ms or with no start time it is only logged.
                PaymentResultKind.CANCELED -> if (elapsed != null && elapsed in 0..<1500) FailureAction.REPORT_INSTANT_CANCEL else FailureAction.LOG_ONLY
                PaymentResultKind.COMPLETED -> FailureAction.LOG_ONLY
            }
            val elapsedText = elapsed?.toString() ?: "unknown"
            val message = buildString {
                append("[PAY] stripe scene=").append(scene)
                    .append(" result=").append(category.name)
                    .append(" decision=").append(action.name)
                    .append(" orderId=").append(orderId)
                    .append(" elapsedMs=").append(elapsedText)
                if (!error.isNullOrEmpty()) {
                    append(" error=").append(error)
                }
            }.replace('\n', ' ').take(500)
            Logger2.log("StripePaymentUtil", message)
            // Only failures and instant cancels are uploaded; everything else stays in the local
            // log.
            if (action != FailureAction.LOG_ONLY) {
                val logService = SdkInitializer.requireSdk().logService
                val entry = LogEntry()
                entry.scene = LogScene.DEFAULT.value
                entry.statusCode = 0
                entry.text = message
                logService.upload(entry)
            }
        }
        // Called on every successful swap, including silent paths with no scene.
        callback?.onPaymentResult(orderId, outcome)
    }

    fun showError(exception: Exception, @StringRes res: Int, retry: Boolean) {
        val order = paymentSession ?: return
        if (!isStillActive()) return
        // The check and the set happen inside one lock on the order, so concurrent errors produce
        // a single notification.
        val shouldNotify = synchronized(order) {
            val current = order.status
            // Once the order is finished or has already failed, no further error or dialog is
            // shown.
            if (current == PaymentStep.FINISHED || current == PaymentStep.PREPARATION_FAILED) {
                false
            } else {
                order.status = PaymentStep.PREPARATION_FAILED
                true
            }
        }
        if (!shouldNotify) return
        callback?.onPaymentError(order.orderId, exception)
        com.bumptech.glide.d_2.createDefaultOptions(requireContext()).apply {
            setMessage(AndroidUtils.getAppString(res))
            setPositiveButton(AndroidUtils.getAppString(R.string.got_it))
            // With retry, the order goes back to PREPARING and the whole flow runs again on the
            // fragment's lifecycleScope.
            setOnPositiveButtonClickListener({
                // The swap back to PREPARING lets a retry start only once, even if the button
                // fires again.
                if (retry && order.compareAndSetStatus(PaymentStep.PREPARATION_FAILED, PaymentStep.PREPARING)) {
                    // Launched on the fragment's scope, not the view's, and is stopped by the
                    // isStillActive checks inside runPaymentFlow.
                    lifecycleScope.launch { runPaymentFlow() }
                }
            })
        }.show()
    }

    /**
     * All four conditions must hold; a null isActiveCheck counts as inactive.
     */
    fun isStillActive(): Boolean = viewReady && isAdded && !isRemoving && isActiveCheck?.invoke() == true

    /**
     * Drives a single purchase. After each suspension it re-checks [isStillActive] and returns
     * silently if the payment is no longer wanted. CancellationException is re-thrown.
     */
    suspend fun runPaymentFlow() {
        val order = paymentSession ?: return
        if (!isStillActive()) return
        loadingDialog?.show()
        try {
            val clientSecret = SdkInitializer.requireSdk().paymentApi
                .createPaymentIntent(order.orderId, order.amount, if (order.isGooglePay) "stripe_google_pay" else "card")
            if (!isStillActive()) return
            if (clientSecret.isNullOrEmpty()) {
                // Reported without a scene, so the failure reaches the callback but is neither
                // logged nor uploaded.
                reportPaymentResult(PaymentStep.PREPARING, PaymentOutcome.FAILURE)
                return
            }
            lastClientSecret = clientSecret
            if (order.isGooglePay) {
                // Suspends until the launcher reports readiness; cleanUp cancelling the deferred
                // turns this into a CancellationException.
                val isReady = googlePayReady.await()
                if (!isReady) {
                    showError(IllegalStateException("Google Pay unavailable"), R.string.google_pay_not_available, retry = false)
                    return
                }
                // Re-check after waiting for Google Pay readiness.
                if (isStillActive()) {
                    runWhenStarted { presentGooglePay(order) }
                }
            } else {
                // May throw CancellationException when the payment is superseded mid-request; the
                // handler below rethrows it.
                val configuration = buildConfiguration()
                if (isStillActive()) {
                    runWhenStarted { presentPaymentSheet(clientSecret, configuration) }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            // Only the amount-changed API code gets its own message; neither API case offers a
            // retry.
            val message = if (e.code == ErrorCode.PAYMENT_AMOUNT_CHANGED.code) {
                R.string.amount_changed
            } else {
                R.string.pay_error
            }
            showError(e, message, retry = false)
        } catch (e: IOException) {
            // Network failures are the only case the error dialog can retry.
            showError(e, R.string.pay_error, retry = true)
        } catch (e: IllegalStateException) {
            showError(e, if (!order.isGooglePay) R.string.pay_error else R.string.google_pay_not_available, retry = false)
        } catch (e: Throwable) {
            if (isStillActive()) {
                ErrorReporter2.reportError(e)
                // Uses the current status as fromStatus so the swap to FINISHED succeeds from
                // whatever step failed, e.g. CARD.
                reportPaymentResult(order.status, PaymentOutcome.FAILURE)
            }
        } finally {
            // Runs on every exit, including early returns and rethrown cancellation, so the
            // loading dialog never stays up.
            loadingDialog?.dismiss()
        }
    }
}
