// Stand-in for the Stripe Android SDK's Google Pay launcher (com.stripe:payments-core), which is not
// served here, nor is Google Pay (Wallet). Google Pay is never ready: the ready callback is told
// false, and present() answers Failed, so no payment method is ever made.
package com.stripe.android.googlepaylauncher

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.stripe.android.model.PaymentMethod

enum class GooglePayEnvironment { Production, Test }

class GooglePayPaymentMethodLauncher private constructor(
    private val readyCallback: ReadyCallback,
    private val resultCallback: ResultCallback,
) {
    constructor(activity: ComponentActivity, config: Config, readyCallback: ReadyCallback, resultCallback: ResultCallback) :
        this(readyCallback, resultCallback)

    constructor(fragment: Fragment, config: Config, readyCallback: ReadyCallback, resultCallback: ResultCallback) :
        this(readyCallback, resultCallback)

    private val handler = Handler(Looper.getMainLooper())

    init {
        handler.post { readyCallback.onReady(false) }
    }

    @JvmOverloads
    fun present(currencyCode: String?, amount: Long = 0L, transactionId: String? = null, label: String? = null) {
        handler.post {
            resultCallback.onResult(Result.Failed(IllegalStateException("Google Pay is not available"), INTERNAL_ERROR))
        }
    }

    data class Config(
        val environment: GooglePayEnvironment,
        val merchantCountryCode: String,
        val merchantName: String,
    )

    fun interface ReadyCallback {
        fun onReady(isReady: Boolean)
    }

    fun interface ResultCallback {
        fun onResult(result: Result)
    }

    sealed class Result {
        class Completed(val paymentMethod: PaymentMethod) : Result()
        object Canceled : Result()
        class Failed(val error: Throwable, val errorCode: Int) : Result()
    }

    companion object {
        const val INTERNAL_ERROR = 1
    }
}
