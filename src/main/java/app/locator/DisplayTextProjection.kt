/*
 * Maps ranges between legacy boundary positions and positions in text. legacyBoundaryToDisplay
 * translates boundaries outside replacements, while each ProjectedReplacement carries its own
 * spans and finer offset table. projectRange feeds both into projectRangeWithOffsets, which reads
 * replacement fields through property references. toDisplayRanges converts legacy character ranges
 * to display ranges, and removeRanges uses them to delete characters from text. rangeOf is the
 * shared helper that turns two boundaries into an ordered range or null.
 */
package app.locator

import kotlin.jvm.internal.PropertyReference1Impl

public class DisplayTextProjection(
    public val text: String,
    public val displayBoundaryToLegacy: IntArray,
    public val legacyBoundaryToDisplay: IntArray,
    public val replacements: ArrayList<ProjectedReplacement>
) {
    // Maps the boundary range [start, end] through the replacements into one contiguous range, or null if it cannot be mapped.
    public fun projectRangeWithOffsets(start: Int, end: Int, offsets: IntArray, legacyStart: PropertyReference1Impl, legacyEnd: PropertyReference1Impl, displayStart: PropertyReference1Impl, displayEnd: PropertyReference1Impl, exactOffsets: PropertyReference1Impl): IntRange? {
        // Empty or reversed boundary spans have no projection.
        if (end <= start) return null
        // Display pieces for plain gaps and replacement overlaps are collected here and merged at
        // the end.
        val display = ArrayList<IntRange>()
        var cursor = start
        for (item in replacements) {
            val itemLegacyStart = (legacyStart.get(item) as Number).toInt()
            val itemLegacyEnd = (legacyEnd.get(item) as Number).toInt()
            // Skips replacements that do not overlap the half-open span [start, end).
            if (itemLegacyEnd <= start || itemLegacyStart >= end) continue
            val overlapStart = maxOf(start, itemLegacyStart)
            val overlapEnd = minOf(end, itemLegacyEnd)
            // Text between the cursor and this replacement maps through offsets; if both ends land
            // on the same display boundary, rangeOf yields null and the whole projection fails.
            if (cursor < overlapStart) {
                val chunk = rangeOf(offsets[cursor], offsets[overlapStart]) ?: return null
                display.add(chunk)
            }
            val mapped = exactOffsets.get(item) as IntArray
            val localStart = overlapStart - itemLegacyStart
            val localEnd = overlapEnd - itemLegacyStart
            // A table with one entry per legacy boundary lets a partial overlap map exactly,
            // relative to displayStart; a negative entry means no display position. Example: start
            // 2, end 8, replacement 4..6 at displayStart 4 with table [0, 1, 3], offsets[2]=2,
            // offsets[4]=4, offsets[6]=7 and offsets[8]=9 give pieces 2..4, 4..7 and 7..9.
            val mappedRange = if (mapped.size == itemLegacyEnd - itemLegacyStart + 1) {
                val mappedStart = mapped[localStart]
                val mappedEnd = mapped[localEnd]
                if (mappedStart < 0 || mappedEnd < 0) return null
                rangeOf((displayStart.get(item) as Number).toInt() + mappedStart, (displayStart.get(item) as Number).toInt() + mappedEnd)
            } else {
                // Without such a table, only a full overlap can be mapped, onto the whole display
                // span.
                if (overlapStart != itemLegacyStart || overlapEnd != itemLegacyEnd) return null
                rangeOf((displayStart.get(item) as Number).toInt(), (displayEnd.get(item) as Number).toInt())
            }
            mappedRange ?: return null
            display.add(mappedRange)
            // The next gap starts where this overlap ended.
            cursor = overlapEnd
        }
        // The remainder after the last overlapping replacement maps like a gap.
        if (cursor < end) {
            val tail = rangeOf(offsets[cursor], offsets[end]) ?: return null
            display.add(tail)
        }
        if (display.isEmpty()) return null
        // Sorted pieces merge only when each starts at or before the end so far; the example
        // pieces touch and merge to 2..9, while 2..4 followed by 5..7 would return null.
        val sorted = display.sortedBy { it.first }
        var merged = sorted.first().first
        var mergedEnd = sorted.first().last
        for (entry in sorted.drop(1)) {
            if (entry.first > mergedEnd) return null
            merged = minOf(merged, entry.first)
            mergedEnd = maxOf(mergedEnd, entry.last)
        }
        return IntRange(merged, mergedEnd)
    }

    public fun removeRanges(ranges: ArrayList<IntRange>): String {
        // No ranges returns text as is, without building the mask.
        if (ranges.isEmpty()) return text
        val removed = BooleanArray(text.length)
        // Removal marks display indices, so legacy ranges are converted first.
        val displayRanges = toDisplayRanges(ranges)
        for (range in displayRanges) {
            var index = range.first
            while (index <= range.last) {
                // Indices outside text are skipped instead of failing.
                if (index in removed.indices) {
                    removed[index] = true
                }
                // Breaking before the increment stops at last without overflowing when last is
                // Int.MAX_VALUE.
                if (index == range.last) break
                index++
            }
        }
        return buildString(text.length) {
            for ((index, char) in text.withIndex()) {
                if (!removed[index]) {
                    append(char)
                }
            }
        }
    }

    public fun toDisplayRanges(ranges: List<IntRange>): ArrayList<IntRange> {
        val out = ArrayList<IntRange>()
        for (range in ranges) {
            // A character range first..last covers boundaries first through last + 1, both clamped
            // into the table with end never below start. Example: table [0, 1, 1, 2, 3] and range
            // 1..2 map boundaries 1 and 3 to display 1 and 2, giving 1..1. An empty table makes
            // coerceIn throw.
            val start = range.first.coerceIn(0, legacyBoundaryToDisplay.size - 1)
            val end = (range.last + 1).coerceIn(start, legacyBoundaryToDisplay.size - 1)
            val displayStart = legacyBoundaryToDisplay[start]
            val displayEnd = legacyBoundaryToDisplay[end]
            // Ranges that map to no display characters are dropped.
            val chunk: IntRange? = if (displayEnd > displayStart) displayStart until displayEnd else null
            if (chunk != null) {
                out.add(chunk)
            }
        }
        return out
    }

    public fun projectRange(range: IntRange): IntRange? {
        val start = range.first
        val end = range.last
        // Both ends must be valid boundary indices; range.last is used as the end boundary, not as
        // an inclusive character index.
        if (start < 0 || start >= legacyBoundaryToDisplay.size || end < 0 || end >= legacyBoundaryToDisplay.size) return null
        return projectRangeWithOffsets(start, end, legacyBoundaryToDisplay, LegacyStartProperty, LegacyEndProperty, DisplayStartProperty, DisplayEndProperty, LegacyBoundaryToDisplayOffsetsProperty)
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayTextProjection) return false
        if (text != other.text) return false
        // Arrays compare by content; the replacement list compares element by element.
        if (!displayBoundaryToLegacy.contentEquals(other.displayBoundaryToLegacy)) return false
        if (!legacyBoundaryToDisplay.contentEquals(other.legacyBoundaryToDisplay)) return false
        if (replacements != other.replacements) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + displayBoundaryToLegacy.contentHashCode()
        result = 31 * result + legacyBoundaryToDisplay.contentHashCode()
        result = 31 * result + replacements.hashCode()
        return result
    }

    public override fun toString(): String {
        return "DisplayTextProjection(text=$text, displayBoundaryToLegacy=${java.util.Arrays.toString(displayBoundaryToLegacy)}, legacyBoundaryToDisplay=${java.util.Arrays.toString(legacyBoundaryToDisplay)}, replacements=$replacements)"
    }

    public companion object {


        public fun rangeOf(start: Int, end: Int): IntRange? {
            // A negative boundary or an empty span gives null; reversed inputs are reordered, so
            // rangeOf(5, 3) gives 3..5.
            if (start < 0 || end < 0 || start == end) return null
            return IntRange(minOf(start, end), maxOf(start, end))
        }
    }
}
