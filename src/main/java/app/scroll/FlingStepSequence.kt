package app.scroll

import units.FlingVelocity

class FlingStepSequence(
    private val owner: ScrollController,
) : suspend (FlingVelocity) -> FlingVelocity {

    /**
     * The order is pre-fling by the dispatcher, then this controller's own fling, then post-fling
     * with what the fling used and what it left.
     */
    override suspend fun invoke(available: FlingVelocity): FlingVelocity {
        val preConsumed = owner.flingBehavior.dispatchPreFling(available)
        val afterPreFling = available - preConsumed
        val velocityLeft = owner.smoothScrollBy(afterPreFling)
        val postConsumed = owner.flingBehavior.dispatchPostFling(afterPreFling - velocityLeft, velocityLeft)
        // Velocity consumed by the whole chain: what was available minus what is still left.
        return available - (velocityLeft - postConsumed)
    }
}
