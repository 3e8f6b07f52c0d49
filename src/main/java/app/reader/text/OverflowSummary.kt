/*
 * Carries dropped counts, per window and overall, plus an untyped top list.
 */
package app.reader.text

data class OverflowSummary(
    val droppedInWindow: Long,
    val droppedTotal: Long,
    val top: List<Any?>,
)
