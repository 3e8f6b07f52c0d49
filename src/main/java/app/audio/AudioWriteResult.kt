/*
 * Outcome of one audio write: samples requested versus written, success, and an optional error
 * code.
 */
package app.audio

data class AudioWriteResult(
    val requestedSamples: Int,
    val writtenSamples: Int,
    val isSuccess: Boolean,
    val errorCode: Int?,
)
