/*
 * Totals for one exported entry, summed into the export summary.
 */
package app.diagnostics2

data class ExportReadStats(
    val recordCount: Long,
    val firstTimestamp: Long?,
    val lastTimestamp: Long?,
    val bytesRead: Long,
    val droppedRows: Long,
    val missingBytes: Long
)
