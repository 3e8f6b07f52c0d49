package app.scroll

import androidx.compose.foundation.MutatePriority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

// Reads the node's scroll events while the scope is active. A gesture begins with a start
// event, feeds its deltas while scrolling with user-input priority and ends with a fling or a cancel.
internal fun scrollEventLoop(node: ScrollableNode): suspend CoroutineScope.() -> Unit = {
    while (isActive) {
        // Anything but a start event is dropped here, so a gesture never begins partway through
        // its deltas.
        var event: ScrollEvent? = node.eventChannel?.receive()
        val start = event
        if (start !is ScrollStart) continue
        node.startScroll(start)
        try {
            // Hands every delta to processDelta until a fling or a cancel arrives
            val forEachDelta: suspend ((ScrollDelta) -> Unit) -> Unit = { processDelta ->
                while (true) {
                    val current = event
                    // The start event itself is neither a delta nor an end, so the first pass only
                    // moves on to the next receive.
                    if (current is FlingEvent || current is ScrollCancel) break
                    if (current is ScrollDelta) processDelta(current)
                    // The outer `event` is overwritten, so once scroll returns it holds the fling
                    // or cancel that ended the gesture.
                    event = node.eventChannel?.receive()
                }
            }
            node.scrollEngine.scroll(MutatePriority.UserInput) {
                forEachDelta { delta -> node.dispatchDelta(delta) }
            }
            val end = event
            if (end is FlingEvent) {
                node.settleFling(end)
            } else if (end is ScrollCancel) {
                node.resetScroll()
            }
        } catch (_: CancellationException) {
            // A cancelled gesture is reset rather than settled.
            node.resetScroll()
        }
    }
}
