package com.pelnetec.talnenia.ui.reader.readium

import direction.Locator
import app.reader5.ViewportSlice
import textanalysis.SentenceChars

/*
 * The reader role of PageSearchTask, moved out unchanged (H101): nothing in the app builds it in this form
 * (its only builder, the excluded ReaderTtsStartCoroutine.kt, passes other named arguments:
 * readerSettings, chapterHref, readerActivity, skipProbes ...), and it needs classes that exist nowhere
 * (PageSearchResult, ViewportSlice, TextRange, SearchTextRules, AnchorMatcher, SentenceChars, and
 * LegacyTextOffsetMapper.resourceIdFor/getHighlightSets). The name PageSearchTask in the build is the
 * store-widget task that RecommendWidgetViewHolder builds.
 */
/**
 * Searches the current page for a query and builds the search result for the page.
 */
private class PageSearchTask (
    val legacyMapper: LegacyTextOffsetMapper,
    val query: String,
    val activity: ReadiumReaderActivity,
    val exactMatch: Boolean,
    val viewport: ViewportSlice?,
    val fallbackText: String?,
    val href: String,
    val locator: Locator)
{
    /**
     * Returns null only when the query has no resource id; every other path returns a result, even
     * when nothing matched.
     */
    suspend fun run(): PageSearchResult? {
        val resourceId = legacyMapper.resourceIdFor(query) ?: return null
        val content = activity.loadPageContent(legacyMapper, query, true)
        val text = content.text
        val highlightSets = legacyMapper.getHighlightSets(query)
        val previews = activity.buildPageSearchPreviews(legacyMapper, query)
        if (exactMatch) {
            // The whole page text is the match
            val range = if (text.length > 0) TextRange(0, text.length - 1, false) else null
            // Exact match selects the whole text: 10 characters give 0..9, empty text gives start
            // 0 and end -1.
            return PageSearchResult(
                resourceId, text, content.format, content.layout,
                range?.start ?: 0, range?.end ?: -1,
                false, false, 0, 0, false, highlightSets, previews, content.decorations,
            )
        }
        // The viewport anchor is used unless its text is blank or not searchable; then the anchor
        // is parsed from fallbackText, which may also give null.
        val anchor = if (viewport != null) {
            SearchAnchor(viewport.anchorText, viewport.anchorPrefix, "", "", false)
                .takeUnless { viewport.anchorText.isBlank() || !SearchTextRules.isSearchable(viewport.anchorText) }
                ?: ReadiumReaderActivity.parseSearchAnchor(fallbackText)
        } else {
            ReadiumReaderActivity.parseSearchAnchor(fallbackText)
        }
        // Stays -1 for empty text or a null anchor; otherwise the normalized anchor and prefix are
        // searched from offset 0.
        val matchStart = if (text.length == 0) {
            -1
        } else {
            anchor?.text?.let { anchorText ->
                AnchorMatcher.find(
                    text,
                    activity.normalizeSearchText(anchorText),
                    activity.normalizeSearchText(anchor.prefix),
                    0,
                )
            } ?: -1
        }
        // Computed even when matchStart is -1, and passed to the fallback result as well.
        val matchEnd = if (viewport != null) {
            activity.matchEndForViewport(matchStart, text, viewport.endHint)
        } else {
            activity.matchEndForHint(matchStart, text, href)
        }
        if (matchStart >= 0) {
            // True when the anchor is flagged, when the prefix is blank, or when the prefix holds
            // only skipped characters.
            val atSentenceStart = when {
                anchor == null -> false
                anchor.isSentenceStart -> true
                else -> {
                    val trimmed = anchor.prefix.trim()
                    if (trimmed.length == 0) {
                        true
                    } else {
                        // Skip trailing whitespace and ignored characters, then check the last real one
                        var last = trimmed.lastIndex
                        while (last >= 0 && (trimmed[last].isWhitespace() || AnchorMatcher.ignoredChars.contains(trimmed[last]))) {
                            last--
                        }
                        if (last >= 0) SentenceChars.terminators.contains(trimmed[last]) else true
                    }
                }
            }
            // Reported lengths are those of the anchor text and prefix before normalization.
            return PageSearchResult(
                resourceId, text, content.format, content.layout, matchStart, matchEnd,
                true, atSentenceStart,
                (anchor?.text ?: "").length, (anchor?.prefix ?: "").length,
                anchor != null && anchor.isSentenceStart,
                highlightSets, previews, content.decorations,
            )
        }
        // Stays -1 when the text is empty, both locator texts are blank, or the snippet is not
        // found.
        var fallbackStart = -1
        if (text.length != 0) {
            // Fall back to the locator's surrounding text
            val snippet = locator.text.before?.takeUnless { it.isBlank() }?.takeLast(48)
                ?: locator.text.highlight?.takeUnless { it.isBlank() }?.takeLast(48)
            if (snippet != null) {
                val normalized = activity.normalizeSearchText(snippet)
                if (normalized != null && normalized.length != 0) {
                    val index = text.indexOf(normalized)
                    if (index >= 0) {
                        fallbackStart = index
                    }
                }
            }
        }
        // Marked as not matched even when the snippet located a start.
        return PageSearchResult(
            resourceId, text, content.format, content.layout, fallbackStart, matchEnd,
            false, false, 0, 0, false, highlightSets, previews, content.decorations,
        )
    }

}
