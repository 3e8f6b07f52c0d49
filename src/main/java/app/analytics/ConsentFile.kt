/*
 * Holds a file id and its remaining byte count, possibly null.
 */
package app.analytics

data class ConsentFile(
    val fileId: String,
    val remainingBytes: Long?
)
