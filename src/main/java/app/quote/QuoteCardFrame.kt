/*
 * Holds a quote card's pixel size, its scale and each region's rectangle. The image, calendar,
 * card, quote-mark and QR rectangles may be null, while the body, source and footer rectangles are
 * always present.
 */
package app.quote

import android.graphics.RectF

internal data class QuoteCardFrame(
    val widthPx: Int,
    val heightPx: Int,
    val scale: Float,
    val imageRect: RectF?,
    val calendarRect: RectF?,
    val cardRect: RectF?,
    val quoteMarkRect: RectF?,
    val bodyRect: RectF,
    val bodyLineCount: Int,
    val sourceRect: RectF,
    val sourceLineCount: Int,
    val sourceLines: ArrayList<String>,
    val sourceTruncated: Boolean,
    val footerRect: RectF,
    val qrRect: RectF?
)
