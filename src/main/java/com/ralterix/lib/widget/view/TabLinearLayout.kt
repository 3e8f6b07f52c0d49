/*
 * Lays out tabs as a LinearLayout and draws an indicator bar under the child at currentPosition.
 * The bar can be shifted sideways by a fraction of that child's width. moveIndicator stores the
 * position and offset and redraws. setWillNotDraw(false) is needed because a ViewGroup skips
 * onDraw by default. A TabIndicatorHelper is created with this view.
 */
package com.ralterix.lib.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import widgetres.StyleableAttrs
import app.ui.recycler.OnItemSelectListener
import app.ui.recycler.TabIndicatorHelper

class TabLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var currentPosition: Int = 0
        private set
    private var positionOffset = 0f
    /**
     * Both initial values are replaced in init by the attribute values or their defaults (10 and
     * 0).
     */
    private var indicatorThickness: Int = 15
    private var indicatorWidth: Int = 100
    /**
     * Recomputed on every onDraw from indicatorWidth and the selected child's width.
     */
    var realIndicatorSize: Int = 0
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val pageChangeListener: TabIndicatorHelper = TabIndicatorHelper(this)
    private val bottomOffset: Int

    // The listener is not kept; the getter always returns null
    var onItemSelectListener: OnItemSelectListener?
        get() = null
        set(onItemClickListener) {
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.tabLinearLayout)
        indicatorThickness = typedArray.getDimensionPixelOffset(1, 10)
        indicatorWidth = typedArray.getDimensionPixelOffset(4, 0)
        bottomOffset = typedArray.getDimensionPixelOffset(2, 0)
        val color: Int = typedArray.getColor(0, -1)
        currentPosition = typedArray.getInteger(3, 0)
        typedArray.recycle()
        indicatorPaint.color = color
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (childCount > 0 && currentPosition >= 0 && currentPosition < childCount) {
            val childAt = getChildAt(currentPosition)
            // A negative width, or one wider than the child, means the bar uses the full child
            // width. For example, a 200px child with indicatorWidth 80 starts the bar 60px in, and
            // offset 0.5 moves it 100px further right.
            realIndicatorSize = if (indicatorWidth < 0 || indicatorWidth > childAt.width) childAt.width else indicatorWidth
            var left = (childAt.left + (childAt.width - realIndicatorSize) / 2).toFloat()
            left += positionOffset * childAt.width
            // The bar's bottom edge sits bottomOffset above the bottom padding, and the bar
            // extends upward by indicatorThickness.
            canvas.drawRect(left, (height - paddingBottom).toFloat() - bottomOffset - indicatorThickness, left + realIndicatorSize, (height - paddingBottom).toFloat() - bottomOffset, indicatorPaint)
        }
    }

    /** Puts the indicator under [position], shifted by [offset] child widths. */
    fun moveIndicator(position: Int, offset: Float) {
        currentPosition = position
        positionOffset = offset
        invalidate()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
