package app.dispatch

import app.analytics.CopyEvent
import app.analytics.MailLaunchResult
import app.diagnostics2.LoggerHolder
import app.dispatch6.DispatchHolder

/**
 * Reports user-facing outcomes to the app's diagnostics sink ([LoggerHolder.instance]) through
 * the first commit's DispatchHolder. [kind] is the holder's code.
 */
class FlagDispatcher(val kind: Int) {

    /** How a tap on the customer-service mail address was handled (DispatchHolder.reportMailHandled). */
    fun reportMailHandled(result: CopyEvent, reason: MailLaunchResult, error: String?) =
        DispatchHolder(kind, LoggerHolder.instance).reportMailHandled(result, reason, error)
}
