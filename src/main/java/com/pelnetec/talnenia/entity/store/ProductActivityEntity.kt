/*
 * Holds one activity decoded with kotlinx.serialization, with start and end times as Longs and
 * expired as an Int.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ProductActivityEntity {
    var activityId: Long = 0L
    var activityTitle: String? = ""
    var activitySubTitle: String? = ""
    var description: String? = ""
    var endTime: Long = 0L
    var startTime: Long = 0L
    var expired: Int = 0
    /**
     * Read from the JSON key "products" and stays null when that key is missing.
     */
    @SerialName("products")
    var productList: ArrayList<ProductDetailEntity>? = null
}
