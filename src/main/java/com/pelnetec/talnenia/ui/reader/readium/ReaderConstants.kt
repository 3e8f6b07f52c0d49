/*
 * Marks number markers in reader text (circled and superscript digits, short bracketed numbers,
 * and short numbers that open a sentence) and merges them with caller-given ranges into a
 * per-character mask. markNonReadable builds that mask. The segment, blanking, range and context
 * methods each rebuild it on every call, then collect runs, blank marked characters, cut the text
 * into trimmed line segments or limit the context around a selection. formatIndentedLines works on
 * its own, adding a two ideographic-space indent to lines that start with CJK text or an opening
 * quote.
 */
package com.pelnetec.talnenia.ui.reader.readium

object ReaderConstants {

    // ── Character sets ──

    val superscriptDigits = setOf('⁰', '¹', '²', '³', '⁴', '⁵', '⁶', '⁷', '⁸', '⁹')
    val sentenceEndChars = setOf('。', '？', '！', '?', '!', '；', ';')
    val closingBrackets = setOf('」', '』', '”', '’', '）', ')', '】', ']', '》', '〉')
    val numberSuffixChars = setOf('.', '．', '、', ')', '）', ']', '】',
        '年', '月', '日', '時', '时', '點', '点', '章', '節', '节', '頁', '页', '卷')

    // ── Non-readable detection ──

    fun markNonReadable(text: String, nonReadableRanges: List<IntRange>): BooleanArray {
        // The mask has one flag per UTF-16 char, so its indices line up with text offsets and with
        // the offsets the other methods return.
        val len = text.length
        val nonReadable = BooleanArray(len)

        for (r in nonReadableRanges) {
            // Caller ranges are inclusive and clamped to the text. A range wholly outside it ends
            // with start > end and is skipped: 5..9 on a 4-char text gives 4..3.
            val start = r.first.coerceIn(0, len)
            val end = r.last.coerceAtMost(text.lastIndex)
            if (start <= end) {
                for (i in start..end) nonReadable[i] = true
            }
        }

        // Circled and superscript numbers
        for (i in text.indices) {
            val c = text[i]
            // Each char from the circled and dingbat numeral blocks, and each superscript digit,
            // is marked on its own, whatever surrounds it.
            if (c == '⓪' ||
                c in '①'..'⑳' ||
                c in '❶'..'❿' ||
                c in '➀'..'➉' ||
                c in '➊'..'➓' ||
                c in '㉑'..'㉟' ||
                superscriptDigits.contains(c)
            ) {
                nonReadable[i] = true
            }
        }

        // Bracketed numbers of one to three digits, e.g. (12) or [3]
        var kp = 0
        while (kp < text.length) {
            val open = text[kp]
            val close = when (open) {
                '(' -> ')'
                '[' -> ']'
                '〔' -> '〕'
                '（' -> '）'
                else -> null
            }
            if (close == null) { kp++; continue }
            var j = kp + 1
            var digitCount = 0
            // The scan stops at four digits, so a fourth digit fails the 1..3 check and longer
            // bracketed numbers stay unmarked. Any Unicode digit counts here. Both brackets are
            // marked with the digits, so "(12)" marks all four chars.
            while (j < text.length && text[j].isDigit() && digitCount < 4) { j++; digitCount++ }
            if (digitCount in 1..3 && j < text.length && text[j] == close) {
                for (i in kp..j) nonReadable[i] = true
                // On a match the scan resumes after the closing bracket. On a miss it moves only
                // one char, so the nested opener in "((3)" is still found.
                kp = j + 1
            } else {
                kp++
            }
        }

        // Short numbers right after a sentence end that start the next sentence
        var dp = 0
        while (dp < text.length) {
            // Only ASCII digits count in this pass, unlike the bracket pass.
            if (text[dp] in '0'..'9') {
                var j = dp
                while (j < text.length && text[j] in '0'..'9') j++
                val digitCount = j - dp
                if (digitCount in 1..3) {
                    // Looks back past whitespace, then closing brackets, then whitespace again, so
                    // "。」 3" still counts as following a sentence end. A number at the very start
                    // of the text has no char before it and stays unmarked.
                    var before = dp - 1
                    while (before >= 0 && text[before].isWhitespace()) before--
                    while (before >= 0 && text[before] in closingBrackets) before--
                    while (before >= 0 && text[before].isWhitespace()) before--
                    val beforeChar = text.getOrNull(before)
                    if (beforeChar != null && beforeChar in sentenceEndChars) {
                        var after = j
                        while (after < text.length && text[after].isWhitespace()) after++
                        val afterChar = text.getOrNull(after)
                        // The number is marked only if the next non-space char is a letter or an
                        // opening quote, and is not one of numberSuffixChars. "。 2 He" marks 2,
                        // but "。 2年" does not, because 年 is a suffix char.
                        if (afterChar != null &&
                            afterChar !in numberSuffixChars &&
                            (afterChar.isLetter() || afterChar in setOf('「', '『', '“', '‘'))
                        ) {
                            for (i in dp until j) nonReadable[i] = true
                        }
                    }
                }
                // Jumping past the whole digit run means a long number such as 2024 is never
                // re-read from its middle digits.
                dp = j
            } else {
                dp++
            }
        }

        return nonReadable
    }

