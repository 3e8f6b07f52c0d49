/*
 * Builds a title bar by inflating a fixed layout and exposing its back icon, centre title, left
 * title and right icon. When XML attributes are given, it reads them from
 * StyleableIds.toolbarStyleIds by index and uses them to set the title text, size, color, boldness
 * and maximum width, the back icon and whether that icon is shown. Clicking the back icon finishes
 * the hosting Activity.
 */
package com.pelnetec.talnenia.ui.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.pelnetec.talnenia.R
import app.image.StyleableIds

class CommTopTitleLayout(
    context: Context,
    attrs: AttributeSet?,
) : RelativeLayout(context, attrs) {
    val backImageView: ImageView

    val titleTextView: TextView

    val leftTitleTextView: TextView

    val rightImageView: ImageView

    /**
     * Set to true only when XML supplies a title color.
     */
    private var hasCustomTextColor = false

    init {
        View.inflate(context, R.layout.widget_comm_top_title_layout, this)
        backImageView = findViewById<ImageView>(R.id.top_title_back_ImageView)
        titleTextView = findViewById<TextView>(R.id.top_title_content_TextView)
        leftTitleTextView = findViewById<TextView>(R.id.top_title_left_TextView)
        rightImageView = findViewById<ImageView>(R.id.top_title_right_ImageView)
        if (attrs != null) {
            // The numeric indexes are positions in StyleableIds.toolbarStyleIds; the array is
            // recycled once all values are read and before any is applied.
            val styledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.toolbarStyleIds)
            val title = styledAttributes.getString(4)
            // A default of -1 marks a missing attribute, so the size is applied only when it is
            // set; the maximum width also needs a value above zero.
            val textSize =
                styledAttributes.getDimension(6, -1f)
            val textColor =
                styledAttributes.getColorStateList(5)
            val hideBackImg =
                styledAttributes.getBoolean(1, false)
            val titleMaxWidth =
                styledAttributes.getDimensionPixelSize(3, -1)
            val backIcon = styledAttributes.getDrawable(0)
            val isBold = styledAttributes.getBoolean(2, false)
            styledAttributes.recycle()
            setTitle(title)
            if (textSize != -1f) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            if (isBold) {
                // Bolds the title through its paint rather than by changing the typeface.
                titleTextView.paint.setFakeBoldText(true)
            }
            if (titleMaxWidth > 0) {
                titleTextView.maxWidth = titleMaxWidth
            }
            if (textColor != null) {
                titleTextView.setTextColor(textColor)
                hasCustomTextColor = true
            }
            if (backIcon != null) {
                backImageView.setImageDrawable(backIcon)
            }
            // The icon is shown unless hideBackImg is true; without attributes the layout's own
            // visibility is kept.
            backImageView.visibility = if (hideBackImg) View.GONE else View.VISIBLE
        }
        // Finishes the context only when it is an Activity itself; a wrapped context makes the
        // click do nothing.
        backImageView.setOnClickListener { (context as? Activity)?.finish() }
    }

    fun setTitle(title: String?) {
        titleTextView.text = title
    }

    fun setTitleRes(@StringRes titleRes: Int) {
        titleTextView.setText(titleRes)
    }

    fun setLeftTitle(title: String?) {
        // Example: null or "" hides the left title with GONE, and any other text shows it.
        leftTitleTextView.visibility =
            if (title == null || title.isEmpty()) GONE else VISIBLE
        leftTitleTextView.text = title
    }
}
