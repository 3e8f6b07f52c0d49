package diagnostics

import app.diagnostics2.DiagnosticContext
import app.diagnostics2.EventSink
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType
import monitor.StopReason

/** The typed extras of a download event, written into the event's field map. */
class DownloadEventFields(private val map: MutableMap<String, Any?>) {
    var reason: StopReason?
        get() = (map["e_reason"] as String?)?.let { wire -> StopReason.entries.first { it.wire == wire } }
        set(value) { map["e_reason"] = value?.wire }

    var runningCount: Int?
        get() = map["n_running"] as Int?
        set(value) { map["n_running"] = value }
}

/** Logs [name] with its typed extras; nothing is built while the sink is disabled. */
fun EventSink.record(
    name: String,
    context: DiagnosticContext = DiagnosticContext(),
    fields: (DownloadEventFields) -> Unit = {},
) {
    if (!enabled) return
    log(name, context = context, fields = { fields(DownloadEventFields(it)) })
}

/**
 * Logs [name] of [type] at [level] for the download described by [attributes], with plain extras;
 * nothing is built while the sink is disabled.
 */
fun EventSink.record(
    name: String,
    type: ReportType = ReportType.EVENT,
    level: LogLevel2 = LogLevel2.INFO,
    attributes: DiagnosticContext,
    fields: (MutableMap<String, Any?>) -> Unit = {},
) {
    if (!enabled) return
    log(name, type, level, context = attributes, fields = fields)
}
