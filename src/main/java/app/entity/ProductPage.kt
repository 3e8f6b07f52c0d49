package app.entity

import com.pelnetec.talnenia.entity.store.ProductEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of a store product list: its items, the total count, the page number and the number of pages. */
@Serializable
class ProductPage {
    @SerialName("products")
    var items: List<ProductEntity>? = null
    var total: Int = 0
    @SerialName("currentPage")
    var page: Int = 0
    @SerialName("totalPage")
    var pageSize: Int = 0
}
