package launchtasks

import events.ProtectedBookRedownloadResumeEvent
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus

/**
 * Start-up jobs of the home screen, run on the main scope; [kind] picks the job.
 * 2: the cold-start job, which lets downloads of protected books that were paused go on again.
 */
class BackgroundTask(private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> EventBus.getDefault().post(ProtectedBookRedownloadResumeEvent())
            else -> throw IllegalArgumentException("Unknown start-up job: $kind")
        }
    }
}
