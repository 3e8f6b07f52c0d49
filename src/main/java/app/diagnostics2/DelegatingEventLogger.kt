/*
 * Forwards every EventSink call to a delegate that can be set or swapped after construction, so
 * callers can keep one logger object while the real sink changes. The record helper routes through
 * log, supplies a fresh DiagnosticContext when none is given, and leaves kind, level and interval
 * to the defaults that log declares.
 */
package app.diagnostics2

import app.diagnostics2.LogLevel2 as EventLevel
import app.diagnostics2.ReportType as EventKind

class DelegatingEventLogger : EventSink {
    /**
     * Must be assigned before any member is used, or the lateinit read throws. Volatile, so an
     * assignment made on one thread is seen by calls on any other thread.
     */
    @Volatile
    lateinit var delegate: EventSink

    override val enabled: Boolean
        get() = delegate.enabled

    override fun captureWithContext(
        name: String,
        context: DiagnosticContext,
        function: (MutableMap<String, Any?>) -> Unit,
    ) {
        return delegate.captureWithContext(name, context, function)
    }

    override fun log(
        name: String,
        kind: EventKind,
        level: EventLevel,
        minIntervalMs: Long,
        context: DiagnosticContext,
        fill: (MutableMap<String, Any?>) -> Unit,
    ) {
        return delegate.log(name, kind, level, minIntervalMs, context, fill)
    }

    /** Logs event [name] with the fields [fill] adds, under [context] or, when null, a fresh context. */
    fun record(name: String, context: DiagnosticContext?, fill: (MutableMap<String, Any?>) -> Unit) =
        log(name, context = context ?: DiagnosticContext(), fill = fill)
}
