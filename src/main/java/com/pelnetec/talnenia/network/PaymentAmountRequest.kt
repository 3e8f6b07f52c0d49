package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

/**
 * Field names become JSON keys; couponIds and activityIds may be null, productIds cannot.
 * ignoreRepeatPurchased is always encoded, even as false, and must be present to decode.
 */
@Serializable
data class PaymentAmountRequest(
    val productIds: List<Long>,
    val couponIds: List<Long>?,
    val activityIds: List<Long>?,
    val trialCalType: Int,
    val ignoreRepeatPurchased: Boolean
)
