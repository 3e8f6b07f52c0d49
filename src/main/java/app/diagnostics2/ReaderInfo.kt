package app.diagnostics2

/** The open reader's book and layout (its serialized view mode), as a state snapshot reports them. */
data class ReaderInfo(val bookId: String, val layout: String)
