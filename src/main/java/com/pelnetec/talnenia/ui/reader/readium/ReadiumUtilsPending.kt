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

/** Members of ReadiumUtils that nothing in the app calls; moved out unchanged: they need HtmlChapterDetector, AnnotationType, ReaderContentSource and DrmSession, which exist nowhere, and the scrambled b4_2, k_2 and HighlightStyle/UnderlineStyle (out). */
private object ReadiumUtilsPending {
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
