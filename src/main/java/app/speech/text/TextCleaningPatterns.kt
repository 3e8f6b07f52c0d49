/*
 * Collects regexes that match head, style and script blocks, sup and sub elements, image,
 * line-break, paragraph and heading tags, footnote markers and whitespace runs. It also holds
 * bracket pairs, invisible format characters, and a helper that appends a whitespace-trimmed slice
 * of plain text as a ReadableParagraph, keeping its offsets into that text.
 */
package app.speech.text

internal object TextCleaningPatterns {
    /**
     * The backreference \1 makes the closing tag name match the opening one. DOT_MATCHES_ALL lets
     * a block span lines, and the lazy .*? stops at the first matching closing tag.
     */
    val IGNORED_BLOCK_PATTERN = Regex(
        "<(head|style|script)\\b[^>]*>.*?</\\1\\s*>",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    /**
     * Without DOT_MATCHES_ALL, the element's content must lie on a single line to match.
     */
    val SUPERSCRIPT_PATTERN = Regex("<su[pb][^>]*>.*?</su[pb]>", RegexOption.IGNORE_CASE)
    val IMAGE_PATTERN = Regex("<img[^>]*/?>", RegexOption.IGNORE_CASE)
    val LINE_BREAK_TAG_PATTERN = Regex("<br\\s*/?>", RegexOption.IGNORE_CASE)
    val CLOSING_PARAGRAPH_PATTERN = Regex("</p>", RegexOption.IGNORE_CASE)
    val OPENING_PARAGRAPH_PATTERN = Regex("<p[^>]*>", RegexOption.IGNORE_CASE)
    val CLOSING_HEADING_PATTERN = Regex("</h[1-6]>", RegexOption.IGNORE_CASE)
    val OPENING_HEADING_PATTERN = Regex("<h[1-6][^>]*>", RegexOption.IGNORE_CASE)
    /**
     * Matches markers such as [1], [注1], [释1] and [注释1].
     */
    val FOOTNOTE_MARKER_PATTERN = Regex("\\[注?释?\\d+]")
    val CIRCLED_NUMBER_PATTERN = Regex("[①②③④⑤⑥⑦⑧⑨⑩⑪⑫⑬⑭⑮⑯⑰⑱⑲⑳]")

    // Opening bracket -> matching closing bracket (ASCII and full-width forms)
    val BRACKET_PAIRS = mapOf(
        '(' to ')',
        '\uFF08' to '\uFF09',
        '[' to ']',
        '\u3010' to '\u3011',
        '\u3014' to '\u3015'
    )
    val CLOSING_BRACKETS = BRACKET_PAIRS.values.toSet()

    val HORIZONTAL_WHITESPACE_PATTERN = Regex("[\\t\\x0B\\f\\u00A0 ]+")
    /**
     * Removes only plain spaces around a newline, so " \n  " becomes "\n".
     */
    val LINE_BREAK_PATTERN = Regex(" *\n *")
    val BLANK_LINE_PATTERN = Regex("\n{2,}")
    val INVISIBLE_CHARS = charArrayOf(
        '\u202A',
        '\u202B',
        '\u202C',
        '\u200B',
        '\u200C',
        '\u200D',
        '\uFEFF'
    )

    // Adds the segment [startOffset, endOffset) with surrounding whitespace trimmed, keeping original offsets
    fun appendTrimmedSentence(
        startOffset: Int,
        endOffset: Int,
        originalPlainText: String,
        output: ArrayList<ReadableParagraph>
    ) {
        if (startOffset >= endOffset) return
        val segmentText = originalPlainText.substring(startOffset, endOffset)
        if (segmentText.trim().isBlank()) return
        // Example: the text "ab  cd  " with range 2..8 gives the segment "  cd  ", with
        // trimmedStart 2 and trimmedEnd 3. This yields the text "cd" with offsets 4 and 6.
        val trimmedStart = segmentText.indexOfFirst { !it.isWhitespace() }.coerceAtLeast(0)
        val trimmedEnd = segmentText.indexOfLast { !it.isWhitespace() }
        if (trimmedEnd < trimmedStart) return
        output += ReadableParagraph(
            text = originalPlainText.substring(startOffset + trimmedStart, startOffset + trimmedEnd + 1),
            startOffset = startOffset + trimmedStart,
            endOffset = startOffset + trimmedEnd + 1
        )
    }
}
