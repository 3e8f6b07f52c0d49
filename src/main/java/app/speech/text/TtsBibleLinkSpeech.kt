/*
 * Holds a link's offsets, text, speech string and href; withOffsets returns a copy that differs
 * only in the two offsets.
 */
package app.speech.text

internal data class TtsBibleLinkSpeech(
    val startOffset: Int,
    val endOffset: Int,
    val linkText: String,
    val speech: String,
    val href: String
) {
    fun withOffsets(startOffset: Int, endOffset: Int): TtsBibleLinkSpeech {
        return copy(startOffset = startOffset, endOffset = endOffset)
    }
}
