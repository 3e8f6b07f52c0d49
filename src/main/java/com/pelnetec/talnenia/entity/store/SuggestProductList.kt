/*
 * Serializable page of suggested products with market, type and paging fields.
 */
package com.pelnetec.talnenia.entity.store

import java.util.ArrayList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SuggestProductList {
    var market:String? = ""
    var publishId:Long = 0L
    var typeKey: String? = ""
    /**
     * Read from the JSON key products; it defaults to null, not an empty list.
     */
    @SerialName("products")
    var productList:ArrayList<ProductEntity>? = null
    var currentPage:Int = 0
    var totalPage:Int = 0
}
