/*
 * Receives the Stripe Google Pay launcher result for StripePaymentFragment. A completed result
 * moves the session from GOOGLE_PAY to CONFIRMING and shows the loading dialog. It then confirms
 * the payment intent using the new payment method id and the fragment's last client secret. Cancel
 * and failure are reported against the GOOGLE_PAY step.
 */
package app.store

import android.os.SystemClock
import app.alipay.PaymentOutcome
import app.payment.PaymentStep
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher
import com.stripe.android.model.ConfirmPaymentIntentParams

class GooglePayResultCallback(private val owner: StripePaymentFragment) : GooglePayPaymentMethodLauncher.ResultCallback {
    override fun onResult(result: GooglePayPaymentMethodLauncher.Result) {
        // With no session, or once the fragment is no longer active, the result is dropped and
        // nothing is reported.
        val session = owner.paymentSession ?: return
        if (!owner.isStillActive()) return
        when (result) {
            is GooglePayPaymentMethodLauncher.Result.Completed -> {
                // The status only moves if it is still GOOGLE_PAY, so a result arriving in any
                // other state is ignored instead of confirming twice.
                if (!session.compareAndSetStatus(
                        PaymentStep.GOOGLE_PAY,
                        PaymentStep.CONFIRMING
                    )
                ) return
                val clientSecret = owner.lastClientSecret
                val paymentMethodId = result.paymentMethod.id
                // The status is already CONFIRMING at this point, so a missing secret or method id
                // is reported as a failure of that step.
                if (clientSecret.isNullOrEmpty() || paymentMethodId.isNullOrEmpty()) {
                    owner.reportPaymentResult(PaymentStep.CONFIRMING, PaymentOutcome.FAILURE)
                    return
                }
                owner.loadingDialog?.show()
                // The start time uses elapsedRealtime, which is monotonic and unaffected by
                // wall-clock changes.
                owner.startTimeMillis = SystemClock.elapsedRealtime()
                // This expects paymentLauncher to be set before Google Pay is launched; if it is
                // null, the !! throws.
                owner.paymentLauncher!!.confirm(
                    ConfirmPaymentIntentParams.createWithPaymentMethodId(
                        paymentMethodId,
                        clientSecret
                    )
                )
            }

            // A cancellation carries no source or detail.
            GooglePayPaymentMethodLauncher.Result.Canceled -> owner.reportPaymentResult(PaymentStep.GOOGLE_PAY, PaymentOutcome.CANCEL, null)
            is GooglePayPaymentMethodLauncher.Result.Failed ->
                owner.reportPaymentResult(
                    PaymentStep.GOOGLE_PAY,
                    PaymentOutcome.FAILURE,
                    "google_pay",
                    "code=${result.errorCode} ${result.error.message}"
                )
        }
    }
}