    // ── Readable segments ──

    fun Char.isSpaceOrNbsp(): Boolean = isWhitespace() || this == '\u00A0'

    /**
     * Collects each maximal run of marked positions as a half-open range. Marks at 2, 3 and 4 of a
     * 6-char text give [2 until 5].
     */
    fun getReadableSegments(text: String, nonReadableRanges: List<IntRange>): List<IntRange> {
        if (text.isEmpty()) return emptyList()
        val nonReadable = markNonReadable(text, nonReadableRanges)
        val segments = mutableListOf<IntRange>()
        var segStart = -1
        for (i in nonReadable.indices) {
            if (nonReadable[i]) {
                if (segStart < 0) segStart = i
            } else {
                if (segStart >= 0) {
                    segments += segStart until i
                    segStart = -1
                }
            }
        }
        // Closes a run that reaches the end of the text.
        if (segStart >= 0) segments += segStart until nonReadable.size
        return segments
    }

    // ── Indented line formatting ──

    fun blankNonReadable(text: String, nonReadableRanges: List<IntRange>): String {
        if (text.isEmpty()) return text
        val nonReadable = markNonReadable(text, nonReadableRanges)
        // Replacing marked chars with spaces keeps the length, so offsets computed on the original
        // text still apply. With nothing marked, the input string is returned as is.
        if (nonReadable.any { it }) {
            val sb = text.toCharArray()
            for (i in sb.indices) {
                if (nonReadable[i]) sb[i] = ' '
            }
            return String(sb)
        }
        return text
    }

    fun formatIndentedLines(
        preformatted: String,
        firstLineIndent: Int,
        nonReadableRanges: List<IntRange>,
        elementRanges: List<IntRange>,
    ): String {
        if (preformatted.isEmpty()) return preformatted
        val lines = preformatted.split('\n')
        // A line opening with eight spaces turns the indent off for every line of the block, not
        // just that line.
        val hasCodeLines = lines.any { it.startsWith("        ") }
        var absOffset = 0
        // absOffset is each line's start offset in preformatted. It advances by the line length
        // plus one for the dropped '\n' and lets formatSingleLine match lines against the range
        // lists. Every line after the first is rejoined with '\n'.
        return lines.joinToString("") { line ->
            val separator = if (absOffset > 0) "\n" else ""
            val result = formatSingleLine(line, absOffset, firstLineIndent, nonReadableRanges, elementRanges, hasCodeLines)
            absOffset += line.length + 1
            separator + result
        }
    }

    private fun formatSingleLine(
        line: String,
        lineStart: Int,
        firstLineIndent: Int,
        nonReadableRanges: List<IntRange>,
        elementRanges: List<IntRange>,
        hasCodeLines: Boolean = false,
    ): String {
        // The pattern matches any line. Its groups are leading whitespace, a possibly empty digit
        // run and the rest: "  3「a」" splits into two spaces, "3" and "「a」".
        val m = Regex("^(\\s*)(\\d*)(.*)$", RegexOption.DOT_MATCHES_ALL).matchEntire(line)!!
        val leadingSpaces = m.groupValues[1]
        val numberPrefix = m.groupValues[2]
        val content = m.groupValues[3]
        if (content.isBlank()) return line

        // Two or more ideographic spaces in the leading whitespace count as an indent already
        // present.
        val alreadyIndented = leadingSpaces.count { it == '\u3000' } >= 2

        val lineEnd = lineStart + line.length
        // An element range belongs to this line when its last offset lies in the line, excluding
        // the line's start offset. If any such range overlaps one of the caller's raw non-readable
        // ranges (ends inclusive, not the computed mask), the indent is suppressed.
        val relevantIndents = elementRanges.filter { it.last in (lineStart + 1)..lineEnd }
        val hasOverlap = relevantIndents.any { er ->
            nonReadableRanges.any { nr ->
                nr.first <= er.last && nr.last >= er.first
            }
        }

        val indent = when {
            hasCodeLines -> ""
            (alreadyIndented || hasOverlap) -> ""
            // The indent goes between the number prefix and the content when the content starts,
            // after optional spaces, with a CJK ideograph or an opening quote. "12「話」" becomes
            // "12", then two U+3000, then "「話」".
            Regex("^\\s*[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF\"“「]").containsMatchIn(content) ->
                "\u3000\u3000"
            else -> ""
        }
        return "$leadingSpaces$numberPrefix$indent$content"
    }

