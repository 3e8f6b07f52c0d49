/*
 * Helpers that take apart CSS and HTML text held as plain strings. Precompiled regexes match
 * comments, rules, id selectors, tags, tag names, functions, lengths, numbers, zero angles and
 * `!important`. The functions split inline style declarations into an ordered map, read pixel
 * lengths and bare numbers, pull a single attribute out of a tag string, and decide whether a tag
 * is void.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.util.LinkedHashMap
import java.util.regex.Pattern

object CssUtils {
    val COMMENT_PATTERN = Regex("/\\*[\\s\\S]*?\\*/")
    val RULE_PATTERN = Regex("([^{}]+)\\{([^{}]*)\\}")
    val ID_SELECTOR_PATTERN = Regex("^#([A-Za-z_][A-Za-z0-9_:\\-]*)$")
    val LINK_TAG_PATTERN = Regex("<link\\b[^>]*>", RegexOption.IGNORE_CASE)
    val TAG_PATTERN = Regex("<\\s*/?\\s*[a-zA-Z][^>]*>")
    val IMAGE_TAG_PATTERN = Regex("<(?:img|image)\\b", RegexOption.IGNORE_CASE)
    val TAG_NAME_PATTERN = Regex("^<\\s*/?\\s*([a-zA-Z][\\w:-]*)")
    val CLOSING_TAG_PATTERN = Regex("^<\\s*/")
    val SELF_CLOSING_PATTERN = Regex("/\\s*>$")
    val FUNCTION_PATTERN = Regex("([a-zA-Z][\\w-]*)\\s*\\(([^)]*)\\)")
    val PIXEL_LENGTH_PATTERN =
        Regex("^([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))(px)?$", RegexOption.IGNORE_CASE)
    val NUMBER_PATTERN = Regex("^[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)$")
    val ZERO_ANGLE_PATTERN =
        Regex("^[+-]?(?:0+(?:\\.0*)?|\\.0+)(?:deg|rad|grad|turn)?$", RegexOption.IGNORE_CASE)
    val IMPORTANT_PATTERN = Regex("\\s*!important\\s*$", RegexOption.IGNORE_CASE)
    val VOID_ELEMENTS =
        arrayOf(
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
        ).toSet()

    /**
     * Returns lower-cased property names mapped to trimmed values with `!important` stripped. A
     * repeated property overwrites its value but keeps its first position in the map.
     */
    fun parseStyleDeclarations(raw: String): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()

        // Split on ';' outside quotes and parentheses
        val chunks = mutableListOf<String>()
        var chunkStart = 0
        var idx = 0
        var depth = 0
        var quote: Char? = null
        // A quoted run is skipped until its matching quote. A ';' splits only at parenthesis depth
        // zero, so "color: red; background: url(a;b) !important" yields {color=red,
        // background=url(a;b)}.
        while (idx < raw.length) {
            val ch = raw[idx]
            if (quote != null) {
                if (ch == quote) {
                    quote = null
                }
                idx++
                continue
            }
            when (ch) {
                '\'', '"' -> quote = ch
                '(' -> depth++
                ')' -> if (depth > 0) depth--
                ';' -> {
                    if (depth == 0) {
                        chunks.add(raw.substring(chunkStart, idx))
                        chunkStart = idx + 1
                    }
                }
            }
            idx++
        }
        // The text after the last ';' becomes a chunk too, whether or not the input ends with ';'.
        chunks.add(raw.substring(chunkStart))

        for (chunk in chunks) {
            val colon = chunk.indexOf(':')
            // Chunks with no colon, or with a colon as their first character, have no property
            // name and are dropped.
            if (colon <= 0) continue
            val property = chunk.substring(0, colon).trim().lowercase()
            val value = chunk.substring(colon + 1).trim()
            val cleaned = IMPORTANT_PATTERN.replace(value, "").trim()
            // Declarations whose value is empty, or empty after removing `!important`, are left
            // out.
            if (property.isNotEmpty() && cleaned.isNotEmpty()) {
                map[property] = cleaned
            }
        }
        return map
    }

    /**
     * "12px" and "-3PX" give 12.0 and -3.0. A unitless "0" gives 0.0, but "12" gives null. Other
     * units such as "1.5em" and null input also give null.
     */
    fun parsePixelLength(raw: String?): Double? {
        val raw2 = raw?.trim() ?: return null
        val cleaned = IMPORTANT_PATTERN.replace(raw2, "").trim()
        val match = PIXEL_LENGTH_PATTERN.find(cleaned) ?: return null
        val numeric = match.groupValues[1].toDoubleOrNull() ?: return null
        val unit = match.groupValues[2]
        return if (unit.equals("px", ignoreCase = true) || numeric == 0.0) numeric else null
    }

    /**
     * Accepts only a bare signed decimal after trimming and `!important` removal. ".5" gives 0.5,
     * and "2px" gives null.
     */
    fun parseNumber(raw: String?): Double? {
        val raw2 = raw?.trim() ?: return null
        val cleaned = IMPORTANT_PATTERN.replace(raw2, "").trim()
        return NUMBER_PATTERN.takeIf { it.matches(cleaned) }?.let { cleaned }?.toDoubleOrNull()
    }

    fun extractAttribute(
        tag: String,
        name: String,
    ): String? {
        // The name must be at the start or follow whitespace, so looking up "src" does not match
        // inside "data-src". The value may be double-quoted, single-quoted or unquoted.
        val regex =
            "(?:^|\\s)${Pattern.quote(name)}\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))"
                .toRegex(RegexOption.IGNORE_CASE)
        val match = regex.find(tag, 0) ?: return null
        // Returns the first non-empty group of the first match. An empty value such as src=""
        // therefore gives null.
        return match.groupValues.drop(1).firstOrNull { it.isNotEmpty() }
    }

    fun isVoidElement(
        tag: String,
        name: String,
    ): Boolean {
        // A tag ending in "/>" counts as void whatever its name. Otherwise the lower-cased name is
        // looked up in VOID_ELEMENTS.
        if (SELF_CLOSING_PATTERN.containsMatchIn(tag)) return true
        return VOID_ELEMENTS.contains(name.lowercase())
    }
}
