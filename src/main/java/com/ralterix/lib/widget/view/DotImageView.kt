/*
 * Shows an image and, when enabled, a filled circle drawn over it at a corner or at the centre.
 * The circle's size, colour, position and margins come from styled attributes. onSizeChanged
 * caches the view size that onDraw uses to place the circle. The public setters change the colour
 * or visibility and call invalidate so the next onDraw picks the change up.
 */
package com.ralterix.lib.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import widgetres.StyleableAttrs

class DotImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Used as the circle's radius, so the drawn dot is twice this value across.
     */
    private var dotSize = 5
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var showDot = false
    private val dotPosition: Int
    private var marginBottom = 0
    private var marginLeft = 0
    private var marginRight = 0
    private var marginTop = 0

    init {
        dotPaint.color = Color.RED
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.dotImageView)
        dotSize = typedArray.getDimensionPixelOffset(7, dotSize)
        val dotColor = typedArray.getColor(0, Color.RED)
        showDot = typedArray.getBoolean(8, showDot)
        dotPosition = typedArray.getInt(6, 0)
        marginBottom = typedArray.getDimensionPixelOffset(2, marginBottom)
        marginLeft = typedArray.getDimensionPixelOffset(3, marginLeft)
        marginRight = typedArray.getDimensionPixelOffset(4, marginRight)
        marginTop = typedArray.getDimensionPixelOffset(5, marginTop)

        val margins = typedArray.getDimensionPixelOffset(1, 0)
        // A non-zero shared margin replaces all four individual margins, even ones set explicitly.
        if (margins != 0) {
            marginTop = margins
            marginRight = margins
            marginLeft = margins
            marginBottom = margins
        }

        typedArray.recycle()

        dotPaint.color = dotColor
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showDot) {
            // This fallback is used for any position code not listed below. It is half the width
            // and height left after padding, not offset by the left or top padding.
            var centerX = ((viewWidth - paddingRight - paddingLeft) / 2).toFloat()
            var centerY = ((viewHeight - paddingTop - paddingBottom) / 2).toFloat()

            // 0: top right, 4: top left, 1: bottom right, 2: bottom left, 8: middle
            when (dotPosition) {
                0 -> {
                    // Placing the centre one radius in from padding plus margin puts the circle's
                    // edge exactly at that inset. For example, width 100, no padding, dotSize 5
                    // and marginRight 3 give centerX 92, so the right edge sits at 97.
                    centerX = (viewWidth - paddingRight - dotSize - marginRight).toFloat()
                    centerY = (paddingTop + dotSize + marginTop).toFloat()
                }
                4 -> {
                    centerX = (paddingLeft + dotSize + marginLeft).toFloat()
                    centerY = (paddingTop + dotSize + marginTop).toFloat()
                }
                1 -> {
                    centerX = (viewWidth - paddingRight - dotSize - marginRight).toFloat()
                    centerY = (viewHeight - paddingBottom - dotSize - marginBottom).toFloat()
                }
                2 -> {
                    centerX = (paddingLeft + dotSize + marginLeft).toFloat()
                    centerY = (viewHeight - paddingBottom - dotSize - marginBottom).toFloat()
                }
                8 -> {
                    // Unlike the fallback, this is the centre of the whole view and ignores
                    // padding and margins.
                    centerX = (viewWidth / 2).toFloat()
                    centerY = (viewHeight / 2).toFloat()
                }
            }

            canvas.drawCircle(centerX, centerY, dotSize.toFloat(), dotPaint)
        }
    }

    fun setDotColor(dotColor: Int) {
        dotPaint.color = dotColor
        invalidate()
    }

    /**
     * Takes a colour resource id rather than a colour value and resolves it through the context
     * before use.
     */
    fun setColorRes(colorRes: Int) {
        val color = context.getColor(colorRes)
        dotPaint.color = color
        invalidate()
    }

    /**
     * The stored flag is checked on every onDraw, so hiding the dot needs only a redraw.
     */
    fun setShowDot(isShowDot: Boolean) {
        showDot = isShowDot
        invalidate()
    }
}
