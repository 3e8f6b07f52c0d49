package drm

/**
 * Why a DRM v2 send failed below HTTP: the exception's simple class name, its cause's class name if
 * any, and the API error code when the exception carries one.
 */
data class DrmV2TransportFailure(
    val exception: String,
    val cause: String?,
    val code: Int?,
)
