package app.entity

import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A store product as the store API's product detail gives it: the resource it sells, its image,
 * its sub-products and related product, and the trial it offers (percent, availability, the reason
 * when unavailable, whether it may be read aloud, the chapters of the trial TOC).
 */
@Serializable
class ProductDetail {
    var resourceId: String = ""
    @SerialName("cover")
    var imageUrl: String = ""
    var subProducts: List<ProductDetail> = ArrayList()
    var relatedProduct: ProductDetail? = null
    var trialAvailable: Boolean = false
    var trialPercent: Int = 0
    var trialUnavailableReason: String = ""
    var allowTts: Int = 1
    var trialTocList: List<TrialTocNodeEntity> = ArrayList()
}
