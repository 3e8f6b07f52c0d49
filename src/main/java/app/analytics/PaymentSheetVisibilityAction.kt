package app.analytics

import com.stripe.android.paymentsheet.navigation.PaymentSheetScreen
import com.stripe.android.paymentsheet.ui.AddPaymentMethodInteractor

/** Shared function body; [kind] selects which of the actions runs. */
class PaymentSheetVisibilityAction(
    val kind: Int,
    val visible: Boolean,
    val pendingCancelled: Boolean,
) : Function1<Any?, Any?> {

    /**
     * Kind 0 writes both flags into the event map and returns Unit. Kinds 1 and above pass the
     * flags along with the interactor state and return that call's result.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val map = p1 as MutableMap<String, Any?>
                map["b_was_visible"] = visible
                map["b_pending_cancelled"] = pendingCancelled
            }
            1 -> {
                return PaymentSheetScreen.AddAnotherPaymentMethod.b(
                    visible,
                    pendingCancelled,
                    p1 as AddPaymentMethodInteractor.State
                )
            }
            else -> {
                return PaymentSheetScreen.AddFirstPaymentMethod.i(
                    visible,
                    pendingCancelled,
                    p1 as AddPaymentMethodInteractor.State
                )
            }
        }
        return Unit
    }
}
