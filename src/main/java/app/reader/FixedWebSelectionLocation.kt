/*
 * Turns a web text selection into a Locator. The selected text is placed between the quote's
 * before and after context, and a missing media type falls back to MediaType.BINARY.
 */
package app.reader

import app.media.types.MediaType
import direction.Href
import app.text.PositionedItem
import app.text.Sourced
import app.text.TextQuote
import direction.HighlightText
import direction.Locator

/**
 * @param selectedText： 摘录时选择的文本内容.
 */
data class FixedWebSelectionLocation(
    val href: Href,
    val mediaType: MediaType?,
    val selectedText: String,
    val textQuote: TextQuote
) : PositionedItem, Sourced {

    override fun getPosition(): Locator {
            return Locator(
                href = href,
                mediaType = mediaType ?: MediaType.BINARY,
                text = HighlightText(textQuote.before, selectedText, textQuote.after)
            )
    }

    override fun getSource(): Href {
            throw NullPointerException()
    }
}
