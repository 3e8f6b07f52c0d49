package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

/**
 * Field names become JSON keys; couponIds and activityIds may be null, productIds cannot.
 */
@Serializable
data class PaymentAmountRequest(
    val productIds: List<Long>,
    val couponIds: List<Long>?,
    val activityIds: List<Long>?,
    val trialCalType: Int,
    val ignoreRepeatPurchased: Boolean
)
