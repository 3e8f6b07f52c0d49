package app.ui4

import com.pelnetec.talnenia.ui.widgets.ExpandTextView

/**
 * Told when an [ExpandTextView] is expanded or collapsed.
 */
fun interface OnExpandStateChangeListener {
    fun onExpandStateChanged(view: ExpandTextView, expanded: Boolean)
}
