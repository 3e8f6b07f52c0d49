/*
 * Draws an optional filled circle behind the image and, while the view is selected, a circular
 * outline, then lets the image view draw its content on top. The circle geometry comes from
 * onSizeChanged, and onDraw reuses one Paint for both passes, so each pass sets its own style,
 * width and color first. The colors, the outline width and the first selected state are read from
 * attributes once, at construction.
 */
package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.image.StyleableIds

class CircleBGImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var cx: Float = 0.toFloat()
    var cy: Float = 0.toFloat()
    var radius: Float = 0.toFloat()

    var bgColor: Int = 0

    var stokeColor: Int = 0
    var stokeSize: Float = 0.toFloat()

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.menuStyleIds)
            bgColor = typedArray.getColor(0, Color.WHITE)
            stokeColor = typedArray.getColor(2, Color.WHITE)
            stokeSize = typedArray.getDimension(3, 0f)
            isSelected = typedArray.getBoolean(1, false)
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {

        // bg
        if (bgColor != Color.WHITE) {
            paint.color = bgColor
            paint.style = Paint.Style.FILL
            canvas.drawCircle(cx + paddingLeft, cy + paddingTop, radius, paint)
        }

        // stoke
        if (isSelected && stokeSize > 0f) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = stokeSize
            paint.color = stokeColor
            canvas.drawCircle(cx + paddingLeft, cy + paddingTop, radius, paint)
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The center is relative to the content area and padding is added back in onDraw. For
        // example, width 100 and 10 padding on each side give cx 40, drawn at x 50 with a radius
        // of up to 40.
        cx = (w - paddingLeft - paddingRight) / 2.toFloat()
        cy = (h - paddingTop - paddingBottom) / 2.toFloat()
        radius = Math.min(cx, cy)
    }

}
