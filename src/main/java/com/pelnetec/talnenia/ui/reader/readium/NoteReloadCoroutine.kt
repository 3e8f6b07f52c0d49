/*
 * Builds two decoration lists from the notes fetched for each resource: highlights covering each
 * note's text, and flags marking the first character of notes that carry visible note text. For
 * each id, the resource text and its excluded ranges come from the LegacyTextOffsetMapper. Each
 * note's saved offsets are relocated in that text and split into segments, and each segment gets a
 * locator with before, highlight and after text. The shared Ref counters are side results,
 * counting notes fetched, relocated matches and unmatched notes. Surrounding text comes from
 * chapterText when the segment is found there, otherwise from the activity's context resolver.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.util5.AppUtils
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import app.locator.ExactMatch
import app.locator.NoMatch
import app.locator.RelocatedMatch
import app.locator.TextMatcher
import app.navigator.Decoration
import direction.Locator
import direction.Publication
import app.reader5.TextAnchor
import search.SummaryRangeFinder
import kotlin.jvm.internal.Ref

/**
 * Rebuilds the highlight decorations and the note-flag decorations for the notes
 * stored on the given resources.
 */
class NoteReloadCoroutine(
    private val noteIds: List<String>,
    private val dataSource: LegacyTextOffsetMapper,
    private val activity: ReadiumReaderActivity,
    private val publication: Publication,
    private val addedCount: Ref.IntRef,
    private val eventBus: DiagnosticContext,
    private val firstKindCount: Ref.IntRef,
    private val secondKindCount: Ref.IntRef,
    private val chapterText: String?,
) {
    /**
     * Returns highlights first and flags second. Ids whose text, chapter or chapter locator cannot
     * be resolved add nothing, and a failed fetch counts as no notes.
     */
    suspend fun reload(): Pair<List<Decoration>, List<Decoration>> {
        val highlightDecorations = mutableListOf<Decoration>()
        val flagDecorations = mutableListOf<Decoration>()
        for (noteId in noteIds) {
            // A resource with no loaded text is skipped before any notes are fetched for it.
            val src = dataSource.ensureLoaded(noteId) ?: continue
            val mapper = dataSource.getOffsetRanges(noteId)
            val chapterItem = activity.findChapter(publication, noteId) ?: continue
            val chapterLocator = publication.locatorFromLink(chapterItem) ?: continue
            // The fetch is wrapped so that a failure is logged through captureWithContext below
            // and then treated as an empty list, instead of ending the whole reload.
            val notesResult = kotlin.runCatching {
                AppUtils.createSdkConfig().fetchNotes(
                    limit = Int.MAX_VALUE,
                    bookKey = activity.bookKey,
                    scope = noteId,
                )
            }
            LoggerHolder.logger.captureWithContext("reader.note.reload", eventBus) { notesResult }
            val notes = notesResult.getOrDefault(emptyList())
            // Counts every fetched note, including those later dropped as NoMatch.
            addedCount.element += notes.size
            for (note in notes) {
                val foundRange = SummaryRangeFinder.findSummaryRange(
                    savedStart = note.startOffset,
                    savedEnd = note.endOffset,
                    snippet = note.anchorText,
                    text = src,
                )
                // Both match kinds give a range. A relocated match also increments firstKindCount,
                // while NoMatch increments secondKindCount and leaves that note without
                // decorations.
                val rangePair = when (foundRange) {
                    is ExactMatch ->
                        Pair(foundRange.start, foundRange.end)

                    is RelocatedMatch -> {
                        firstKindCount.element++
                        Pair(foundRange.start, foundRange.end)
                    }

                    NoMatch -> {
                        secondKindCount.element++
                        null
                    }
                }
                val noteDecorations = if (rangePair == null) {
                    emptyList()
                } else {
                    val start = rangePair.first
                    val end = rangePair.second
                    val color = activity.toStyleColor(note.styleId)
                    // A kind of 1 and every other kind take different calls, both given the same
                    // color and false.
                    val decodedStyle: Decoration.Style =
                        if (note.kind == 1) {
                            uz.e_2(color, false)
                        } else {
                            uz.c_2(color, false)
                        }
                    // A null or empty id falls back to an id built from the saved start offset,
                    // for example note-120 for start 120. Segment ids and the flag id are derived
                    // from this base.
                    val baseId = note.id?.takeIf { it.isNotEmpty() } ?: "note-${note.startOffset}"
                    val prefix = activity.textMapper?.getSpanRanges(note.href).orEmpty()
                    val suffix = activity.textMapper?.getSectionRanges(note.href).orEmpty()
                    // The mapper ranges are passed as exclusions. Each returned segment becomes
                    // its own decoration.
                    val segments =
                        ReadableTextUtils.getReadableSegments(
                            text = src,
                            start = start,
                            end = end,
                            excludedRanges = mapper,
                        )
                    val segmentDecorations = mutableListOf<Decoration>()
                    for ((index, segment) in segments.withIndex()) {
                        val segmentStart = segment.startOffset
                        val segmentEnd = segment.endOffset
                        val segmentText =
                            src.substring(startIndex = segmentStart, endIndex = segmentEnd)
                        // The displayed text is the segment formatted with the span and section
                        // ranges, then passed through resolveStrippedText.
                        val displayText = activity.resolveStrippedText(
                            ReadableTextUtils.formatIndentedLines(
                                segmentText,
                                segmentStart,
                                prefix,
                                suffix,
                            )
                        )
                        // The span ranges and the mapper ranges together are the ranges left out
                        // when counting the compact index.
                        val excludedRanges = prefix + mapper
                        // When a projection exists for the section ranges, the segment and the
                        // exclusions are mapped into the projected text before counting. A segment
                        // that does not map gets no index, and so no chapter context.
                        val projection = TextMatcher.projectionFor(src, suffix)
                        // Position of the segment counted in non-space characters of the displayed text.
                        val compactIndex: Int? =
                            if (projection == null) {
                                TextMatcher.compactIndexOf(src, segmentStart, excludedRanges)
                            } else {
                                val projectedRange = projection.mapRange(segmentStart..segmentEnd)
                                if (projectedRange == null) {
                                    null
                                } else {
                                    TextMatcher.compactIndexOf(
                                        projection.text,
                                        projectedRange.first,
                                        projection.mapRanges(excludedRanges),
                                    )
                                }
                            }
                        // Chapter context needs both the chapter text and an index. The displayed
                        // text is stripped of spaces so that it matches the chapter's non-space
                        // characters one by one.
                        val context =
                            if (chapterText != null && compactIndex != null) {
                                val compact = StringBuilder()
                                for (character in displayText) {
                                    if (!ReadableTextUtils.isSpaceOrNbsp(character)) {
                                        compact.append(character)
                                    }
                                }
                                findQuoteContext(chapterText, compact.toString(), compactIndex)
                            } else {
                                null
                            }
                        // Computed only when no chapter context was found. It supplies the bounds
                        // that resolveContext uses for the fallback before and after text.
                        val displayLineRange =
                            if (context == null)
                                ReadableTextUtils.getContextAround(
                                    text = src,
                                    segmentStart = segment.startOffset,
                                    segmentEnd = segmentEnd,
                                    excludedRanges = mapper,
                                )
                            else null
                        // Only the progression changes, derived from the segment start and the
                        // resource length. The other chapter location fields are kept.
                        val highlightLocations =
                            chapterLocator.locations.copy(
                                progression = TextMatcher.progressionOf(
                                    segmentStart,
                                    src.length,
                                )
                            )
                        // The before fallback starts from the segment start and drops an
                        // unpunctuated prefix. The after fallback below starts from the segment
                        // end and keeps it.
                        val before =
                            context?.before
                                ?: activity.resolveContext(
                                    text = src,
                                    href = note.href,
                                    lineStart = segment.startOffset,
                                    contentStart = displayLineRange!!.start,
                                    dropUnpunctuatedPrefix = true,
                                )
                        val after =
                            context?.after
                                ?: activity.resolveContext(
                                    text = src,
                                    href = note.href,
                                    lineStart = segment.endOffset,
                                    contentStart = displayLineRange!!.end,
                                    dropUnpunctuatedPrefix = false,
                                )
                        val remarkLocator =
                            chapterLocator.copy(
                                locations = highlightLocations,
                                text = Locator.Text(before, displayText, after),
                            )
                        // The first segment keeps the base id. Later segments get suffixes such as
                        // base#segment-1 and base#segment-2.
                        val id = if (index <= 0) baseId else "$baseId#segment-$index"
                        segmentDecorations.add(
                            Decoration(
                                id = id,
                                locator = remarkLocator,
                                style = decodedStyle,
                            )
                        )
                    }
                    segmentDecorations
                }
                // Only a note with at least one decoration can get a flag, and the flag is built
                // from its first segment.
                if (noteDecorations.isNotEmpty()) {
                    highlightDecorations.addAll(noteDecorations)
                    val mainDecoration = noteDecorations.first()
                    // The note flag is anchored on the first character of the highlighted text.
                    val anchorText =
                        if (note.note.isNotEmpty() && !note.isHidden) {
                            val hlText = mainDecoration.locator.text
                            val beforeContext = hlText.before
                            val selectedText = hlText.highlight.orEmpty()
                            val afterContext = hlText.after
                            if (selectedText.isEmpty()) {
                                null
                            } else {
                                // The split is by code point, so a surrogate pair stays whole. For
                                // the highlight "abc", the flag highlight is "a" and "bc" is put
                                // in front of the original after text.
                                val codePointLength = Character.charCount(selectedText.codePointAt(0))
                                val remainder = selectedText.substring(startIndex = codePointLength)
                                val flagHighlight =
                                    selectedText.substring(startIndex = 0, endIndex = codePointLength)
                                val nullableAfter =
                                    remainder + (afterContext ?: "")
                                // An after text that ends up empty is stored as null.
                                TextAnchor(
                                    before = beforeContext,
                                    highlight = flagHighlight,
                                    after = nullableAfter.takeIf { it.isNotEmpty() },
                                )
                            }
                        } else {
                            null
                        }
                    var flagLocator: Decoration? = null
                    if (anchorText != null) {
                        val id = mainDecoration.id
                        // Prefixing the first segment's id keeps the flag's id distinct from the
                        // highlight's id while still tied to it.
                        val flagId = "note-flag:$id"
                        val oldHTextLocator = mainDecoration.locator
                        val customLocator =
                            oldHTextLocator.copy(
                                text =
                                    Locator.Text(
                                        before = anchorText.before,
                                        highlight = anchorText.highlight,
                                        after = anchorText.after,
                                    )
                            )
                        val style = activity.toStyleColor(note.styleId)
                        flagLocator =
                            mainDecoration.copy(
                                id = flagId,
                                style = NoteFlagStyle(color = style),
                                locator = customLocator,
                            )
                    }
                    if (flagLocator != null) {
                        flagDecorations.add(flagLocator)
                    }
                }
            }
        }
        // Returns copies, so the caller does not share the lists built here.
        return Pair(
            first = highlightDecorations.toList(),
            second = flagDecorations.toList(),
        )
    }

    // Finds the quote in the chapter text starting at the compactIndex-th non-space character
    // and returns up to 128 characters of text on each side of it.
    private fun findQuoteContext(
        chapterText: String,
        strippedQuote: String,
        compactIndex: Int,
    ): QuoteContext? {
        // Empty text, an empty quote or a negative index gives no context.
        if (chapterText.isEmpty() || strippedQuote.isEmpty() || compactIndex < 0) {
            return null
        }
        var quoteStart = 0
        var counted = 0
        // Walks to the compactIndex-th non-space character, skipping spaces without counting them.
        // In "a b c", index 2 stops on c at position 4.
        while (quoteStart < chapterText.length) {
            if (ReadableTextUtils.isSpaceOrNbsp(chapterText[quoteStart])) {
                quoteStart++
                continue
            }
            if (counted == compactIndex) {
                break
            }
            counted++
            quoteStart++
        }
        // An index past the last non-space character gives null.
        if (quoteStart >= chapterText.length) {
            return null
        }
        var cursor = quoteStart
        var quoteEnd = quoteStart
        var matched = 0
        // Matches the quote against the chapter's non-space characters from that point, skipping
        // spaces, and the first mismatch gives null. quoteEnd is one past the last matched
        // character, so trailing spaces are not part of the quote.
        while (cursor < chapterText.length && matched < strippedQuote.length) {
            val character = chapterText[cursor]
            if (!ReadableTextUtils.isSpaceOrNbsp(character)) {
                if (character != strippedQuote[matched]) {
                    return null
                }
                matched++
                quoteEnd = cursor + 1
            }
            cursor++
        }
        // A quote that runs past the end of the chapter is not a match.
        if (matched < strippedQuote.length) {
            return null
        }
        // Clamping keeps both substrings inside the text when the quote lies near either end.
        val before = chapterText.substring(maxOf(quoteStart - 128, 0), quoteStart)
        val after = chapterText.substring(quoteEnd, minOf(quoteEnd + 128, chapterText.length))
        return QuoteContext(before, after)
    }
}
