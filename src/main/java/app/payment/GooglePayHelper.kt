/*
 * Hosts one Stripe payment sheet fragment at a time on the given activity, and sets up a Google
 * Pay launcher when it is constructed. Construction creates the launcher in the test or production
 * environment, chosen from TtsConfig.ENVIRONMENT. If Google Pay reports that it is not ready, a
 * dialog tells the user. startPayment first removes any current sheet through dismissSheet. It
 * then builds a StripePaymentFragment that carries a PaymentOrder, the callback and a
 * DeferredAction, records it in sheet and adds it to the fragment manager.
 */
package app.payment

import app.bridge.CallbackAdapter
import app.compat.AndroidUtils
import com.pelnetec.talnenia.constants.AppEnvironment
import app.contact.DeferredAction
import dialogs.DialogHelper
import app.store.StripePaymentFragment
import app.tts4.BaseActivity
import app.tts4.TtsConfig
import app.ui.IndexedAction
import app.vault.UserScope
import com.stripe.android.googlepaylauncher.GooglePayEnvironment
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher
import com.pelnetec.talnenia.R
import app.payment.PaymentCallback as m
import java.util.UUID

internal class GooglePayHelper(
    val activity: BaseActivity,
    callback: CallbackAdapter,
) {
    var sheet: StripePaymentFragment? = null
    var launching = false

    fun dismissSheet() {
        // Returns at once when no sheet is tracked, so repeated calls do nothing.
        val existing = sheet ?: return
        // The field is cleared before cleanUp runs, so any dismissSheet call reached during
        // cleanup finds no sheet and returns early.
        sheet = null
        existing.cleanUp()
        // Once the activity state is saved, the remove transaction is skipped; the fragment is
        // still cleaned up and forgotten.
        if (!activity.supportFragmentManager.isStateSaved) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.remove(existing)
            transaction.commitAllowingStateLoss()
        }
    }

    init {
        val context = activity
        val env = when {
            // Only the TEST environment maps to the Google Pay test environment; every other value
            // uses production.
            TtsConfig.ENVIRONMENT == AppEnvironment.TEST -> GooglePayEnvironment.Test
            else -> GooglePayEnvironment.Production
        }
        GooglePayPaymentMethodLauncher(
            activity = context,
            config = GooglePayPaymentMethodLauncher.Config(
                environment = env,
                merchantCountryCode = "US",
                merchantName = context.getString(R.string.app_name)
            ),
            readyCallback = GooglePayPaymentMethodLauncher.ReadyCallback { isReady ->
                if (!isReady) {
                    // Runs only when the launcher reports Google Pay unusable; a ready result
                    // shows nothing.
                    showUnavailableMessage()
                }
            },
            resultCallback = GooglePayResultCallback()
        )
    }

    fun showUnavailableMessage() {
        val builder = com.bumptech.glide.d_2.createDefaultOptions(activity)
        builder.message = AndroidUtils.getAppString(R.string.google_pay_not_available)
        builder.positiveText = AndroidUtils.getAppString(R.string.got_it)
        builder.onConfirmListener = CallbackAdapter(3, IndexedAction(29))
        DialogHelper.show(builder)
    }

    fun startPayment(
        orderId: String,
        amount: Float,
        title: String?,
        description: String?,
        cancellable: Boolean,
        userScope: UserScope,
        callback: m,
    ) {
        // Any earlier sheet is removed first, so sheet tracks at most one fragment.
        dismissSheet()
        // When the activity is going away or the user scope is no longer current, no fragment is
        // created and onPaymentStarted is not called.
        if (activity.isDestroyed || activity.isFinishing || !userScope.isCurrent()) return
        val fragment = StripePaymentFragment()
        val session = PaymentOrder(
            amount = amount,
            orderId = orderId,
            title = title,
            description = description,
            cancellable = cancellable
        )
        val active = DeferredAction(this, fragment, userScope, 1)
        fragment.paymentSession = session
        fragment.callback = callback
        fragment.isActiveCheck = active
        fragment.paymentFlow = userScope
        // Stored before onPaymentStarted runs, so the callback and any later dismissSheet call see
        // this fragment.
        sheet = fragment
        callback.onPaymentStarted()

        val transaction = activity.supportFragmentManager.beginTransaction()
        // A random UUID suffix gives each added fragment its own tag, so a new sheet never reuses
        // an earlier one's tag.
        transaction.add(fragment, StripePaymentFragment::class.java.name + UUID.randomUUID())
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss()
    }
}
