/*
 * Maps a payment launcher result to an outcome and reports it to the fragment as the confirming
 * step, tagged with the launcher as its source.
 */
package app.store

import app.alipay.PaymentOutcome
import app.payment.PaymentStep
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import com.stripe.android.payments.paymentlauncher.PaymentResult

internal class PaymentResultHandler(private val target: StripePaymentFragment) :
    PaymentLauncher.PaymentResultCallback {

    override fun onPaymentResult(result: PaymentResult) {
        val outcome = when (result) {
            PaymentResult.Completed -> PaymentOutcome.SUCCESS
            PaymentResult.Canceled -> PaymentOutcome.CANCEL
            is PaymentResult.Failed -> PaymentOutcome.FAILURE
        }
        // Only a failed result supplies throwable text; completed and canceled results pass null.
        val failedResult = result as? PaymentResult.Failed
        target.reportPaymentResult(
            PaymentStep.CONFIRMING,
            outcome,
            "payment_launcher",
            failedResult?.throwable?.toString()
        )
    }
}
