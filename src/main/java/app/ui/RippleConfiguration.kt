/*
 * Holds a ripple color packed into a Long and an optional RippleAlpha. As a data class it gets
 * equals, hashCode and copy; toString is overridden.
 */
package app.ui

import androidx.compose.material.ripple.RippleAlpha as RippleAlphas
import app.text2.TextUtils2

data class RippleConfiguration(
    val color: Long,
    val rippleAlpha: RippleAlphas?,
) {
    // The packed color is written in its formatted form.
    override fun toString(): String {
        val builder = StringBuilder("RippleConfiguration(color=")
        TextUtils2.appendDateAndString(color, ", rippleAlpha=", builder)
        return builder.append(rippleAlpha).append(')').toString()
    }
}
