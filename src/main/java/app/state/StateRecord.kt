package app.state

import app.attempt.PaymentAttempt
import app.store.BrowserSwitchState

/**
 * A small mutable record that its users guard by synchronizing on it. Two users:
 * - the order screen's web purchase session (PurchaseViewModel.purchaseRequest): key is the PurchaseTarget,
 *   value the PurchaseSnapshot, extra the pending record id;
 * - the PayPal browser switch (PayPalPaymentManager.state): key is the current attempt's AttemptToken, extra
 *   the pending BrowserSwitchRequest, value its BrowserSwitchState; closed once the screen is gone.
 */
class StateRecord(
    @Volatile var key: Any?,
    @Volatile var value: Any?,
    @Volatile var extra: Any?,
    @Volatile var closed: Boolean
) {
    /** True while the record is open and [token] is its key. */
    fun isCurrent(token: Any?): Boolean = synchronized(this) { !closed && token != null && key == token }

    /** True while [attempt] is the current browser switch and it has not finished. */
    fun isPending(attempt: PaymentAttempt): Boolean = synchronized(this) {
        isCurrent(attempt.token) && value != BrowserSwitchState.FINISHED
    }

    /**
     * Ends [attempt] if it is still the current one: the key and the pending request are cleared and the
     * phase becomes FINISHED. Returns false (and changes nothing) for an attempt that is no longer current.
     */
    fun finish(attempt: PaymentAttempt): Boolean = synchronized(this) {
        if (!isCurrent(attempt.token)) return false
        key = null
        extra = null
        value = BrowserSwitchState.FINISHED
        true
    }
}
