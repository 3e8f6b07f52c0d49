/*
 * Reserves a blank gap in text as wide as the view's collapseText plus 8dp, and draws nothing in
 * it.
 */
package app.ui4

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import com.pelnetec.talnenia.ui.widgets.ExpandTextView
import kotlin.math.ceil

class ExpandTextSpan(val expandTextView: ExpandTextView) : ReplacementSpan() {
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Copies the paint's metrics into fm so the line keeps the surrounding text's height.
        if (fm != null) {
            paint.getFontMetricsInt(fm)
        }
        // For example, a text width of 40px at density 2 gives 40 + 16 = 56, rounded up.
        return ceil(expandTextView.textPaint.measureText(expandTextView.collapseText) + 8 * expandTextView.resources.displayMetrics.density).toInt()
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
        paint: Paint
    ) {
        //不绘制
    }
}
