/*
 * Drives the payment countdown: each message 1 takes one second off the dialog's remainingMillis,
 * floored at 0, then redraws, which queues the next tick.
 */
package app.dialog

import android.os.Handler
import android.os.Message

class CountdownCallback(val dialog: InPaymentDialog) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            val dialog = this.dialog
            val newTime = dialog.remainingMillis - 1000L
            dialog.remainingMillis = if (newTime < 0L) 0L else newTime
            dialog.updateCountdownText(dialog.payEntity)
            return true
        }
        return false
    }
}
