/*
 * A single Function1 whose behavior depends on mode. Mode 0 renders a Decoration as a self-closing
 * div string that carries className and inline colors. Mode 1 sets a label and a primary action on
 * a SemanticsReceiver. Every other mode passes its arguments to LinkControllerInteractor.q. The
 * secondary constructor always uses mode 1. The argument must match the type that mode casts to,
 * or the cast throws ClassCastException.
 */
package app.html.decoration

import android.graphics.Color
import app.lambdas.ActionLambda
import app.navigator.Decoration
import app.navigator.TintDecorationStyle
import app.navigator.UnderlineDecorationStyle
import app.semantics.ActionKeys
import app.semantics.LabeledAction
import app.semantics.PropertyKeys
import app.semantics.SemanticsReceiver
import app.semantics.setIndex
import com.stripe.android.link.LinkControllerInteractor

class StyleBlockFunction(
	val className: String,
	val backgroundEnabled: Boolean,
	val mode: Int,
) : Function1<Any?, Any?> {

	constructor(backgroundEnabled: Boolean, className: String) : this(className, backgroundEnabled, 1)

	override fun invoke(value: Any?): Any? {
		return when (mode) {
			0 -> {
				val decoration = value as Decoration
				// Styles that are not tint styles fall back to yellow.
				val color = (decoration.style as? TintDecorationStyle)?.tint ?: Color.YELLOW
				buildString {
					append("<div class=\"", className, "\" style=\"")
					// If backgroundEnabled is true and there is no underline, only
					// background-color is written. If it is false, only --underline-color is
					// written. A style whose isUnderline is true gets both.
					if (backgroundEnabled || (decoration.style as? UnderlineDecorationStyle)?.isUnderline == true) {
						append("background-color: ", com.bumptech.glide.e_2.f0(color, 0.3), " !important;")
					}
					if (!backgroundEnabled || (decoration.style as? UnderlineDecorationStyle)?.isUnderline == true) {
						append("--underline-color: ", com.bumptech.glide.e_2.f0(color, null), ";")
					}
					append("\"/>")
				}
			}
			1 -> {
				val receiver = value as SemanticsReceiver
				if (backgroundEnabled) {
					receiver.setIndex(0)
				}
				receiver.set(PropertyKeys.label, className)
				receiver.set(ActionKeys.primaryAction, LabeledAction(null, ActionLambda(16)))
				Unit
			}
			else -> LinkControllerInteractor.q(className, backgroundEnabled, value as LinkControllerInteractor.State)
		}
	}
}
