/*
 * Models one order for kotlinx.serialization; every property has a default, so JSON keys that are
 * missing keep that default instead of failing the decode.
 */
package com.pelnetec.talnenia.entity.user

import com.pelnetec.talnenia.entity.store.OrderProductEntity
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@kotlinx.serialization.Serializable
class OrderEntity {
    var orderName: String = ""
    var titles: ArrayList<String> = ArrayList()

    var totalAmount: Float = 0f
    var couponAmount: Float = 0f
    var originalPrice: Float = 0f
    var deductedAmount: Float = 0f
    var currency: String = ""

    var lastUpdateTime: Long = 0L
    var orderId: String = ""
    var payMethod: String = ""
    var payTime: Int = 0
    var status: Int = 0
    var type: Int = 0
    var userId: String = ""
    var resourceIds: String = ""

    /**
     * These start as null, so a missing key leaves null rather than an empty list.
     */
    var deductedProducts: ArrayList<OrderDeductedProduct>? = null
    var products: List<OrderProductEntity>? = null
    var giftCardVo: OrderProductEntity? = null

    var activityAmount: Float = 0f
    var giftCardAmount: Float = 0f
    var walletBalance: Float = 0f

    // The order detail screen's discount rows; absent keys decode to 0, which hides the row.
    var vipDiscount: Float = 0f
    var shareDiscount: Float = 0f
    var publishDiscount: Float = 0f

    /**
     * Decodes a JSON array of orders without reading this instance. Default Json settings throw on
     * undeclared keys or malformed input.
     */
    fun testModels(jsonString: String): ArrayList<OrderEntity>{
        return Json.decodeFromString<ArrayList<OrderEntity>>(jsonString)
    }

    @kotlinx.serialization.Serializable
    class OrderDeductedProduct {
        var productId: Long = 0L
        var title: String = ""
        var cover: String = ""
        var price: Double = 0.0
    }
}
