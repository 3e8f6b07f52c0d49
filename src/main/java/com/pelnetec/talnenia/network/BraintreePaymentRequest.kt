/*
 * Serializable request body that pairs an order id with a Braintree payment nonce.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

@Serializable
data class BraintreePaymentRequest(
    val orderId: String,
    val nonce: String,
)
