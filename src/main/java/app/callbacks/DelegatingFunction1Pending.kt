package app.callbacks

import com.stripe.android.paymentsheet.paymentdatacollection.polling.QrCodeWebViewKt
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodEmbeddedLayoutUIKt
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutUIKt

/**
 * Branches of DelegatingFunction1.invoke that nothing in the app builds; moved out unchanged: kinds 3
 * to 5 need Stripe paymentsheet's internals (no constructor call uses them), and kind 0 (built only by
 * app/callbacks/MagnifierAction.java, a Compose magnifier copy that nothing builds) needs a2.b_2,
 * which exists nowhere.
 */
private class DelegatingFunction1Pending(
    @JvmField val kind: Int,
    @JvmField val action: Function0<*>,
) {
    fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> action.invoke() as a2.b_2
            3 -> QrCodeWebViewKt.a(action, arg as Throwable)
            4 -> PaymentMethodEmbeddedLayoutUIKt.u(action, arg as g1.k0_2)
            5 -> PaymentMethodVerticalLayoutUIKt.j(action, arg as g1.k0_2)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
