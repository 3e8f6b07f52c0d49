package app.analytics

import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import app.diagnostics2.ReportType
import app.integrity.IntegrityMode
import app.integrity.RestrictionDecision
import app.integrity.RestrictionStage
import app.integrity.RestrictionState

/** Members of PresentationLauncher that nothing in the app calls; moved out unchanged: they need IntegrityMode and RestrictionDecision, which exist nowhere. */
private object PresentationLauncherPending {
    private val log get() = LoggerHolder.instance

    /** Emits one integrity verdict event; nothing is emitted while diagnostics are disabled. */
    fun reportIntegrityVerdict(
        decision: RestrictionDecision,
        mode: IntegrityMode
    ) {
        val l = log
        // With diagnostics disabled nothing is emitted.
        if (l.delegate.enabled) {
            // Meaningful means observed, restricted, or any stage other than NONE. Such verdicts
            // go out as PROBLEM at WARN, all others as SNAPSHOT at INFO.
            val meaningful = decision.observed ||
                decision.state == RestrictionState.RESTRICTED || decision.stage != RestrictionStage.NONE
            l.emit(
                "app.integrity.verdict",
                if (meaningful) ReportType.PROBLEM else ReportType.SNAPSHOT,
                if (meaningful) LogLevel2.WARN else LogLevel2.INFO
            ) { attributes ->
                attributes["e_stage"] = decision.stage.wire
                attributes["e_state"] = decision.state.wire
                attributes["e_mode"] = mode.value
                // A missing reason code is sent as an empty string, so the key is always present.
                attributes["e_reason_code"] = decision.reasonCode?.wire.orEmpty()
            }
        }
    }

}
