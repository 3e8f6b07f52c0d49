/*
 * Pairs a source text range with its text and a speakable flag.
 */
package app.speech2

data class SpeechSegment(
    val sourceStart: Int,
    val sourceEnd: Int,
    val text: String,
    val speakable: Boolean,
)
