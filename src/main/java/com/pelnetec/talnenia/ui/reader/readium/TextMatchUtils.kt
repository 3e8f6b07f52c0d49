/*
 * Locates a probe text inside a longer text. It tries a search near a hint offset first, then a
 * full search with an optional prefix, and returns the match start or -1. It also exposes a set of
 * closing quote and bracket characters.
 */
@file:JvmName("TextMatchUtils")

package com.pelnetec.talnenia.ui.reader.readium

import app.locator.TextMatcher
import app.ui.sheet.TextNormalizer

/** 收尾的引号与括号字符。 */
@JvmField
val CLOSING_PUNCTUATION: Set<Char> = setOf(
    '\u201d', '\u2019', '\u300d', '\u300f', '\uff09', ')',
    '\u3011', '\u300b', '\u3009', '"', '\''
)

/**
 * 在 [legacyText] 中定位 [probeText] 对应的偏移。
 *
 * 先在 [hint] 附近查找，再结合 [probePrefix] 全文查找；找不到时返回 -1。
 */
fun findMatchOffset(
    legacyText: String,
    probeText: String,
    probePrefix: String,
    hint: Int = -1,
    function: ((Any?) -> Any?)? = null,
): Int {
    // Empty text or a blank probe returns -1 without searching.
    if (legacyText.isNotEmpty() && !probeText.isBlank()) {
        val search = jw.r.R0(48, probeText)

        if (hint >= 0) {
            val nearHint = TextNormalizer.rangeNear(hint, legacyText, search)
            if (nearHint != null) return nearHint.start
        }

        val prefix = if (!probePrefix.isBlank()) probePrefix else null
        val empty = emptyList<Any>()
        // A blank prefix is passed as null; empty lists fill TextMatcher's other inputs.
        val match = TextMatcher.locate(legacyText, prefix, search, empty, empty, null, null, function, empty).range
        if (match != null) return match.start
    }
    return -1
}
