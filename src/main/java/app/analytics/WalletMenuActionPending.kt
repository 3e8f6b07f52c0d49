package app.analytics

import com.stripe.android.link.ui.wallet.WalletPaymentMethodMenuItem
import com.stripe.android.link.ui.wallet.b

/** Members of WalletMenuAction that nothing in the app calls; moved out unchanged: they need Stripe Link's internals (the wallet menu composable). The branch of kinds other than 0. */
private class WalletMenuActionPending(
    val theme: Function0<Any?>,
    val background: Function0<Any?>,
    val target: Function0<Any?>,
    val kind: Int,
) {
    fun invoke(p1: Any?): Any? {
        when (kind) {
            else -> return b(
                theme,
                background,
                target,
                p1 as WalletPaymentMethodMenuItem
            )
        }
    }
}
