package drm

/** One entry of a DRM descriptor. */
data class DrmDescriptorEntry(
    val path: String,
    val chunkCount: Long,
    val plainLength: Long,
    val aadContextHash: String,
    val cipherDigest: String,
)
