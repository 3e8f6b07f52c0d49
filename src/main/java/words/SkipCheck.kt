package words

/** Which dictionary words app.utils.buildTrie leaves out of a word trie. */
object SkipCheck {
    /** Blank words have no characters worth a branch, so they are skipped. */
    @JvmStatic
    fun shouldSkip(word: String): Boolean = word.isBlank()
}
