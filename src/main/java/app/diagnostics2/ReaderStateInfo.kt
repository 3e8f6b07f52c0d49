package app.diagnostics2

/**
 * The reader and auth state that goes with a state snapshot or an auth change: the open book (empty
 * when none) and the auth sequence number at that time.
 */
data class ReaderStateInfo(
    val bookId: String = "",
    val authSeq: Long = 0L,
)