    // ── Readable lines (split preformatted text by newlines, trim whitespace) ──

    fun addTrimmedRange(lineStart: Int, lineEnd: Int, content: String, result: ArrayList<ReadableSegment>) {
        // Trims whitespace from both ends of content[lineStart, lineEnd) and appends the half-open
        // remainder. Empty or all-whitespace spans add nothing.
        if (lineEnd <= lineStart) return
        var start = lineStart
        var end = lineEnd
        while (start < end && content[start].isWhitespace()) start++
        while (end > start && content[end - 1].isWhitespace()) end--
        if (end > start) {
            result += ReadableSegment(start, end)
        }
    }

    fun getReadableLines(text: String, start: Int, end: Int, nonReadableRanges: List<IntRange>): ArrayList<ReadableSegment> {
        val segments = getReadableRanges(text, start, end, nonReadableRanges)
        val result = ArrayList<ReadableSegment>()
        for (seg in segments) {
            val sl = ArrayList<ReadableSegment>()
            var lineStart = seg.startOffset
            for (i in lineStart until seg.endOffset) {
                // Splitting on both '\n' and '\r' makes "\r\n" leave an empty piece between them,
                // which addTrimmedRange drops.
                if (text[i] == '\n' || text[i] == '\r') {
                    addTrimmedRange(lineStart, i, text, sl)
                    lineStart = i + 1
                }
            }
            // Adds the tail after the last line break of the segment.
            addTrimmedRange(lineStart, seg.endOffset, text, sl)
            sl.toCollection(result)
        }
        return result
    }

    fun getReadableRanges(text: String, start: Int, end: Int, nonReadableRanges: List<IntRange>): List<ReadableSegment> {
        // A negative start or an empty span yields nothing. Offsets past the end are clamped to
        // the text length.
        if (text.isEmpty() || start < 0 || end <= start) return emptyList()
        var aStart = start.coerceAtMost(text.length)
        val aEnd = end.coerceAtMost(text.length)
        if (aEnd <= aStart) return emptyList()

        val nonReadable = markNonReadable(text, nonReadableRanges)
        val segments = ArrayList<ReadableSegment>()

        while (aStart < aEnd) {
            // Each pass skips marked chars, then takes the unmarked run up to the next mark or
            // aEnd. So segments never hold a marked char, and each one is trimmed.
            while (aStart < aEnd && nonReadable[aStart]) aStart++
            var segEnd = aStart
            while (segEnd < aEnd && !nonReadable[segEnd]) segEnd++
            addTrimmedRange(aStart, segEnd, text, segments)
            aStart = segEnd
        }
        return segments
    }

    fun isSelectable(selectedText: String, isAnnotated: Boolean): Boolean =
        !selectedText.isBlank() && !isAnnotated

    fun isNotBlank(text: String): Boolean = !text.isBlank()

    // ── Context text around selection ──

    fun getContextAround(text: String, selStart: Int, selEnd: Int, nonReadableRanges: List<IntRange>): SegmentBounds {
        if (text.isEmpty()) return SegmentBounds("" , "")
        val s = selStart.coerceIn(0, text.length)
        val e = selEnd.coerceIn(s, text.length)
        val nonReadable = markNonReadable(text, nonReadableRanges)

        // Index just after the last non-readable character before [from], or 0.
        fun afterLastNonReadable(from: Int): Int {
            // Scans back from from - 1 to the nearest marked char. If there is none, it returns 0.
            val safeFrom = from.coerceIn(0, nonReadable.size)
            var i = safeFrom - 1
            while (i >= 0 && !nonReadable[i]) i--
            return i + 1
        }

        // The prefix is up to 48 chars ending at s, cut short just after the nearest marked char.
        // With s = 100 and a mark at 70, it starts at max(52, 71) = 71.
        val before = text.substring(
            maxOf(s - 48, afterLastNonReadable(s)),
            s,
        )
        val afterRaw = e + 48
        var firstNR = e.coerceAtLeast(0)
        // The suffix runs from e to 48 chars further on or to the first marked char at or after e,
        // whichever comes first. firstNR stops at the text length, so afterRaw past the end is cut
        // there, and a mark at e gives an empty suffix.
        while (firstNR < nonReadable.size && !nonReadable[firstNR]) firstNR++
        val afterEnd = if (afterRaw > firstNR) firstNR else afterRaw
        val after = text.substring(e, afterEnd)
        return SegmentBounds(before, after)
    }
}
