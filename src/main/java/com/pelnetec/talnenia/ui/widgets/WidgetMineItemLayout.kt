/*
 * Builds its three child views in code in init, so they exist and can be reached before any caller
 * uses them. The title's weight of 1 pushes the data text to the end edge, and setDataText only
 * sets that text.
 */
package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of the "mine" and account pages: an optional icon (android:src), the title
 * (android:text) and, at the end, a data text such as a count or the current value.
 */
class WidgetMineItemLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val iconImageView: ImageView = ImageView(context)
    val titleTextView: TextView = TextView(context)
    val dataTextView: TextView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        // Padding from XML is kept when either side is set; only when both are 0 do both sides get
        // 12 dp.
        if (paddingStart == 0 && paddingEnd == 0) {
            setPaddingRelative(gap, paddingTop, gap, paddingBottom)
        }
        addView(iconImageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // A width of 0 with weight 1 gives the title all the space the icon and the data text
        // leave.
        addView(titleTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = gap })
        addView(dataTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // android:src, android:text (ascending ids)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text))
        val icon = a.getDrawable(0)
        val title = a.getText(1)
        a.recycle()
        if (icon != null) {
            iconImageView.setImageDrawable(icon)
        } else {
            // Without an icon, the icon is removed from the layout and the title loses its 12 dp
            // start margin, so the title starts right at the padding.
            iconImageView.visibility = GONE
            (titleTextView.layoutParams as LayoutParams).marginStart = 0
        }
        titleTextView.text = title
    }

    fun setDataText(text: CharSequence?) {
        dataTextView.text = text
    }
}
