package app.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One product in a store list; the store helper resolves its image URL against the image host. */
@Serializable
class ProductItem {
    @SerialName("cover")
    var imageUrl: String = ""
}
