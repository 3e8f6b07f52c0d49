package app.scheduler

import app.transport.SendContext
import app.transportapi.ScheduleCallback

/** Stores one event through the scheduler and tells the callback how it went. */
class ScheduleRunnable(
    private val scheduler: DefaultEventScheduler,
    private val context: SendContext,
    private val callback: ScheduleCallback,
    private val event: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        try {
            scheduler.store(context, event)
            callback.onSchedule(null)
        } catch (e: Exception) {
            callback.onSchedule(e)
        }
    }
}
