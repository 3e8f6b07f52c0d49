/*
 * Tracks one reader open of a book and logs each stage once with its elapsed time, plus a single
 * failure event. recordStage and reportOpenFailure are synchronized and share the stage times and
 * the completed flag. A content failure or an open failure therefore stops any further stages from
 * being recorded.
 */
package app.analytics

import app.dialog.DialogResultCallback
import java.util.HashMap
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType

class ReaderOpenTracker(
    val logger: DialogResultCallback,
    val bookId: String,
    initialLocation: String?,
    val kind: String,
    val source: ProductPageSource,
) {
    var location: String? = initialLocation
        private set

    /**
     * Holds the elapsed milliseconds of each recorded stage; EventLambda kind 0 reads it to
     * compute durations.
     */
    val stageTimes = HashMap<OverlayReason, Long>()
    private var completed = false
    internal var failed = false

    /**
     * fileId is the latest non-empty location, or an empty string when none was given.
     */
    fun createEvent(): DiagnosticContext =
        DiagnosticContext(
            bookId = bookId,
            fileId = location.orEmpty(),
        )

    @Synchronized
    fun recordStage(stage: OverlayReason, location: String?) {
        // A repeated stage keeps its first time and logs nothing.
        if (completed || stage in stageTimes) return
        if (!location.isNullOrEmpty()) this.location = location
        val elapsed = logger.elapsedMillis()
        stageTimes[stage] = elapsed
        if (stage == OverlayReason.CONTENT_FAILED) completed = true

        // Example: a start stage at 200 and this stage at 750 give n_duration_ms 550.
        logger.record(
            name = "reader.open.stage",
            type = ReportType.EVENT,
            level = LogLevel2.INFO,
            context = createEvent(),
            extraJson = {
                put("e_stage", stage.id)
                put("n_elapsed_ms", elapsed)
                stage.durationStart
                    ?.let { stageTimes[it] }
                    ?.let { put("n_duration_ms", elapsed - it) }
            },
        )
    }

    @Synchronized
    fun reportOpenFailure(reason: OpenFailureReason) {
        // Only the first failure is logged.
        if (failed) return
        failed = true
        completed = true
        logger.record(
            name = "reader.open.failed",
            type = ReportType.PROBLEM,
            level = LogLevel2.WARN,
            context = createEvent(),
            extraJson = {
                fillAttributes(this)
                put("n_elapsed_ms", logger.elapsedMillis())
                put("e_reason", reason.id)
            },
        )
    }

    fun fillAttributes(extra: MutableMap<String, Any?>) {
        extra["e_kind"] = kind
        extra["e_source"] = source.id
    }

}
