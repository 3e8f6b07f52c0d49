package listeners

import widget.ToggleListener

/** Hands each new state of a switch to [action] (kind 18: the lab page's diagnostics switch). */
class DiagnosticsSwitchListener(val kind: Int, val action: (Boolean) -> Unit) : ToggleListener {
    override fun saveNotificationStatus(status: Boolean) {
        action(status)
    }
}
