/*
 * Holds the start time and duration, in milliseconds, of one sentence's audio.
 */
package tts

data class SentenceTimingInfo(
    val sentenceIndex: Int,
    val startTimeMs: Long,
    val durationMs: Long,
    val endOffset: Int?,
)
