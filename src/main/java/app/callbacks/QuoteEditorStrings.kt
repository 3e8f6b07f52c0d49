/*
 * Returns a fixed value per selector for a no-argument callback. Selector 2 gives the default
 * selection colors, 21 to 25 give screen tag strings, 26 and 27 give short action strings, and
 * anything else gives Unit.
 */
package app.callbacks

import kotlin.Unit

class QuoteEditorStrings(
    val selector: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (selector) {
            2 -> TextSelectionDefaults.DefaultSelectionColors
            21 -> "screen.quote_editor.root"
            22 -> "screen.quote_editor.preview"
            23 -> "screen.quote_editor.share"
            24 -> "screen.quote_editor.backgrounds"
            25 -> "screen.quote_editor.title"
            26 -> "external"
            27 -> "save_image"
            else -> Unit
        }
    }
}
