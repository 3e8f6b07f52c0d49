package control

import com.pelnetec.talnenia.tools.download.DownloadService
import monitor.StopReason

/** Stops the download service's work as a whole (the service ending, a logout). */
object DownloadController {

    /**
     * Cancels every queued and running task of the service, logged as paused for [reason]. Their
     * stored download state is left as it is, so they can be started again later.
     */
    @JvmStatic
    fun stopAll(reason: StopReason) {
        val service = DownloadService.instance ?: return
        val tasks = service.pendingQueue + service.activeTasks.values
        service.logPausedTasks(reason) { tasks }
        for (task in tasks) {
            task.cancel()
            service.removeTaskState(task.entity)
        }
        service.publishRunningTasks()
    }
}
