package text

/**
 * Normalizes text typed or pasted as a search term: line breaks (of text copied from the book)
 * become single spaces and surrounding whitespace is dropped.
 */
object TextSelectNormalizer {
    private val lineBreaks = Regex("[\\r\\n\\u2028\\u2029]+")

    @JvmStatic
    fun normalize(text: String): String = text.replace(lineBreaks, " ").trim()
}
