/*
 * Classifies fixed-layout publications with unknown text capability by inspecting their HTML.
 * resolveTextLayout keeps only the HTML entries of the list and loads a spread of them through
 * select. It passes each loaded page to detectVisibleText, which cuts the page down to the body,
 * removes scripts, styles, tags and entities, and counts what remains. The first sample with at
 * least ten non-whitespace characters sets TEXT; if no sample reaches that, the result is
 * IMAGE_ONLY. shouldContinue is polled between each costly step, and any false answer stops work
 * with CANCELLED.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.util.ArrayList
import java.util.Locale
import app.reader5.BookFormat
import app.reader5.PublicationProfile
import app.reader5.TextCapability

internal object TextLayoutDetector {
    /**
     * Group 1 is the body content. [\s\S] lets the lazy match span line breaks, and matching
     * ignores case.
     */
    private val BODY_PATTERN = Regex("<body[^>]*>([\\s\\S]*?)</body>", RegexOption.IGNORE_CASE)
    /**
     * The backreference \1 makes the closing tag repeat the opening name, so a script block is not
     * ended by a closing style tag.
     */
    private val SCRIPT_STYLE_PATTERN =
        Regex("<(script|style)[^>]*>[\\s\\S]*?</\\1>", RegexOption.IGNORE_CASE)
    private val TAG_PATTERN = Regex("<[^>]*>")
    /**
     * Matches named and numeric entities such as "&amp;" or "&#160;".
     */
    private val ENTITY_PATTERN = Regex("&[a-zA-Z#0-9]+;")

    /**
     * For a fixed-layout profile whose text capability is unknown, samples
     * up to five content documents to decide between text and image-only.
     * A cancelled check leaves the profile unchanged.
     */
    fun resolveTextLayout(
        initial: PublicationProfile,
        list: ArrayList<Any?>,
        shouldContinue: () -> Boolean,
        select: SelectionLambda,
    ): PublicationProfile {
        // Returned unchanged unless the layout is FIXED and the text capability is UNKNOWN.
        var profile = initial
        if (profile.layout == BookFormat.FIXED && profile.textCapability ==
            TextCapability.UNKNOWN
        ) {
            val contentDocuments: ArrayList<Any?> = filterContentDocuments(list)
            // With no HTML documents, select is never called and the profile becomes IMAGE_ONLY.
            val textLayout = if (contentDocuments.isEmpty()) {
                TextLayout.IMAGE_ONLY
            } else {
                var detected = TextLayout.IMAGE_ONLY
                val lastIndex = contentDocuments.lastIndex
                // Integer division spreads five samples over the range. With 9 documents,
                // lastIndex 8 gives 0, 2, 4, 6, 8. With 3 documents, it gives 0, 0, 1, 1, 2. With
                // 1 document, every index is 0.
                val integers = arrayOf(0, lastIndex / 4, lastIndex / 2, lastIndex * 3 / 4, lastIndex)
                val sampleIndices = listOf(*integers)
                // distinct keeps first-seen order, so samples are read from the start of the list
                // towards the end. In the 3-document case, indices 0, 1 and 2 are each read once.
                for (i in sampleIndices.distinct()) {
                    val sampleIndex = i
                    if (!shouldContinue()) {
                        detected = TextLayout.CANCELLED
                        break
                    }
                    val readPage = select(contentDocuments[sampleIndex]) as String?
                    if (!shouldContinue()) {
                        detected = TextLayout.CANCELLED
                        break
                    }
                    // A page that select cannot provide is skipped. If every sample is null, the
                    // result stays IMAGE_ONLY.
                    if (readPage == null) continue
                    val hasVisibleText = detectVisibleText(readPage = readPage, shouldContinue = shouldContinue)
                    if (hasVisibleText == null) {
                        detected = TextLayout.CANCELLED
                        break
                    }
                    // The first page with text ends the loop, so later samples are never loaded.
                    if (hasVisibleText) {
                        detected = TextLayout.TEXT
                        break
                    }
                }
                detected
            }
            when (textLayout) {
                TextLayout.TEXT -> {
                    val capability = TextCapability.TEXT
                    profile = profile.copy(textCapability = capability)
                }
                TextLayout.IMAGE_ONLY -> {
                    val capability = TextCapability.IMAGE_ONLY
                    profile = profile.copy(textCapability = capability)
                }
                TextLayout.CANCELLED -> Unit
            }
        }
        return profile
    }

    private fun filterContentDocuments(
        list: ArrayList<Any?>,
    ): ArrayList<Any?> {
        val filtered = ArrayList<Any?>()
        for (element in list) {
            // Every element must be a String, or the cast throws. Locale.ROOT lowercasing makes
            // ".XHTML" match regardless of the device locale.
            val lc = (element as String).lowercase(Locale.ROOT)
            // For example, "Text/Ch1.HTM" is kept, while "OEBPS/NAV.xhtml" and "toc-nav.xhtml" are
            // both dropped by the suffix test.
            if ((lc.endsWith(".xhtml") || lc.endsWith(".html") || lc.endsWith(".htm")) &&
                !lc.endsWith("nav.xhtml")
            ) {
                filtered.add(element)
            }
        }
        return filtered
    }

    /** Returns null once [shouldContinue] turns false. */
    private fun detectVisibleText(
        readPage: String,
        shouldContinue: () -> Boolean,
    ): Boolean? {
        var html = PageHtml.prepare(readPage)
        if (!shouldContinue()) {
            return null
        }
        val matchResult = BODY_PATTERN.find(html)
        // Without a body match, the whole prepared page is scanned.
        if (matchResult != null) {
            val groupValue = matchResult.groupValues[1]
            html = groupValue
        }
        if (!shouldContinue()) {
            return null
        }
        val withoutScripts = SCRIPT_STYLE_PATTERN.replace(html, " ")
        if (!shouldContinue()) {
            return null
        }
        // Tags become spaces, which count as whitespace below, so markup adds nothing to the
        // visible count.
        val withoutTags = TAG_PATTERN.replace(withoutScripts, " ")
        if (!shouldContinue()) {
            return null
        }
        // Entities become whitespace, so a page holding only "&nbsp;" has no visible text.
        val plainText = ENTITY_PATTERN.replace(withoutTags, " ")
        var i = 0
        var visibleChars = 0
        // Counts non-whitespace characters and returns as soon as ten are seen. For example,
        // "Hello world" returns true at its final "d".
        while (i < plainText.length) {
            val ch = plainText[i]
            val whitespace = ch.isWhitespace()
            if (!whitespace) {
                visibleChars++
                val visibleTextCharThreshold = 10
                ++i
                if (visibleChars >= visibleTextCharThreshold) {
                    return true
                }
            } else {
                ++i
            }
        }

        // Always false here, because reaching ten inside the loop returns early.
        return visibleChars >= 10
    }
}
