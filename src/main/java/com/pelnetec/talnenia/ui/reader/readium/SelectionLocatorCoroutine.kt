/*
 * Resolves a text selection against the cached chapter text. Results come back both through the
 * returned locator and through the Ref out-parameters. The link locator first gets a progression
 * from the resolved start, or from the clamped start when nothing matches. A real selection then
 * also gets the activity's selection offset, and the display ref is set only when that yields a
 * full-text char offset.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.locator.ExactMatch
import app.locator.NoMatch
import app.locator.RelocatedMatch
import app.textmatch.TextOffsets
import app.util5.AppUtils
import direction.ChapterItem
import direction.Locator
import direction.Publication
import kotlin.jvm.internal.Ref

/**
 * Builds the locator for a text selection in [locator]; when the chapter text is available the
 * locator is refined with the resolved selection offset.
 */
internal suspend fun selectionLocator(
    publication: Publication,
    locator: ChapterItem,
    activity: ReadiumReaderActivity,
    start: Int,
    end: Int,
    text: String,
    resolvedOffset: Ref.IntRef,
    textLength: Ref.IntRef,
    selectionStart: Ref.ObjectRef<Int?>,
    display: Ref.IntRef,
): Locator? {
    val baseLocator = publication.locatorFromLink(locator) ?: return null
    val href = locator.href.toString()
    val chapterText = activity.chapterTextCache?.ensureLoaded(href)
    // Without cached chapter text, the refs stay untouched and the unrefined link locator is
    // returned.
    if (chapterText.isNullOrEmpty()) return baseLocator

    // Start is clamped to 0..length and end to start..length. For example, start -3 and end 500 on
    // a 200-char text become 0..200.
    val safeStart = start.coerceIn(0, chapterText.length)
    val safeEnd = end.coerceIn(safeStart, chapterText.length)
    val resolved = AppUtils.findSummaryRange(
        startOffset = safeStart,
        endOffset = safeEnd,
        summary = text,
        legacyText = chapterText,
    )
    val resolvedStart = when (resolved) {
        is ExactMatch -> resolved.start
        is RelocatedMatch -> resolved.start
        NoMatch -> null
    }
    // On NoMatch, progression falls back to the clamped start, while selectionStart is set to
    // null.
    val wordStart = resolvedStart ?: safeStart
    resolvedOffset.element = wordStart
    textLength.element = chapterText.length
    selectionStart.element = resolvedStart

    val progression = TextOffsets.progression(wordStart, chapterText.length)
    var updated = baseLocator.copyWithLocations(progression = progression)

    // Only an actual selection refines the locator any further.
    if (resolvedStart == null || (start <= 0 && end <= start && text.isBlank())) {
        return updated
    }

    updated = activity.applySelectionOffset(updated, chapterText, resolvedStart, href)
    val fullTextCharOffset = updated.locations.fullTextCharOffset
    if (fullTextCharOffset != null) {
        val localRanges = activity.chapterTextCache?.getOffsetRanges(href).orEmpty()
        val pageWindow = ReadiumReaderActivity.findWindowForChar(resolvedStart, chapterText, localRanges)
        // -1 records that no page window contains the resolved start.
        display.element = pageWindow?.startOffset ?: -1
    }
    return updated
}
