// Stand-in for the Stripe Android SDK's PaymentSheet (com.stripe:paymentsheet), which is not served
// here. Stripe can't be reached from this build: presenting the sheet answers Failed, so no payment
// is ever completed.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

class PaymentSheet private constructor(private val callback: PaymentSheetResultCallback) {

    @JvmOverloads
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        // This stub never shows a sheet and ignores both arguments: each call posts Failed on the
        // main thread, whereas Stripe's sheet lets the user pay and can answer Completed or
        // Canceled.
        Handler(Looper.getMainLooper()).post {
            callback.onPaymentSheetResult(PaymentSheetResult.Failed(IllegalStateException("Stripe is not available")))
        }
    }

    class Builder(private val resultCallback: PaymentSheetResultCallback) {
        fun build(fragment: Fragment): PaymentSheet = PaymentSheet(resultCallback)
    }

    class Configuration private constructor(
        val merchantDisplayName: String,
        val customer: CustomerConfiguration?,
        val link: LinkConfiguration,
    ) {
        class Builder(private val merchantDisplayName: String) {
            private var customer: CustomerConfiguration? = null
            private var link = LinkConfiguration()

            fun customer(customer: CustomerConfiguration?) = apply { this.customer = customer }

            fun link(link: LinkConfiguration) = apply { this.link = link }

            fun build() = Configuration(merchantDisplayName, customer, link)
        }
    }

    class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    class LinkConfiguration @JvmOverloads constructor(val display: Display = Display.Automatic) {
        enum class Display { Automatic, Never }
    }
}

sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}
