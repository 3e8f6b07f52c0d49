package app.analytics

import app.diagnostics2.ResultKind

/**
 * Fills the event of a [OnceReporter] through the first commit's [TrackingLambda] (its selector 3,
 * the [variant] the reporter builds it with): the reporter's fixed extras, the result's id as
 * e_result, then the caller's own [fill], then the operation's elapsed time and the message (when
 * given) as e_error, which [fill] cannot override.
 */
class ReportFiller(
    val reporter: OnceReporter,
    val result: ResultKind,
    val fill: MutableMap<String, Any?>.() -> Unit,
    val message: String?,
    val variant: Int,
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        TrackingLambda(reporter, result, fill, message, variant).invoke(map)
    }
}
