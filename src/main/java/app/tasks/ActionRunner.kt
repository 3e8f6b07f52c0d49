package app.tasks

import app.diagnostics2.AppStateTracker
import app.diagnostics2.StateSnapshot
import com.pelnetec.talnenia.diagnostics.DiagnosticsActivity

/**
 * The diagnostics screen's export steps; [kind] picks the step. 11 runs the optional snapshot
 * step in [first], then the export of the activity in [second], and returns the export file. 13
 * saves the snapshot in [second] with the tracker in [first], under the "export" label.
 */
class ActionRunner(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        11 -> {
            (first as ActionRunner?)?.invoke()
            (second as DiagnosticsActivity).createExporter()()
        }
        13 -> (first as AppStateTracker).saveSnapshot(second as StateSnapshot, "export")
        else -> throw IllegalArgumentException("ActionRunner: no role for kind $kind")
    }
}
