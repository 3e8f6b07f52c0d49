package app.scroll

class ScrollAction(
    val owner: ScrollableNode,
    val offset: Long,
    val mode: Int, // 0 = started by launchScroll, 1 = mouse wheel scroll
) : suspend (tw.a0_2) -> Unit {
    override suspend fun invoke(scope: tw.a0_2) {
        // Only mode 1 runs under UserInput priority. Every other mode, including 0 from
        // launchScroll, takes the fling path.
        when (mode) {
            1 -> owner.scrollEngine.mutateScroll(
                priority = b0.m1_2.UserInput,
                block = GlobalTtsOverlay(owner, offset, null),
            )

            else -> FlingStepSequence(owner.scrollEngine, null)(offset)
        }
    }
}
