package search

/**
 * Text comparison for search highlighting.
 */
object SearchTextMatcher {
    /** Highlight markup around a match (`<em>word</em>`); group 1 is the text inside it. */
    @JvmField
    val cleanupRegex = Regex("<em>(.*?)</em>")

    /**
     * Normalizes [text] one character at a time and lower-cases it, so every character keeps its
     * position: a character whose normalized form is not a single character stays as it is.
     */
    @JvmStatic
    fun normalize(text: String, normalizer: (String) -> String): String {
        val out = StringBuilder(text.length)
        for (ch in text) {
            val mapped = normalizer(ch.toString())
            out.append((if (mapped.length == 1) mapped[0] else ch).lowercaseChar())
        }
        return out.toString()
    }
}
