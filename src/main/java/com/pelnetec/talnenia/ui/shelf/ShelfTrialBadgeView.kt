package com.pelnetec.talnenia.ui.shelf

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.shelf.BadgeState
import com.pelnetec.talnenia.R

/**
 * The badge on a shelf cover: the download progress of a trial ("42%") while it has one, else
 * the trial label. Hidden while the state shows no badge.
 */
class ShelfTrialBadgeView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /** The cover key of the item the badge was last bound to. */
    var cacheKey: String? = null
        private set

    init {
        val density = resources.displayMetrics.density
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        setPadding((6 * density).toInt(), (2 * density).toInt(), (6 * density).toInt(), (2 * density).toInt())
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#CC000000"))
            cornerRadius = 4 * density
        }
    }

    internal fun bind(state: BadgeState, cacheKey: String) {
        this.cacheKey = cacheKey
        if (!state.shouldShowBadge()) {
            visibility = GONE
            return
        }
        val progress = state.progressPercent
        text = if (progress != null) "$progress%" else context.getString(R.string.shelf_tab_trial)
        visibility = VISIBLE
    }
}
