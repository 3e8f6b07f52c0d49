/*
 * Finds where a highlighted snippet sits inside text whose stored (legacy) form differs from its
 * display form through replacement spans. buildAlignment applies the replacements and builds
 * boundary maps in both directions. locateHighlight searches the display text through
 * searchHighlight, checks the hit against an expected visible-character position with
 * countVisibleChars, and maps it back to legacy offsets. searchHighlight tries looser strategies
 * in turn: context-scored search when after-context exists, exact phrase with shrinking
 * before-context, plain search, search with non-printable characters stripped, and finally a fuzzy
 * scan that bridges excluded zones. Stripped searches keep an index array so hits map back to
 * original offsets.
 */
package app.locator

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object TextMatcher {

    /**
     * Characters counted as list bullets when they are the first printable character of a line in
     * searchHighlight's marker scan.
     */
    val bulletChars = arrayOf('\u25aa', '\u25ab', '\u25cf').toSet()

    /**
     * Returns text unchanged when it or matches is empty, or when no replacement survives
     * buildAlignment. Returns null when projectRange gives no range.
     */
    fun extractMatch(start: Int, text: String, matches: List<DisplayTextReplacement>): String? {
        if (text.isEmpty() || matches.isEmpty()) {
            return text
        }
        // The buffer must cover every replacement's absolute legacy range as well as the text
        // placed at start. Example: start 3, text "ab", a range ending at 9 gives max(10, 5) = 10
        // chars, with 'a' and 'b' at indices 3 and 4 and NUL elsewhere.
        val workingTextSize = maxOf(matches.maxOfOrNull { it.legacyRange.last + 1 } ?: return text, start + text.length)
        val placeholder = StringBuilder(workingTextSize).apply {
            repeat(workingTextSize) {
                append('\u0000')
            }
        }.toString()
        val workingText = placeholder.toCharArray().also {
            text.toCharArray().copyInto(it, destinationOffset = start, startIndex = 0, endIndex = text.length)
        }.let { String(it) }

        val alignment = buildAlignment(workingText, matches) ?: return text
        val projected = alignment.projectRange(IntRange(start, start + text.length)) ?: return null
        // The projected range's last is used as an exclusive substring end, matching the range
        // built above whose last is start + length.
        return alignment.text.substring(projected.first, projected.last)
    }


    /**
     * Applies non-overlapping replacements to legacyText and maps boundaries both ways. Boundary i
     * sits before char i, so each map has one entry more than its text; unmapped interior
     * boundaries hold -1. Example: "a&amp;b" with 1..5 -> "&" gives "a&b", display-to-legacy [0,
     * 1, 6, 7] and legacy-to-display [0, 1, -1, -1, -1, -1, 2, 3]. Returns null when no
     * replacement survives.
     */
    fun buildAlignment(legacyText: String, replacements: List<DisplayTextReplacement>): DisplayTextProjection? {
        // Only replacements lying wholly inside legacyText are kept; last is read as an inclusive
        // index.
        val sorted = replacements
            .filter { replacement ->
                val range = replacement.legacyRange
                range.first >= 0 && range.last >= range.first && range.last < legacyText.length
            }
            .sortedBy { it.legacyRange.first }

        // Greedy overlap removal: a replacement is kept only if it starts after the last kept one
        // ends. Example: 2..5 then 4..6 keeps only 2..5. With equal starts the stable sort keeps
        // the earlier one in the input list.
        val filtered = sorted.fold(mutableListOf<DisplayTextReplacement>()) { acc, replacement ->
            if (acc.isEmpty() || replacement.legacyRange.first > acc.last().legacyRange.last) {
                acc.add(replacement)
            }
            acc
        }
        if (filtered.isEmpty()) {
            return null
        }

        val displayBuilder = StringBuilder(legacyText.length)
        // Entry 0 maps display boundary 0 to legacy 0; every appended display char adds the entry
        // for the boundary after it.
        val displayToLegacy = arrayListOf(0)
        val legacyToDisplay = IntArray(legacyText.length + 1) { -1 }
        val projectedReplacements = mutableListOf<ProjectedReplacement>()
        var legacyIndex = 0

        filtered.forEach { replacement ->
            val originalRange = replacement.legacyRange
            val displayText = replacement.displayText
            // Untouched chars before the replacement are copied one at a time, filling both maps.
            while (legacyIndex < originalRange.first) {
                legacyToDisplay[legacyIndex] = displayBuilder.length
                displayBuilder.append(legacyText[legacyIndex])
                legacyIndex++
                displayToLegacy.add(legacyIndex)
            }
            legacyToDisplay[legacyIndex] = displayBuilder.length
            // legacyIndex jumps to the exclusive end of the replaced range, skipping its interior
            // boundaries, which keep -1.
            legacyIndex = originalRange.last + 1
            val rawDisplayStart = displayBuilder.length
            displayBuilder.append(displayText)
            // Adds the entries for display boundaries rawDisplayStart+1 through rawDisplayEnd; the
            // two ends are overwritten just below.
            repeat(displayText.length) {
                displayToLegacy.add(-1)
            }
            val rawDisplayEnd = displayBuilder.length
            legacyToDisplay[legacyIndex] = rawDisplayEnd
            // With an empty displayText, this line and the next write the same entry and the
            // second wins, so the collapsed boundary maps to the legacy end.
            displayToLegacy[rawDisplayStart] = originalRange.first
            displayToLegacy[rawDisplayEnd] = legacyIndex
            val replacementDisplayToLegacyOffsets = replacement.displayToLegacyOffsets
            val replacementLegacyToDisplayOffsets = replacement.legacyToDisplayOffsets
            // The per-replacement offset arrays are used only when sized exactly one entry per
            // display boundary and one per legacy boundary of the replaced range; otherwise
            // interior legacy boundaries stay -1.
            if (
                replacementDisplayToLegacyOffsets.size == displayText.length + 1 &&
                replacementLegacyToDisplayOffsets.size == legacyIndex - originalRange.first + 1
            ) {
                // Only interior legacy boundaries are refined; the two ends were already set. A
                // negative offset leaves -1. The display-side offsets are not applied to the map
                // here and are only stored with the projected replacement.
                replacementLegacyToDisplayOffsets.indices.forEach { localLegacyIndex ->
                    if (localLegacyIndex == 0 || localLegacyIndex == replacementLegacyToDisplayOffsets.lastIndex) {
                        return@forEach
                    }
                    val displayOffset = replacementLegacyToDisplayOffsets[localLegacyIndex]
                    if (displayOffset >= 0) {
                        legacyToDisplay[originalRange.first + localLegacyIndex] = rawDisplayStart + displayOffset
                    }
                }
            }
            // rawEnd is exclusive, while legacyRange.last was inclusive.
            projectedReplacements.add(
                ProjectedReplacement(
                    rawStart = originalRange.first,
                    rawEnd = originalRange.last + 1,
                    rawDisplayStart = rawDisplayStart,
                    rawDisplayEnd = rawDisplayEnd,
                    displayToLegacyOffsets = replacementDisplayToLegacyOffsets,
                    legacyToDisplayOffsets = replacementLegacyToDisplayOffsets
                )
            )
        }

        // Copies the tail after the last replacement.
        while (legacyIndex < legacyText.length) {
            legacyToDisplay[legacyIndex] = displayBuilder.length
            displayBuilder.append(legacyText[legacyIndex])
            legacyIndex++
            displayToLegacy.add(legacyIndex)
        }
        // The final boundary maps to the display length, so both arrays end with their texts'
        // lengths.
        legacyToDisplay[legacyIndex] = displayBuilder.length

        return DisplayTextProjection(
            text = displayBuilder.toString(),
            displayBoundaryToLegacy = displayToLegacy.toIntArray(),
            legacyBoundaryToDisplay = legacyToDisplay,
            replacements = projectedReplacements
        )
    }

    /**
     * Returns the string without non-printable chars and an array whose entry i is the original
     * index of stripped char i. The array keeps the original length, so entries past the stripped
     * length stay 0. Example: "a b" gives "ab" and [0, 2, 0].
     */
    fun String.stripNonPrintableChars(): Pair<String, IntArray> {
        val sb = StringBuilder(length)
        val offsets = IntArray(length)
        var strippedIndex = 0

        forEachIndexed { index, ch ->
            if (!ch.isNonPrintable()) {
                sb.append(ch)
                offsets[strippedIndex] = index
                strippedIndex++
            }
        }
        return sb.toString() to offsets
    }

    /**
     * Maps a stripped span back to the original text. The range's first is the original start, and
     * its last holds the exclusive end (the last char's original index plus one), so stripped
     * characters inside the span are covered. Example: mapping [0, 2, 3], start 1, length 2 gives
     * (2, 4).
     */
    fun mapStrippedRange(start: Int, length: Int, mapping: IntArray): IntRange {
        return IntRange(mapping[start], mapping[start + length - 1] + 1)
    }

    // Applies the transform, then decodes the basic named and numeric HTML entities.
    fun decodeEntities(transform: (String) -> String, text: String): String {
        val transformed = transform(text)
        // Without an ampersand there is nothing to decode.
        if (!transformed.contains('&')) {
            return transformed
        }
        // One pass only: "&amp;lt;" becomes "&lt;", not "<". Numeric entities that overflow Int or
        // are not valid code points stay as written.
        return Regex("&(?:apos|quot|amp|lt|gt|#(?:[xX][0-9A-Fa-f]+|[0-9]+));").replace(transformed) { match ->
            when (val entity = match.value) {
                "&apos;" -> "'"
                "&quot;" -> "\""
                "&amp;" -> "&"
                "&lt;" -> "<"
                "&gt;" -> ">"
                else -> {
                    // entity[2] is the char after "&#". Hex digits start at index 3, and the
                    // trailing semicolon is dropped.
                    val code = if (entity[2] == 'x' || entity[2] == 'X') {
                        entity.substring(3, entity.length - 1).toIntOrNull(16)
                    } else {
                        // Example: "&#65;" gives substring "65" and code 65. Values too large for
                        // Int give null, so the entity is kept.
                        entity.substring(2, entity.length - 1).toIntOrNull()
                    }
                    // Character.toChars yields two chars, a surrogate pair, for supplementary code
                    // points.
                    if (code != null && Character.isValidCodePoint(code)) String(Character.toChars(code)) else entity
                }
            }
        }
    }

    /**
     * Gives 0.0 when either argument is not positive and clamps at 1.0 when part exceeds total.
     * Example: 1 of 4 gives 0.25; 3 of 2 gives 1.0.
     */
    fun ratio(part: Int, total: Int): Double {
        if (total > 0 && part > 0) {
            return (part.toDouble() / total).coerceIn(0.0, 1.0)
        }
        return 0.0
    }

    /**
     * Space, tab and line breaks all count as non-printable because every char up to and including
     * ' ' does. The `until` ranges exclude their upper bounds.
     */
    fun Char.isNonPrintable(): Boolean {
        return this <= ' ' || this == '\u007f' || this == '\u200e' || this == '\u200f' ||
            this in '\u202a' until '\u202f' || this in '\u2066' until '\u206a'
    }

    /**
     * Searches the display form of legacyText and returns a legacy-coordinate match with LOCATED,
     * or no match with TEXT_NOT_FOUND or POSITION_MISMATCH. When buildAlignment gives null,
     * display text and ranges are the legacy ones unchanged. A second search runs through
     * reverseTransform only when the first finds no acceptable match.
     */
    fun locateHighlight(
        legacyText: String,
        htmlBefore: String?,
        highlight: String,
        nonReadableRanges: List<IntRange>,
        resultRanges: List<IntRange>,
        htmlAfter: String?,
        expectedPosition: Int?,
        reverseTransform: ((Char) -> Char)?,
        replacements: List<DisplayTextReplacement>
    ): WriteBackLocateResult {
        val alignment = buildAlignment(legacyText, replacements)
        val displayText = alignment?.text ?: legacyText
        val displayFilterRanges = alignment?.toDisplayRanges(nonReadableRanges) ?: nonReadableRanges
        val displayResultRanges = alignment?.toDisplayRanges(resultRanges) ?: resultRanges
        // This union is used both to count visible characters and as the search's filter ranges,
        // so position checks and searching skip the same zones.
        val displayFilteredRanges = displayResultRanges.plus(displayFilterRanges)

        // Maps a display range back to legacy offsets through projectRangeWithOffsets, passing
        // accessors for the raw fields of each projected replacement. If either end falls outside
        // the boundary array, or projection yields null, the display range itself is returned.
        fun buildResult(range: IntRange): WriteBackLocateResult {
            val legacyRange = if (alignment == null) {
                range
            } else {
                val start = range.first
                val end = range.last
                val boundaries = alignment.displayBoundaryToLegacy
                val projected = if (start >= 0 && start < boundaries.size && end >= 0 && end < boundaries.size) {
                    alignment.projectRangeWithOffsets(
                        start,
                        end,
                        boundaries,
                        { it.rawDisplayStart },
                        { it.rawDisplayEnd },
                        { it.rawStart },
                        { it.rawEnd },
                        { it.displayToLegacyOffsets }
                    )
                } else {
                    null
                }
                projected ?: range
            }
            // actualPosition is the visible-character count before the match start in the display
            // text, and is computed only when a position was expected.
            val position = expectedPosition?.let {
                countVisibleChars(displayText, range.first, displayFilteredRanges)
            }
            return WriteBackLocateResult(
                match = legacyRange,
                diagnostic = MatchDiagnostic.LOCATED,
                expectedPosition = expectedPosition,
                actualPosition = position
            )
        }

        // With no expected position any match is accepted. Otherwise the match must start after
        // exactly expectedPosition visible characters; a negative expectedPosition rejects every
        // match.
        fun findLocatedMatch(match: IntRange?): IntRange? {
            val best = match ?: return null
            return if (expectedPosition == null) {
                best
            } else {
                best.takeIf {
                    expectedPosition >= 0 && countVisibleChars(
                        displayText,
                        it.first,
                        displayFilteredRanges
                    ) == expectedPosition
                }
            }
        }

        val bestMatch = searchHighlight(
            displayText,
            htmlBefore,
            highlight,
            displayResultRanges.plus(displayFilterRanges),
            htmlAfter,
            expectedPosition
        )
        findLocatedMatch(bestMatch)?.let { return buildResult(it) }

        if (reverseTransform == null) {
            // TEXT_NOT_FOUND means nothing matched; POSITION_MISMATCH means a match failed the
            // position check, and actualPosition then reports where it was.
            val diagnostic = if (bestMatch == null) MatchDiagnostic.TEXT_NOT_FOUND else MatchDiagnostic.POSITION_MISMATCH
            return WriteBackLocateResult(
                match = null,
                diagnostic = diagnostic,
                expectedPosition = expectedPosition,
                actualPosition = bestMatch?.let { countVisibleChars(displayText, it.first, displayFilteredRanges) }
            )
        }

        // mapChars keeps lengths, so offsets found in the mapped text equal display offsets and
        // buildResult can map them without adjustment.
        val bestVerbatim = searchHighlight(
            displayText.mapChars(reverseTransform),
            htmlBefore?.mapChars(reverseTransform),
            highlight.mapChars(reverseTransform),
            displayResultRanges.plus(displayFilterRanges),
            htmlAfter?.mapChars(reverseTransform),
            expectedPosition
        )
        findLocatedMatch(bestVerbatim)?.let { return buildResult(it) }
        // The first-pass match is preferred when reporting where a rejected match sat.
        val fallbackMatch = bestMatch ?: bestVerbatim
        val diagnostic = if (fallbackMatch == null) {
            MatchDiagnostic.TEXT_NOT_FOUND
        } else {
            MatchDiagnostic.POSITION_MISMATCH
        }

        return WriteBackLocateResult(
            match = null,
            diagnostic = diagnostic,
            expectedPosition = expectedPosition,
            actualPosition = fallbackMatch?.let { countVisibleChars(displayText, it.first, displayFilteredRanges) }
        )
    }

    /**
     * Maps char by char, so the result has the same length as the receiver.
     */
    fun String.mapChars(transform: (Char) -> Char): String {
        return buildString(length) {
            this@mapChars.forEach {
                append(transform(it))
            }
        }
    }

    /**
     * Returns a range whose first is the start and whose last holds the exclusive end in text
     * coordinates, or null. Strategies run in a fixed order, and the first that yields a range
     * wins.
     */
    fun searchHighlight(
        text: String,
        htmlBefore: String?,
        highlightText: String,
        filterRanges: List<IntRange>,
        htmlAfter: String?,
        expectedPosition: Int?
    ): IntRange? {

        if (highlightText.isEmpty()) {
            return null
        }

        // The stripped highlight used by the before-context loop below.
        val highlightText2 = highlightText.filterNot { it.isNonPrintable() }

        // Runs only when htmlAfter is non-empty. An early return@image falls through to the later
        // strategies. Once two or more occurrences exist, this block returns a range or null
        // itself, so a tie that expectedPosition cannot settle ends the search with null.
        run image@{
            if (!htmlAfter.isNullOrEmpty()) {
                val (strippedText, indexMapping) = text.stripNonPrintableChars()
                val strippedHighlight = highlightText.filterNot { it.isNonPrintable() }
                if (strippedHighlight.isEmpty()) {
                    return@image
                }

                val candidates = mutableListOf<Int>()
                var fromIndex = 0

                // Advancing by one finds overlapping occurrences too: searching "aaa" for "aa"
                // yields 0 and 1.
                while (fromIndex <= strippedText.length - strippedHighlight.length) {
                    val pos = strippedText.indexOf(strippedHighlight, fromIndex)

                    if (pos < 0) {
                        break
                    }
                    candidates += pos
                    fromIndex = pos + 1
                }

                if (candidates.isEmpty()) {
                    return@image
                }

                // A single occurrence is returned without looking at context.
                if (candidates.size == 1) {
                    return mapStrippedRange(candidates.first(), strippedHighlight.length, indexMapping)
                }

                val maxAfterContext = 48
                // Context is the last 48 printable chars before and the first 48 after, both
                // stripped like the text.
                val beforeTokens = (htmlBefore ?: "").filterNot { it.isNonPrintable() }.takeLast(maxAfterContext)

                val afterTokens = htmlAfter.filterNot { it.isNonPrintable() }.take(maxAfterContext)

                // Score each occurrence by how much of the surrounding context matches.
                val bestRanges = candidates.map { position ->

                    val bStart = position + strippedHighlight.length

                    // Score is the longest suffix of the before-context that ends exactly at the
                    // candidate, tried from longest down. Example: context "xyab" with the text
                    // "…zab" before the hit gives 2.
                    val beforeScore = (minOf(
                        beforeTokens.length,
                        position
                    ).downTo(1).firstOrNull { len ->
                        strippedText.regionMatches(
                            thisOffset = position - len,
                            other = beforeTokens,
                            otherOffset = beforeTokens.length - len,
                            length = len,
                        )
                    } ?: 0)

                    // Same for the longest prefix of the after-context starting right after the
                    // hit.
                    val afterScore = (minOf(
                        afterTokens.length,
                        strippedText.length - bStart
                    ).downTo(1).firstOrNull { len ->
                        strippedText.regionMatches(
                            bStart,
                            afterTokens,
                            0,
                            len
                        )
                    } ?: 0)

                    position to (beforeScore + afterScore)

                }
                val bestScore = bestRanges.maxOf { it.second }

                val maxPos = bestRanges.filter { it.second == bestScore }

                // A single candidate with the top score wins only if that score is positive. With
                // all scores 0, maxPos holds every candidate.
                return if (bestScore > 0 && maxPos.size == 1) {

                    mapStrippedRange(maxPos.first().first, strippedHighlight.length, indexMapping)

                } else {

                    val positions = maxPos.map { it.first }

                    // expectedPosition is compared against stripped-text indices. The nearest tied
                    // candidate is taken only within 160 of it, and minBy keeps the first on equal
                    // distance.
                    val closest = if (expectedPosition != null && expectedPosition >= 0 && positions.isNotEmpty()) {
                        positions.minBy { abs(it - expectedPosition) }
                            .takeIf { abs(it - expectedPosition) <= 160 }
                    } else {
                        null
                    }

                    closest?.let { position ->
                        mapStrippedRange(position, strippedHighlight.length, indexMapping)
                    }
                }
            }
        }

        // Phrase search: the before-context plus the highlight must appear verbatim, and the
        // context is shortened each round.
        var remainingHtmlBefore = htmlBefore?.takeLast(48) ?: ""

        var strippedText: String? = null
        var indexMapping: IntArray? = null

        whileLoop@while (remainingHtmlBefore.isNotEmpty()) {
            val phrase = remainingHtmlBefore + highlightText
            val htmlBeforePos = text.indexOf(phrase)

            if (htmlBeforePos >= 0) {
                val position = htmlBeforePos + remainingHtmlBefore.length
                val end = position + highlightText.length
                return IntRange(position, end)
            }

            val htmlBeforeFiltered = remainingHtmlBefore.filterNot { it.isNonPrintable() }

            // The same phrase is retried with non-printable chars removed. The stripped text is
            // computed once and reused across rounds.
            if (htmlBeforeFiltered.isNotEmpty() && highlightText2.isNotEmpty()) {
                if (strippedText == null) {
                    val stripResult = text.stripNonPrintableChars()
                    strippedText = stripResult.first
                    indexMapping = stripResult.second
                }

                val filteredPhrase = htmlBeforeFiltered + highlightText2

                val htmlBeforePos2 = strippedText.indexOf(filteredPhrase)

                if (htmlBeforePos2 >= 0) {

                    val position = htmlBeforePos2 + htmlBeforeFiltered.length
                    val end = position + highlightText2.length

                    return IntRange(indexMapping!![position], indexMapping[end - 1] + 1)
                }
            }

            if (remainingHtmlBefore.length == 1) {
                break
            }

            // Keeps the later part, the chars nearest the highlight. Lengths go 48, 23, 11, 5, 2,
            // then empty, which ends the loop; a length of 1 breaks above.
            remainingHtmlBefore = remainingHtmlBefore.substring(remainingHtmlBefore.length / 2 + 1)
        }

        // With no context, the first exact occurrence is taken.
        val regularPos = text.indexOf(highlightText)

        if (regularPos >= 0) {
            val end = regularPos + highlightText.length
            return IntRange(regularPos, end)
        }

        // Stripped fallback: tries the full 48-char context once, then the highlight alone.
        val stripResult2 = text.stripNonPrintableChars()
        val strippedText2 = stripResult2.first
        val indexMapping2 = stripResult2.second

        val filteredHighlight = highlightText.filterNot { it.isNonPrintable() }
        val strippedHtmlBefore = htmlBefore?.takeLast(48)?.filterNot { it.isNonPrintable() } ?: ""

        if (filteredHighlight.isNotEmpty()) {

            val htmlBeforePos = if (strippedHtmlBefore.isNotEmpty()) {
                val phrase = strippedHtmlBefore + filteredHighlight
                strippedText2.indexOf(phrase)
            } else -1

            var position = if (strippedHtmlBefore.isNotEmpty() && htmlBeforePos >= 0) {
                htmlBeforePos + strippedHtmlBefore.length
            } else -1

            if (position < 0) {
                position = strippedText2.indexOf(filteredHighlight)
            }

            if (position >= 0) {
                val start = position
                val endExcl = position + filteredHighlight.length

                return IntRange(indexMapping2[start], indexMapping2[endExcl - 1] + 1)
            }
        }

        // Bullets and "N." numbering at the first visible position of each line.
        val nonPrintableRanges = mutableListOf<IntRange>()
        // Marker scan: at a line's first printable char, a bullet char, or one to four digits
        // followed by '.' and a printable char, becomes an excluded range. Example: "12.a" marks 0
        // until 3, but "12. a" is not marked because the space after the dot counts as
        // non-printable.
        var i = 0
        var atLineStart = true

        charLoop@while (i < text.length) {
            val c = text[i]

            if (c == '\n' || c == '\r') {
                i++
                atLineStart = true
                continue@charLoop
            }

            // Leading non-printable chars are skipped without ending the line-start state, so
            // indented markers are still seen.
            if (!atLineStart || c.isNonPrintable()) {
                i++
                continue@charLoop
            }

            var markerLength = 0

            if (c in bulletChars) {
                markerLength = 1
            } else {
                val numStart = i
                var numEnd = i

                // At most four digits are read, so "12345." is never a marker: the fifth char is a
                // digit, not '.'.
                digitLoop@while (numEnd < text.length && (numEnd - numStart) < 4) {
                    val digitChar = text[numEnd]
                    if (digitChar !in '0'..'9') {
                        break@digitLoop
                    }
                    numEnd++
                }

                if (numEnd != numStart && numEnd < text.length && text[numEnd] == '.') {
                    numEnd++
                    if (numEnd < text.length && !text[numEnd].isNonPrintable()) {
                        markerLength = numEnd - numStart
                    }
                }
            }

            if (markerLength > 0) {
                val markerEnd = i + markerLength
                nonPrintableRanges.add(i until markerEnd)
                i = markerEnd
            } else {
                i++
            }
            // Only the first printable char of each line is considered, whether or not it was a
            // marker.
            atLineStart = false
        }

        // With no markers and no filter ranges the fuzzy scan has nothing to bridge, so the search
        // ends with null.
        val filteredZones = nonPrintableRanges + filterRanges

        if (filteredZones.isEmpty()) {
            return null
        }

        val excludedChars = BooleanArray(text.length)

        // Zones are read with inclusive last and clamped to the text; zones wholly outside it mark
        // nothing.
        filteredZones.forEach { zone ->
            val zoneStart = max(0, zone.first)
            val zoneEnd = min(text.length - 1, zone.last)

            for (idx in zoneStart..zoneEnd) {
                excludedChars[idx] = true
            }
        }

        // The clean text holds printable, non-excluded chars, and charMap maps them back.
        // zoneBreaks[k] is true when an excluded char lay just before clean char k. Non-printable
        // chars outside zones are dropped without a break.
        val cleanText = StringBuilder(text.length)
        val charMap = IntArray(text.length)
        val zoneBreaks = BooleanArray(text.length + 1)
        var cleanIdx = 0
        var needZoneBreak = false

        for (origIdx in text.indices) {
            val ch = text[origIdx]

            if (excludedChars[origIdx]) {
                needZoneBreak = true
            } else if (!ch.isNonPrintable()) {
                cleanText.append(ch)
                charMap[cleanIdx] = origIdx
                zoneBreaks[cleanIdx] = needZoneBreak
                needZoneBreak = false
                cleanIdx++
            }
        }

        // The extra slot at the clean length records a zone at the very end, so a match may run up
        // to it.
        zoneBreaks[cleanIdx] = needZoneBreak
        val cleanedText = cleanText.toString()

        val filterHighlight = highlightText.filterNot { it.isNonPrintable() }

        if (filterHighlight.isEmpty()) {
            return null
        }

        val allCandidates = mutableListOf<IntRange>()

        // Each clean index is a start if it equals the highlight's first char or follows a zone
        // break. Collection stops at 8 candidates.
        outerLoop@for (searchStart in cleanedText.indices) {
            if (allCandidates.size >= 8) {
                break@outerLoop
            }

            val startChar = cleanedText[searchStart]
            val target = filterHighlight[0]
            val broken = zoneBreaks[searchStart]

            if (startChar != target && !broken) {
                continue@outerLoop
            }

            var textPos = searchStart
            var highlightPos = 0
            var matchStartIdx = -1
            var matchFound: IntRange? = null

            // Chars are matched in lockstep. At a zone break, up to 16 highlight chars are skipped
            // so that the next up to 3 text chars line up. Example: highlight "ab12cd" with "12"
            // excluded gives clean "abcd" and a break at 2; skip 2 aligns "cd", and the result is
            // the clean range 0..3.
            matchLoop@while (true) {
                if (highlightPos < filterHighlight.length) {
                    val textChar = if (textPos < cleanedText.length) cleanedText[textPos] else 0.toChar()

                    if (textPos >= cleanedText.length || textChar != filterHighlight[highlightPos] || zoneBreaks[textPos]) {
                        // A mismatch not at a zone break ends this attempt.
                        if (textPos > cleanedText.length || !zoneBreaks[textPos]) {
                            break@matchLoop
                        }

                        // At an excluded zone, skip up to 16 highlight chars until the text resumes matching.
                        var skipHighlight: Int
                        var foundSkip = false

                        skipLoop@for (offset in 0..16) {
                            skipHighlight = highlightPos + offset

                            if (skipHighlight > filterHighlight.length) {
                                break@skipLoop
                            }

                            // Skipping to the highlight's end completes the match, so a highlight
                            // whose tail lies in an excluded zone still matches.
                            if (skipHighlight == filterHighlight.length) {
                                highlightPos = filterHighlight.length
                                foundSkip = true
                                break@skipLoop
                            }

                            if (textPos >= cleanedText.length) {
                                continue@skipLoop
                            }

                            // Fewer than 3 chars are compared near the end of either string.
                            val maxCheck = min(3, min(cleanedText.length - textPos, filterHighlight.length - skipHighlight))

                            if (maxCheck <= 0) {
                                continue@skipLoop
                            }

                            val allMatch = (0 until maxCheck).all { j ->
                                cleanedText[textPos + j] == filterHighlight[skipHighlight + j]
                            }

                            // A confirmed alignment consumes only one text char; the rest are
                            // checked again by the main loop.
                            if (allMatch) {
                                if (matchStartIdx < 0) {
                                    matchStartIdx = textPos
                                }

                                textPos++
                                highlightPos = skipHighlight + 1
                                continue@matchLoop
                            }
                        }

                        if (foundSkip) {
                            continue@matchLoop
                        }

                        break@matchLoop
                    }

                    if (matchStartIdx < 0) {
                        matchStartIdx = textPos
                    }

                    textPos++
                    highlightPos++
                    continue@matchLoop
                }

                // matchFound is an inclusive clean range and exists only if at least one text char
                // matched.
                if (matchStartIdx >= 0) {
                    matchFound = IntRange(matchStartIdx, textPos - 1)
                }

                break@matchLoop
            }

            if (matchFound == null) {
                continue@outerLoop
            }

            // Only consecutive equal ranges are merged.
            if (allCandidates.lastOrNull() != matchFound) {
                allCandidates += matchFound
            }
        }

        if (allCandidates.isEmpty()) {
            return null
        }

        // Prefers the candidate directly preceded by the stripped before-context, shortening the
        // context by the same halving as above. Without such a candidate, the first candidate
        // wins.
        var chosenMatch: IntRange?
        var searchQuery = htmlBefore?.takeLast(48)?.filterNot { it.isNonPrintable() } ?: ""
        chosenMatch = null

        searchLoop@while (searchQuery.isNotEmpty() && chosenMatch == null) {
            for (candidate in allCandidates) {
                if (candidate.first >= searchQuery.length) {
                    val cleanStart = candidate.first - searchQuery.length
                    if (cleanedText.regionMatches(cleanStart, searchQuery, 0, searchQuery.length)) {
                        chosenMatch = candidate
                        break
                    }
                }
            }

            searchQuery = if (searchQuery.length == 1) "" else searchQuery.substring(searchQuery.length / 2 + 1)
        }

        val match = chosenMatch ?: allCandidates.first()

        // Converts the inclusive clean range to the original start and an exclusive end.
        return IntRange(charMap[match.first], charMap[match.last] + 1)
    }

    /**
     * Counts chars before endPos that are printable and outside every non-empty excluded range,
     * with last read as inclusive. endPos is clamped to the text. Example: "a b" with endPos 3 and
     * no ranges gives 2.
     */
    fun countVisibleChars(text: String, endPos: Int, excludedRanges: List<IntRange>): Int {

        val end = endPos.coerceIn(0, text.length)
        if (end == 0) return 0

        val filteredRanges = excludedRanges.filter { !it.isEmpty() }
            .sortedBy { it.first }

        var visibleCount = 0
        var idx = 0

        for (pos in 0 until end) {

            // Ranges ending before pos are passed by, and since pos only grows, idx never moves
            // back.
            while (idx < filteredRanges.size && filteredRanges[idx].last < pos) idx++

            val isExcluded = idx < filteredRanges.size &&
                pos in filteredRanges[idx].first..filteredRanges[idx].last

            if (!isExcluded && !text[pos].isNonPrintable()) visibleCount++
        }

        return visibleCount
    }

}
