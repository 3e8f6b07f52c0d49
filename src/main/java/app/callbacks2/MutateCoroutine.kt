/*
 * Runs block on receiver under owner's mutex: a MutexClaim of priority and the current job goes to
 * PriorityMutex.tryClaim, then mutex.e runs before block. Afterwards, even on exception, the claim
 * slot is reset and mutex.g(null) runs.
 */
package app.callbacks2

import kotlinx.coroutines.CoroutineScope as a0_2
import tw.f1_2
import tw.y_2

class MutateCoroutine(
    private val priority: ClaimPriority,
    private val owner: PriorityMutex,
    private val block: suspend (Any?) -> Any?,
    private val receiver: Any?,
) {
    suspend operator fun invoke(scope: a0_2): Any? {
        val job = scope.coroutineContext.a0(y_2.b)!! as f1_2
        val claim = MutexClaim(priority, job)
        PriorityMutex.tryClaim(owner, claim)
        val mutex = owner.mutex
        mutex.e()
        try {
            try {
                return block(receiver)
            } finally {
                // clear the slot only while it still holds this claim
                val current = owner.currentClaim
                // The loop ends once the slot holds another claim.
                while (!current.compareAndSet(claim, null) && current.get() === claim) {
                }
            }
        } finally {
            mutex.g(null)
        }
    }
}
