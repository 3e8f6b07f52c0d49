package app.reader.option

import android.view.View

/**
 * Click on one of the trial toolbar's items: 0 shelf, 1 search, 2 Chinese toggle, 3 notes,
 * 4 bookmark. Items 1-4 act as the full toolbar's buttons for the same action; the shelf item has
 * its own event.
 */
class ToolItemClickListener(
    val layout: ReaderToolbarLayout,
    val index: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> layout.onViewClickListener?.onViewEvent(layout.contentsImageView, "TRIAL_SHELF", 0)
            1 -> layout.onClick(layout.bookSearchImageView)
            2 -> layout.onClick(layout.chineseToggleImageView)
            3 -> layout.onClick(layout.bookNoteImageView)
            else -> layout.onClick(layout.bookmarkImageView)
        }
    }
}
