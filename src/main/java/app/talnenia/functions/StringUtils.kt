package app.talnenia.functions

/**
 * String helpers shared by Java and Kotlin callers.
 */
object StringUtils {
    /** True when [text] is empty or holds only whitespace. */
    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()
}
