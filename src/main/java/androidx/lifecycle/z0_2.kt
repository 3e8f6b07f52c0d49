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
 * Launches [g] under [f] on event [a], cancels that job on event [d]
 * and resumes [e] once the owner is destroyed.
 */
class z0_2(
    val a: Lifecycle.Event,
    val b: Ref.ObjectRef<Job?>,
    val c: CoroutineScope,
    val d: Lifecycle.Event,
    val e: CancellableContinuation<Unit>,
    val f: Mutex,
    val g: suspend CoroutineScope.() -> Unit
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event === a) {
            // A repeat of a replaces b without cancelling the job it held. Locking f keeps
            // successive runs of g from overlapping.
            b.element = c.launch { f.withLock { g(this) } }
            return
        }
        // This is not an else branch. If d is ON_DESTROY, one call both cancels the job and
        // resumes e. If a is ON_DESTROY, the return above skips both.
        if (event === d) {
            val job = b.element as? Job
            job?.cancel()
            b.element = null
        }
        if (event === Lifecycle.Event.ON_DESTROY) {
            e.resume(Unit)
        }
    }
}
