/*
 * Two string passes tidy HTML without parsing it. normalizeTableCells walks tags with findTagEnd
 * and removes whitespace only where one table tag is followed by another. It builds output lazily,
 * so input it leaves alone is returned as the same string. selfCloseVoidTags looks for the first
 * void element that lacks a closing slash and, once it finds one, rewrites the whole string with
 * voidTagPattern.
 */
package app.reader5

import textsearch.SubstringMatcher

internal object HtmlCleaner {
    val tableStartMatcher = SubstringMatcher(arrayOf("<table"))

    // Drops whitespace between two adjacent table tags; after a closing td/th a single space is kept.
    fun normalizeTableCells(html: String): String {
        if (!tableStartMatcher.containsAny(html)) return html
        var copied = 0
        var index = 0
        var output: StringBuilder? = null
        while (index < html.length) {
            val start = html.indexOf('<', index)
            if (start < 0) break
            val end = findTagEnd(start, html)
            if (end < 0) break
            if (!isTableTagAt(start, end, html)) {
                index = end + 1
                continue
            }
            // Only a run of at least one whitespace char ending at another '<' qualifies; no gap,
            // end of input or text leaves this tag alone.
            var next = end + 1
            while (next < html.length && html[next].isHtmlWhitespace()) next++
            if (next == end + 1 || next >= html.length || html[next] != '<') {
                index = end + 1
                continue
            }
            val nextEnd = findTagEnd(next, html)
            if (nextEnd < 0 || !isTableTagAt(next, nextEnd, html)) {
                index = end + 1
                continue
            }
            // The builder is created on the first change only; copied marks how much of html is
            // already appended.
            val builder = output ?: StringBuilder(html.length).also { output = it }
            builder.append(html, copied, end + 1)
            // `end - start == 4` is exactly `</td>`. Example: `</td>\n  <td>` becomes `</td>
            // <td>`, while `</tr>\n<tr>` becomes `</tr><tr>`.
            if (end - start > 3 && html[start + 1] == '/' &&
                (html.regionMatches(start + 2, "td", 0, 2, ignoreCase = true) ||
                    html.regionMatches(start + 2, "th", 0, 2, ignoreCase = true)) &&
                (end - start == 4 || html[start + 4].isHtmlWhitespace())
            ) {
                builder.append(' ')
            }
            // Resuming at the second tag lets it serve as the first tag of the next pair.
            copied = next
            index = next
        }
        return output?.append(html, copied, html.length)?.toString() ?: html
    }

    fun findTagEnd(start: Int, html: String): Int {
        var quote: Char? = null
        for (index in start + 1 until html.length) {
            when (val value = html[index]) {
                '\'', '"' -> {
                    // A quote opens only when none is open and closes only on the same mark, so an
                    // apostrophe inside a double-quoted value is ignored.
                    quote = if (quote == value) null else quote ?: value
                }
                '>' -> if (quote == null) return index
            }
        }
        // -1 means no unquoted '>' follows; normalizeTableCells then stops or treats the text as
        // no table tag.
        return -1
    }

    /**
     * The name must follow '<' or '</' and be followed by '>', '/' or whitespace, so `<tr>` and
     * `<td class=x>` match but `<trace>` does not.
     */
    fun isTableTagAt(start: Int, end: Int, html: String): Boolean {
        var nameStart = start + 1
        if (nameStart >= end) return false
        if (html[nameStart] == '/') nameStart++
        return tableTagNames.any { name ->
            val nameEnd = nameStart + name.length
            nameEnd <= end &&
                html.regionMatches(nameStart, name, 0, name.length, ignoreCase = true) &&
                (nameEnd == end || html[nameEnd] == '/' || html[nameEnd].isHtmlWhitespace())
        }
    }

    fun Char.isHtmlWhitespace(): Boolean =
        this == ' ' || this == '\t' || this == '\n' || this == '\r' || this == '\u000B' || this == '\u000C'

    val tableTagNames = arrayOf(
        "table",
        "thead",
        "tbody",
        "tfoot",
        "caption",
        "colgroup",
        "col",
        "tr",
        "td",
        "th",
    )

    // Once a void element without a trailing slash is found, all such elements are rewritten as self-closing.
    fun selfCloseVoidTags(html: String): String {
        var index = 0
        while (index < html.length) {
            val start = html.indexOf('<', index).takeIf { it >= 0 } ?: break
            if (start + 1 >= html.length) break
            val marker = html[start + 1]
            if (marker == '!' || marker == '/' || marker == '?') {
                index = start + 2
                continue
            }
            // The same boundary check keeps `<brand>` from being read as br.
            val tag = voidTags.firstOrNull { name ->
                html.regionMatches(start + 1, name, 0, name.length, ignoreCase = true) &&
                    start + 1 + name.length < html.length &&
                    (
                        html[start + 1 + name.length] == '>' ||
                            html[start + 1 + name.length] == '/' ||
                            html[start + 1 + name.length].isWhitespace()
                    )
            }
            if (tag == null) {
                index = start + 2
                continue
            }
            // With no closing '>' the input comes back unchanged.
            val tagEnd = html.indexOf('>', start + 1 + tag.length).takeIf { it >= 0 }
                ?: return html
            var slash = tagEnd - 1
            // Backing over whitespace before '>' lets `<br />` count as already self-closed.
            while (slash > start + 1 && html[slash].isWhitespace()) slash--
            if (html[slash] == '/') {
                index = tagEnd + 1
                continue
            }
            // One replace covers the whole string, and the lookbehind skips tags already ending in
            // '/>'. Example: `<img src=a.png>` becomes `<img src=a.png/>`.
            return voidTagPattern.replace(html) { match ->
                "<${match.groupValues[1]}${match.groupValues[2]}/>"
            }
        }
        return html
    }

    val voidTags = arrayOf(
        "area",
        "base",
        "br",
        "col",
        "embed",
        "hr",
        "img",
        "input",
        "link",
        "meta",
        "param",
        "source",
        "track",
        "wbr",
    )

    /**
     * The \b after the name keeps `<colgroup>` from matching col.
     */
    val voidTagPattern = Regex(
        "<(${voidTags.joinToString("|")})\\b([^<>]*?)(?<!/)>",
        RegexOption.IGNORE_CASE,
    )
}
