package app.reader5

/**
 * Holds a base string and the characters queued with it, keeping at most
 * one character per group of [GreekNormalizer.capitalLetterMap].
 */
class ComposeBuffer(val base: String) {
    val pendingChars: ArrayList<Char> = ArrayList(2)

    /**
     * A character whose group already has a queued member is dropped, and other characters are
     * queued only once.
     */
    fun addChar(ch: Char) {
        val group = GreekNormalizer.capitalLetterMap[ch]
        if (group != null) {
            var i = 0
            while (i < pendingChars.size) {
                if (GreekNormalizer.capitalLetterMap[pendingChars[i]] == group) return
                i++
            }
        }
        if (ch !in pendingChars) {
            pendingChars += ch
        }
    }
}
