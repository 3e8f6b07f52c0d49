/*
 * Builds a ripple node from one packed colour value and gives the class value equality, so
 * instances with the same colour compare as equal.
 */
package app.ui3

import app.callbacks2.DrawParams
import app.draw.RippleColorLambda
import app.interaction.InteractionFlow
import app.material.AlphaProvider
import app.node.ModifierNodeBase
import app.ui.ripple.RippleAlphas
import app.ui.ripple.RippleNode
import app.render.ViewBounds

class SelectableItemRipple(@JvmField val color: Long) : DrawParams {
    override fun create(interactionSource: InteractionFlow): ModifierNodeBase {
        // Every interaction state uses the alpha of the highlight colour.
        val alphas = RippleAlphas(
            ViewBounds.alpha(color),
            ViewBounds.alpha(color),
            ViewBounds.alpha(color),
            ViewBounds.alpha(color),
        )
        val colorProducer = RippleColorLambda(this, 1)
        val alphaProvider = AlphaProvider(10, alphas)
        // The interaction source passed in is handed straight to the node, together with the
        // colour producer and the alpha provider built above.
        return RippleNode(interactionSource, true, Float.NaN, colorProducer, alphaProvider)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectableItemRipple) return false
        return ViewBounds.equalsColor(color, other.color)
    }

    /**
     * The hash comes from the same colour field that equals compares, so instances used as keys
     * match on colour alone.
     */
    override fun hashCode(): Int {
        return color.hashCode()
    }

    override fun toString(): String {
        return "SelectableItemRipple(highlight=${ViewBounds.colorToString(color)})"
    }
}
