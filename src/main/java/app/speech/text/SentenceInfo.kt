/*
 * Describes one sentence: its text, offsets, paragraph position, role, and optional synthesisText,
 * which defaults to null.
 */
package app.speech.text

data class SentenceInfo(
    val text: String,
    val startOffset: Int,
    val endOffset: Int,
    val paragraphIndex: Int,
    val sentenceIndexInParagraph: Int,
    val role: SentenceType,
    val synthesisText: String? = null
)
