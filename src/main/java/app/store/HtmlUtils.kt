/*
 * Holds shared regexes for scanning HTML markup, plus two helpers: one reads an attribute's value
 * out of a tag's text and one trims trailing whitespace from a styled text builder.
 */
package app.store

import android.text.SpannableStringBuilder

object HtmlUtils {

    val TAG_PATTERN = Regex("<[a-zA-Z!/][^>]*>")

    val COMMENT_PATTERN = Regex("<!--[\\s\\S]*?-->")

    /**
     * The \1 backreference makes the closing tag match the opening name, and the lazy body ends at
     * the first such close, so one match removes the whole block with its content.
     */
    val SCRIPT_BLOCK_PATTERN = Regex(
        "<(script|style|iframe|object|embed|noscript|template|svg|math|select|textarea)\\b[^>]*>[\\s\\S]*?</\\1\\s*>",
        RegexOption.IGNORE_CASE
    )

    val DANGEROUS_TAG_PATTERN = Regex(
        "</?(script|style|iframe|object|embed|noscript|template|svg|math|select|textarea|link|meta|base|form|input|button|frame|frameset)\\b[^>]*>",
        RegexOption.IGNORE_CASE
    )

    val TEXT_ALIGN_PATTERN = Regex(
        "text-align\\s*:\\s*(right|left|justify)",
        RegexOption.IGNORE_CASE
    )

    val LIST_TAG_PATTERN = Regex(
        "<(/?)(ol|ul|li)\\b([^>]*)>",
        RegexOption.IGNORE_CASE
    )

    val IMG_PATTERN = Regex(
        "<img\\b([^>]*)>",
        RegexOption.IGNORE_CASE
    )

    val ASPECT_RATIO_PATTERN = Regex(
        "aspect-ratio\\s*:\\s*(\\d+(?:\\.\\d+)?)\\s*/\\s*(\\d+(?:\\.\\d+)?)",
        RegexOption.IGNORE_CASE
    )

    fun getAttribute(tag: String, attName: String): String? {
        val pattern = Regex(
            """\b$attName\s*=\s*("([^"]*)"|'([^']*)'|([^\s>]+))""",
            RegexOption.IGNORE_CASE
        )
        val matcher = pattern.find(tag)
        if (matcher != null) {
            // groups 2..4 hold the double-quoted, single-quoted or unquoted value
            val value = matcher.groupValues.drop(2).firstOrNull { it.isNotEmpty() }
            if (value != null) {
                // Whitespace inside quotes is trimmed; an empty quoted value gives null, since
                // every group is then empty.
                return value.trim()
            }
        }
        return null
    }

    fun trimTrailingWhitespace(builder: SpannableStringBuilder): SpannableStringBuilder {
        var end = builder.length
        while (end > 0 && builder[end - 1].isWhitespace()) {
            end--
        }
        // Deletes only the trailing run: "ab \n" loses two characters, and all-whitespace input
        // becomes empty.
        return builder.delete(end, builder.length)
    }
}
