/*
 * Holds one favorited book's product, display, price, purchase-state and timestamp fields, plus
 * its activities, as a mutable record for kotlinx.serialization.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from input decode to that default; activitiesList
 * uses the key "activities".
 */
@Serializable
class FavoriteBookEntity(
    var id: Long = 0L,
    var productId: Long? = 0L,
    var title: String? = "",
    var cover: String? = "",
    var author: String? = "",//作者
    var currency: String? = "USD",//货币符号
    var putInPrice: Double? = 0.0,
    var currentPrice: Double? = 0.0,
    var originalPrice: Double? = 0.0,
    var priceCNY: Double? = 0.0,

    var discount: Double? = 0.0,
    var isPurchased: Int? = 0,
    var status: Int? = 0,
    var lastUpdateTime: Long? = 0L,
    var createTime: Long? = 0L,
    @SerialName("activities")
    var activitiesList: ArrayList<ActivityEntity>? = null
)
