package diagnostics

import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder

/** Shortcut to the app's event sink: logs [name] in [context] with the extras that [fields] puts in its map. */
object DiagnosticsLog {
    fun event(name: String, context: DiagnosticContext, fields: MutableMap<String, Any?>.() -> Unit = {}) {
        val sink = LoggerHolder.instance
        // Nothing is built while the sink is disabled.
        if (!sink.enabled) return
        sink.captureWithContext(name, context) { it.fields() }
    }
}
