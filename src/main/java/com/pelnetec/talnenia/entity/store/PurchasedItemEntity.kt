/*
 * Serializable purchased item model; every field has a default, so missing JSON keys still decode.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class PurchasedItemEntity {
    var price: Float = 0.0F
    var productId: Long = 0
    var resourceId: String = ""
    var title: String = ""
}
