package tasks

import events.UpgradeRedDotChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * A job posted with a delay. [kind] 4 (the settings screen, a second after it resumes) has every
 * screen that shows the new-version red dot re-read it.
 */
class DelayedAction(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> EventBus.getDefault().post(UpgradeRedDotChangeEvent())
            else -> throw IllegalArgumentException("DelayedAction: no role for kind $kind")
        }
    }
}
