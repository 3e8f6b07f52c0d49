// Stand-in for the Stripe Android SDK's payment models (com.stripe:payments-model), which are not
// served here: plain holders; nothing here sends them anywhere.
package com.stripe.android.model

class PaymentMethod(val id: String?)

class ConfirmPaymentIntentParams private constructor(val paymentMethodId: String, val clientSecret: String) {
    companion object {
        @JvmStatic
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String): ConfirmPaymentIntentParams =
            ConfirmPaymentIntentParams(paymentMethodId, clientSecret)
    }
}
