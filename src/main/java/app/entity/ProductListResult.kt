package app.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A store product list in one market language. */
@Serializable
class ProductListResult {
    @SerialName("market")
    var language: String? = null
    @SerialName("products")
    var items: List<ProductItem>? = null
}
