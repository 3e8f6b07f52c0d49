/*
 * An EventLogger that drops every call and returns null as its snapshot token. ReaderEventReporter
 * compares its logger against this exact object to decide whether logging is enabled and whether
 * to skip all work. Any other no-op instance would therefore count as enabled.
 */
package app.diagnostics2

import app.reader.text.DiagContext
import app.reader.text.LogLevel2
import app.reader.text.ReportType

object NoopLogSink : EventLogger {
    override fun write(o: Any?) {}

    override fun takeSnapshot(c: DiagContext): Any? {
        return null
    }

    override fun logEvent(
        id: String,
        min: Long,
        f: LinkedHashMap<String, Any?>
    ) { }

    override fun logSnapshot(
        id: String,
        f: LinkedHashMap<String, Any?>
    ) { }

    override fun logWithContext(
        id: String,
        kind: ReportType,
        level: LogLevel2,
        min: Long,
        f: LinkedHashMap<String, Any?>
    ) { }
}
