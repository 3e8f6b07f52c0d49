/*
 * Describes a background for a node of type ObjectHolder: create builds a fresh holder from color,
 * brush, alpha and shape, and update copies the same four values onto an existing one. equals and
 * hashCode also cover those four values, so two elements with equal settings compare equal. alpha
 * is fixed at 1.0f.
 */
package app.callbacks2

import app.render.j0_2
import app.render.s
import app.render.u0_2
import app.render.w_2
import oa.FloatHashAndTextHelpers
import u2.l
import u2.z0_2

class BackgroundElement(
    val color: Long = w_2.l,
    brush: j0_2? = null,
    val shape: u0_2
) : z0_2<ObjectHolder>() {
    val brush: s? = brush
    val alpha: Float = 1.0f

    override fun create(): ObjectHolder {
        return ObjectHolder().apply {
            color = this@BackgroundElement.color
            brush = this@BackgroundElement.brush
            alpha = this@BackgroundElement.alpha
            shape = this@BackgroundElement.shape
            // both packed float halves are NaN
            size = 9205357640488583168L
        }
    }

    override fun equals(other: Any?): Boolean = (other as? BackgroundElement)?.let {
        w_2.c(color, it.color) &&
                brush == it.brush &&
                alpha == it.alpha &&
                shape == it.shape
    } ?: false

    override fun hashCode(): Int {
        var result = color.hashCode() * 31
        result = (result + (brush?.hashCode() ?: 0)) * 31
        result = FloatHashAndTextHelpers.hashFloat(alpha, result, 31)
        return shape.hashCode() + result
    }

    override fun update(node: ObjectHolder) {
        node.color = color
        node.brush = brush
        node.alpha = alpha
        // l.m runs only when the shape actually changed, while l.k runs on every update.
        if (node.shape != shape) {
            node.shape = shape
            l.m(node)
        }
        l.k(node)
    }
}
