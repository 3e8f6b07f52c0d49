/*
 * Inflates a loading layout made of a progress bar and a title text into itself, then tunes them
 * from attributes: an optional fixed size for the bar, a text color and a text size. Both children
 * are looked up once in the constructor and kept as public fields for callers to change later.
 */
package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import widgetres.StyleableAttrs
import com.pelnetec.talnenia.R

class WidgetLoadingLayout : LinearLayout {

    val progressBar: ProgressBar
    val textView: TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_loading_api_layout, this)
        progressBar = findViewById(R.id.loading_ProgressBar)
        textView = findViewById(R.id.loading_title_TextView)

        val attributes = context.obtainStyledAttributes(
            attrs, StyleableAttrs.loadingLayoutAttrs
        )
        // -1 marks an unset size; only positive values replace the inflated size, so zero also
        // leaves it unchanged.
        val progressBarWidth = attributes.getDimensionPixelOffset(3, -1)
        val progressBarHeight = attributes.getDimensionPixelOffset(2, -1)
        attributes.getDimension(0, -1f)
        attributes.getText(1)
        val textSize = attributes.getDimensionPixelSize(5, 16)
        val textSizeUnit =
            if (attributes.hasValue(5)) TypedValue.COMPLEX_UNIT_PX else TypedValue.COMPLEX_UNIT_SP
        val textColor = attributes.getColorStateList(4)
        attributes.recycle()

        val layoutParams = progressBar.layoutParams as LayoutParams
        if (progressBarWidth > 0) {
            layoutParams.width = progressBarWidth
        }
        if (progressBarHeight > 0) {
            layoutParams.height = progressBarHeight
        }

        // Assigning the params back is what makes the new size take effect, because setting layout
        // params requests a new layout.
        progressBar.layoutParams = layoutParams

        // Without the color attribute, the text keeps the color from the inflated layout.
        if (textColor != null) {
            textView.setTextColor(textColor)
        }
        // The size read from the attribute is applied in pixels; the default is applied in SP units.
        textView.setTextSize(textSizeUnit, textSize.toFloat())

    }


}
