/*
 * Runs one scroll request as a suspend block. Mode 1 goes through the engine's mutateScroll at
 * UserInput priority, and any other mode goes through a FlingStepSequence with offset as the
 * velocity.
 */
package app.scroll

class ScrollAction(
    val owner: ScrollableNode,
    val offset: Long,
    val mode: Int, // 0 = started by launchScroll, 1 = mouse wheel scroll
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        when (mode) {
            1 -> owner.scrollEngine.mutateScroll(
                priority = androidx.compose.foundation.MutatePriority.UserInput,
                block = GlobalTtsOverlay(owner, offset, null),
            )

            else -> FlingStepSequence(owner.scrollEngine)(units.FlingVelocity(offset))
        }
    }
}
