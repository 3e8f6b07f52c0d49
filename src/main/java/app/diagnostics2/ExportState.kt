/*
 * Pairs a previous DiagContext with an integer index.
 */
package app.diagnostics2

import app.reader.text.DiagContext

class ExportState(
    val previous: DiagContext,
    val index: Int
)
