/*
 * Immutable holder for trial availability, percentage, unavailable reason, TTS flag and contents
 * list.
 */
package app.sync3

data class ProductDetailTrialCacheSource(
    val trialAvailable: Boolean,
    val trialPercent: Int,
    val trialUnavailableReason: String,
    val allowTts: Int,
    val trialTocList: List<*>,
)
