/*
 * Records one DRM v2 send's result, timing, retry count and failure details.
 */
package drm

data class DrmV2SendOutcome(
    val sent: Boolean,
    val status: Int?,
    val errno: Int,
    val traceId: String?,
    val latencyMs: Long,
    val authRetry: Int,
    val failure: String,
    val reject: String? = null,
    val transportFailure: DrmV2TransportFailure? = null,
)
