package app.util9

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The body of [SessionController]'s job: runs [task] every 30000 ms while the job is active. The
 * delay comes first, so the first run is 30000 ms after the start.
 */
class MonitorLoop(private val task: () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(30000L)
            task()
        }
    }
}
