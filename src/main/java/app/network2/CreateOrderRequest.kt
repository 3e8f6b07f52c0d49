/*
 * Carries the fields of an order to create, in serializable form; confirmLinkedPurchase is false
 * unless given.
 */
package app.network2

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderRequest(
    val productIdList: List<String>?,
    val actualAmount: Float,
    val couponAmount: Float,
    val activityAmount: Float,
    val couponIds: List<String>?,
    val activityIds: List<String>?,
    val trialCalType: Int,
    val language: String,
    val confirmLinkedPurchase: Boolean = false
)
