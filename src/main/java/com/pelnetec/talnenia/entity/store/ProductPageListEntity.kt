/*
 * Receives one page of products from JSON with its paging counters; the product list arrives under
 * the key products.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ProductPageListEntity {
    var currentPage = 1

    var totalPage = 1

    var total = 0

    @SerialName("products")
    var productList: ArrayList<ProductEntity>? = null
}
