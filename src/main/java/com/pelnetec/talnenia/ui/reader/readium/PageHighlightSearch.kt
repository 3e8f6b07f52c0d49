/*
 * Works out how a reader screen should highlight and follow one character range of a chapter. The
 * range is clipped to the chapter text from the activity's text mapper and split into readable
 * segments, and each segment becomes a Locator carrying highlight text and surrounding context.
 * The visible page is then found, from exact probe offsets where they resolve and from the
 * activity's cached page offsets otherwise. In flat read mode the follow decision uses window
 * slices and a vertical band; in other modes it uses that offset window. Everything is returned as
 * one ReadiumTtsFollowPlan.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlin.math.max
import v9.Logger2
import direction.ChapterItem as Link
import direction.Locator
import direction.Publication
import progress.OffsetProgression

/**
 * Holds one request: chapter href, the character range [startOffset, endLimit), the link to
 * resolve into a base Locator, probe ids for exact offsets, and follow options; search does all
 * the work on each call.
 */
internal class PageHighlightSearch(
    private val activity: ReadiumReaderActivity,
    private val href: String,
    private val startOffset: Int,
    private val endLimit: Int,
    private val resolver: Publication,
    private val locator: Link,
    private val anchorId: String,
    private val contentId: String,
    private val settings: ReadiumReaderActivity.FollowOptions
) {

    /**
     * Returns null when the text mapper, chapter text or base locator is missing, the range is
     * invalid, or no readable text falls inside it.
     */
    suspend fun search(): ReadiumTtsFollowPlan? {
        val mapper = activity.textMapper ?: return null

        val text = mapper.ensureLoaded(href) ?: return null

        // A start outside the text aborts the search instead of being clamped.
        if (startOffset < 0 || startOffset >= text.length) return null
        // An empty or reversed range, such as endLimit 40 with startOffset 40, returns null.
        val end = if (endLimit > startOffset) endLimit else return null
        // Only the end is clamped: text length 500 with endLimit 620 gives endAdjusted 500.
        val endAdjusted = if (end > text.length) text.length else end

        val spanRanges = activity.textMapper?.getSpanRanges(href) ?: emptyList()
        // Block ranges are read under the cache lock so the offset mapping is not evicted while it
        // is read.
        val blockRanges = activity.textMapper?.let { cache ->
            cache.lock.lock()
            try {
                cache.getOffsetMapping(href).blockRanges
            } finally {
                cache.lock.unlock()
                // Deferred eviction only runs once no lock is held by this thread.
                if (cache.evictionPending && !cache.lock.isHeldByCurrentThread) {
                    cache.evictPending()
                }
            }
        } ?: emptyList()
        val tbodyStarts = activity.textMapper?.getTbodyStarts(href) ?: emptyList()
        val tbodyEnds = activity.textMapper?.getTbodyEnds(href) ?: emptyList()

        // Blanked text keeps the original offsets, so one index works for both text and blanked.
        val blanked = ReadableTextUtils.blankNonReadable(text, spanRanges)
        val readableSegments = ReadableTextUtils.getReadableRanges(text, startOffset, endAdjusted, spanRanges)
        if (readableSegments.isEmpty()) return null

        // Every highlight is a copy of this base locator with new progression and text.
        val highlight = resolver.locatorFromLink(locator) ?: return null

        // Progression is the segment start as a fraction of the chapter length; endOffset can be
        // pulled in so trailing block-boundary characters stay out of the highlight.
        fun buildHighlight(
            segment: ReadableSegment,
            endOffset: Int = segment.endOffset
        ): Locator {
            val context = ReadableTextUtils.getContextAround(blanked, segment.startOffset, endOffset, spanRanges)
            return highlight.copy(
                locations = highlight.locations.copy(
                    progression = OffsetProgression.fraction(segment.startOffset, text.length)
                ),
                text = Locator.Text(
                    before = activity.buildContextSnippet(text, href, segment.startOffset, context.before, true),
                    highlight = activity.cleanHighlightText(
                        ReadableTextUtils.formatIndentedLines(
                            blanked.substring(segment.startOffset, endOffset),
                            segment.startOffset,
                            tbodyStarts,
                            tbodyEnds
                        )
                    ),
                    after = activity.buildContextSnippet(text, href, endOffset, context.after, false)
                )
            )
        }

        // The main highlight is the first readable segment at its full length.
        val highlightLocator = buildHighlight(readableSegments.first())
        val pageHighlightLocators = readableSegments.map { segment ->
            val start = segment.startOffset.coerceIn(0, blanked.length)
            // Offsets are coerced into blanked so that substring and codePointBefore stay in
            // bounds.
            var endOffset = segment.endOffset.coerceIn(start, blanked.length)
            if (endOffset != start) {
                // afterSkipped scans past skippable characters, so a block that begins after only
                // skippable text still counts as a boundary.
                var afterSkipped = endOffset
                while (afterSkipped < blanked.length && ReadableTextUtils.isSkippable(blanked[afterSkipped])) {
                    afterSkipped++
                }
                // Step back one code point when the segment ends right on a block boundary.
                if (blockRanges.any { it.first == endOffset || it.first == afterSkipped }) {
                    // With endOffset 120 and a block starting at 120 or at 123, the end moves back
                    // one code point: one char, or two for a surrogate pair.
                    endOffset -= Character.charCount(Character.codePointBefore(blanked, endOffset))
                    if (endOffset < start) {
                        endOffset = start
                    }
                }
            }
            buildHighlight(segment, endOffset)
        }.filter { locator ->
            !locator.text.highlight.isNullOrBlank()
        }

        // Cached page offsets only count when their href matches this chapter; otherwise both stay
        // -1.
        val cachedBook = activity.visiblePageOffsets()
        val hostLocator = activity.readiumHost?.getStateFlow()?.value?.href?.toString()
        val windowSlices = if (!activity.isFlatReadMode()) emptyList() else activity.visibleWindowSlices()?.slices.orEmpty()

        val cachedFirstOffset = if (cachedBook != null && cachedBook.first == href) cachedBook.second else -1
        val cachedLastOffset = if (cachedBook != null && cachedBook.first == href) cachedBook.third else -1

        // Exact offsets are probed only when the host is showing this chapter; a probe anchor that
        // fails to parse gives -1.
        val exactFirstOffset = if (hostLocator == href) {
            val anchor = ReadiumReaderActivity.parseProbeAnchor(anchorId)
            if (anchor == null) {
                -1
            } else {
                VisibleOffsetProbes.findExactFirstOffset(
                    text,
                    activity.normalizeProbeText(anchor.startProbe),
                    activity.normalizeProbeText(anchor.endProbe),
                    cachedFirstOffset
                )
            }
        } else -1

        val exactLastOffset = if (hostLocator == href) {
            activity.findExactLastOffset(cachedLastOffset, text, contentId)
        } else -1

        // Exact offsets win over cached ones, and a window is built only when its last offset is
        // not below its first.
        val confirmedWindow = if (exactFirstOffset >= 0 && exactLastOffset >= exactFirstOffset) {
            VisiblePageOffsetWindow(
                startOffset = exactFirstOffset,
                endOffset = exactLastOffset,
                usesExactProbes = true
            )
        } else if (cachedFirstOffset >= 0 && cachedLastOffset >= cachedFirstOffset) {
            VisiblePageOffsetWindow(
                startOffset = cachedFirstOffset,
                endOffset = cachedLastOffset,
                usesExactProbes = false
            )
        } else null

        // Without a window, both previous offsets fall back to -1, or to exactLastOffset for the
        // last one.
        val prevExactFirstOffset = confirmedWindow?.startOffset ?: -1
        val prevExactLastOffset = if (confirmedWindow?.usesExactProbes == true) {
            confirmedWindow.endOffset
        } else if (cachedLastOffset < 0) {
            exactLastOffset
        } else {
            // With exact last 300 and cached last 280, a chunk 200..350 that contains 300 keeps
            // 300; a chunk 320..400 takes max(280, 300) = 300.
            val current = startOffset
            when {
                exactLastOffset < 0 -> cachedLastOffset
                current < 0 ||
                    endAdjusted <= current ||
                    current > exactLastOffset ||
                    exactLastOffset >= endAdjusted -> max(cachedLastOffset, exactLastOffset)
                else -> exactLastOffset
            }
        }

        // On the last page, the chunk starts before the visible window and runs into it.
        val isAheadOfVisibleWindow = if (confirmedWindow != null) {
            val currentPage = activity.currentPageIndex
            val pageCount = activity.pageCount
            !activity.isFlatReadMode() &&
                href.isNotBlank() &&
                !hostLocator.isNullOrBlank() &&
                href == hostLocator &&
                currentPage > 0 &&
                pageCount > 0 &&
                currentPage == pageCount - 1 &&
                startOffset < prevExactFirstOffset &&
                endAdjusted > prevExactFirstOffset
        } else false

        // True when the carry-over option is on and the chunk starts at least one character before
        // the page's first offset and ends after it.
        val shouldFollowPageHeadCarryAcrossWindows = if (confirmedWindow != null) {
            val followPageHeadCarryOver = settings.followPageHeadCarryOver
            !activity.isFlatReadMode() &&
                followPageHeadCarryOver &&
                href.isNotBlank() &&
                !hostLocator.isNullOrBlank() &&
                href == hostLocator &&
                startOffset >= 0 &&
                endAdjusted > startOffset &&
                startOffset + 1 <= prevExactFirstOffset &&
                prevExactFirstOffset < endAdjusted
        } else false

        // The exact last visible offset falls inside the current chunk.
        val chunkCrossesExactLast = exactLastOffset >= 0 &&
            startOffset >= 0 &&
            endAdjusted > startOffset &&
            exactLastOffset >= startOffset &&
            endAdjusted > exactLastOffset + 1

        // In flat mode the band is given as fractions of a slice, top from its start and bottom
        // from its end.
        val shouldFollow = if (activity.isFlatReadMode()) {
            val frame = activity.currentViewportFrame()
            val viewportHeight = frame.viewportHeight
            var band = Ratio(0.16666666666666666, 0.28)
            if (viewportHeight > 0) {
                val topInset = if (frame.topInset < 0) 0 else frame.topInset
                val contentHeight = viewportHeight - topInset - (if (frame.bottomInset < 0) 0 else frame.bottomInset)
                if (contentHeight > 0) {
                    val top = topInset.toDouble()
                    val content = contentHeight.toDouble()
                    val total = viewportHeight.toDouble()
                    // For viewport 1000 with insets 100 and 100, content is 800: top = (133.3 +
                    // 100) / 1000 + 0.06 ≈ 0.293 and bottom = 1 − 676 / 1000 + 0.06 = 0.384, so a
                    // slice spanning 0..1000 has band 293..616.
                    band = Ratio(
                        ((0.16666666666666666 * content + top) / total + 0.06).coerceIn(0.0, 1.0),
                        (1.0 - (content * 0.72 + top) / total + 0.06).coerceIn(0.0, 1.0)
                    )
                }
            }

            // Follow unless the chunk sits inside the comfortable band of its visible slice.
            val needsFollow = if (windowSlices.isEmpty()) {
                false
            } else if (href.isNotBlank() && startOffset >= 0 && endAdjusted > startOffset) {
                // Slices from more than one chapter always request a follow.
                if (windowSlices.distinctBy { it.href }.size > 1) {
                    true
                } else {
                    val topFraction = band.top.coerceIn(0.0, 1.0)
                    val bottomFraction = band.bottom.coerceIn(0.0, 1.0)
                    val fitsInBand = windowSlices.any { slice ->
                        if (slice.href == href) {
                            // Slices with no span never count as fitting.
                            val span = slice.endOffset - slice.startOffset
                            if (span > 0) {
                                val bandTop = span * topFraction + slice.startOffset
                                val bandBottom = (1.0 - bottomFraction) * span + slice.startOffset
                                bandBottom > bandTop && startOffset >= bandTop && endAdjusted <= bandBottom
                            } else false
                        } else false
                    }
                    !fitsInBand
                }
            } else false

            // The streak counts follows vetoed in a row: 0 becomes 1, 1 becomes 2, and at 2 it
            // resets to 0 and follows once anyway.
            val skipStreak = activity.ttsScrollSkipStreak
            val decision = if (needsFollow) {
                ScrollDecision(0, true)
            } else if (skipStreak >= 2) {
                ScrollDecision(0, true)
            } else {
                ScrollDecision((if (skipStreak < 0) 0 else skipStreak) + 1, false)
            }
            activity.ttsScrollSkipStreak = decision.skipStreak
            // The log marks only the forced follow, not a follow the band check asked for.
            if (decision.follow && !needsFollow) {
                Logger2.log(
                    "ReadiumReaderActivity",
                    "[READER] TTS 滚动预筛连续否决满额，强制交像素闸门复核 href=$href"
                )
            }
            decision.follow
        } else if (hostLocator == href && !isAheadOfVisibleWindow && !shouldFollowPageHeadCarryAcrossWindows) {
            // A chunk running past the exact last offset is not followed here;
            // shouldScrollTowardChapterEnd deals with it.
            if (chunkCrossesExactLast) {
                false
            } else {
                // With window 100..400, chunk 420..480 does not overlap, so it follows; chunk
                // 150..300 overlaps, so it does not.
                confirmedWindow != null &&
                    !(startOffset <= prevExactLastOffset && endAdjusted > prevExactFirstOffset)
            }
        } else true

        // The forceFollow option overrides the computed decision but never clears it.
        val forceFollow = settings.forceFollow || shouldFollow
        // Set in paged mode when the chunk runs past the exact last offset, or starts inside the
        // window and ends more than one character beyond its last offset.
        val shouldScrollTowardChapterEnd =
            !activity.isFlatReadMode() &&
                confirmedWindow != null &&
                hostLocator == href &&
                (exactLastOffset >= 0 && startOffset >= 0 && endAdjusted > startOffset &&
                    exactLastOffset >= startOffset && endAdjusted > exactLastOffset + 1 ||
                    startOffset >= prevExactFirstOffset &&
                    startOffset <= prevExactLastOffset &&
                    endAdjusted > prevExactLastOffset + 1)
        // Flat mode needs any overlap with a slice of this chapter; paged mode needs overlap with
        // the window, or a chunk that crosses the exact last offset.
        val visibleWindowCoversCurrentHighlight =
            if (activity.isFlatReadMode()) {
                href.isNotBlank() &&
                    startOffset >= 0 &&
                    endAdjusted > startOffset &&
                    windowSlices.any { slice ->
                        slice.href == href &&
                            startOffset < slice.endOffset &&
                            endAdjusted > slice.startOffset
                    }
            } else {
                confirmedWindow != null &&
                    hostLocator == href &&
                    (chunkCrossesExactLast || startOffset <= prevExactLastOffset && endAdjusted > prevExactFirstOffset)
            }

        // Raw probe and cache offsets go out with the decisions, and the window's usesExactProbes
        // flag is false when no window exists.
        return ReadiumTtsFollowPlan(
            pageHighlightLocators,
            highlightLocator,
            forceFollow,
            shouldScrollTowardChapterEnd,
            isAheadOfVisibleWindow,
            shouldFollowPageHeadCarryAcrossWindows,
            prevExactFirstOffset,
            prevExactLastOffset,
            cachedFirstOffset,
            cachedLastOffset,
            exactFirstOffset,
            exactLastOffset,
            confirmedWindow?.usesExactProbes == true,
            visibleWindowCoversCurrentHighlight
        )
    }
}
