/*
 * Holds a text segment and its half-open [startOffset, endOffset) range in the plain text it was
 * cut from.
 */
package app.speech.text

internal data class ReadableParagraph(
    val text: String,
    val startOffset: Int,
    val endOffset: Int
)
