package app.dispatch

import app.analytics.CopyEvent
import app.analytics.MailLaunchResult
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import app.diagnostics2.ReportType

/**
 * Reports user-facing outcomes to the app's diagnostics sink ([LoggerHolder.instance]). [kind] is
 * the holder's code.
 */
class FlagDispatcher(val kind: Int) {

    /**
     * Logs how a tap on the customer-service mail address was handled. Without [error] it is an
     * INFO event; with one, a WARN problem that also carries the error.
     */
    fun reportMailHandled(result: CopyEvent, reason: MailLaunchResult, error: String?) {
        val sink = LoggerHolder.instance
        if (!sink.enabled) return
        sink.log(
            "app.service_mail.handled",
            if (error == null) ReportType.EVENT else ReportType.PROBLEM,
            if (error == null) LogLevel2.INFO else LogLevel2.WARN,
            0L,
            DiagnosticContext(),
        ) { fields ->
            fields["e_result"] = result.id
            fields["e_reason"] = reason.id
            if (error != null) fields["e_error"] = error
        }
    }
}
