package com.pelnetec.talnenia.ui.reader.readium

import app.text3.RangeSheet
import chapters.HtmlChapterDetector
import com.google.android.gms.internal.measurement.b4_2
import com.stripe.android.link.ui.inline.k_2
import com.stripe.android.ui.core.elements.m
import com.pelnetec.talnenia.drm.DrmSession
import app.navigator.Decoration
import app.navigator.DecorationStyle
import decorations.HighlightStyle
import app.navigator.TintDecorationStyle
import decorations.UnderlineStyle
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

object ReadiumUtils {
    /**
     * start is [book, chapter] or [book, chapter, verse]; end holds the parts after the dash.
     * Every covered verse gets value, with one setRange call per chapter.
     */
    fun addBookmarkRange(
        sheet: RangeSheet,
        start: ArrayList<String>,
        end: ArrayList<String>?,
        value: String,
        verseCountOf: m,
    ) {
        // An end that matches none of the shorthand shapes below is used as given, so it must then
        // hold at least book and chapter.
        var endParts: List<String>? = end
        val startChapter: Int = start.get(1).toInt()
        val startVerse: Int =
            if (start.size == 3) {
                start.get(2).toInt()
            } else {
                1
            }
        if (end != null && start.size >= 2) {
            val hasVerse = start.size >= 3
            // A same-book end of two parts keeps the start chapter: GEN.1.3-GEN.5 covers verses 3
            // to 5 of chapter 1.
            if (hasVerse && end.size == 2 && start.get(0).equals(end.get(0), true)) {
                endParts = listOf(start.get(0), start.get(1), end.get(1))
            } else if (hasVerse && end.size == 1) {
                endParts = listOf(start.get(0), start.get(1), end.get(0))
            } else if (!hasVerse && end.size == 1) {
                endParts = listOf(start.get(0), end.get(0))
            }
        }
        // With no end, a single verse is marked, which is verse 1 for a chapter-only start.
        if (endParts == null) {
            sheet.setRange(value, startChapter, startVerse, startVerse)
            return
        }
        val endChapter: Int = endParts.get(1).toInt()
        // An end without a verse runs to the last verse of its chapter.
        val endVerse: Int =
            if (endParts.size == 3) {
                endParts.get(2).toInt()
            } else {
                (verseCountOf.invoke(sheet.bookId, endChapter) as Number).toInt()
            }
        // An end chapter below the start chapter runs the loop zero times, so nothing is recorded.
        // Inner chapters span verse 1 to their full verse count.
        for (chapter in startChapter..endChapter) {
            val fromVerse: Int = if (chapter == startChapter) startVerse else 1
            val toVerse: Int =
                if (chapter == endChapter) {
                    endVerse
                } else {
                    (verseCountOf.invoke(sheet.bookId, chapter) as Number).toInt()
                }
            sheet.setRange(value, chapter, fromVerse, toVerse)
        }
    }

