/*
 * Value record grouping a chapter's HTML, display text and title with untyped offset and range
 * collections.
 */
package tts

internal data class ChapterTextInput(
    val chapterHtml: String,
    val chapterDisplayText: String,
    val chapterTitle: String,
    val softLineBreakOffsets: Set<*>?,
    val maskedRanges: List<*>,
)
