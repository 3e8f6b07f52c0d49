/*
 * Receives Google Pay launcher results and ignores each one; no result reaches the payment flow.
 */
package app.payment

import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher

internal class GooglePayResultCallback() : GooglePayPaymentMethodLauncher.ResultCallback {
    override fun onResult(it: GooglePayPaymentMethodLauncher.Result) {
        // do nothing
    }
}
