package trie

/** Settings of the word tries that app.utils.buildTrie builds. */
object TrieConfig {
    /** The key under which a trie node stores whether a word ends there. */
    @JvmField
    val value: String = "ED"
}
