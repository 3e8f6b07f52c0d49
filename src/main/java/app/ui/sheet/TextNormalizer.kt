package app.ui.sheet

/**
 * Normalizes text for matching one passage across two renderings of the same book (see
 * app.util5.AppUtils.findSummaryRange): the renderings differ in line breaks and spacing, so
 * whitespace and invisible characters (zero-width spaces and joiners, BOM, soft hyphen) are dropped
 * and everything else is kept as it is.
 */
object TextNormalizer {
    private fun isIgnored(c: Char): Boolean =
        c.isWhitespace() || c in "\u200B\u200C\u200D\u2060\uFEFF\u00AD"

    /** [text] without the ignored characters. */
    @JvmStatic
    fun normalize(text: String): String = normalizeWithOffsets(text).second

    /**
     * [text], its normalized form, and for each character of the normalized form its offset in
     * [text].
     */
    @JvmStatic
    fun normalizeWithOffsets(text: String): Triple<String, String, IntArray> {
        val sb = StringBuilder(text.length)
        val offsets = IntArray(text.length)
        for (i in text.indices) {
            if (!isIgnored(text[i])) {
                offsets[sb.length] = i
                sb.append(text[i])
            }
        }
        return Triple(text, sb.toString(), offsets.copyOf(sb.length))
    }

    /**
     * Where [summary] occurs in [legacyText] once both are normalized, as offsets in [legacyText]:
     * first is the start and last the exclusive end. Of several occurrences the one starting
     * nearest [startOffset] wins (the earlier one on ties). Null when there is none.
     */
    @JvmStatic
    fun findNormalizedRange(startOffset: Int, legacyText: String, summary: String): IntRange? {
        val needle = normalize(summary)
        if (needle.isEmpty()) return null
        val (_, haystack, offsets) = normalizeWithOffsets(legacyText)
        var best: IntRange? = null
        var position = haystack.indexOf(needle)
        while (position >= 0) {
            val start = offsets[position]
            if (best == null || Math.abs(start - startOffset) < Math.abs(best.first - startOffset)) {
                best = IntRange(start, offsets[position + needle.length - 1] + 1)
            }
            position = haystack.indexOf(needle, position + 1)
        }
        return best
    }
}
