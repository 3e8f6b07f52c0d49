/*
 * Routes scroll deltas and fling velocities through a nested scrolling chain around a scroll
 * target. scrollBy first lets the nearest matching ancestor nested node pre-consume the delta. It
 * then applies the rest to the given scope, flipping the sign when reverseDirection is set, offers
 * what is left to flingBehavior for post-scroll, and returns the total consumed. smoothScrollBy
 * runs a fling block through mutateScroll and reads the leftover velocity from a shared LongRef.
 * Offsets and velocities travel as packed Long values.
 */
package app.scroll

import collection.NodeVector
import errors.Preconditions
import gestures.ScrollLambda
import geometry.PackedOffset
import kotlin.jvm.internal.Ref
import lambdas.FlingBlock
import modifier.ModifierNode
import mutation.MutationPriority
import nestedscroll.NestedDispatcher
import nestedscroll.NestedNode
import node.DelegatingModifierNode
import node.LayoutTreeNode
import node.NodeTree
import node.TailModifierNode
import node.TraversableModifierNode
import units.FlingVelocity

class ScrollController(
    var scrollableState: ScrollTarget,
    var orientation: ScrollAxis,
    var reverseDirection: Boolean,
    var flingBehavior: NestedDispatcher,
) {
    var mutatorCount: Int = 1

    var latestScrollScope: OffsetScrollScope = ScrollScopes.noOp

    /**
     * Built once with this controller, so it always dispatches through this instance.
     */
    val dispatchScope: DispatchingScrollScope = DispatchingScrollScope(this)

    init {
        ScrollLambda(26, this)
    }

    suspend fun smoothScrollBy(velocity: FlingVelocity): FlingVelocity {
        // Starts at the full velocity, so the whole velocity counts as left over unless FlingBlock
        // writes a smaller value into the ref.
        val remaining = Ref.LongRef()
        remaining.element = velocity.packedValue
        mutateScroll(MutationPriority.Default, FlingBlock(this, remaining, velocity.packedValue, null))
        return FlingVelocity(remaining.element)
    }

    /**
     * Example: available is (0,100) and the ancestor pre-consumes (0,30), leaving (0,70). With
     * reverseDirection set, the scope receives (0,-70); if it consumes (0,-50), that maps back to
     * (0,50). This leaves (0,20) for post-scroll, and if post-scroll takes it all, the result is
     * (0,100).
     */
    fun scrollBy(scope: OffsetScrollScope, available: Long, source: Int): Long {
        val dispatcherNode = flingBehavior.node
        var parentNode: NestedNode? = null
        var ancestor: TraversableModifierNode? = null
        // Find the nearest ancestor of the same node type so it can pre-consume the scroll.
        if (dispatcherNode != null && dispatcherNode.isAttached) {
            // The outer check is on the dispatcher's node and this one is on its inner node. An
            // unattached inner node throws rather than walking a detached tree.
            if (!dispatcherNode.node.isAttached) {
                Preconditions.throwIllegalState("visitAncestors called on an unattached node")
            }
            // The search starts at the parent, so the dispatcher's own node can never match
            // itself.
            var current: ModifierNode? = dispatcherNode.node.parent
            var layoutNode: LayoutTreeNode? = NodeTree.layoutNodeOf(dispatcherNode)
            // Walks layout nodes upward. The modifier chain of a layout node is scanned only if
            // some node in it carries the traversable kind bit.
            search@ while (layoutNode != null) {
                // 0x40000 is the kind bit of traversable nodes
                if (((layoutNode.chain.g as ModifierNode).aggregateChildKindSet and 0x40000) != 0) {
                    while (current != null) {
                        if ((current.kindSet and 0x40000) != 0) {
                            var stack: NodeVector? = null
                            var candidate: ModifierNode? = current
                            nodes@ while (candidate != null) {
                                if (candidate is TraversableModifierNode) {
                                    // A match needs the same traverse key and a runtime class
                                    // exactly equal to NestedNode, so subclasses are skipped.
                                    if (dispatcherNode.traverseKey() == candidate.traverseKey()) {
                                        val candidateClass = candidate.javaClass
                                        if (NestedNode::class.java == candidateClass) {
                                            ancestor = candidate
                                            // Leaves both loops at the first match, so the nearest
                                            // matching ancestor wins.
                                            break@search
                                        }
                                    }
                                } else if ((candidate.kindSet and 0x40000) != 0 && candidate is DelegatingModifierNode) {
                                    // When exactly one delegate has the kind bit, the walk
                                    // descends into it directly. When there are several, all of
                                    // them go onto a stack that is created lazily with 16 slots.
                                    var delegate = candidate.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kindSet and 0x40000) != 0) {
                                            if (++count == 1) {
                                                candidate = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = NodeVector(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (candidate != null) {
                                                    stack.add(candidate)
                                                    candidate = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue@nodes
                                    }
                                }
                                // The next candidate comes from the pending stack, and the inner
                                // loop ends when this yields null.
                                candidate = NodeTree.popOrNull(stack)
                            }
                        }
                        current = current.parent
                    }
                }
                // Moves up to the parent layout node and resumes the walk at the tail of its
                // modifier chain.
                layoutNode = layoutNode.parentNode()
                if (layoutNode != null) {
                    val chain = layoutNode.chain
                    if (chain != null) {
                        current = chain.f as TailModifierNode
                        continue
                    }
                }
                // With no parent layout node, or no chain, the walk stops. For a layout node with
                // no chain, the next outer pass skips the modifier walk.
                current = null
            }
            parentNode = ancestor as NestedNode?
        }
        // With no matching ancestor, nothing is pre-consumed.
        val preConsumed = if (parentNode != null) {
            parentNode.onPreScroll(available, source)
        } else {
            0L
        }
        val afterPreScroll = PackedOffset.minus(available, preConsumed)
        // The sign is flipped both going in and coming out, so the scope sees the reversed
        // direction while the caller gets the consumed amount in its own direction.
        val consumed = reverseIfNeeded(scope.scrollBy(reverseIfNeeded(afterPreScroll)))
        val leftForParent = PackedOffset.minus(afterPreScroll, consumed)
        // Post-scroll receives the source, what the scope consumed, and what is still unconsumed.
        val postConsumed = flingBehavior.dispatchPostScroll(source, consumed, leftForParent)
        return PackedOffset.plus(PackedOffset.plus(preConsumed, consumed), postConsumed)
    }

    /**
     * Multiplying by -1 flips both packed components.
     */
    fun reverseIfNeeded(value: Long): Long = if (reverseDirection) PackedOffset.times(value, -1.0f) else value

    suspend fun mutateScroll(priority: MutationPriority, block: suspend (DispatchingScrollScope) -> Unit) {
        // Every mutation goes through the target's scroll with the given priority. The block is
        // wrapped together with this controller.
        scrollableState.scroll(priority, ScrollBlock(this, block, null))
    }
}
