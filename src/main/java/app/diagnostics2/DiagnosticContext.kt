/*
 * Carries identifiers for one diagnostic event; unset fields default to empty or zero.
 */
package app.diagnostics2

data class DiagnosticContext(
    val operationId: String = "",
    val bookId: String = "",
    val mode: String = "",
    val source: String = "",
    val generation: Long = 0L,
    val fileId: String = "",
    val locator: String = "",
    val accountEpoch: Long = 0L,
    val voiceId: String = "",
)
