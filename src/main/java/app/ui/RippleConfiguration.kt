package app.ui

import ui.animation.RippleAlphas
import util.Helpers

data class RippleConfiguration(
    val color: Long,
    val rippleAlpha: RippleAlphas?,
) {
    // The packed color is written in its formatted form.
    override fun toString(): String {
        val builder = StringBuilder("RippleConfiguration(color=")
        Helpers.appendColor(color, ", rippleAlpha=", builder)
        // A null rippleAlpha is appended as the text null.
        return builder.append(rippleAlpha).append(')').toString()
    }
}
