/*
 * Creates a ScrollableNode and, on each update, copies state, direction and fling behavior into
 * the node and its scroll engine. update records whether state or reverseDirection changed and
 * marks the node pinned on its first update. It resets the pointer input handler on that first
 * update, and afterwards only when the engine changed. The first update also clears the autofill
 * handler and consumer and invalidates semantics.
 */
package app.scroll

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateSemantics
import app.holder.DispatchHolder

internal class ScrollableElement(
    private val flingBehavior: DispatchHolder,
    private val state: ScrollState,
    private val reverseDirection: Boolean,
) : ModifierNodeElement<ScrollableNode>() {

    override fun create(): ScrollableNode =
        ScrollableNode(flingBehavior, state, reverseDirection)

    override fun update(node: ScrollableNode) {
        var resetIndex = true
        var changed = false
        var releaseNode = false
        // releaseNode is true only before the first update has set isPinned.
        if (!node.isPinned) {
            releaseNode = true
        }
        val engine = node.scrollEngine
        val dispatcher = node.nestedScrollDispatcher
        if (engine.state != state) {
            engine.state = state
            changed = true
        }
        if (engine.reverseDirection != reverseDirection) {
            engine.reverseDirection = reverseDirection
            changed = true
        }
        // These assignments do not set changed, so a new fling behavior alone does not reset
        // pointer input.
        engine.flingBehavior = flingBehavior
        engine.nestedScrollDispatcher = dispatcher
        node.flingBehavior = flingBehavior
        node.index = DEFAULT_DISPATCH_PRIORITY_HOLDER
        // The first update always resets pointer input; later ones only when the engine changed
        if (!node.isPinned) {
            node.isPinned = true
        } else {
            // On a later update with the same state and direction, changed stays false and the
            // handler is kept.
            resetIndex = changed
        }
        if (resetIndex) {
            node.pointerHandler?.resetPointerInputHandler()
        }
        if (releaseNode) {
            node.autofillHandler = null
            node.consumer = null
            node.invalidateSemantics()
        }
    }

    /**
     * The hash uses state, the constant true, reverseDirection and flingBehavior. It stays
     * consistent with equals because it mixes in no field that equals ignores.
     */
    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result
        result = 31 * result + true.hashCode()
        result = 31 * result + reverseDirection.hashCode()
        result = 31 * result + flingBehavior.hashCode()
        result = 31 * result
        return 31 * result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrollableElement) return false
        return state == other.state &&
            reverseDirection == other.reverseDirection &&
            flingBehavior == other.flingBehavior
    }
}
