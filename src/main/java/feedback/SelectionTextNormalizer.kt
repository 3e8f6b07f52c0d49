package feedback

/** Cleans selected book text before it is sent with a correction report. */
object SelectionTextNormalizer {
    private val invisible = Regex("[\\u00AD\\u200B-\\u200D\\u2060\\uFEFF]")
    private val whitespace = Regex("\\s+")

    /** Drops soft hyphens and zero-width characters, folds whitespace runs to one space and trims; null gives "". */
    fun normalize(text: String?): String =
        text?.replace(invisible, "")?.replace(whitespace, " ")?.trim().orEmpty()
}
