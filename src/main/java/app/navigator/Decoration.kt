package app.navigator

import direction.Locator

/**
 * A mark drawn over a part of the book's text: its [id] (unique within its group), the [locator]
 * of the text it covers, and the [style] it is drawn with.
 */
data class Decoration(
    val id: String,
    val locator: Locator,
    val style: DecorationStyle,
)
