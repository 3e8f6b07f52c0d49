package app.network2

import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A store resource (one book) as the resource detail API gives it: its id, image, name, authors and
 * product, and the trial it
 * offers (percent, availability, the reason when unavailable, whether it may be read aloud, the
 * chapters of the trial TOC).
 */
@Serializable
class ResourceDetail {
    var resourceId: String = ""
    @SerialName("cover")
    var imageUrl: String? = null
    var trialAvailable: Boolean = false
    var trialPercent: Int = 0
    var trialUnavailableReason: String = ""
    var allowTts: Int = 1
    var trialTocList: List<TrialTocNodeEntity> = ArrayList()
    /** The book's name and short name, its authors and the product it is sold as. */
    var name: String? = null
    var abbr: String = ""
    var authors: List<kotlinx.serialization.json.JsonElement> = ArrayList()
    var productId: Long = 0L
}
