/*
 * Holds the product count for one category, decoded with kotlinx.serialization.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class ProductCountEntity {
    var categoryId: Long = 0
    var productCount: Int = 0

    companion object{
        /**
         * Builds a new instance and sets both fields without checks, so zero or negative counts
         * pass through unchanged.
         */
        fun mapper(
            categoryId: Long,
            productCount: Int
        ): ProductCountEntity {
            val entity = ProductCountEntity()
            entity.categoryId = categoryId
            entity.productCount = productCount
            return entity
        }
    }
}
