/*
 * Holds a generation, DRM epoch, user id and process string as one value.
 */
package app.store

data class Identity(
    val generation: Long,
    val drmEpoch: Long,
    val userId: String,
    val process: String
)
