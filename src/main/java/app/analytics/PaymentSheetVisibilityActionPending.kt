package app.analytics

import com.stripe.android.paymentsheet.navigation.PaymentSheetScreen
import com.stripe.android.paymentsheet.ui.AddPaymentMethodInteractor

/** Members of PaymentSheetVisibilityAction that nothing in the app calls; moved out unchanged: they need Stripe PaymentSheet's internals (its screen composables). The branches of kinds 1 and up. */
private class PaymentSheetVisibilityActionPending(
    val kind: Int,
    val visible: Boolean,
    val pendingCancelled: Boolean,
) {
    fun invoke(p1: Any?): Any? {
        when (kind) {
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
    }
}
