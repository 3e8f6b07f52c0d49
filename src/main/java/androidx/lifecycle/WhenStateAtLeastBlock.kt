package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] once the lifecycle of [lifecycleScope] is at least in the state chosen by [stateCode]:
 * 0 for CREATED, 1 for RESUMED, anything else for STARTED.
 */
class WhenStateAtLeastBlock(
    val lifecycleScope: LifecycleCoroutineScope,
    val block: suspend CoroutineScope.() -> Unit,
    val stateCode: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Each call reads the current lifecycle of lifecycleScope, so the state check uses whatever lifecycle lifecycleScope
     * reports when invoked.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val lifecycle = lifecycleScope.lifecycle
        // Any value other than 0 or 1, negatives included, falls back to STARTED.
        val dispatchState = when (stateCode) {
            0 -> Lifecycle.State.CREATED
            1 -> Lifecycle.State.RESUMED
            else -> Lifecycle.State.STARTED
        }
        lifecycle.whenStateAtLeast(dispatchState, block)
    }
}
