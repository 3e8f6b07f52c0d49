package app.tasks

import app.diagnostics2.AppStateTracker
import app.diagnostics2.ShardedLogWriter
import app.reader.text.ShardInfo
import app.diagnostics2.StateSnapshot
import com.pelnetec.talnenia.diagnostics.DiagnosticsActivity

/**
 * The diagnostics screen's export steps; [kind] picks the step. 10 opens the shard [second] that the diagnostics
 * writer in [first] has written (a snapshot's lazy input). 11 runs the optional snapshot
 * step in [first], then the export of the activity in [second], and returns the export file. 13
 * saves the snapshot in [second] with the tracker in [first], under the "export" label.
 */
class ActionRunner(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        10 -> java.io.FileInputStream((first as ShardedLogWriter).shardStore.shardFile(second as ShardInfo))
        11 -> {
            (first as ActionRunner?)?.invoke()
            (second as DiagnosticsActivity).createExporter()()
        }
        13 -> (first as AppStateTracker).saveSnapshot(second as StateSnapshot, "export")
        else -> throw IllegalArgumentException("ActionRunner: no role for kind $kind")
    }
}
