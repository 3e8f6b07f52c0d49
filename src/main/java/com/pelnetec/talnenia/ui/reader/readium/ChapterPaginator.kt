/*
 * Counts the pages of a book's chapters, or forwards a composable call, depending on which
 * constructor built the object. In kind 0 each invoke gets a chapter index and its text, calls
 * state.onProgress, and writes into the shared textLengths and pageCounts arrays at that index. A
 * non-null cached array skips the matching work. Failures go out through callback and the two
 * BooleanRef flags that the caller also holds. Layout runs the text through an optional script
 * conversion, HtmlSpanParser and LineBreaker, then splits the lines into pages by height, while
 * kind 1 only passes its stored values back to the j_2 lambda.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import app.util9.ChineseConverter
import com.stripe.android.paymentsheet.ui.k0_2
import common.NightMode
import common.UserDataProvider
import g1.i_2
import g1.o_2
import html.HtmlSpanParser
import io.FontFamily
import kotlin.jvm.internal.Ref
import o1.j_2
import paging.PageCountState
import readerpage.ChapterLayout
import readerpage.ContentArea
import readerpage.ReaderBars
import readerpage.ReaderColors
import readerpage.ReaderFonts
import screen.ScreenInfo
import textlayout.LineBreaker
import textlayout.TextLine
import units.Dimens

/**
 * Kind 0 records text length and page count of one loaded chapter.
 * Kind 1 re-invokes a composable lambda with the same captured slots.
 */
class ChapterPaginator : (Any?, Any?) -> Unit {
    /**
     * Picks the branch of invoke: 0 from the first constructor, 1 from the second. The other
     * fields change meaning with it.
     */
    val kind: Int
    /**
     * Holds a PageCountState in kind 0 and the j_2 lambda in kind 1.
     */
    val state: Any
    /**
     * In kind 0, chapter indexes at or above this value are ignored; in kind 1 it holds the
     * changed value given to the second constructor.
     */
    val limit: Int
    val callback: Any?
    val input: Any?
    val cachedPageCounts: Any?
    val cachedTextLengths: Any?
    val textLengths: Any?
    val pageCounts: Any?
    val didStopLayout: Any?
    val chapterCallbackFailed: Any?

    constructor(
        state: PageCountState,
        limit: Int,
        callback: k0_2,
        input: ChapterPageCountsInput,
        cachedPageCounts: IntArray?,
        didStopLayout: Ref.BooleanRef,
        cachedTextLengths: IntArray?,
        chapterCallbackFailed: Ref.BooleanRef,
        textLengths: IntArray,
        pageCounts: IntArray,
    ) {
        kind = 0
        this.state = state
        this.limit = limit
        this.callback = callback
        this.input = input
        this.cachedPageCounts = cachedPageCounts
        this.didStopLayout = didStopLayout
        this.cachedTextLengths = cachedTextLengths
        this.chapterCallbackFailed = chapterCallbackFailed
        this.textLengths = textLengths
        this.pageCounts = pageCounts
    }

