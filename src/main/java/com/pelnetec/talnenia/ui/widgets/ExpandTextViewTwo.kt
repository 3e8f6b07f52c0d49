package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text shown collapsed to a few lines with an ellipsis; a tap expands it to its full length and
 * the next tap collapses it again. The click listener is told of each tap after the switch.
 */
class ExpandTextViewTwo(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    var collapsedLines: Int = DEFAULT_COLLAPSED_LINES
        set(value) {
            field = value
            if (!expanded) maxLines = value
        }

    var expanded: Boolean = false
        private set

    private var clickListener: View.OnClickListener? = null

    init {
        maxLines = collapsedLines
        ellipsize = TextUtils.TruncateAt.END
        super.setOnClickListener {
            setExpanded(!expanded)
            clickListener?.onClick(it)
        }
    }

    fun setExpanded(expand: Boolean) {
        expanded = expand
        maxLines = if (expand) Int.MAX_VALUE else collapsedLines
    }

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    companion object {
        const val DEFAULT_COLLAPSED_LINES = 3
    }
}
