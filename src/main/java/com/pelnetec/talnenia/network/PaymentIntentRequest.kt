package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

/**
 * Field names become JSON keys; amount is sent as a JSON number.
 */
@Serializable
data class PaymentIntentRequest(
    val orderId: String,
    val amount: Float,
    /** How the intent is paid ("card", "stripe_google_pay"); left out when null. */
    val payMethod: String? = null
)