    /**
     * Stores p1 to p8 in the named fields only as slots; invoke hands them back to the lambda in
     * the same order, p1 through p8.
     */
    constructor(
        lambda: j_2,
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?,
        p6: Any?,
        p7: Any?,
        p8: Any?,
        changed: Int,
    ) {
        kind = 1
        state = lambda
        callback = p1
        input = p2
        cachedPageCounts = p3
        cachedTextLengths = p4
        textLengths = p5
        pageCounts = p6
        didStopLayout = p7
        chapterCallbackFailed = p8
        limit = changed
    }

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val state = state as PageCountState
                val callback = callback as k0_2
                val input = input as ChapterPageCountsInput
                val cachedPageCounts = cachedPageCounts as IntArray?
                val didStopLayout = didStopLayout as Ref.BooleanRef
                val cachedTextLengths = cachedTextLengths as IntArray?
                val chapterCallbackFailed = chapterCallbackFailed as Ref.BooleanRef
                val textLengths = textLengths as IntArray
                val pageCounts = pageCounts as IntArray
                // p1 is the chapter index into input.chapters and into both result arrays; p2 is
                // that chapter's text, which may be null.
                val resource = p1 as Int
                val text = p2 as String?
                state.onProgress()
                when {
                    // An index at or past limit gets nothing beyond the progress call above.
                    resource >= limit -> Unit

                    !text.isNullOrBlank() -> {
                        val chapter = input.chapters[resource]
                        // Lengths are extracted only when no cached lengths were given. If the
                        // extractor returns null, the chapter is reported as LEGACY_TEXT, the
                        // failure flag is set, and textLengths at that index is left as it was.
                        if (cachedTextLengths == null) {
                            val legacy: String? = state.textExtractor.extractText(chapter.href.url.toString(), text)
                            if (legacy == null) {
                                callback.invoke(resource, ChapterSourceKind.LEGACY_TEXT)
                                chapterCallbackFailed.element = true
                            } else {
                                textLengths[resource] = legacy.length
                            }
                        }
                        // Pages are counted only when there are no cached counts and only for
                        // indexes below input.layoutLimit; other chapters keep whatever pageCounts
                        // already holds.
                        if (cachedPageCounts == null && resource < input.layoutLimit) {
                            val settings = state.layoutSettings
                            val layout = ChapterLayout()
                            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
                            // A height that is not positive is read as ScreenInfo not yet set up,
                            // so it is initialised before its sizes are read.
                            if (ScreenInfo.screenHeight <= 0) {
                                ScreenInfo.init()
                            }
                            val screenHeight = ScreenInfo.screenHeight
                            val screenWidth = ScreenInfo.screenWidth
                            // Uses the longer screen side, so portrait and landscape give the same
                            // value; for 1080 by 2340 px it is 2340 minus 145 dp in px minus
                            // ReaderBars.totalHeight().
                            layout.pageHeight = (if (screenHeight < screenWidth) screenWidth else screenHeight) -
                                Dimens.dpToPx(145.0f) - ReaderBars.totalHeight()
                            layout.pageBreaks = ArrayList()
                            layout.text = ""
                            paint.textAlign = Paint.Align.LEFT
                            paint.isAntiAlias = true
                            paint.color = if (NightMode.isEnabled()) ReaderColors.nightText else ReaderColors.dayText
                            layout.bookId = settings.bookId
                            paint.textSize = settings.fontSize
                            // Any family value other than SERIF's falls back to the default
                            // typeface.
                            val typeface = if (settings.fontFamily == FontFamily.SERIF.value) {
                                ReaderFonts.serif
                            } else {
                                Typeface.DEFAULT
                            }
                            paint.typeface = typeface!!

                            // The first chapters may be a copyright page, which is laid out unstyled
                            val isCopyrightPage = if (resource <= 1) {
                                val title = chapter.title ?: ""
                                title.lowercase().contains("copyright") ||
                                    title.contains("\u7248\u6743") ||
                                    title.contains("\u7248\u6b0a")
                            } else {
                                false
                            }
                            // styled goes to both parse calls below, so a matched chapter is
                            // parsed with styling off.
                            val styled = !isCopyrightPage
                            val bodyLikeLayout = settings.bodyLikeLayout
                            layout.text = text

                            // The book's stored mode wins. Without a book id or a stored value the
                            // default is 1 when ReaderFonts.prefersTraditional() is true, else 0,
                            // and any exception gives 0.
                            layout.conversionMode = try {
                                val bookId = layout.bookId
                                val storedMode: Int? = if (!bookId.isNullOrEmpty()) {
                                    UserDataProvider.store().getConversionMode(bookId)
                                } else {
                                    null
                                }
                                val defaultMode = if (ReaderFonts.prefersTraditional()) 1 else 0
                                storedMode ?: defaultMode
                            } catch (e: Exception) {
                                0
                            }

                            // Guess the script of the chapter from its first 400 non-space characters
                            var condensed = Regex("\\s+").replace(layout.text, "")
                            // Text that is empty once whitespace is removed gives no guess; longer
                            // text is cut to its first 400 characters.
                            val detectedMode: Int? = if (condensed.length != 0) {
                                if (condensed.length > 400) {
                                    condensed = condensed.substring(0, 400)
                                }
                                // The sample is converted with mode 0 and with mode 1. The mode
                                // whose result has the smaller difference from the sample is taken
                                // as the script the text already uses, and a tie gives 0.
                                if (ChineseConverter.CHINESE_PATTERN.matcher(condensed).find()) {
                                    val simplified = ChineseConverter.convert(0, condensed)
                                    val traditional = ChineseConverter.convert(1, condensed)
                                    val simplifiedDifference = ChapterLayout.difference(condensed, simplified)
                                    if (ChapterLayout.difference(condensed, traditional) < simplifiedDifference) 1 else 0
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                            val conversionMode = layout.conversionMode
                            // Without a guess, the same default as above is used.
                            val detected = detectedMode ?: if (ReaderFonts.prefersTraditional()) 1 else 0
                            // The stored mode is read again here only to learn whether one exists;
                            // a failed read counts as none.
                            val storedMode: Int? = try {
                                val bookId = layout.bookId
                                if (bookId != null && bookId.length > 0) {
                                    UserDataProvider.store().getConversionMode(bookId)
                                } else {
                                    null
                                }
                            } catch (e: Exception) {
                                null
                            }
                            // For example, stored mode 1 on text detected as 0 is converted with
                            // mode 1, while a book with no stored mode is never converted.
                            val needsConversion = storedMode != null && conversionMode != detected
                            val displayText = if (needsConversion) {
                                ChineseConverter.convert(layout.conversionMode, text)
                            } else {
                                text
                            }

                            // Both layouts of a chapter use this paint, the same styled flag and
                            // the same bodyLikeLayout.
                            val spanned = HtmlSpanParser(paint).parse(displayText, styled, bodyLikeLayout)
                            // The spacing passed is the font's ascent height times 1.35, the same
                            // factor used for layout.lineHeight below.
                            val breaker = LineBreaker(paint, -paint.ascent() * 1.35f)
                            breaker.text = spanned
                            layout.lines = breaker.breakLines(ContentArea.width(), layout.pageHeight)
                            layout.applySourceLines(layout.lines)
                            // When the text was converted, applySourceLines is called a second
                            // time with lines broken from the unconverted text under identical
                            // settings.
                            if (needsConversion) {
                                val originalSpanned = HtmlSpanParser(paint).parse(text, styled, bodyLikeLayout)
                                val originalBreaker = LineBreaker(paint, -paint.ascent() * 1.35f)
                                originalBreaker.text = originalSpanned
                                layout.applySourceLines(originalBreaker.breakLines(ContentArea.width(), layout.pageHeight))
                            }
                            // For example, an ascent of -30 and a descent of 8 give (8 + 30) *
                            // 1.35 = 51.3.
                            layout.lineHeight = (paint.descent() - paint.ascent()) * 1.35f

                            // Mark paragraph boundaries and record running line heights
                            val lines = layout.lines
                            val lineHeight = layout.lineHeight
                            lines.cumulativeHeights = ArrayList()
                            var previousLine: TextLine? = null
                            // The first line starts a paragraph. Wherever paragraphIndex changes,
                            // the previous line ends one and the current line starts the next.
                            for (line in lines) {
                                if (previousLine == null) {
                                    line.startsParagraph = true
                                } else if (previousLine.paragraphIndex != line.paragraphIndex) {
                                    line.startsParagraph = true
                                    previousLine.endsParagraph = true
                                }
                                previousLine = line
                            }
                            // A running sum of each line's height, truncated to Int: heights of
                            // 40, 40 and 30 give 40, 80, 110.
                            var totalHeight = 0
                            for (line in lines) {
                                totalHeight += line.height(lineHeight).toInt()
                                lines.cumulativeHeights.add(totalHeight)
                            }

                            val pageBreaks = layout.pageBreaks
                            pageBreaks.clear()
                            // This is checked once over all lines and only turns on the image rule
                            // in the loop below.
                            val onlyBlankOrImages = layout.lines.all { it.isBlank() || it.isImage() }
                            var lineIndex = 0
                            var afterImage = false
                            var usedHeight = 0
                            for (line in layout.lines) {
                                val isImage = line.isImage()
                                // Chapters of images only put each following image on its own page
                                if (onlyBlankOrImages && afterImage && isImage) {
                                    pageBreaks.add(lineIndex)
                                    afterImage = false
                                    usedHeight = 0
                                }
                                usedHeight += line.height(layout.lineHeight).toInt()
                                // The overflowing line opens the next page, and its height starts
                                // the new count. With a page height of 100 and five lines of 40,
                                // breaks are added at indexes 2 and 4.
                                if (usedHeight > layout.pageHeight) {
                                    pageBreaks.add(lineIndex)
                                    usedHeight = line.height(layout.lineHeight).toInt()
                                    afterImage = isImage
                                } else if (isImage) {
                                    afterImage = true
                                }
                                lineIndex++
                            }
                            if (!pageBreaks.isEmpty()) {
                                val lastBreak = pageBreaks.last()
                                var position = lineIndex
                                // Close the last page only if it holds more than blank lines
                                while (position > lastBreak) {
                                    position--
                                    if (!layout.lines[position].isBlank() || layout.lines[position].isImage()) {
                                        pageBreaks.add(lineIndex)
                                        break
                                    }
                                }
                            } else {
                                // With no break at all, the whole chapter is one page, even when
                                // it has no lines.
                                pageBreaks.add(lineIndex)
                            }
                            // Each recorded break closes one page, so the count is the size of the
                            // list.
                            pageCounts[resource] = layout.pageBreaks.size
                        }
                    }

                    else -> {
                        // Null or blank text is reported as MISSING_XML.
                        callback.invoke(resource, ChapterSourceKind.MISSING_XML)
                        if (resource < input.layoutLimit && cachedPageCounts == null) {
                            // didStopLayout is set only if this chapter would have been laid out,
                            // and the failure flag only if its length was still to be computed.
                            didStopLayout.element = true
                        }
                        if (cachedTextLengths == null) {
                            chapterCallbackFailed.element = true
                        }
                    }
                }
            }

            else -> {
                // p1 is the composer and p2 goes unused. The stored changed value is passed
                // through i_2.J, then bit 0 is set by the or with 1.
                val composer = p1 as o_2
                (state as j_2).l(
                    callback,
                    input,
                    cachedPageCounts,
                    cachedTextLengths,
                    textLengths,
                    pageCounts,
                    didStopLayout,
                    chapterCallbackFailed,
                    composer,
                    i_2.J(limit) or 1
                )
            }
        }
    }
}
