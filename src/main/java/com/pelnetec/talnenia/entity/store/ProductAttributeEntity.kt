/*
 * Pairs one attribute key with its values for kotlinx.serialization; the list is read from the
 * JSON key "values".
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ProductAttributeEntity {
    /**
     * 属性为key，例如颜色
     */
    var key: String? = ""

    /**
     * 属性的值，例如蓝色，红色等
     */
    @SerialName("values")
    var valueEntityList: ArrayList<AttributeValueEntity>? = null
}
