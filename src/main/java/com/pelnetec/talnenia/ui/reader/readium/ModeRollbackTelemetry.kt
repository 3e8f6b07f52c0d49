/*
 * Fills a diagnostic field map describing one reader view-mode switch. It records the stage, the
 * from and to modes as diagnostic tokens, the outcome, the elapsed time and the rollback flag. The
 * secondary constructor fixes kind 0, which is the only kind invoke acts on; any other kind leaves
 * the map unchanged.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.content.pm.ResolveInfo
import android.os.SystemClock
import app.reader5.ReaderViewMode

private class ModeRollbackTelemetry(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val stage: String,
    private val startMillis: Long,
    private val rolledBack: Boolean
) : (Any?) -> Unit {

    constructor(stage: String, from: ReaderViewMode, to: ReaderViewMode, startMillis: Long, rolledBack: Boolean)
        : this(0, from, to, stage, startMillis, rolledBack)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?) {
        if (kind == 0) {
            val from = first as ReaderViewMode
            val to = second as ReaderViewMode
            val fields = input as MutableMap<String, Any?>
            val fromMode = from.serializedValue
            val toMode = to.serializedValue
            // startMillis must come from SystemClock.elapsedRealtime as well, for example start
            // 10_000 and now 10_350 gives 350.
            val elapsedMillis = SystemClock.elapsedRealtime() - startMillis
            fields.putAll(
                mapOf(
                    "e_stage" to ErrorEvents.toDiagnosticToken(stage),
                    "e_from" to ErrorEvents.toDiagnosticToken(fromMode),
                    "e_to" to ErrorEvents.toDiagnosticToken(toMode),
                    "e_outcome" to if (rolledBack) "rollback_ok" else "restart",
                    "n_elapsed_ms" to elapsedMillis,
                    "b_rolled_back" to rolledBack
                )
            )
        }
    }
}
