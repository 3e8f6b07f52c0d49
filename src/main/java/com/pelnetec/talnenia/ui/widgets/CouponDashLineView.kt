/*
 * Draws a vertical dashed line down the middle of a frame with a filled half-circle notch cut into
 * the top and bottom edges, as on a ticket stub. The colors, the dash pattern, the stroke width
 * and the notch radius are read from attributes once and baked into two Paints. onDraw takes the
 * current size each time, then draws both notches and the trimmed line between them.
 */
package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import app.image.StyleableIds

class CouponDashLineView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewWidth = 0
    private var viewHeight = 0

    private var strokeColor = 0
    private var fillColor = 0

    private var strokeWidth = 0f
    private var dashLength = 0f
    private var gapLength = 0f
    private var notchRadius = 0f

    init {
        attr?.let {
            val typedArray = context.obtainStyledAttributes(attr, StyleableIds.chipStyleIds)
            strokeColor = typedArray.getColor(2, 0)
            fillColor = typedArray.getColor(0, 0)
            strokeWidth = typedArray.getDimension(5, 0f)
            dashLength = typedArray.getDimension(3, 0f)
            gapLength = typedArray.getDimension(4, 0f)
            notchRadius = typedArray.getDimension(1, 0f)
            typedArray.recycle()
        }
        linePaint.apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = this@CouponDashLineView.strokeWidth
            pathEffect = DashPathEffect(floatArrayOf(dashLength, gapLength), 0f)

        }
        fillPaint.apply {
            color = fillColor
            style = Paint.Style.FILL
        }
        // FrameLayout skips its own onDraw by default, so without this neither the notches nor the
        // line would appear.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        viewWidth = this.width
        viewHeight = this.height
        //draw notch
        canvas.drawArc(
            (viewWidth / 2).toFloat() - notchRadius, -notchRadius,
            viewWidth / 2 + notchRadius, notchRadius, 0f, 180f, true, fillPaint
        )
        // The bottom notch's box is centered on the bottom edge, and a 360 degree sweep fills the
        // whole circle, only the upper half of which lies inside the view's bounds.
        canvas.drawArc(
            (viewWidth / 2).toFloat() - notchRadius, (viewHeight - notchRadius),
            viewWidth / 2 + notchRadius, viewHeight + notchRadius, 180f, 360f, true, fillPaint
        )
        // Trims the line so the dash pattern fits the space between the notches. For example,
        // height 100, notch 10, dash 6 and gap 4 give (100 - 20 + 4) % 10 = 4, so the line runs
        // from y 12 to y 88, half of it cut at each end.
        val remain = (viewHeight - notchRadius * 2 + gapLength) % (dashLength + gapLength)
        canvas.drawLine(
            viewWidth / 2f, notchRadius + remain / 2, viewWidth / 2f,
            viewHeight - notchRadius - remain / 2, linePaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }
}
