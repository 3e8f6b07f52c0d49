package textsearch

/** Tells whether a text holds any of [needles], ignoring case (HTML tag names are case-insensitive). */
class SubstringMatcher(private val needles: Array<String>) {

    fun containsAny(text: CharSequence): Boolean = needles.any { text.contains(it, ignoreCase = true) }
}
