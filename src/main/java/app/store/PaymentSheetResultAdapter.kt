/*
 * Maps each PaymentSheet result to a PaymentOutcome and reports it to the fragment as a CARD step
 * result from "payment_sheet".
 */
package app.store

import app.alipay.PaymentOutcome
import app.payment.PaymentStep
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback

class PaymentSheetResultAdapter(private val owner: StripePaymentFragment) : PaymentSheetResultCallback {
    override fun onPaymentSheetResult(result: PaymentSheetResult) {
        val outcome = when (result) {
            is PaymentSheetResult.Completed -> PaymentOutcome.SUCCESS
            is PaymentSheetResult.Canceled -> PaymentOutcome.CANCEL
            is PaymentSheetResult.Failed -> PaymentOutcome.FAILURE
        }
        // Only a Failed result carries error text; for Completed and Canceled, this is null.
        val failure = (result as? PaymentSheetResult.Failed)?.error?.toString()
        owner.reportPaymentResult(PaymentStep.CARD, outcome, "payment_sheet", failure)
    }
}
