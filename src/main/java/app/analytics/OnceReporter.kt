/*
 * Logs a named event through the logger at most once per instance.
 */
package app.analytics

import app.dialog.DialogResultCallback
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import app.diagnostics2.ResultKind

class OnceReporter(
    val logger: DialogResultCallback,
    val eventName: String,
    val extras: LinkedHashMap<String, Any?>,
) {
    val reported = AtomicBoolean(false)

    fun report(
        result: ResultKind,
        message: String? = null,
        fill: MutableMap<String, Any?>.() -> Unit = { },
    ) {
        // compareAndSet lets exactly one caller through, even when calls run concurrently. Later
        // calls return without logging, whatever result they pass.
        if (!reported.compareAndSet(false, true)) {
            return
        }

        val kind = result.kind
        val level = result.level
        // The type and level come from the result, and ReportFiller kind 3 builds the extras.
        logger.record(
            name = eventName,
            type = kind,
            level = level,
            extraJson = ReportFiller(this, result, fill, message, 3),
        )
    }
}
