package app.chapters

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnetec.talnenia.R

/**
 * Draws a hairline between the rows of the in-book search results and, while [label] is set, a
 * footer line of text below the last row (e.g. "no more results").
 */
class SearchDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /** Footer text below the last row; null shows no footer and reserves no space for it. */
    var label: String? = null

    private val density = context.resources.displayMetrics.density
    private val dividerHeight = Math.max(1, (0.5f * density).toInt())
    private val footerHeight = (48 * density).toInt()

    private val dividerPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.text_color_gray_99)
        alpha = 0x33
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.text_color_gray_8A8A8A)
        textSize = 13 * context.resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, 0, dividerHeight)
        if (position == last && label != null) {
            outRect.bottom += footerHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val bottom = child.bottom + child.translationY
            c.drawRect(left, bottom, right, bottom + dividerHeight, dividerPaint)
            val text = label
            if (text != null && parent.getChildAdapterPosition(child) == last) {
                // Vertically centred in the footer slot reserved by getItemOffsets.
                val slotTop = bottom + dividerHeight
                val baseline = slotTop + footerHeight / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f
                c.drawText(text, (left + right) / 2f, baseline, labelPaint)
            }
        }
    }
}
