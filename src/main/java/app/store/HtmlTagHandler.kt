/*
 * Extends Android's Html parsing for tags it leaves alone: ordered-list items get counters and the
 * other listed tags get line breaks. The stack holds one counter per open ol, so nested lists
 * number on their own.
 */
package app.store

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

class HtmlTagHandler : Html.TagHandler {
    val listStack = ArrayDeque<Int>()

    override fun handleTag(
        opening: Boolean,
        tag: String,
        output: Editable,
        xmlReader: XMLReader,
    ) {
        when (tag.lowercase()) {
            "wdoli" -> {
                appendNewlineIfNeeded(output)
                if (opening) {
                    // Bumps the innermost counter, starting at 1 when no list is open; the third
                    // wdoli of a list prints "3. ".
                    val next = (listStack.removeLastOrNull() ?: 0) + 1
                    listStack.addLast(next)
                    output.append("$next. ")
                }
            }
            "ol" -> {
                appendNewlineIfNeeded(output)
                if (opening) {
                    listStack.addLast(0)
                } else {
                    listStack.removeLastOrNull()
                }
            }
            "figure", "figcaption", "tr", "table" -> appendNewlineIfNeeded(output)
            "td", "th" -> if (opening) appendNewlineIfNeeded(output)
        }
    }

    companion object {
        @JvmStatic
        fun appendNewlineIfNeeded(output: Editable) {
            // Skips the break on empty output or when the text already ends in a newline, so
            // adjacent block tags don't stack blank lines.
            if (output.isNotEmpty() && output[output.length - 1] != '\n') {
                output.append('\n')
            }
        }
    }
}
