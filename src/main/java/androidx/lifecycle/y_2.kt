package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [d] once the lifecycle of [c] is at least in the state chosen by [a]:
 * 0 for CREATED, 1 for RESUMED, anything else for STARTED.
 */
class y_2(
    val c: LifecycleCoroutineScope,
    val d: suspend CoroutineScope.() -> Unit,
    val a: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Each call reads the current lifecycle of c, so the state check uses whatever lifecycle c
     * reports when invoked.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val lifecycle = c.lifecycle
        // Any value other than 0 or 1, negatives included, falls back to STARTED.
        val dispatchState = when (a) {
            0 -> Lifecycle.State.CREATED
            1 -> Lifecycle.State.RESUMED
            else -> Lifecycle.State.STARTED
        }
        lifecycle.whenStateAtLeast(dispatchState, d)
    }
}
