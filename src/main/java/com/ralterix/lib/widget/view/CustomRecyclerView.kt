/*
 * Configures a RecyclerView entirely from styled attributes. It picks a layout manager from a
 * style code, may add up to two CarouselDecoration instances built from margin, padding and
 * separator attributes, and may cap or expand the measured height. Attributes are read first and
 * applyLayout runs afterwards, because the flexbox style needs flexDirection and flexWrap.
 * applyLayout is public, so the layout can be switched after construction, and it keeps
 * layoutStyle in sync. In onMeasure, maxHeight takes precedence over wrapHeight.
 */
package com.ralterix.lib.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import widgetres.StyleableAttrs
import app.ui.recycler.CarouselConfig
import app.ui.recycler.CarouselDecoration

class CustomRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var layoutStyle = 0
    /**
     * -1 means no cap. Any other value is used by onMeasure as an upper bound in pixels.
     */
    private var maxHeight = -1
    private var flexDirection = 0
    private var flexWrap = 1
    private var wrapHeight = false

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.customRecyclerView)

            // Layout style and span count
            layoutStyle = typedArray.getInteger(12, 0)
            val decorationType = typedArray.getInteger(8, 0)
            val spanCount = typedArray.getInt(14, 1)

            // Margin
            val marginLeft = typedArray.getDimensionPixelOffset(11, DEFAULT_VALUE)
            val marginRight = typedArray.getDimensionPixelOffset(15, DEFAULT_VALUE)
            val marginTop = typedArray.getDimensionPixelOffset(4, DEFAULT_VALUE)

            // Padding
            val paddingLeft = typedArray.getDimensionPixelSize(1, DEFAULT_VALUE)
            val paddingTop = typedArray.getDimensionPixelSize(2, DEFAULT_VALUE)
            val paddingRight = typedArray.getDimensionPixelSize(3, DEFAULT_VALUE)
            val paddingBottom = typedArray.getDimensionPixelSize(0, DEFAULT_VALUE)

            // separator
            val separatorColor = typedArray.getColor(9, 0xFFFFFFFF.toInt())
            val itemSpace = typedArray.getDimensionPixelSize(10, -1)

            // Misc
            maxHeight = typedArray.getDimensionPixelOffset(13, -1)
            wrapHeight = typedArray.getBoolean(7, false)
            // These must be read before applyLayout, because style 6 passes them to
            // FilterFlexboxLayoutManager.
            flexDirection = typedArray.getInt(5, 0)
            flexWrap = typedArray.getInt(6, 1)

            typedArray.recycle()

            applyLayout(layoutStyle, spanCount)

            // Any positive left, right or top margin adds this decoration. Its headerWidth takes
            // the right margin and its footerWidth takes the left margin.
            if ((marginLeft > 0) || (marginRight > 0) || (marginTop > 0)) {
                addItemDecoration(CarouselDecoration(CarouselConfig().apply {
                    // spanCount and separatorType are assigned twice in this block, and the later
                    // assignments win. This decoration therefore gets the attribute span count and
                    // separator type 2.
                    this.spanCount = 1
                    this.separatorType = 1
                    // Light gray when no color is set
                    this.separatorColor = if (separatorColor == -1) 0xFFCCCCCC.toInt() else separatorColor
                    this.layoutStyle = this@CustomRecyclerView.layoutStyle
                    this.spanCount = spanCount
                    this.separatorWidth = itemSpace
                    this.separatorType = 2
                    this.headerWidth = marginRight
                    this.headerHeight = marginTop
                    this.footerWidth = marginLeft
                }))
            }

            // This is independent of the margin check, so both decorations can be added. Only this
            // one receives the padding values, and its final separatorType is 1.
            if (decorationType == 1) {
                addItemDecoration(CarouselDecoration(CarouselConfig().apply {
                    this.spanCount = 1
                    this.separatorType = 1
                    // Light gray when no color is set
                    this.separatorColor = if (separatorColor == -1) 0xFFCCCCCC.toInt() else separatorColor
                    this.layoutStyle = this@CustomRecyclerView.layoutStyle
                    this.spanCount = spanCount
                    this.paddingLeft = paddingLeft
                    this.paddingTop = paddingTop
                    this.paddingRight = paddingRight
                    this.paddingBottom = paddingBottom
                    this.separatorWidth = itemSpace
                    this.separatorType = decorationType
                    this.headerWidth = marginRight
                    this.headerHeight = marginTop
                    this.footerWidth = marginLeft
                }))
            }

        }
    }

    // 0: vertical list, 1: horizontal list, 2/3: vertical/horizontal grid,
    // 4/5: vertical/horizontal staggered grid, 6: flexbox
    fun applyLayout(style: Int, spanCount: Int) {
        // Vertical and horizontal variants share a span count. Any unrecognised style code falls
        // back to a vertical linear list.
        layoutManager = when (style) {
            1 -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            0 -> LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            3 -> GridLayoutManager(context, spanCount, RecyclerView.HORIZONTAL, false)
            2 -> GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
            5 -> StaggeredGridLayoutManager(spanCount, RecyclerView.HORIZONTAL)
            4 -> StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL)
            6 -> FilterFlexboxLayoutManager(context, flexDirection, flexWrap)
            else -> LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        layoutStyle = style
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when {
            maxHeight != -1 -> {
                // Under an unspecified height the list measures its content up to maxHeight.
                // Otherwise skips super.onMeasure and caps the height at maxHeight: spec 1200
                // with maxHeight 800 gives 800.
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
                } else {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), kotlin.math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight))
                }
            }
            // Int.MAX_VALUE shr 2 (536870911) fits in the 30-bit size field of a MeasureSpec. An
            // AT_MOST bound this large lets the list measure the full height of its content.
            wrapHeight -> super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
