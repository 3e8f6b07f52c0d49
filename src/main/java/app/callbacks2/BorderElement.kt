/*
 * Describes a border by width, brush and shape, and turns that description into a BorderNode.
 * create builds a fresh node, while update copies only the changed values onto an existing node
 * and invalidates it once for each changed field. Width is compared with Dimensions.equal rather
 * than plain equality, both in update and in equals. A shape change does more than the other two
 * fields, because it also calls ComposeNodeLookup.invalidateNode.
 */
package app.callbacks2

import modifier.ModifierNode
import node.ComposeNodeLookup
import node.NodeElement
import render.ClipShape
import render.FillBrush
import units.Dimensions

class BorderElement(
    val width: Float,
    val brush: FillBrush,
    val shape: ClipShape,
) : NodeElement() {

    override fun create(): ModifierNode {
        val brush = brush
        val shape = shape
        val width = width
        return BorderNode(width, brush, shape)
    }

    /**
     * Requires node to be a BorderNode, and any other type fails the cast with ClassCastException.
     * If both width and brush change, invalidate runs twice.
     */
    override fun update(node: ModifierNode) {
        val borderNode = node as BorderNode
        val currentWidth = borderNode.width
        val invalidator = borderNode.invalidator
        val width = width

        if (!Dimensions.equal(currentWidth, width)) {
            borderNode.width = width
            invalidator.invalidate()
        }
        val currentBrush = borderNode.brush
        val brush = brush
        if (currentBrush != brush) {
            borderNode.brush = brush
            invalidator.invalidate()
        }
        val currentShape = borderNode.shape
        val shape = shape
        if (currentShape != shape) {
            borderNode.shape = shape
            invalidator.invalidate()
            // Only a shape change reaches this extra call, while width and brush changes stop at
            // invalidator.invalidate.
            ComposeNodeLookup.invalidateNode(borderNode)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BorderElement) return false

        val width = other.width
        if (!Dimensions.equal(this.width, width)) return false

        val brush = brush
        if (brush != other.brush) return false

        val shape = shape
        if (shape != other.shape) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + brush.hashCode()
        result = 31 * result + shape.hashCode()
        return result
    }

    override fun toString(): String =
        "BorderModifierNodeElement(" +
                "width=${Dimensions.format(width)}, " +
                "brush=$brush, " +
                "shape=$shape" +
                ")"
}
