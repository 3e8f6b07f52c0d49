/*
 * Identifies one DRM v2 call: operation, resource, optional kind and attempt number.
 */
package drm

data class DrmV2CallContext(
    val op: DrmV2Operation,
    val resourceId: String,
    val kind: String?,
    val attempt: Int
)
