/*
 * Models a store category that kotlinx.serialization can read and write, plus a factory that fills
 * a fresh instance from separate arguments and turns any null text into an empty string.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class StoreCategoryEntity {
    var categoryId: Long = -1L
    var parentCategoryId: Long = 0L
    var categoryName: String = ""
    var cover: String = ""
    var status: Int = 1
    var description: String = ""
    var displayOrder: Int = 0
    /**
     * Serialized under the key publishId, which the factory's parameter also uses, while Kotlin
     * code reads publishedId.
     */
    @SerialName("publishId")
    var publishedId: Long = 0L
    var productCount: Int = 0

    companion object {
        fun mapperCategory(
            categoryId: Long,
            parentCategoryId: Long,
            categoryName:String?,
            cover: String?,
            description: String?,
            publishId: Long,
            productCount: Int,
            status: Int,
            displayOrder:Int,
        ): StoreCategoryEntity {
            val entity = StoreCategoryEntity()
            entity.apply {
                this.categoryId = categoryId
                this.parentCategoryId = parentCategoryId
                // Null name, cover and description become empty strings, so these non-null fields
                // stay valid; the other arguments are copied as given.
                this.categoryName = categoryName ?: ""
                this.cover = cover ?: ""
                this.description = description ?: ""
                this.publishedId = publishId
                this.productCount = productCount
                this.status = status
                this.displayOrder = displayOrder
            }
            return entity
        }
    }
}
