/*
 * Snapshots a shelf resource's ownership, trial and permission values as Int and String fields and
 * renders them as labelled text.
 */
package app.library

/**
 * Flags such as canDownload and allowTTS are plain Int values, so any integer is accepted; no
 * range or meaning is checked here.
 */
data class ShelfResourceState(
    val resourceId: String,
    val ownershipType: String,
    val trialPercent: Int,
    val resourceTrialEnabled: Int,
    val canDownload: Int,
    val trialUnavailableReason: String,
    val allowTTS: Int,
    val trialToc: String,
    val status: Int,
    val lastUpdateTime: Long,
    val allowTranslation: Int
) {
    override fun toString(): String = """
  |ShelfResourceState [
  |  resourceId: $resourceId
  |  ownershipType: $ownershipType
  |  trialPercent: $trialPercent
  |  resourceTrialEnabled: $resourceTrialEnabled
  |  canDownload: $canDownload
  |  trialUnavailableReason: $trialUnavailableReason
  |  allowTTS: $allowTTS
  |  trialToc: $trialToc
  |  status: $status
  |  lastUpdateTime: $lastUpdateTime
  |  allowTranslation: $allowTranslation
  |]
  """.trimMargin()
}
