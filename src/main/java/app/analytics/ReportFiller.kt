package app.analytics

import app.diagnostics2.ResultKind

/**
 * Fills the event of a [OnceReporter]: the reporter's fixed extras, the result's id as e_result,
 * the message (when given) as e_error, the operation's elapsed time, then the caller's own [fill],
 * which may override any of these. [variant] is the index the reporter builds it with; every index
 * fills the same way.
 */
class ReportFiller(
    val reporter: OnceReporter,
    val result: ResultKind,
    val fill: MutableMap<String, Any?>.() -> Unit,
    val message: String?,
    val variant: Int,
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map.putAll(reporter.extras)
        map["e_result"] = result.id
        if (message != null) map["e_error"] = message
        map["n_elapsed_ms"] = reporter.logger.elapsedMillis()
        map.fill()
    }
}
