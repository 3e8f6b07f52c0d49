/*
 * Runs one payment confirmation request as a suspend block and delivers the result only while its
 * holder is still the host's current request. It checks that holder before and after each
 * suspending call, so a superseded request stops quietly. A non-null result is recorded and passed
 * to the callback; a null result is logged as an empty response. A failure goes first to
 * ExceptionRecoveryAction, and only an error it does not handle is logged, dismissed and reported.
 * The finally block always releases the host's active slot if this flow still owns it.
 */
package app.alipay

import app.reader.DeferredAction
import app.analytics.EventTracker
import app.analytics.FailureReason
import app.analytics.PaymentEvents
import app.callbacks.ResultCallback
import app.core2.ObjectHolder
import app.tts4.ErrorReporter2 as AppLogger
import entity.store.serializers.ProductDetail
import app.purchase.PurchaseContext
import app.screens.AnyMarker
import app.state.CallbackState
import app.vault.UserScope
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope as a0_2

class ConfirmationFlow(
    private val host: AppDatabaseHolder,
    private val holder: ObjectHolder,
    private val state: CallbackState,
    private val productDetail: ProductDetail,
    private val productName: String,
    private val purchaseContext: PurchaseContext,
    private val confirmCallback: ResultCallback,
    private val items: ArrayList<*>,
    private val deferred: DeferredAction,
    private val extras: List<*>,
    private val retryable: Boolean,
) : suspend (a0_2) -> Unit {

    override suspend fun invoke(coroutineScope: a0_2) {
        // The reporter used for failure logging comes from the holder's value read here, not from
        // the state field.
        val current = holder.value as CallbackState
        try {
            // A stale request returns at once; the finally block still runs, but proceed is false,
            // so the deferred action is skipped.
            if (!host.isCurrent(holder)) return
            val detail = com.bumptech.glide.e_2.k0(
                state.scope as UserScope, ConfirmationRequest(extras, productDetail, retryable, null)
            ) as String?
            if (!host.isCurrent(holder)) return
            // A null result is logged as a failure; no outcome is appended and the callback is not
            // called.
            if (detail == null) {
                PaymentEvents.logger.logFailure(current.reporter as EventTracker, FailureReason.EMPTY_RESPONSE, null)
            } else {
                // The outcome is appended without a further currency check, and only the callback
                // on the next line is gated.
                host.appendOutcome(detail, productDetail, productName, purchaseContext, state)
                if (host.isCurrent(holder)) confirmCallback.invoke(detail)
            }
        } catch (c: CancellationException) {
            // Cancellation is rethrown so it is never treated as a payment error; the finally
            // block still releases the slot.
            throw c
        } catch (t: Throwable) {
            if (!host.isCurrent(holder)) return
            // The recovery action reports through its Boolean result whether it handled the error.
            val handled = com.bumptech.glide.e_2.k0(
                state.scope as UserScope,
                ExceptionRecoveryAction(host, t, extras, productName, purchaseContext, confirmCallback, holder, state)
            ) as Boolean
            if (!host.isCurrent(holder)) return
            if (!handled) {
                PaymentEvents.logger.logError(current.reporter as EventTracker, t, null)
                host.dismissAll(t, items, purchaseContext, state.scope as UserScope, AnyMarker(29))
                AppLogger.reportError(t)
            }
            // The dialog is dismissed whether or not recovery handled the error, but not on the
            // stale-request returns above.
            host.dialog.dismiss()
        } finally {
            // Release the active request and resume deferred work only if this request was still current.
            val proceed = host.isCurrent(holder)
            // The identity check means a newer request's holder and job are never cleared. Because
            // proceed was read just before this reset, the reset cannot change whether deferred
            // work runs.
            if (host.activeHolder === holder) {
                host.activeHolder = null
                host.activeJob = null
            }
            if (proceed) deferred.invoke()
        }
    }
}
