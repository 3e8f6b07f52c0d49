/*
 * Handles the outcome of a PayPal tokenize attempt. kind 0 receives a TokenizeResult and any other
 * kind receives a Throwable. For a result, the manager's StateRecord must still be current for
 * this token and in TOKENIZING; it is switched to SUBMITTING under its lock before success,
 * failure or cancel is acted on. For an error, StateRecord.finish decides whether the dialog is
 * dismissed. Both paths cast the manager's state and dialog, so those must hold StateRecord and
 * LoadingDialog.
 */
package app.store

import app.store.BrowserSwitchState as AvailabilityStatus
import app.compat.AndroidUtils
import androidx.lifecycle.lifecycleScope
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.dialog.LoadingDialog
import app.dispatch.PurchaseLoadCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.state.StateRecord
import app.alipay.PaymentOutcome
import app.scope.ScopeComposite
import app.attempt.PaymentAttempt
import app.token.AttemptToken
import timber.log.Timber
import tokenize.TokenizeCanceled
import tokenize.TokenizeFailure
import tokenize.TokenizeResult
import tokenize.TokenizeSuccess

class PaymentTokenHandler(
    private val processor: PayPalPaymentManager,
    private val token: AttemptToken,
    private val attempt: PaymentAttempt,
    private val kind: Int
) : Function1<Any, Unit> {

    override fun invoke(p0: Any) {
        when (kind) {
            0 -> {
                val manager = processor
                val it = p0 as TokenizeResult
                val orders = manager.state as StateRecord
                val callback = attempt.stillValid as MultiTaskRunnable
                // A false answer from stillValid skips the state change, so the result is ignored
                // entirely.
                val shouldSubmit = callback.invoke() as Boolean

                var shouldHandle = false

                // Move from tokenizing to submitting only once per attempt
                if (shouldSubmit) {
                    // The check and the change happen inside one synchronized block on the record,
                    // so another caller that also locks it cannot see TOKENIZING in between.
                    synchronized(orders) {
                        if (orders.isCurrent(token)) {
                            if (orders.value == AvailabilityStatus.TOKENIZING) {
                                orders.value = AvailabilityStatus.SUBMITTING
                                shouldHandle = true
                            }
                        }
                    }
                }

                if (shouldHandle) {
                    if (it is TokenizeSuccess) {
                        // This local token is the payment method id and shadows the AttemptToken
                        // field. The id is what PurchaseLoadCoroutine receives.
                        val token = it.paymentMethod.id
                        val loadingDialog = manager.dialog as LoadingDialog
                        val currentActivity = attempt
                        val orders2 = manager.state as StateRecord
                        // Only an attempt the record still reports as pending shows the dialog and
                        // starts the lookup. Otherwise the success ends here, with the state left
                        // at SUBMITTING.
                        val shouldShowLoading = orders2.isPending(currentActivity)

                        if (shouldShowLoading) {
                            // The manager's current result belongs to this attempt while it is pending.
                            val tracker = manager.cachedResult as ScopeComposite
                            loadingDialog.show()

                            val message = AndroidUtils.getAppString(R.string.getting_order_payment_results)
                            loadingDialog.contentTextView.text = message
                            val scope = (manager.host as BaseActivity).lifecycleScope
                            val handler = ReaderCallback2(26, manager, tracker)
                            // The job is stored in manager.resultJob. Its errors go through a
                            // CoroutineErrorHandler wrapping a ReaderCallback2 built with the
                            // manager and tracker.
                            manager.resultJob =
                                scope.launch(
                                    CoroutineErrorHandler(handler as (Throwable) -> Unit),
                                    block = PurchaseLoadCoroutine(tracker, manager, currentActivity, token, null, 18) as suspend CoroutineScope.() -> Unit
                                )
                        }
                    } else if (it is TokenizeFailure) {
                        // A failed tokenize ends the attempt with FAILURE.
                        manager.finish(attempt, PaymentOutcome.FAILURE)
                    } else {
                        // Any result that is neither success, failure nor TokenizeCanceled throws
                        // NoWhenBranchMatchedException.
                        if (it != TokenizeCanceled) {
                            throw NoWhenBranchMatchedException()
                        }

                        manager.finish(attempt, PaymentOutcome.CANCEL)
                    }
                }
            }

            else -> {
                val ex = p0 as Throwable
                val orders = processor.state as StateRecord
                // Only a true answer from finish dismisses the dialog and logs. A false answer
                // leaves both untouched.
                val shouldHandle = orders.finish(attempt)
                if (shouldHandle) {
                    val loadingDialog = processor.dialog as LoadingDialog
                    loadingDialog.dismiss()
                    Timber.e(ex, "PayPal attempt %s failed", attempt.id)
                }
            }
        }
    }
}
