package app.reader.text

/**
 * One captured diagnostic event, normalized to a single shape.
 */
data class DiagRecord(
    val name: String,
    val kind: ReportType,
    val level: LogLevel2,
    val source: LogChannel,
    val timestampMillis: Long,
    val monotonicMillis: Long,
    val sequence: Long,
    val threadId: Long,
    val threadName: String,
    /** Type-specific extras. */
    val fields: Map<String, Any?>,
    /** Number of identical events coalesced into this record. */
    val coalescedCount: Int
)
