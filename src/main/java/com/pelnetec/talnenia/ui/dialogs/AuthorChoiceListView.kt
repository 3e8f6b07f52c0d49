/*
 * A RecyclerView whose height is capped in onMeasure so it never fills the whole screen.
 */
package com.pelnetec.talnenia.ui.dialogs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnetec.talnenia.R
import app.util8.BaseValue

class AuthorChoiceListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    // Caps the height so 30% of the screen stays free, but never below one row's minimum height.
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightPixels = resources.displayMetrics.heightPixels
        val size =
            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) heightPixels else View.MeasureSpec.getSize(
                heightMeasureSpec
            )
        val dimension = getResources().getDimensionPixelSize(R.dimen.author_choice_row_min_height)
        // For example, with a screen 2000 px tall and no parent limit, 30% is 600 and maxHeight is
        // 1400. With a 500 px parent limit and a 120 px row minimum, 500 − 600 = −100, so the
        // height is raised to min(120, 500) = 120.
        val roundFloatToInt = BaseValue.roundFloatToInt(heightPixels * 0.3f)
        val min = Math.min(dimension, size)
        var maxHeight = size - roundFloatToInt
        if (maxHeight < min) {
            maxHeight = min
        }
        // Int.MIN_VALUE has the same bits as MeasureSpec.AT_MOST, so the list may be shorter than
        // maxHeight but never taller.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, Int.MIN_VALUE))
    }
}
