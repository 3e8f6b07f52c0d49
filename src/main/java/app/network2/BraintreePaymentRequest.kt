/*
 * Pairs an order id with a payment nonce and is encoded by a serializer written by hand.
 */
package app.network2

@kotlinx.serialization.Serializable(with = BraintreePaymentRequestSerializer::class)
data class BraintreePaymentRequest(
    val orderId: String,
    val nonce: String,
)
