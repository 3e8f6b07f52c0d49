package app.callbacks

import androidx.compose.foundation.MutatePriority
import app.config.FloatDecay
import app.config.ScrollableController
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Body of [ScrollableController.scroll]: takes the controller's mutex at [priority], marks the
 * controller as scrolling while [block] runs against its delta handler, and clears the mark when
 * the block ends, fails or is cancelled. A scroll of higher priority cancels a running one.
 * [completion] and [kind] are kept for the callers' argument form; kind 11 is the scroll body.
 */
class FastScroller(
    private val controller: ScrollableController,
    private val priority: MutatePriority,
    private val block: Function2<*, *, *>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val body = block as suspend FloatDecay.() -> Unit
        controller.mutatorMutex.mutateWith(controller.deltaHandler, priority) {
            controller.isScrollingState.value = true
            try {
                body()
            } finally {
                controller.isScrollingState.value = false
            }
        }
    }
}
