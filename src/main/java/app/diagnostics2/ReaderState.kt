/*
 * Holds a book id and a layout name. toString labels them as DiagnosticsReaderState.
 */
package app.diagnostics2

data class ReaderState(val bookId: String, val layout: String) {
    override fun toString(): String {
        return "DiagnosticsReaderState(bookId=$bookId, layout=$layout)"
    }
}
