/*
 * Adapts the diagnostics2 EventSink calls onto a reader-side EventLogger. Each call collects the
 * caller's fields into a map of simple values and adds mode and source. It then pushes the context
 * as the logger's current scope through takeSnapshot, logs, and restores the previous scope
 * through write in a finally block. Until logger is replaced, it stays NoopLogSink, and every call
 * returns before building anything.
 */
package app.diagnostics2

import app.diagnostics2.LogLevel2 as EventLevel
import app.diagnostics2.ReportType as EventKind
import app.reader.text.DiagContext
import app.reader.text.LogLevel2
import app.reader.text.ReportType

class ReaderEventReporter : EventSink {
    @Volatile
    @JvmField
    var logger : EventLogger = NoopLogSink

    /**
     * Enabled means a real logger has been installed; identity with NoopLogSink is the only test.
     */
    override val enabled : Boolean
        get() = logger != NoopLogSink

    companion object {
        /**
         * Events with these names are passed to logEvent with a 100 ms minimum interval. All other
         * non-DRM names pass 0, which skips throttling.
         */
        val selectionEvents : Set<String> = setOf("reader.selection.move", "reader.selection.geometry", "reader.selection.viewport")
        /**
         * Events with these names go to logSnapshot rather than logEvent, so they skip throttling
         * entirely.
         */
        val drmEvents : Set<String> = setOf("reader.drm.migrate", "reader.drm.open")

        // Strings, booleans and numbers are kept as they are; any other value is stored as its string form.
        fun collectAttributes(
            function: (MutableMap<String, Any?>) -> Unit
        ): LinkedHashMap<String, Any?> {
            // The callback fills a fresh mutable map, which is then copied entry by entry so that
            // insertion order is kept.
            val linkedMap: LinkedHashMap<String, Any?> = LinkedHashMap()
            function(linkedMap)
            val result = LinkedHashMap<String, Any?>()
            for ((key, value) in linkedMap.entries) {
                result.put(
                    key,
                    if (value == null || value is String) {
                        value
                    } else if (value is Boolean) {
                        value
                    } else if (value is Byte) {
                        value
                    } else if (value is Short) {
                        value
                    } else if (value is Int) {
                        value
                    } else if (value is Long) {
                        value
                    } else if (value is Float) {
                        value
                    } else if (value is Double) {
                        value
                    } else {
                        // Any other type is flattened, so an enum or a list is stored as its
                        // toString text.
                        value.toString()
                    }
                )
            }
            return result
        }
    }

    override fun captureWithContext(name: String, context: DiagnosticContext, function: (MutableMap<String, Any?>) -> Unit) {
        // The volatile field is read once, so a logger swap during the call cannot split one event
        // across two loggers.
        val current: EventLogger = this.logger
        if (current == NoopLogSink) {
            return
        }
        // runCatching swallows every failure, including one thrown by the caller's callback, so
        // logging never propagates an exception.
        runCatching {
            val collectAttributes = collectAttributes(function)
            // Unlike log, this path always overwrites any e_mode or e_source that the callback
            // set, even when the context values are empty.
            collectAttributes["e_mode"] = context.mode
            collectAttributes["e_source"] = context.source
            // Makes this context the logger's current scope and keeps the returned token. The
            // token holds whatever scope was active before.
            val takeSnapshot: Any? = current.takeSnapshot(
                DiagContext(
                    opId = context.operationId,
                    bookIdHash = context.bookId,
                    fileIdHash = context.fileId,
                    locator = context.locator,
                    generation = context.generation,
                    accountEpoch = context.accountEpoch,
                    voiceIdHash = context.voiceId,
                )
            )
            // The finally block restores the prior scope even when logging throws. Without it,
            // this event's context would leak into later events on the same thread.
            try {
                val longValue: Long = if (selectionEvents.contains(name)) 100 else 0
                if (drmEvents.contains(name)) {
                    current.logSnapshot(name, collectAttributes)
                } else {
                    current.logEvent(name, longValue, collectAttributes)
                }
            } finally {
                current.write(takeSnapshot)
            }
        }
    }

    override fun log(name: String, kind: EventKind, level: EventLevel, minIntervalMs: Long, context: DiagnosticContext, fill: (MutableMap<String, Any?>) -> Unit) {
        val current: EventLogger = this.logger
        if (current == NoopLogSink) {
            return
        }
        runCatching {
            val collectAttributes = collectAttributes(fill)
            // Context values fill in only when they are non-empty and the callback did not already
            // set the key, so caller fields take precedence here.
            if (context.mode.length > 0 && !collectAttributes.containsKey("e_mode")) {
                collectAttributes["e_mode"] = context.mode
            }
            if (context.source.length > 0 && !collectAttributes.containsKey("e_source")) {
                collectAttributes["e_source"] = context.source
            }
            val takeSnapshot: Any? = current.takeSnapshot(
                DiagContext(
                    opId = context.operationId,
                    bookIdHash = context.bookId,
                    fileIdHash = context.fileId,
                    locator = context.locator,
                    generation = context.generation,
                    accountEpoch = context.accountEpoch,
                    voiceIdHash = context.voiceId,
                )
            )
            try {
                current.logWithContext(
                    name,
                    when (kind) {
                        EventKind.EVENT -> ReportType.EVENT
                        EventKind.PROBLEM -> ReportType.PROBLEM
                        EventKind.SNAPSHOT -> ReportType.SNAPSHOT
                    }, when (level) {
                        EventLevel.DEBUG -> LogLevel2.DEBUG
                        EventLevel.INFO -> LogLevel2.INFO
                        EventLevel.WARN -> LogLevel2.WARN
                    }, minIntervalMs, collectAttributes
                )
            } finally {
                current.write(takeSnapshot)
            }
        }
    }
}
