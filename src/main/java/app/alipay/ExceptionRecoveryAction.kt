/*
 * Collects the arguments that the host's processPayException needs and returns its Boolean
 * unchanged. ConfirmationFlow treats false as unhandled and then logs and dismisses on its own.
 */
package app.alipay

import app.analytics.EventTracker
import app.callbacks.ResultCallback
import app.config.RetryConfig
import app.core2.ObjectHolder
import app.tts4.ErrorReporter2 as AppLogger
import app.handlers.OwnerCallback
import app.listeners.ErrorListener
import app.purchase.PurchaseContext
import app.state.CallbackState

/**
 * Lets the host try to recover from a failed payment confirmation.
 * Returns whether the error was handled.
 */
class ExceptionRecoveryAction(
    private val host: AppDatabaseHolder,
    private val error: Throwable,
    private val extras: List<*>,
    private val productName: String,
    private val purchaseContext: PurchaseContext,
    private val confirmCallback: ResultCallback,
    private val holder: ObjectHolder,
    private val state: CallbackState,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        val onRetry = com.stripe.android.common.taptoadd.ui.d_2(3, host, state)
        // The reporter is read from the holder's current value rather than from the state field.
        val reporter = (holder.value as CallbackState).reporter as EventTracker
        val onOwnerEvent = OwnerCallback(18, host, holder)
        // The original error, extras, product name, context and confirmation callback go through
        // unchanged, together with a fixed RetryConfig and the error-reporting function.
        return host.processPayException(
            error,
            extras,
            productName,
            purchaseContext,
            confirmCallback,
            RetryConfig(2, 10, null),
            onRetry,
            AppLogger::reportError,
            ErrorListener(22),
            reporter,
            onOwnerEvent,
        )
    }
}
