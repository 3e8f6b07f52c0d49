/*
 * Holds the identifiers and counters attached to a diagnostic record: string fields default to
 * empty and the two Long fields to zero.
 */
package app.reader.text

data class DiagContext(
    val bootSessionId: String = "",
    val readSessionId: String = "",
    val opId: String = "",
    val opPath: String = "",
    val bookIdHash: String = "",
    val fileIdHash: String = "",
    val webViewId: String = "",
    val locator: String = "",
    val generation: Long = 0L,
    val accountEpoch: Long = 0L,
    val voiceIdHash: String = "",
) {
    companion object {
        /**
         * Shared instance built from every default, usable where no context values are known.
         */
        val EMPTY = DiagContext()
    }
}
