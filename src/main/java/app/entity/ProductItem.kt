package app.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One product in a store list: its id, type (2 a package), image and, for packages, how many books it holds. */
@Serializable
class ProductItem {
    var productId: Long = 0L
    @SerialName("productType")
    var type: Int = 0
    @SerialName("cover")
    var imageUrl: String = ""
    var bookCount: Int = 0
}
