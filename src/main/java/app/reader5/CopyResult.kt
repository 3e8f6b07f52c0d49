/*
 * Pairs copied text with a flag telling whether it was truncated.
 */
package app.reader5

data class CopyResult(val text: String, val truncated: Boolean) {
    override fun toString(): String = "ReaderCopyResult(text=$text, truncated=$truncated)"
}
