package app.analytics

/**
 * Book and file identifiers used by TTS diagnostics.
 *
 * @property bookId book id
 * @property fileId file id
 */
data class TtsDiagnosticBook(
    val bookId: String,
    val fileId: String,
)
