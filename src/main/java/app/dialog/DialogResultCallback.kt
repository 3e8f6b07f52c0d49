package app.dialog

import android.os.SystemClock
import app.config.LogConfig
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.EventSink
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType

/**
 * One diagnostic operation (opening a book, loading a tab, a download...): its id, the session it
 * belongs to, the time since it started, and the sink its events go to. Every recorded event
 * carries the operation id.
 */
class DialogResultCallback(
    val operationId: String,
    val sessionId: String,
    val config: LogConfig,
    val sink: EventSink,
) {
    private val startedAt: Long = SystemClock.elapsedRealtime()

    /** Milliseconds since the operation started (monotonic clock). */
    fun elapsedMillis(): Long = SystemClock.elapsedRealtime() - startedAt

    fun record(
        name: String,
        type: ReportType,
        level: LogLevel2,
        context: DiagnosticContext = DiagnosticContext(operationId = operationId),
        extraJson: MutableMap<String, Any?>.() -> Unit = {},
    ) {
        val withId = if (context.operationId.isEmpty()) context.copy(operationId = operationId) else context
        sink.log(name, type, level, 0L, withId, extraJson)
    }
}
