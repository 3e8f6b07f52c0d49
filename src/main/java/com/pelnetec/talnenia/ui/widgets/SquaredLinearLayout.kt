/*
 * Measures like a normal LinearLayout, then sets its height equal to the measured width, so the
 * layout always comes out square.
 */
package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SquaredLinearLayout(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
