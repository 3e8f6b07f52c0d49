/*
 * Loads a CSS asset chosen by the day or night setting, strips block comments and "!important",
 * and splits the text into selector-to-StyleParser rules, merging repeated selectors. applyStyle
 * looks up a rule by "tag.class" or else by tag, turns SpanProperty entries into spans, and folds
 * ValueProperty entries into one SpanMargins. It then sets all of these over a range of a
 * SpannableStringBuilder. The companion holds a shared instance slot, selector strings for nested
 * ordered lists, and helpers that write list numbers as letters or Roman numerals.
 */
package app.css

import android.text.SpannableStringBuilder
import android.text.Spanned
import app.richtext.SpanMargins
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.base.APP
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

class CssStyles {

    @JvmField
    val styleRules = HashMap<String, StyleParser>()

    init {
        val css = run {
            val isNight = !SdkInitializer.requireSdk().settings.isDayMode()
            val assetName = if (isNight) "style_night.css" else "style.css"

            try {
                APP.instance!!.resources.assets.open(assetName).use { input ->
                    val size = input.available()
                    val buffer = ByteArray(size)
                    input.read(buffer)
                    String(buffer, StandardCharsets.UTF_8)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
        styleRules.clear()
        val css2 = run {
            var start = 0
            val builder = StringBuilder()
            val length = css.length
            while (true) {
                val index = css.indexOf("/*", start)
                if (index < 0) break
                val commentEnd = css.indexOf("*/", index)
                // an unterminated comment leaves no rules at all
                if (commentEnd < 0) return@run ""
                builder.append(css.substring(start, index))
                start = commentEnd + 2
            }
            if (start < length) builder.append(css.substring(start))
            builder.toString().replace("!important", "")
        }

        // Selector text runs from just after the previous "}" up to the next "{". For example "h1,
        // p {color:red}" gives the selectors "h1" and "p" after trimming.
        var startPos = 0
        while (true) {
            val startIndex = css2.indexOf("{", startPos)
            if (startIndex < 0) break
            val endIndex = css2.indexOf("}", startIndex)
            // An unmatched "{" stops parsing, and the rules read before it stay in place.
            if (endIndex < 0) break
            val selectors = Pattern.compile(",").split(css2.substring(startPos, startIndex))
            val properties = css2.substring(startIndex + 1, endIndex)
            val parser = StyleParser(properties)
            // All selectors of one group share the same parser object.
            for (selector in selectors) {
                val selector = selector.trim()
                val oldParser = styleRules[selector]
                if (oldParser == null) {
                    styleRules[selector] = parser
                } else {
                    // For a repeated selector, the earlier rule's properties that the new rule
                    // does not set again come first and the new ones are appended after them.
                    val merged = StyleParser("")
                    // For example, an old rule with color and margin and a new one with margin and
                    // border merge to color, then the new margin, then border.
                    merged.properties.addAll(oldParser.properties.filter { old -> parser.properties.none { it.name == old.name } })
                    merged.properties.addAll(parser.properties)
                    styleRules[selector] = merged
                }
            }
            startPos = endIndex + 1
        }
    }

    fun applyStyle(
        builder: SpannableStringBuilder,
        name: String,
        styleClass: String?,
        start: Int,
        end: Int
    ) {

        // The body and html tags never get spans.
        if (name == "body" || name == "html") return

        // A class rule such as "p.note" wins, and a missing or empty class falls back to the plain
        // tag rule "p".
        val styleParser =
            if (styleClass.isNullOrEmpty().not())
                styleRules[name + "." + styleClass]
            else
                null

        var parser = styleParser ?: styleRules[name]

        if (parser == null)
            return
        // The margins span is only created at the first ValueProperty, with scales and minWidth
        // starting at zero, so a rule made only of span properties adds no SpanMargins.
        var margins: SpanMargins? = null
        val spans = mutableListOf<Any>()
        for (property in parser.properties) {
            if (property is SpanProperty) {
                val span = property.createSpan()
                span?.also { spans.add(it) }
            } else if (property is ValueProperty) {
                val margins = margins ?: let {
                    SpanMargins().apply {
                        leadingScale = 0f
                        trailingScale = 0f
                        minWidth = 0f
                    }.also {
                        margins = it
                    }
                }
                when {
                    property is BackgroundColorProperty -> {
                        // background colors are not turned into spans
                    }
                    property.name == "border-left" -> {
                        // only the type is checked, no span is set for it
                        property as BorderProperty
                    }
                    property.name == "border" -> {
                        property as BorderProperty
                        // The same border property serves as both the leading and trailing span.
                        margins.leadingSpan = property
                        margins.trailingSpan = property
                    }
                    property.name == "padding" -> {
                        property as BoxProperty
                        // A side of padding that is not set counts as 0.
                        margins.marginLeft = property.left?.px ?: 0f
                        margins.marginRight = property.right?.px ?: 0f
                    }
                    property.name == "height" -> {
                        property as HeightProperty
                        margins.minWidth = property.height.px
                    }
                    property.name == "margin" -> {
                        property as BoxProperty
                        // The top margin in em becomes leadingScale and the left margin in em
                        // becomes trailingScale.
                        val top = property.top.em
                        val left = property.left.em
                        margins.leadingScale = top
                        margins.trailingScale = left
                    }
                }
            }
        }

        // The margins span is added after every property span, so it is set last.
        margins?.also {
            spans.add(it)
        }
        spans.forEach {
            // With exclusive-exclusive flags, text inserted at either edge of the range is not
            // covered by the span.
            builder.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        @JvmField
        var instance: CssStyles? = null

        /**
         * The entry at index i is the selector for an ordered list nested i+1 levels deep, up to
         * seven levels.
         */
        @JvmField
        val olMarkers = arrayOf(
            "ol",
            "ol ol",
            "ol ol ol",
            "ol ol ol ol",
            "ol ol ol ol ol",
            "ol ol ol ol ol ol",
            "ol ol ol ol ol ol ol",
        )

        @JvmStatic
        fun toLetterNumber(letter: Char, int: Int, base: Int): String {
            if (base == 0) return "$letter"
            var i = int
            val builder = StringBuilder()
            var n = 0
            while (i > 0) {
                n = i % base
                if (n == 0) {
                    n = base
                }
                i -= n
                builder.append(letter - 1 + n)
                i /= base
            }
            builder.reverse()
            builder.append('.')
            return builder.toString()
        }

        @JvmField
        val romanSymbols = arrayOf(
            "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"
        )

        @JvmField
        val romanValues = intArrayOf(
            1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1
        )

        @JvmStatic
        fun toRoman(number: Int, isUpper: Boolean): String {
            var m = number
            var index = 0
            val r = StringBuilder()
            while (m != 0) {
                while (m >= romanValues[index]) {
                    m -= romanValues[index]
                    r.append(romanSymbols[index])
                }
                index++
            }
            r.append('.')
            return if (isUpper) r.toString()
            else r.toString().lowercase()
        }
    }
}
