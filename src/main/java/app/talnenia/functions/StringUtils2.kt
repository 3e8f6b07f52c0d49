package app.talnenia.functions

/**
 * String helpers of the generated row classes.
 */
object StringUtils2 {
    /** [text] with each line's leading blanks and `|` margin removed (see [String.trimMargin]). */
    @JvmStatic
    fun trimMargin(text: String): String = text.trimMargin()
}
