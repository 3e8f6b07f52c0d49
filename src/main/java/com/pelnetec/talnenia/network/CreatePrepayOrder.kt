/*
 * Serializable payload that pairs an order ID with a payment method, both nullable.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

@Serializable
data class CreatePrepayOrder(
    var orderId: String?,
    var payMethod: String?
)
