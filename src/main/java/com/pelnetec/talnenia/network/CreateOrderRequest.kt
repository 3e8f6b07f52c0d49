/*
 * Describes the order-creation payload for kotlinx.serialization; productIdList and actualAmount
 * are written under the JSON keys productIds and amount, and the other properties under their own
 * names.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderRequest(

    //  商品Id列表
    @SerialName(value = "productIds")
    var productIdList: List<Long>?,
    // 实际支付的金额
    @SerialName(value = "amount")
    var actualAmount: Float,
    // 优惠券优惠的金额
    var couponAmount: Float,
    // 活动优惠的金额
    var activityAmount: Float,
    // 优惠券ID
    var couponIds: List<Long>?,
    // 活动ID
    var activityIds: List<Long>?,
    var trialCalType: Int
)
