// Stand-in for the Stripe Android SDK's PaymentConfiguration (com.stripe:payments-core), which is not
// served here. No Stripe account is set up in this build: unless init() is called, the publishable
// key is empty, and nothing made with it can take a payment.
package com.stripe.android

import android.content.Context

class PaymentConfiguration(val publishableKey: String, val stripeAccountId: String? = null) {

    companion object {
        @Volatile
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        @JvmOverloads
        fun init(context: Context, publishableKey: String, stripeAccountId: String? = null) {
            instance = PaymentConfiguration(publishableKey, stripeAccountId)
        }

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration = instance ?: PaymentConfiguration("")
    }
}
