/*
 * Reader helpers that parse wdbible links into per-book verse ranges on RangeSheet objects and
 * check whether a position has reached the end of a target chapter. Others edit highlight maps and
 * blend a colour channel toward a fixed tint. handleBibleLink splits a link into start and end
 * parts and passes them to addBookmarkRange, which expands spans across chapters using
 * verseCountOf.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.text3.RangeSheet
import app.text3.Row
import kotlin.math.roundToInt

object ReadiumUtils {
    /**
     * Writes value over every verse from start to end, one setRange call per chapter. start holds
     * book, chapter and an optional verse. Short end forms are widened to book, chapter and verse
     * where a branch below matches. For example, start GEN,1,30 with end GEN,2,4 sets chapter 1
     * from verse 30 to its full count, then chapter 2 from verse 1 to 4.
     */
    fun addBookmarkRange(
        sheet: RangeSheet,
        start: ArrayList<String>,
        end: ArrayList<String>?,
        value: String,
        verseCountOf: (bookId: String, chapter: Int) -> Int,
    ) {
        var endParts: List<String>? = end
        // start must hold at least a book and a chapter; a missing verse means verse 1.
        val startChapter: Int = start.get(1).toInt()
        val startVerse: Int =
            if (start.size == 3) {
                start.get(2).toInt()
            } else {
                1
            }
        if (end != null && start.size >= 2) {
            val hasVerse = start.size >= 3
            if (hasVerse && end.size == 2 && start.get(0).equals(end.get(0), true)) {
                endParts = listOf(start.get(0), start.get(1), end.get(1))
            } else if (hasVerse && end.size == 1) {
                endParts = listOf(start.get(0), start.get(1), end.get(0))
            } else if (!hasVerse && end.size == 1) {
                endParts = listOf(start.get(0), end.get(0))
            }
        }
        // With no end, only the single start verse is set.
        if (endParts == null) {
            sheet.setRange(value, startChapter, startVerse, startVerse)
            return
        }
        val endChapter: Int = endParts.get(1).toInt()
        val endVerse: Int =
            if (endParts.size == 3) {
                endParts.get(2).toInt()
            } else {
                // An end without a verse covers its whole chapter.
                verseCountOf(sheet.name, endChapter)
            }
        // If the end chapter comes before the start chapter, the loop runs zero times and nothing
        // is set.
        for (chapter in startChapter..endChapter) {
            val fromVerse: Int = if (chapter == startChapter) startVerse else 1
            val toVerse: Int =
                if (chapter == endChapter) {
                    endVerse
                } else {
                    verseCountOf(sheet.name, chapter)
                }
            sheet.setRange(value, chapter, fromVerse, toVerse)
        }
    }

    fun handleBibleLink(
        sheets: ArrayList<RangeSheet>,
        value: String,
        link: String,
        verseCountOf: (bookId: String, chapter: Int) -> Int,
    ) {
        if (link.startsWith("wdbible://bible/")) {
            val path: String = link.substring(16)
            val rangeParts: List<String> = path.split("-")
            val startParts: ArrayList<String> =
                rangeParts.get(0).split(".").filterTo(ArrayList<String>()) { it.length > 0 }
            if (startParts.size >= 2) {
                val endParts: ArrayList<String>? =
                    if (rangeParts.size == 2) {
                        rangeParts.get(1).split(".").filterTo(ArrayList<String>()) { it.length > 0 }
                    } else {
                        null
                    }
                // Book names match ignoring case, so every link to a book adds rows to one sheet.
                // A new sheet is appended only when no sheet matches.
                val existing: RangeSheet? = sheets.firstOrNull { it.name.equals(startParts.get(0), true) }
                if (existing != null) {
                    addBookmarkRange(existing, startParts, endParts, value, verseCountOf)
                    return
                }
                val created = RangeSheet()
                created.rows = ArrayList<Row>()
                created.lastValue = ""
                created.name = startParts.get(0)
                addBookmarkRange(created, startParts, endParts, value, verseCountOf)
                sheets.add(created)
            }
        }
    }

    fun isPositionAtOrAfter(
        index: Int,
        targetIndex: Int,
        progression: Double,
        exactProgression: Double?,
        endProgression: Double?,
        atEnd: Boolean,
    ): Boolean {
        if (targetIndex == -1 || targetIndex < 0) {
            return false
        }
        if (index > targetIndex) {
            return true
        }
        if (index != targetIndex) {
            return false
        }
        // In the target chapter, an end progression of 0.995 or more makes atEnd decide the
        // result. Otherwise exactProgression, or progression when it is null, must reach 0.995.
        // For example, 0.996 gives true and 0.99 gives false.
        if (endProgression != null && !(endProgression < 0.995)) {
            return atEnd
        }
        return (exactProgression ?: progression) >= 0.995
    }

    fun isReferenceTag(html: String): Boolean {
        return html.contains("<reference") && html.trim().toString().startsWith("<")
    }

    fun withSearchHighlight(current: Map<String, Any?>, key: String, items: ArrayList<Any?>): Map<String, Any?> {
        if (items.isEmpty()) {
            // Both branches build a new map and leave current unchanged. An empty list removes the
            // key instead of storing it.
            return current - key
        }
        return current + (key to items)
    }

    fun blendColor(alpha: Double, color: Int, shift: Int): Int {
        // Extracts the 8-bit channel at the given shift, such as 16 for the red byte of an ARGB
        // colour.
        val channel = color ushr shift and 0xff
        // Mixes the channel, scaled by the tint's same byte over 255, with the original channel,
        // weighted alpha and 1 - alpha. For example, channel 255 with tint byte 0xFE and alpha 1
        // gives 254.
        return ((0x80FED7AA.toInt() ushr shift and 0xff) * channel / 255.0 * alpha + (1 - alpha) * channel).roundToInt()
    }
}
