/*
 * Pairs a from/to CircuitState change with degraded milliseconds and lost records.
 */
package app.reader.text

data class WriterTransition(
    val from: CircuitState,
    val to: CircuitState,
    val degradedMillis: Long,
    val lostRecords: Long,
)
