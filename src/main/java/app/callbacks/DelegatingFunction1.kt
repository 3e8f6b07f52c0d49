package app.callbacks

import com.stripe.android.paymentsheet.paymentdatacollection.polling.QrCodeWebViewKt
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodEmbeddedLayoutUIKt
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutUIKt

class DelegatingFunction1(
    @JvmField val kind: Int,
    @JvmField val action: Function0<*>,
) : Function1<Any?, Any?> {

    /**
     * Only kinds 3 to 5 read arg, and kinds 0 and 6 throw ClassCastException if action returns
     * another type.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> action.invoke() as a2.b_2
            1 -> {
                // The action's result is discarded so callers always get Unit.
                action.invoke()
                Unit
            }
            2 -> action.invoke()
            3 -> QrCodeWebViewKt.a(action, arg as Throwable)
            4 -> PaymentMethodEmbeddedLayoutUIKt.u(action, arg as g1.k0_2)
            5 -> PaymentMethodVerticalLayoutUIKt.j(action, arg as g1.k0_2)
            6 -> action.invoke() as Boolean
            7 -> {
                action.invoke()
                Unit
            }
            8 -> action.invoke()
            else -> {
                action.invoke()
                Unit
            }
        }
    }
}
