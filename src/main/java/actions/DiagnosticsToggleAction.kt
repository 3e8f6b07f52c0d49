package actions

import com.pelnetec.talnenia.tools.test.LabPageActivity
import app.diagnostics2.DiagnosticsController
import app.diagnostics2.ExportTask
import java.lang.ref.WeakReference

/**
 * What the lab page's diagnostics switch does (kind 7, the only kind built): it stores the tester's
 * choice and hands the change to the diagnostics thread, as the switch's task does: switching on starts
 * the diagnostics log and the route tracking at once, switching off tears the log down (ExportTask).
 */
class DiagnosticsToggleAction(val kind: Int, val activity: LabPageActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        DiagnosticsController.setDiagnosticsFlag(activity, enabled)
        DiagnosticsController.executor.execute(ExportTask(enabled, activity.application, 0L, WeakReference(activity)))
    }
}
