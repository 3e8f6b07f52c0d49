package com.pelnetec.talnenia.ui.reader.readium

import kotlin.jvm.internal.Ref
import app.locator.TextMatcher
import app.locator.DisplayTextReplacement

/**
 * Maps one source line to its displayed text. Lines are fed in order; [counter] tracks the running
 * position so each line knows its absolute start.
 *
 *  - if the line start falls in one of [ranges], the part of the line up to the end of that range
 *    is skipped,
 *  - when [indentAware] is set, an 8-space lead on the remaining text is stripped,
 *  - [TextMatcher] may replace the result; otherwise the trimmed text is returned.
 */
internal class LineWrapper(
    private val offset: Int,
    private val counter: Ref.IntRef,
    private val ranges: List<IntRange>,
    private val indentAware: Boolean,
    private val markers: List<DisplayTextReplacement>,
) : (String) -> String {
    override fun invoke(line: String): String {
        // Absolute start of this line: offset plus every earlier line and its newline, since lines
        // arrive in order.
        val start = offset + counter.element
        counter.element += line.length + 1 // advance past the line and its trailing newline

        val hit = ranges.firstOrNull { start in it }
        // A range that runs past this line skips the whole line at most, e.g. start 10, length 5,
        // range 8..20 gives end 15.
        val end = if (hit != null) minOf(hit.last + 1, start + line.length) else start

        val lead = (end - start).coerceAtLeast(0)
        val body = line.drop(lead)
        val indent = if (indentAware && body.startsWith("        ")) 8 else 0
        val text = body.drop(indent)
        // The position passed is after the skipped lead and indent, so markers line up with the
        // returned text.
        return TextMatcher.extractMatch(start + lead + indent, text, markers) ?: text
    }
}
