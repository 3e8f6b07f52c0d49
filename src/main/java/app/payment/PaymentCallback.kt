package app.payment

import app.alipay.PaymentOutcome

/**
 * Told how a card or Google Pay payment of an order goes: when it starts, how it ends, and when its
 * preparation fails.
 */
interface PaymentCallback {

    /** The payment sheet for a new order is about to be shown. */
    fun onPaymentStarted()

    /** The payment of [orderId] ended with [outcome]. */
    fun onPaymentResult(orderId: String, outcome: PaymentOutcome)

    /** Preparing the payment of [orderId] failed with [error]. */
    fun onPaymentError(orderId: String, error: Throwable)
}
