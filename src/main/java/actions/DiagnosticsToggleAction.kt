package actions

import com.pelnetec.talnenia.tools.test.LabPageActivity
import app.diagnostics2.DiagnosticsController

/**
 * What the lab page's diagnostics switch does (kind 7, the only kind built): it stores the tester's
 * choice, and switching on starts the route tracking at once rather than at the next launch.
 */
class DiagnosticsToggleAction(val kind: Int, val activity: LabPageActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        DiagnosticsController.setDiagnosticsFlag(activity, enabled)
        if (DiagnosticsController.isEnabledFor(activity.application)) {
            DiagnosticsController.track(activity.application, activity)
        }
    }
}
