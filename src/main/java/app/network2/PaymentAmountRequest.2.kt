package app.network2

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

/**
 * ignoreRepeatPurchased is always encoded, even as false, and must be present to decode.
 */
@Serializable
data class PaymentAmountRequest(
    val productIds: List<String>,
    val couponIds: List<String>?,
    val activityIds: List<String>?,
    val trialCalType: Int,
    @Required val ignoreRepeatPurchased: Boolean = false,
)
