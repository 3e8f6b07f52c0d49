/*
 * Holds a user's resource record (catalog metadata, order and sync-key numbers, pricing, and trial
 * and permission flags) as immutable values, with a labelled text rendering of every property.
 */
package app.library

/**
 * resourceTypeId and the metadata strings from abbrName through name are nullable, whereas
 * resourceId, categories, trialToc and trialUnavailableReason must be non-null.
 */
data class UserResource(
    val resourceId: String,
    val orderId: Long,
    val resourceTypeId: String?,
    val abbrName: String?,
    val attributes: String?,
    val authors: String?,
    val copyright: String?,
    val cover: String?,
    val dataFileName: String?,
    val description: String?,
    val language: String?,
    val name: String?,
    val status: Int,
    val updateSyncKey: Long,
    val purchasedSyncKey: Long,
    val orderDate: Long,
    val allowTranslation: Int,
    val allowTTS: Int,
    val productId: Long,
    val price: Double,
    val originalPrice: Double,
    val availableForWdBible: Int,
    val trialPercent: Int,
    val categories: String,
    val trialToc: String,
    val resourceTrialEnabled: Int,
    val canDownload: Int,
    val trialUnavailableReason: String
) {
    /**
     * Each property is interpolated by its own toString, so price and originalPrice appear as
     * Double text such as 9.99 or 0.0, and after trimMargin the block ends with a closing bracket
     * line.
     */
    override fun toString(): String = """
  |UserResource [
  |  resourceId: $resourceId
  |  orderId: $orderId
  |  resourceTypeId: $resourceTypeId
  |  abbrName: $abbrName
  |  attributes: $attributes
  |  authors: $authors
  |  copyright: $copyright
  |  cover: $cover
  |  dataFileName: $dataFileName
  |  description: $description
  |  language: $language
  |  name: $name
  |  status: $status
  |  updateSyncKey: $updateSyncKey
  |  purchasedSyncKey: $purchasedSyncKey
  |  orderDate: $orderDate
  |  allowTranslation: $allowTranslation
  |  allowTTS: $allowTTS
  |  productId: $productId
  |  price: $price
  |  originalPrice: $originalPrice
  |  availableForWdBible: $availableForWdBible
  |  trialPercent: $trialPercent
  |  categories: $categories
  |  trialToc: $trialToc
  |  resourceTrialEnabled: $resourceTrialEnabled
  |  canDownload: $canDownload
  |  trialUnavailableReason: $trialUnavailableReason
  |]
  """.trimMargin()
}
