/*
 * Draws a Drawable in place of a run of text, sized from the span data and the host view's content
 * width. getSize and draw both call computeBounds, so the reserved width matches the drawn width.
 * While drawable is null, the span still reserves space from textWidth and textHeight but draws
 * nothing.
 */
package app.store

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import com.pelnetec.talnenia.ui.widgets.ExpandTextView
import kotlin.math.roundToInt

/**
 * ReplacementSpan 實作：用 Drawable 取代文字佔位。
 *
 * 寬：`textWidth`（dp）> 0 時使用，否則用 drawable 原始寬度；上限為 host 的可用內容寬度。
 * 高：依 drawable 長寬比；drawable 未載入時用 `textHeight`（高寬比）。
 */
internal class DrawableSpan(
    val spanData: SizedLabel,
    val textView: ExpandTextView,
) : ReplacementSpan() {

    var drawable: Drawable? = null

    /**
     * 計算 span 的寬高；無法決定尺寸時回 (0, 0)。
     */
    private fun computeBounds(): Pair<Int, Int> {
        val density = textView.resources.displayMetrics.density
        val baseDrawable = drawable
        val hasIcon = (baseDrawable != null && baseDrawable.intrinsicWidth > 0 && baseDrawable.intrinsicHeight > 0)

        val rawWidth = spanData.textWidth
        val targetWidth = if (rawWidth > 0f) {
            rawWidth * density
        } else {
            // 沒 width 也沒 icon：回 (0, 0)
            if (!hasIcon) return 0 to 0
            baseDrawable!!.intrinsicWidth.toFloat()
        }

        val iconRatio = if (hasIcon) {
            baseDrawable!!.intrinsicHeight.toFloat() / baseDrawable.intrinsicWidth
        } else {
            spanData.textHeight.let { if (it > 0f) it else return 0 to 0 }
        }

        // 可用寬度：優先 getSpanContentWidth()，否則 view 寬扣掉左右 padding
        val viewWidth = textView.spanContentWidth.takeIf { it > 0 }
            ?: (textView.width - textView.compoundPaddingLeft - textView.compoundPaddingRight).coerceAtLeast(0)

        // Example: textWidth 100 at density 2 gives 200 px, and a 150 px content width caps w at
        // 150; a 40x60 drawable has ratio 1.5, which gives h 225.
        val w = kotlin.math.min(targetWidth, viewWidth.toFloat()).roundToInt()
        val h = (w * iconRatio).roundToInt()
        return w to h
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val (w, h) = computeBounds()
        // Top and ascent take the full height while descent and bottom stay at zero, so the image
        // sits entirely above the baseline and the line grows to fit it.
        fm?.let {
            it.top = -h
            it.ascent = -h
            it.descent = 0
            it.bottom = 0
        }
        return w
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        val d = drawable ?: return
        // 寬高與 getSize 相同：span width = computeBounds().first
        val (w, h) = computeBounds()
        if (w <= 0 || h <= 0) return
        // y is the baseline, so the bounds match the metrics set in getSize, with the bottom edge
        // on the baseline and the top h pixels above it.
        d.setBounds(x.toInt(), y - h, x.toInt() + w, y)
        d.draw(canvas)
    }
}
