/*
 * Serializable in-app product record; displayOrder becomes 0 when it is omitted.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
data class InAppPurchaseProductEntity(
    val productId: String,
    val price: Float,
    val status: Int,
    val publishId: Long,
    val displayOrder: Int = 0,
){
    companion object {
        /**
         * Passes its arguments straight to the constructor in order, so the caller must always
         * supply displayOrder.
         */
        fun mapper(productId: String, price: Float, status: Int, publishId: Long, displayOrder: Int): InAppPurchaseProductEntity{
            return InAppPurchaseProductEntity(productId, price, status, publishId, displayOrder)
        }
    }
}
