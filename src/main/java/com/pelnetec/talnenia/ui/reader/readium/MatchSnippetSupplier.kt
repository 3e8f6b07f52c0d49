/*
 * Builds a text anchor for one search match so the reader can show and locate it. It loads the
 * chapter text and takes the first readable range inside the requested offsets. It builds context
 * and the snippet from a copy where non-readable text is blanked. The activity formats the snippet
 * and builds its prefix from the full text. Any missing chapter, bad start or range with no
 * readable text yields null.
 */
package com.pelnetec.talnenia.ui.reader.readium

/**
 * Builds the text anchor for the first readable range between [startOffset] and [endOffset]
 * of the chapter [resourceId].
 */
internal class MatchSnippetSupplier(
    private val book: LegacyTextOffsetMapper,
    private val resourceId: String,
    private val startOffset: Int,
    private val endOffset: Int,
    private val activity: ReadiumReaderActivity,
    private val pageIndex: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val text = book.ensureLoaded(resourceId) ?: return null
        // A start that is negative or at or past the end returns null, so empty text always
        // returns null.
        if (startOffset !in text.indices || startOffset >= text.length) {
            return null
        }
        // An end past the text is clamped, so with length 100 and endOffset 120 the search runs to
        // 100.
        val safeEnd = endOffset.coerceAtMost(text.length)
        val skipRanges = book.getOffsetRanges(resourceId)
        val firstReadableRange =
            ReadableTextUtils.getReadableRanges(text, startOffset, safeEnd, skipRanges)
                .firstOrNull()
                ?: return null
        // Skip ranges are blanked so that context and snippet never show hidden text, while the
        // offsets still match the original text.
        val preview = ReadableTextUtils.blankNonReadable(text, skipRanges)
        val context = ReadableTextUtils.getContextAround(
            text = preview,
            start = firstReadableRange.startOffset,
            end = firstReadableRange.endOffset,
            skipRanges = skipRanges,
        )
        val rawSnippetText = preview.substring(firstReadableRange.startOffset, firstReadableRange.endOffset)
        val indentMarkers = ReadableTextUtils.formatIndentedLines(
            text = rawSnippetText,
            contentOffset = firstReadableRange.startOffset,
            spanRanges = book.getSpanRanges(resourceId),
            indentRanges = book.getSectionRanges(resourceId),
        )
        val formattedSnippetText = activity.formatSnippetText(indentMarkers)
        val prefix = activity.buildSnippetPrefix(
            completeText = text,
            resourceId = resourceId,
            matchStartOffset = firstReadableRange.startOffset,
            contextBeforeText = context.before,
            preserveLeadingWhitespace = true,
        )
        // The anchor is keyed by page index and the range's start, with an empty suffix and search
        // term.
        return ReaderSupport.buildTextAnchor(
            pageIndex = pageIndex,
            startOffset = firstReadableRange.startOffset,
            text = formattedSnippetText,
            prefix = prefix,
            suffix = "",
            searchTerm = "",
        )
    }
}
