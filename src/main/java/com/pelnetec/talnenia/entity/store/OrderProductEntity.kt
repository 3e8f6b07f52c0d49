/*
 * Serializable line item of an order, holding product or gift-card IDs, price and amount figures,
 * quantity and display details.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class OrderProductEntity {
    var productId = 0L
    var giftCardId = 0L
    var title: String? = "" // 商品标题
    var price = 0f
    var originalPrice = 0f // 原价
    var priceCNY = 0f
    var discount = 0f
    var type = 0
    var couponAmount = 0f
    var amount = 0f
    var activityAmount = 0f
    var count = 0
    var currency = ""
    var cover = ""
    /**
     * Serialized under the key description instead of desc.
     */
    @SerialName("description")
    var desc = ""
    var publisherName = ""
    var lastUpdateTime = 0L
    /**
     * Serialized under the key authors; stays null when that key is absent.
     */
    @SerialName("authors")
    var authorList: ArrayList<String>? = null
}
