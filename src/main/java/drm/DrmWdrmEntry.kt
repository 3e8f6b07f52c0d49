/*
 * Holds one entry's path, chunk count, plain length and cipher digest as an immutable value.
 */
package drm

internal data class DrmWdrmEntry(
    val path: String,
    val chunkCount: Long,
    val plainLength: Long,
    val cipherDigest: String,
)
