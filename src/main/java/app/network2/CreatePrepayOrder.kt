package app.network2

import kotlinx.serialization.Serializable

/**
 * 创建预支付订单
 */
@Serializable
data class CreatePrepayOrder(
    var orderId: String,
    var payMethod: String
)
