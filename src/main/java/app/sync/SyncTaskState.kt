package app.sync

import app.sync3.SyncType
import app.sync3.WidgetSyncCoroutine
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.vault.UserScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The user-data syncs that [SyncLauncher] requests: the owners registered for the sync service
 * (by request id) until a run takes them, and the running jobs with the service that started each
 * one (null for a run in the background). Both maps are read and changed under [lock].
 */
class SyncTaskState {
    val lock = Any()
    val pendingOwners = HashMap<String, UserScope>()
    val requestScopes = LinkedHashMap<Job, Any?>()

    /** Where the background runs (no foreground service) take place. */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + ErrorReporter2.errorCollector)

    /**
     * Starts the sync of the owner registered under [requestId] in [scope] for [service]. Gives null
     * when no owner waits under that id (already taken or cancelled). [onIdle] runs when the last
     * job of [service] has ended, [onFinished] after every job of it.
     */
    fun startJob(scope: CoroutineScope, service: Any, requestId: String, onIdle: () -> Unit, onFinished: () -> Unit): Job? {
        val owner = synchronized(lock) { pendingOwners.remove(requestId) } ?: return null
        return launchSync(scope, owner, service, onIdle, onFinished)
    }

    /** The sync of the owner registered under [requestId] without the service, e.g. when it may not start. */
    fun launchBackgroundSync(requestId: String) {
        val owner = synchronized(lock) { pendingOwners.remove(requestId) } ?: return
        launchSync(backgroundScope, owner, null, {}, {})
    }

    /** Whether the sync service holds a sync now: a job that a service started is still running. */
    fun current(): Boolean = synchronized(lock) { requestScopes.values.any { it != null } }

    /** Cancels the jobs that [service] started. */
    fun cancelJobsOf(service: Any) {
        val jobs = synchronized(lock) { requestScopes.filterValues { it === service }.keys.toList() }
        jobs.forEach { it.cancel() }
    }

    private fun launchSync(scope: CoroutineScope, owner: UserScope, service: Any?, onIdle: () -> Unit, onFinished: () -> Unit): Job {
        // The owner rides in the context: the sync steps read the user they work for from it.
        val job = scope.launch(owner, start = CoroutineStart.LAZY) {
            owner.ensureCurrent()
            val client = SdkInitializer.requireSdk().syncClient
            client.runSyncRequest(SyncType.SYNC_USER_DATA, null, WidgetSyncCoroutine(12, client))
        }
        // Registered before it starts, so a job that ends at once still finds its entry.
        synchronized(lock) { requestScopes[job] = service }
        job.invokeOnCompletion {
            val idle = synchronized(lock) {
                requestScopes.remove(job)
                requestScopes.values.none { it === service }
            }
            onFinished()
            if (idle) onIdle()
        }
        job.start()
        return job
    }
}
