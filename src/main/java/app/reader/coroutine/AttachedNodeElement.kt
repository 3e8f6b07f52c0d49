package app.reader.coroutine

import app.callbacks.DispatchingSuspendLambda2
import callbacks.ShelfWriteBlock
import callbacks.Snapshot
import app.holder3.ValueHolder
import androidx.compose.ui.node.ModifierNodeElement

/**
 * [ModifierNodeElement] element which binds a [ValueHolder] and its callbacks to an
 * [AttachedNode].
 */
internal class AttachedNodeElement internal constructor(
    val node: ValueHolder,
    val measure: DispatchingSuspendLambda2,
    val placement: ShelfWriteBlock,
    val intrinsic: Snapshot,
) : ModifierNodeElement<AttachedNode>() {
    /** Creates a new [AttachedNode] belonging to the [AttachedNodeElement]. */
    override fun create(): AttachedNode {
        return AttachedNode(
            node,
            measure,
            placement,
            intrinsic,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachedNodeElement) return false
        // All four references must be the same instances. Any new callback instance triggers
        // update.
        return node === other.node &&
            measure === other.measure &&
            placement === other.placement &&
            intrinsic === other.intrinsic
    }

    /**
     * This hashes the same four fields that equals compares, so equal elements always hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = node.hashCode()
        result = 31 * result + measure.hashCode()
        result = 31 * result + placement.hashCode()
        result = 31 * result + intrinsic.hashCode()
        return result
    }

    /** Updates an existing [AttachedNode] belonging to this [AttachedNodeElement]. */
    override fun update(node: AttachedNode) {

        /**
         * Detach the previously associated holder from the node and link the current holder
         * with it, recording whether the node is attached.
         */

        /** Previous associated holder reference. */
        node.node.first = null
        /** Current holder reference. */
        node.node = this.node.also {
            // The old holder's back-reference was cleared above, so only the new holder points at
            // this node.
            it.first = node
            // The record reflects whether the node is attached at the moment of this update.
            it.second = when (node.isAttached) {
                true -> QueueRecordFactory.Attached
                else -> QueueRecordFactory.Detached
            }
        }
        // The callbacks are replaced after the holder swap and take effect on the same node.
        node.measure = measure
        node.placement = placement
        node.intrinsic = intrinsic
    }
}
