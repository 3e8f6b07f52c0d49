// Stand-in for the Stripe Android SDK's PaymentLauncher (com.stripe:payments-core), which is not
// served here. Stripe can't be reached from this build: every confirm() answers Failed, so no
// payment is ever completed.
package com.stripe.android.payments.paymentlauncher

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams

interface PaymentLauncher {

    fun confirm(params: ConfirmPaymentIntentParams)

    fun interface PaymentResultCallback {
        fun onPaymentResult(result: PaymentResult)
    }

    companion object {
        @JvmStatic
        fun create(
            fragment: Fragment,
            publishableKey: String,
            stripeAccountId: String?,
            callback: PaymentResultCallback,
        ): PaymentLauncher = object : PaymentLauncher {
            override fun confirm(params: ConfirmPaymentIntentParams) {
                Handler(Looper.getMainLooper()).post {
                    callback.onPaymentResult(PaymentResult.Failed(IllegalStateException("Stripe is not available")))
                }
            }
        }
    }
}

sealed class PaymentResult {
    object Completed : PaymentResult()
    object Canceled : PaymentResult()
    class Failed(val throwable: Throwable) : PaymentResult()
}
