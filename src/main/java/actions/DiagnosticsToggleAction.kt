package actions

import app.support.DispatchFunction
import com.pelnetec.talnenia.tools.test.LabPageActivity

/**
 * What the lab page's diagnostics switch does: the first commit's app.support.DispatchFunction of
 * [kind] (7) on [activity], which stores the tester's choice, tears the route tracking down when it is
 * switched off, and hands the change to the diagnostics thread (ExportTask).
 */
class DiagnosticsToggleAction(val kind: Int, val activity: LabPageActivity) : (Boolean) -> Unit {
    private val body = DispatchFunction(kind, activity)

    override fun invoke(enabled: Boolean) {
        body(enabled)
    }
}
