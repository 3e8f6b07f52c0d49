/*
 * Serializable wallet purchase body; the coupon and activity id lists may be null, and all amounts
 * are required.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

@Serializable
data class BuyFromWalletRequest(
    val productIds: List<Long>,
    val couponIds: List<Long>?,
    val activityIds: List<Long>?,
    val amount : Float,
    val couponAmount: Float,
    val activityAmount: Float,
    val trialCalType: Int,
)
