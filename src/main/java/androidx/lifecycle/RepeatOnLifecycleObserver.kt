package androidx.lifecycle

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Launches [block] under [mutex] on event [startEvent], cancels that job on event [cancelEvent]
 * and resumes [continuation] once the owner is destroyed.
 */
class RepeatOnLifecycleObserver(
    val startEvent: Lifecycle.Event,
    val jobRef: Ref.ObjectRef<Job?>,
    val scope: CoroutineScope,
    val cancelEvent: Lifecycle.Event,
    val continuation: CancellableContinuation<Unit>,
    val mutex: Mutex,
    val block: suspend CoroutineScope.() -> Unit
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event === startEvent) {
            // A repeat of startEvent replaces jobRef without cancelling the job it held. Locking mutex keeps
            // successive runs of block from overlapping.
            jobRef.element = scope.launch { mutex.withLock { block(this) } }
            return
        }
        // This is not an else branch. If cancelEvent is ON_DESTROY, one call both cancels the job and
        // resumes continuation. If startEvent is ON_DESTROY, the return above skips both.
        if (event === cancelEvent) {
            val job = jobRef.element as? Job
            job?.cancel()
            jobRef.element = null
        }
        if (event === Lifecycle.Event.ON_DESTROY) {
            continuation.resume(Unit)
        }
    }
}
