package app.tts4

import analytics.Analytics
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Start-up work that waits for the first screen and runs off the main thread, so that neither the
 * process start nor the first frame pays for it. BaseActivity calls [run] from every screen's
 * onPostCreate; the work is done once per process, and a run cancelled with its screen is done by
 * the next screen.
 */
object DeferredStartup {
    private val mutex = Mutex()

    @Volatile
    private var done = false

    suspend fun run(activity: BaseActivity) {
        if (done) return
        mutex.withLock {
            if (done) return
            // Setting up Firebase Analytics reads the disk and starts its own workers.
            Analytics.prepare(activity.applicationContext)
            done = true
        }
    }
}
