/*
 * Turns a QuoteCardSpec into a share card in two passes. layoutCard measures all text with
 * StaticLayout and works out every rectangle for one of the four CardStyle themes. drawCard then
 * paints the background, optional image, calendar rows, card sheet or quote mark, body, source and
 * footer from that result. All sizes are defined on a 240 px base and multiplied by width/240.
 * render runs both passes on the IO dispatcher, writes a PNG to the cache and returns a
 * FileProvider URI, while QuoteCardView calls the same two methods for on-screen drawing. Across
 * calls the renderer keeps one piece of state, a single-entry QR bitmap cache.
 */
package app.quote

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2
import app.qr.QrBitmapFactory
import app.quote2.CardStyle
import app.quote2.QuoteCalendarDate
import app.quote2.QuoteCardSpec
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 分享卡片渲染器：先用 `StaticLayout` 算排版（[layoutCard]），再直接画到 Canvas 上（[drawCard]）。
 * 所有尺寸都以 240px 宽为基准，按实际宽度等比缩放。
 */
internal class QuoteCardRenderer(
    private val activity: QuoteImageEditorActivity,
    private val strings: QuoteCardStrings,
    /** 由日历日期给出日历主题下方的两行标签。 */
    private val layoutFactory: (QuoteCalendarDate) -> Pair<String, String>,
) {

    /** 按名称加载卡片配图。 */
    private val imageLoader: (String) -> Bitmap? = { name ->
        val resId = activity.resources.getIdentifier(name, "drawable", activity.packageName)
        if (resId != 0) BitmapFactory.decodeResource(activity.resources, resId) else null
    }

    /** `(content, sizePx) -> Bitmap?` 生成二维码位图。 */
    private val qrFactory: (String, Int) -> Bitmap? = { content, sizePx -> QrBitmapFactory.create(content, sizePx) }

    /** 上一次生成的二维码：(内容, 尺寸, 位图)。 */
    @Volatile
    private var cachedQr: Triple<String, Int, Bitmap?>? = null

    /**
     * Renders [spec] as a PNG card [width] px wide into the app cache ("quote_share/") and returns
     * its content URI for sharing; null when the image can't be written.
     */
    internal suspend fun render(spec: QuoteCardSpec, width: Int = 1080): Uri? = withContext(Dispatchers.IO) {
        val layout = layoutCard(spec, width)
        // Bitmap size comes from the layout frame: the full requested width and the rounded card
        // height that layoutCard computed.
        val bitmap = Bitmap.createBitmap(layout.frame.widthPx, layout.frame.heightPx, Bitmap.Config.ARGB_8888)
        try {
            drawCard(layout, Canvas(bitmap))
            val dir = File(activity.cacheDir, "quote_share").apply { mkdirs() }
            // The name is timestamped, so every call writes a new file into quote_share instead of
            // overwriting an earlier card.
            val file = File(dir, "quote_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            // Returns a content URI under the package's ".fileprovider" authority rather than the
            // file path, so other apps read the PNG through it.
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        } catch (e: IOException) {
            Logger2.w("QuoteCardRenderer: 卡片图片写入失败 ${e.message}")
            null
        } finally {
            // Runs on success and failure alike, after compress has finished; the returned URI
            // refers to the written file, not to this bitmap.
            bitmap.recycle()
        }
    }

    /** 只算排版 + 攒整张卡片的绘制数据，不真正画像素。宽度由调用方传入。 */
    internal fun layoutCard(spec: QuoteCardSpec, width: Int): QuoteCardLayout {
        val widthF = width.toFloat()
        // Base-to-pixel factor: at the default 1080 px width scale is 4.5, so a 20 px padding
        // becomes 90 px; at 240 px every size is drawn at its nominal value.
        val scale = widthF / 240f
        val isDark = spec.background.isDark
        val theme = spec.theme

        // 各主题的左右留白
        val outerPadding = (when (theme) {
            CardStyle.CLASSIC -> 20
            CardStyle.CALENDAR, CardStyle.PLAIN -> 24
            CardStyle.CARD -> 16
        }) * scale
        // 卡片主题下文字相对卡片容器的内边距
        val cardInset = if (theme == CardStyle.CARD) 16 * scale else 0f
        // Text column width after both outer paddings and the card inset, e.g. CLASSIC at 1080:
        // 1080 − 2·90 = 900 px; CARD: 1080 − 2·72 − 2·72 = 792 px. It is clamped to at least 1 px
        // so very narrow widths still give a usable layout width.
        val contentWidthPx = (widthF - 2 * outerPadding - 2 * cardInset).roundToInt().coerceAtLeast(1)

        val textColor = if (isDark) "#FFFFFF" else "#202327"
        val defaultTypeface = Typeface.DEFAULT
        val titleTextPaint = createTextPaint(spec.fontTier.bodySize * scale, textColor, defaultTypeface)
        // The body gets unlimited lines and no ellipsis, so its height grows with the text and
        // drives the card height below.
        val titleLayout = buildLayout(
            text = spec.text,
            paint = titleTextPaint,
            width = contentWidthPx,
            lineHeightPx = spec.fontTier.bodyLineHeight * scale,
            alignment = Layout.Alignment.ALIGN_NORMAL,
            maxLines = Int.MAX_VALUE,
        )
        // The source paint is scaled, grey on light backgrounds and white on dark; the dark-case
        // transparency is applied only at draw time.
        val authorTextPaint = createTextPaint(spec.fontTier.sourceSize * scale, if (isDark) "#FFFFFF" else "#A4A9B2", defaultTypeface)
        // 用未缩放的字号在基准坐标下测量来源文字，决定是否拆成两行
        val calendarPaint = createTextPaint(spec.fontTier.sourceSize.toFloat(), if (isDark) "#FFFFFF" else "#A4A9B2", defaultTypeface)

        // Available width converted back to base units to match calendarPaint's unscaled size,
        // e.g. 900 px / 4.5 = 200.
        val maxSourceWidth = contentWidthPx / scale
        val source = spec.source
        // Chooses how the source is broken. If fullText fits on one line it is used as is.
        // Otherwise, when there is a secondary part and primary and secondary each fit alone, they
        // are joined with a newline to give two lines. In every other case fullText is left to
        // wrap in the layout, which caps it at two lines with an ending ellipsis.
        val sourceDisplayText = if (Layout.getDesiredWidth(source.fullText(), calendarPaint) <= maxSourceWidth) {
            source.fullText()
        } else if (source.secondary.isNotEmpty()) {
            if (Layout.getDesiredWidth(source.primary, calendarPaint) <= maxSourceWidth &&
                Layout.getDesiredWidth(source.secondary, calendarPaint) <= maxSourceWidth
            ) {
                source.primary + "\n" + source.secondary
            } else {
                source.fullText()
            }
        } else {
            source.fullText()
        }
        // Each source line slot is 1.5 times the font size, e.g. size 12 at scale 4.5 gives 81 px
        // per line.
        val sourceLineHeightPx = spec.fontTier.sourceSize * 1.5f * scale
        val sourceLayout = buildLayout(
            text = sourceDisplayText,
            paint = authorTextPaint,
            width = contentWidthPx,
            lineHeightPx = sourceLineHeightPx,
            alignment = Layout.Alignment.ALIGN_OPPOSITE,
            maxLines = 2,
        )
        val titleTextHeight = titleLayout.height.toFloat()
        // Counted as whole line slots rather than layout.height, so a one-line source reserves
        // exactly one slot and a two-line source two.
        val authorTextHeight = sourceLayout.lineCount * sourceLineHeightPx
        // Half of the leading that buildLayout adds beyond the glyph height. drawCard shifts the
        // source down by this amount so the glyphs sit centred in their slot instead of at its
        // top.
        val sourceCenterOffsetY = (sourceLineHeightPx - (authorTextPaint.fontMetrics.descent - authorTextPaint.fontMetrics.ascent)) / 2f

        // The QR exists only when spec.qrUrl is set; it is generated at 40 base px (180 px at
        // scale 4.5) and cached. A null result from the factory lays out the footer as if there
        // were no QR.
        val qrBitmap = spec.qrUrl?.let { buildQrValues(it, (40 * scale).roundToInt()) }
        // 有二维码时页脚更高，二维码方块也取这个边长
        val footerHeight = (if (qrBitmap != null) 48 else 24) * scale
        // Floor for the card height: 320 base px, which is 1440 px at 1080 wide. Shorter content
        // leaves extra space instead of shrinking the card.
        val minimumCardHeight = 320 * scale

        // Per-theme values, assigned exactly once in each branch of the when below. lines carries
        // the pre-positioned calendar layouts and is empty for the other themes.
        val lines: List<Pair<StaticLayout, Float>>
        val footerAreaHeight: Float
        val footerSpacing: Float
        val contentTop: Float
        val bottomPadding: Float
        val imageRect: RectF?
        val calendarRect: RectF?
        val quoteMarkRect: RectF?
        when (theme) {
            // CLASSIC uses a full-width image band 128 base px tall at the top, with the body
            // starting 20 px below it. Its footer area is 24 px taller than the footer content,
            // leaving 12 px above and below, and it has no bottom padding.
            CardStyle.CLASSIC -> {
                bottomPadding = 0f
                imageRect = RectF(0f, 0f, widthF, 128 * scale)
                contentTop = imageRect.bottom + 20 * scale
                lines = emptyList()
                footerAreaHeight = 24 * scale + footerHeight
                quoteMarkRect = null
                footerSpacing = 12 * scale
                calendarRect = null
            }
            // CALENDAR stacks three centred layouts from the top: the zero-padded day (5 becomes
            // "05"), then the two labels from layoutFactory. Without a calendarDate all three are
            // empty strings.
            CardStyle.CALENDAR -> {
                val dayLineHeight = 40 * scale
                val dayPaint = createTextPaint(dayLineHeight, textColor, getMediumTypeface())
                val labelSize = 14f
                val labelPaint = createTextPaint(labelSize * scale, textColor, getMediumTypeface())
                val subLabelSize = 12f
                val subLabelPaint = createTextPaint(subLabelSize * scale, if (isDark) "#FFFFFF" else "#585C66", defaultTypeface)
                val calendarDate = spec.calendarDate
                val labels = calendarDate?.let { layoutFactory(it) }
                val dayText = calendarDate?.day?.toString()?.padStart(2, '0') ?: ""
                val dayLayout = buildLayout(
                    text = dayText,
                    paint = dayPaint,
                    width = contentWidthPx,
                    lineHeightPx = dayLineHeight,
                    alignment = Layout.Alignment.ALIGN_CENTER,
                    maxLines = Int.MAX_VALUE,
                )
                val labelLayout = buildLayout(
                    text = labels?.first ?: "",
                    paint = labelPaint,
                    width = contentWidthPx,
                    lineHeightPx = labelSize * 1.5f * scale,
                    alignment = Layout.Alignment.ALIGN_CENTER,
                    maxLines = Int.MAX_VALUE,
                )
                val subLabelLayout = buildLayout(
                    text = labels?.second ?: "",
                    paint = subLabelPaint,
                    width = contentWidthPx,
                    lineHeightPx = subLabelSize * 1.5f * scale,
                    alignment = Layout.Alignment.ALIGN_CENTER,
                    maxLines = Int.MAX_VALUE,
                )
                val dayTop = 32 * scale
                // Each row starts below the previous one's measured height: the label 8 px under
                // the day, the sub-label 4 px under the label (base px, scaled).
                val labelTop = 8 * scale + (dayLayout.height + dayTop)
                val subLabelTop = 4 * scale + (labelLayout.height + labelTop)
                lines = listOf(dayLayout to dayTop, labelLayout to labelTop, subLabelLayout to subLabelTop)
                // Spans the calendar block between the outer paddings, from the day row down to
                // the sub-label bottom. lines is non-empty only in this theme, which is when
                // drawCard uses this rect's left edge for the rows and its bottom for the divider.
                calendarRect = RectF(outerPadding, dayTop, widthF - outerPadding, subLabelTop + subLabelLayout.height)
                // 日历块下方留出与顶部等高的空白，再加一道分割线的厚度
                contentTop = max(1f, (scale * 0.5).toFloat()) + (calendarRect.bottom + dayTop)
                bottomPadding = 16 * scale
                footerSpacing = bottomPadding
                footerAreaHeight = footerHeight
                imageRect = null
                quoteMarkRect = null
            }
            // CARD sets contentTop here, but the title and source positions are recomputed from
            // the centred container in the CARD branch further down.
            CardStyle.CARD -> {
                bottomPadding = 16 * scale
                footerAreaHeight = footerHeight
                lines = emptyList()
                footerSpacing = bottomPadding
                contentTop = 32 * scale + cardInset
                imageRect = null
                calendarRect = null
                quoteMarkRect = null
            }
            CardStyle.PLAIN -> {
                // PLAIN reserves a 32 base px band for the opening quote mark, starting 32 px from
                // the top; the body starts directly under it.
                quoteMarkRect = RectF(outerPadding, 32 * scale, widthF - outerPadding, 64 * scale)
                contentTop = quoteMarkRect.bottom
                footerAreaHeight = footerHeight
                lines = emptyList()
                bottomPadding = 16 * scale
                footerSpacing = bottomPadding
                imageRect = null
                calendarRect = null
            }
        }

        // A fixed 20 base px gap separates body and source in every theme.
        val titleSourceSpacing = 20 * scale
        val contentLeft = outerPadding + cardInset
        val cardHeight: Float
        val cardRect: RectF?
        val titleRect: RectF
        val sourceRect: RectF
        if (theme == CardStyle.CARD) {
            // Container height is the text stack plus the inset above and below.
            val cardInnerHeight = 2 * cardInset + titleTextHeight + titleSourceSpacing + authorTextHeight
            val cardMargin = 32 * scale
            // Height is top margin + container + footer spacing + footer area + bottom padding,
            // but never below the minimum. ceil keeps fractional sums from cutting off the last
            // pixel row.
            cardHeight = ceil(
                max(
                    minimumCardHeight,
                    cardMargin + cardInnerHeight + footerSpacing + footerAreaHeight + bottomPadding,
                ),
            )
            // 卡片容器在顶部留白与页脚之间上下居中
            val cardTop = (cardHeight - cardMargin - bottomPadding - footerAreaHeight - footerSpacing - cardInnerHeight) / 2f + cardMargin
            // When the content alone exceeds the minimum, the centring term is zero and the
            // container starts exactly at cardMargin. Otherwise the extra height is split evenly
            // above and below it.
            cardRect = RectF(outerPadding, cardTop, widthF - outerPadding, cardInnerHeight + cardTop)
            val titleTop = cardTop + cardInset
            val contentRight = contentLeft + contentWidthPx
            titleRect = RectF(contentLeft, titleTop, contentRight, titleTop + titleTextHeight)
            val sourceTop = titleRect.bottom + titleSourceSpacing
            sourceRect = RectF(contentLeft, sourceTop, contentRight, sourceTop + authorTextHeight)
        } else {
            // Non-card themes hang the body from contentTop. The total adds the spacing, source,
            // footer spacing, footer area and bottom padding, again floored at the minimum.
            val titleBottom = contentTop + titleTextHeight
            cardHeight = ceil(
                max(
                    minimumCardHeight,
                    titleSourceSpacing + titleBottom + authorTextHeight + footerSpacing + footerAreaHeight + bottomPadding,
                ),
            )
            // 来源紧贴页脚上方
            val sourceBottom = cardHeight - bottomPadding - footerAreaHeight - footerSpacing
            val contentRight = contentLeft + contentWidthPx
            titleRect = RectF(contentLeft, contentTop, contentRight, titleBottom)
            // The source is anchored to the footer, not to the body, so when the minimum height
            // wins the free space opens up between body and source.
            sourceRect = RectF(contentLeft, sourceBottom - authorTextHeight, contentRight, sourceBottom)
            cardRect = null
        }

        // The footer area sits at the bottom, inset by bottomPadding: 0 for CLASSIC and 16 base px
        // for the other themes.
        val footerBottom = cardHeight - bottomPadding
        val qrAreaRect = RectF(outerPadding, footerBottom - footerAreaHeight, widthF - outerPadding, footerBottom)
        val qrRect = if (qrBitmap != null) {
            // The QR square has side footerHeight and is centred vertically in the footer area,
            // right-aligned to the outer padding. For example, CLASSIC with a QR at scale 4.5 has
            // a 324 px area and a 216 px square, leaving 54 px above it.
            val qrTop = (footerAreaHeight - footerHeight) / 2f + qrAreaRect.top
            val right = qrAreaRect.right
            RectF(right - footerHeight, qrTop, right, qrTop + footerHeight)
        } else {
            null
        }

        // Plain strings for each source line. An ellipsized line keeps its text up to the ellipsis
        // start plus "…"; other lines drop their trailing newline, which appears when primary and
        // secondary were joined.
        val sourceLines = (0 until sourceLayout.lineCount).map { index ->
            val lineStart = sourceLayout.getLineStart(index)
            if (sourceLayout.getEllipsisCount(index) > 0) {
                sourceLayout.text.subSequence(lineStart, sourceLayout.getEllipsisStart(index) + lineStart).toString() + "\u2026"
            } else {
                sourceLayout.text.subSequence(lineStart, sourceLayout.getLineEnd(index)).toString().trimEnd('\n')
            }
        }
        // Truncation is read from the last line only, and is false for a layout without lines.
        val sourceLayoutEllipsis = sourceLayout.lineCount > 0 && sourceLayout.getEllipsisCount(sourceLayout.lineCount - 1) > 0

        // Every rectangle is in final pixel coordinates. heightPx is the rounded card height and
        // is also what QuoteCardView reports as its measured height.
        val quoteCardFrame = QuoteCardFrame(
            widthPx = width,
            heightPx = cardHeight.roundToInt(),
            scale = scale,
            imageRect = imageRect,
            calendarRect = calendarRect,
            cardRect = cardRect,
            quoteMarkRect = quoteMarkRect,
            bodyRect = titleRect,
            bodyLineCount = titleLayout.lineCount,
            sourceRect = sourceRect,
            sourceLineCount = sourceLayout.lineCount,
            sourceLines = ArrayList(sourceLines),
            sourceTruncated = sourceLayoutEllipsis,
            footerRect = qrAreaRect,
            qrRect = qrRect,
        )
        // 深色背景上来源文字降到 0.6 透明度，浅色背景保持 1.0
        val authorAlpha = if (isDark) 0.6 else 1.0
        // The source alpha travels in bodyTextSize and the centring offset in sourceTextSize;
        // drawCard reads both back under those names.
        return QuoteCardLayout(
            spec = spec,
            frame = quoteCardFrame,
            bodyLayout = titleLayout,
            sourceLayout = sourceLayout,
            bodyTextSize = authorAlpha.toFloat(),
            sourceTextSize = sourceCenterOffsetY,
            lines = lines,
            bitmap = qrBitmap,
        )
    }

    /** 直接在画布上把一份 [QuoteCardLayout] 画成像素：背景/图片/装饰/文字/logo/二维码。 */
    internal fun drawCard(layout: QuoteCardLayout, canvas: Canvas) {
        val spec = layout.spec
        val sourceLayout = layout.sourceLayout
        val cardFrame = layout.frame
        val scale = cardFrame.scale
        val calendarRect = cardFrame.calendarRect
        val titleRect = cardFrame.bodyRect
        val w = cardFrame.widthPx.toFloat()
        val h = cardFrame.heightPx.toFloat()
        val background = spec.background
        val isDark = background.isDark

        // 背景：两端颜色不同时画竖向渐变，否则纯色
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The hex strings are compared as text. A gradient runs top to bottom over the full card
        // height and is clamped at both ends.
        if (background.fromHex != background.toHex) {
            bgPaint.shader = LinearGradient(
                0f, 0f, 0f, h,
                Color.parseColor(background.fromHex),
                Color.parseColor(background.toHex),
                Shader.TileMode.CLAMP,
            )
        } else {
            bgPaint.color = Color.parseColor(background.fromHex)
        }
        canvas.drawRect(0f, 0f, w, h, bgPaint)

        // Only CLASSIC sets imageRect. A missing asset name or an unknown drawable name leaves the
        // band showing just the background.
        cardFrame.imageRect?.let { imageRect ->
            val bitmap = spec.imageAssetName?.let { imageLoader(it) }

            // 居中裁剪填满目标区域，不拉伸变形
            if (bitmap != null) {
                // Scales by the larger ratio so the image covers the band, then crops the centre.
                // For example, a 1080×576 band with an 800×600 bitmap gives a factor of max(1.35,
                // 0.96) = 1.35, a source of 800×427 and a top offset of 86.
                val scaleFactor = max(imageRect.width() / bitmap.width, imageRect.height() / bitmap.height)
                val srcWidth = (imageRect.width() / scaleFactor).roundToInt().coerceIn(1, bitmap.width)
                val srcHeight = (imageRect.height() / scaleFactor).roundToInt().coerceIn(1, bitmap.height)
                val srcLeft = (bitmap.width - srcWidth) / 2
                val srcTop = (bitmap.height - srcHeight) / 2
                val srcRect = Rect(srcLeft, srcTop, srcLeft + srcWidth, srcTop + srcHeight)
                canvas.drawBitmap(bitmap, srcRect, imageRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            }
        }

        // 日历各行在排版阶段已算好纵坐标，这里只按日历区域左边画出来
        layout.lines.forEach { (lineLayout, yPx) ->
            drawLayout(canvas, lineLayout, calendarRect!!.left, yPx)
        }

        // Also only for CALENDAR: a centred bar 48 base px wide, 16 px below the calendar block,
        // inside the gap reserved by contentTop. It is black at 15% on light backgrounds and white
        // at 30% on dark.
        if (calendarRect != null) {
            val dividerTop = 16 * scale + calendarRect.bottom
            val halfWidth = 48 * scale / 2f
            val centerX = w / 2f
            canvas.drawRect(
                centerX - halfWidth,
                dividerTop,
                centerX + halfWidth,
                max(1f, (scale * 0.5).toFloat()) + dividerTop,
                createAlphaPaint(if (isDark) Color.WHITE else Color.BLACK, if (isDark) 0.3 else 0.15),
            )
        }

        // The CARD container is a rounded white sheet with a radius of 16 base px, at 60% opacity
        // on light backgrounds and 12% on dark, drawn before the text.
        cardFrame.cardRect?.let { cardRect ->
            val sheenRadiusPx = 16 * scale
            canvas.drawRoundRect(
                cardRect,
                sheenRadiusPx,
                sheenRadiusPx,
                createAlphaPaint(Color.parseColor("#FFFFFF"), if (isDark) 0.12 else 0.6),
            )
        }

        cardFrame.quoteMarkRect?.let { markRect ->
            val quoteMarkPaint = createTextPaint(40 * scale, "#FF8000", Typeface.SERIF)
            // The baseline is top minus ascent, so the top of the glyph's ascent lands on
            // markRect.top; only the rect's left and top are used.
            canvas.drawText("\u201C", markRect.left, markRect.top - quoteMarkPaint.fontMetrics.ascent, quoteMarkPaint)
        }

        val titleLayout = layout.bodyLayout
        drawLayout(canvas, titleLayout, titleRect.left, titleRect.top)

        // Alpha from layoutCard: 0.6 becomes 153 on dark backgrounds and 1.0 becomes 255 on light.
        // This sets the paint held by this layout, which layoutCard creates fresh on each call.
        sourceLayout.paint.alpha = (layout.bodyTextSize * 255).roundToInt()
        drawLayout(
            canvas,
            sourceLayout,
            cardFrame.sourceRect.left,
            cardFrame.sourceRect.top.plus(layout.sourceTextSize),
        )

        val qrRect = cardFrame.qrRect
        val footerRect = cardFrame.footerRect
        val qrBitmap = layout.bitmap
        val layoutHasQr = qrBitmap != null
        // 经典主题在页脚上方画一道细分割线
        if (spec.theme == CardStyle.PLAIN) {
            // A full-width hairline at the footer's top edge, max(1, scale/2) px thick, black at
            // 8%; it is drawn only for the PLAIN theme.
            val top = footerRect.top
            canvas.drawRect(0f, top, w, max(1f, (scale * 0.5).toFloat()) + top, createAlphaPaint(Color.BLACK, 0.08))
        }
        // Derived from QR presence the same way as footerHeight in layoutCard, then centred in
        // footerRect, which for CLASSIC is 24 base px taller.
        val footerContentHeight = (if (layoutHasQr) 48 else 24) * scale
        val footerTop = (footerRect.height() - footerContentHeight) / 2f + footerRect.top
        val logoSizePx = 24 * scale
        val logoTop = (footerContentHeight - logoSizePx) / 2f + footerTop
        // The logo is a 24 base px square, left-aligned and centred vertically in the footer
        // content band.
        val logoRect = RectF(footerRect.left, logoTop, footerRect.left + logoSizePx, logoTop + logoSizePx)
        val logoRadiusPx = 6 * scale
        // Clips to a rounded rect of radius 6 base px to round the drawable's corners; save and
        // restore keep the clip confined to the logo.
        ContextCompat.getDrawable(activity, R.drawable.app_logo)?.let { logoDrawable ->
            canvas.save()
            canvas.clipPath(Path().apply { addRoundRect(logoRect, logoRadiusPx, logoRadiusPx, Path.Direction.CW) })
            logoDrawable.bounds = Rect(
                logoRect.left.roundToInt(),
                logoRect.top.roundToInt(),
                logoRect.right.roundToInt(),
                logoRect.bottom.roundToInt(),
            )
            logoDrawable.draw(canvas)
            canvas.restore()
        }

        // The text column runs from 8 px right of the logo to 12 px left of the QR square, or to
        // the footer's right edge when there is no QR.
        val logoTextStartX = 8 * scale + (footerRect.left + logoSizePx)
        val textAreaEndX = qrRect?.left?.minus(12 * scale)
            ?: footerRect.right
        val logoLineHeightPx = 16 * scale
        // One 16 px line for the brand, or two when the QR hint follows; the block is centred in
        // the footer content band.
        val logoTextHeight = (if (layoutHasQr) 2 else 1) * logoLineHeightPx
        val logoStartY = (footerContentHeight - logoTextHeight) / 2f + footerTop
        val logoTextPaint = createTextPaint(12 * scale, if (isDark) "#FFFFFF" else "#202327", getMediumTypeface())
        // The brand name is capped at one line and ellipsized at the end when the column is too
        // narrow; its width is floored at 1 px.
        drawLayout(
            canvas,
            buildLayout(
                text = strings.brandName,
                paint = logoTextPaint,
                width = max(1, (textAreaEndX - logoTextStartX).roundToInt()),
                lineHeightPx = logoLineHeightPx,
                alignment = Layout.Alignment.ALIGN_NORMAL,
                maxLines = 1,
            ),
            logoTextStartX,
            logoStartY,
        )
        if (layoutHasQr) {
            val qrHintPaint = createTextPaint(10 * scale, if (isDark) "#FFFFFF" else "#585C66", Typeface.DEFAULT)
            // The hint is drawn at 80% opacity on dark backgrounds and opaque on light, one line
            // below the brand.
            qrHintPaint.alpha = ((if (isDark) 0.8 else 1.0) * 255).roundToInt()
            drawLayout(
                canvas,
                buildLayout(
                    text = strings.qrHint,
                    paint = qrHintPaint,
                    width = max(1, (textAreaEndX - logoTextStartX).roundToInt()),
                    lineHeightPx = logoLineHeightPx,
                    alignment = Layout.Alignment.ALIGN_NORMAL,
                    maxLines = 1,
                ),
                logoTextStartX,
                logoStartY + logoLineHeightPx,
            )
        }

        if (qrBitmap != null && qrRect != null) {
            // 纯白底，保证二维码在任何背景上都有足够的对比度
            canvas.drawRect(qrRect, createAlphaPaint(Color.parseColor("#FFFFFF"), 1.0))
            // 左上角取整并关闭位图过滤，让每个模块落在整像素上
            val qrLeft = qrRect.centerX().minus(qrBitmap.width / 2f).roundToInt().toFloat()
            // Snaps vertically the same way as horizontally. For example, a 180 px bitmap in a 216
            // px square centred at x = 908.5 gives 818.5, which rounds to 819.
            val qrTop = qrRect.centerY().minus(qrBitmap.height / 2f).roundToInt().toFloat()
            val qrPaint = Paint().apply { isFilterBitmap = false }
            canvas.drawBitmap(qrBitmap, qrLeft, qrTop, qrPaint)
        }
    }

    /** 所有文字类 [StaticLayout] 排版的统一入口——字号/颜色/宽度都由调用方算好传进来。 */
    private fun buildLayout(
        text: CharSequence,
        paint: TextPaint,
        width: Int,
        lineHeightPx: Float,
        alignment: Layout.Alignment,
        maxLines: Int,
    ): StaticLayout {
        val fontMetrics = paint.fontMetrics
        val baseLineHeight = fontMetrics.descent - fontMetrics.ascent
        // Adds lineHeightPx minus the font's ascent-to-descent height as extra spacing with
        // multiplier 1, so each line takes lineHeightPx. Turning includePad off keeps extra font
        // padding out of the height.
        val builder = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(alignment)
            .setIncludePad(false)
            .setLineSpacing(lineHeightPx - baseLineHeight, 1f)

        // Int.MAX_VALUE means unlimited lines with no ellipsis. Any other limit truncates with an
        // ending ellipsis, as the source (2 lines) and footer texts (1 line) use.
        if (maxLines != Int.MAX_VALUE) {
            builder.setMaxLines(maxLines).setEllipsize(TextUtils.TruncateAt.END)
        }
        return builder.build()
    }

    private fun createTextPaint(sizePx: Float, colorHex: String, typeface: Typeface): TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            textSize = sizePx
            color = Color.parseColor(colorHex)
            this.typeface = typeface
        }

    /**
     * Uses weight 600 from the default family on API 28 and above; earlier releases fall back to
     * the named medium sans-serif family.
     */
    private fun getMediumTypeface(): Typeface =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(Typeface.DEFAULT, 600, false)
        } else {
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

    /** 按内容与尺寸缓存二维码位图；生成失败时同样缓存，卡片按无码版式排版。 */
    private fun buildQrValues(qrCodeValues: String, qrCodeSizePx: Int): Bitmap? {
        // Single-entry cache: returns the stored bitmap, even a null one, when both content and
        // size match. Any other pair regenerates and replaces the entry, so a new width forces a
        // new QR.
        cachedQr?.let { (key, size, bitmap) ->
            if (key == qrCodeValues && size == qrCodeSizePx) return bitmap
        }
        val bitmap = qrFactory(qrCodeValues, qrCodeSizePx)
        if (bitmap == null) Logger2.w("QuoteCardRenderer: 书籍二维码生成失败，按无码版式降级 size=$qrCodeSizePx len=${qrCodeValues.length}")
        // The volatile field makes the new entry visible across threads. layoutCard runs both on
        // the IO dispatcher from render and from the view's measure and draw.
        cachedQr = Triple(qrCodeValues, qrCodeSizePx, bitmap)
        return bitmap
    }

    internal companion object {
        /** 抗锯齿纯色画笔，alpha 取 0..1。 */
        private fun createAlphaPaint(colorInt: Int, alpha: Double): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = colorInt
            // Alpha is given as 0..1, e.g. 0.15 becomes 38 and 0.6 becomes 153.
            this.alpha = (alpha * 255).roundToInt()
        }

        private fun drawLayout(canvas: Canvas, layout: StaticLayout, leftPx: Float, yPx: Float) {
            // The translate puts the layout's origin at (leftPx, yPx); restore undoes it so later
            // draws use untranslated coordinates.
            canvas.save()
            canvas.translate(leftPx, yPx)
            layout.draw(canvas)
            canvas.restore()
        }
    }
}