    fun handleBibleLink(
        sheets: ArrayList<RangeSheet>,
        value: String,
        link: String,
        verseCountOf: m,
    ) {
        if (link.startsWith("wdbible://bible/")) {
            // 16 is the length of the prefix.
            val path: String = link.substring(16)
            // A path with more than one dash gets no end part and is treated as a single position.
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
                // There is one sheet per book, matched case-insensitively. A new sheet is appended
                // only when none matches.
                val existing: RangeSheet? = sheets.firstOrNull { it.bookId.equals(startParts.get(0), true) }
                if (existing != null) {
                    addBookmarkRange(existing, startParts, endParts, value, verseCountOf)
                    return
                }
                val created = RangeSheet()
                created.rows = ArrayList()
                created.lastValue = ""
                created.bookId = startParts.get(0)
                addBookmarkRange(created, startParts, endParts, value, verseCountOf)
                sheets.add(created)
            }
        }
    }

    /**
     * pageIndex stays 0 when there are no pages or the progression is not above zero.
     */
    fun createLocator(
        href: String,
        progression: Double,
        pageCount: Int,
        exactProgression: Double?,
        endProgression: Double?,
    ): PageLocation {
        var pageCount = pageCount
        var pageIndex = 0
        if (pageCount < 0) {
            pageCount = 0
        }
        // Near-end exactProgression jumps to the last page only when endProgression is absent or
        // below 0.995. NaN and infinities fail the abs checks.
        if (pageCount > 0) {
            // 已接近末尾时直接定位到最后一页
            if ((endProgression == null || (abs(endProgression) <= Double.MAX_VALUE && !(endProgression >= 0.995))) &&
                exactProgression != null &&
                abs(exactProgression) <= Double.MAX_VALUE &&
                exactProgression >= 0.995
            ) {
                pageIndex = pageCount - 1
            } else if (abs(progression) <= Double.MAX_VALUE && !(progression <= 0.0)) {
                // For example, 10 pages at 0.42 gives floor(4.2) = 4.
                pageIndex = b4_2.l(floor(pageCount * progression).toInt(), 0, pageCount - 1)
            }
        }
        return PageLocation(href, progression, pageIndex, pageCount)
    }

    fun createInlineFragment(
        enabled: Boolean,
        source: ReaderContentSource,
        drmSession: DrmSession,
        callback: Function1<*, *>,
    ): k_2 {
        return k_2(
            enabled,
            source,
            HtmlChapterDetector::isHtmlChapter,
            callback,
            drmSession,
        )
    }

    /**
     * This is true past targetIndex, or on it and at the end. A negative target is never reached.
     */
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
        // Once endProgression reaches 0.995, only atEnd decides. A NaN endProgression also lands
        // here.
        if (endProgression != null && !(endProgression < 0.995)) {
            return atEnd
        }
        return (exactProgression ?: progression) >= 0.995
    }

    /**
     * This is true only for text that starts with a tag after trimming and contains <reference
     * anywhere.
     */
    fun isReferenceTag(html: String): Boolean {
        return html.contains("<reference") && html.trim().toString().startsWith("<")
    }

    /**
     * An empty list removes the key instead of storing it. Both paths return a new map and leave
     * current as it was.
     */
    fun withSearchHighlight(current: Map<String, Any?>, key: String, items: ArrayList<Any?>): Map<String, Any?> {
        if (items.isEmpty()) {
            return current - key
        }
        return current + (key to items)
    }

    /**
     * This uses the 8-bit channel at bit offset shift. Alpha 0 returns the channel unchanged, and
     * alpha 1 returns the multiplied value.
     */
    fun blendColor(alpha: Double, color: Int, shift: Int): Int {
        val channel = color ushr shift and 0xff
        return ((0x80FED7AA.toInt() ushr shift and 0xff) * channel / 255.0 * alpha + (1 - alpha) * channel).roundToInt()
    }

    /**
     * Decorations with any other style are dropped, and order is kept. Styles that are not
     * TintDecorationStyle get tint 0.
     */
    fun toDecorationItems(decorations: List<Decoration>): ArrayList<ResolvedReaderItem> {
        val list = ArrayList<ResolvedReaderItem>()
        for (decoration in decorations) {
            val style: DecorationStyle = decoration.style
            val type: AnnotationType? =
                if (style is NoteFlagStyle) {
                    AnnotationType.NOTE_FLAG
                } else if (style is SearchHighlightStyle) {
                    AnnotationType.SEARCH_HIGHLIGHT
                } else if (style is ColorOverlayStyle2) {
                    AnnotationType.COLOR_OVERLAY
                } else if (style is HighlightStyle) {
                    AnnotationType.HIGHLIGHT
                } else if (style is UnderlineStyle) {
                    AnnotationType.UNDERLINE
                } else {
                    null
                }
            val item: ResolvedReaderItem? =
                if (type != null) {
                    val id: String = decoration.id
                    val currentStyle: DecorationStyle = decoration.style
                    val tinted: TintDecorationStyle? =
                        if (currentStyle is TintDecorationStyle) {
                            currentStyle
                        } else {
                            null
                        }
                    ResolvedReaderItem(id, type, (if (tinted != null) tinted.tint else 0), decoration)
                } else {
                    null
                }
            if (item != null) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * When disabled, current is returned unchanged. Without page counts progress is by chapter, so
     * chapter 3 of last index 6 gives 3 * 100 / 6 = 50.
     */
    fun computePercentage(
        current: Int?,
        chapterIndex: Int,
        lastChapterIndex: Int,
        enabled: Boolean,
        chapterPageCounts: IntArray?,
        pageIndex: Int,
        atEnd: Boolean,
    ): Int? {
        if (!enabled) {
            return current
        }
        var percent: Int? = null
        run {
            if (lastChapterIndex >= 0 && chapterIndex >= 0 && chapterIndex <= lastChapterIndex) {
                if (chapterPageCounts == null) {
                    percent =
                        if (lastChapterIndex != 0) {
                            b4_2.l(chapterIndex * 100 / lastChapterIndex, 0, 100)
                        } else {
                            100
                        }
                } else if (chapterPageCounts.size > lastChapterIndex) {
                    var pagesBefore = 0
                    var totalPages = 0
                    for (index in 0..lastChapterIndex) {
                        val count = chapterPageCounts.get(index)
                        // Any chapter not yet measured (count zero or less) leaves percent null.
                        if (count <= 0) {
                            return@run
                        }
                        if (index < chapterIndex) {
                            pagesBefore += count
                        }
                        totalPages += count
                    }
                    // 最后一页对应 100%
                    totalPages--
                    percent =
                        if (totalPages > 0) {
                            // For example, counts [4, 6] at chapter 1, page 2 give (2 + 4) * 100 /
                            // 9 = 66.
                            b4_2.l(
                                (b4_2.l(pageIndex, 0, chapterPageCounts.get(chapterIndex) - 1) + pagesBefore) * 100 / totalPages,
                                0,
                                100,
                            )
                        } else {
                            // A book of one page in total is 100.
                            100
                        }
                }
            }
        }
        // atEnd forces 100 only for a valid chapter index. Otherwise the computed value, possibly
        // null, stands.
        if (!atEnd || lastChapterIndex < 0 || chapterIndex < 0 || chapterIndex > lastChapterIndex) {
            return percent
        }
        return 100
    }

    /**
     * This returns null for no chapters, too few counts, an out-of-range index, a negative count
     * or an empty book.
     */
    fun computeChapterProgress(
        chapterIndex: Int,
        offset: Int,
        chapterCharCounts: IntArray,
        lastChapterIndex: Int,
        lastChapterLimit: Int,
        atEnd: Boolean,
    ): Int? {
        val chapterCount = lastChapterIndex + 1
        if (lastChapterIndex < 0 || chapterCharCounts.size < chapterCount) return null
        if (chapterIndex !in 0 until chapterCount) return null

        // Long keeps the sums and the later * 100 from overflowing Int.
        var totalBookChars = 0L
        for (index in 0 until chapterCount) {
            var c = chapterCharCounts.get(index)
            if (c < 0) return null
            // 末章只计到 lastChapterLimit 为止
            if (index == lastChapterIndex && lastChapterLimit > 0) c = minOf(c, lastChapterLimit)
            totalBookChars += c.toLong()
        }
        if (totalBookChars <= 0L) return null
        // atEnd gives 100 only after the input checks pass.
        if (atEnd) return 100

        var charsBeforeChapter = 0L
        // Chapters before chapterIndex are never the last one, so they count in full.
        for (index in 0 until chapterIndex) {
            charsBeforeChapter += chapterCharCounts.get(index).toLong()
        }

        val chapterChars = chapterCharCounts.get(chapterIndex)
        val cap = if (chapterIndex == lastChapterIndex && lastChapterLimit > 0) minOf(chapterChars, lastChapterLimit) else chapterChars
        val charsReadInChapter = b4_2.l(offset, 0, cap).toLong()
        // For example, counts [1000, 3000] with lastChapterLimit 2000 give a total of 3000.
        // Chapter 1 at offset 500 then gives (1000 + 500) * 100 / 3000 = 50.
        val globalChars = charsBeforeChapter + charsReadInChapter
        return b4_2.l(((globalChars * 100) / totalBookChars).toInt(), 0, 100)
    }
}
