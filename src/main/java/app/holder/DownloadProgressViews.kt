package app.holder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnetec.talnenia.R

/**
 * The download overlay of a shelf row (holder_book_shelf_item_layout): the info container, the
 * cover mask, the not-downloaded icon and the status text come from the layout. The layout has no
 * progress bar or spinner, so both are created here and added to the info container, centred.
 */
class DownloadProgressViews(val root: View) {
    val downloadLayout: ConstraintLayout = root.findViewById(R.id.shelf_download_info_container_layout)
    val selectionMask: View = root.findViewById(R.id.shelf_mask_View)
    val notDownloadedIcon: ImageView = root.findViewById(R.id.shelf_book_status_ImageView)
    val statusText: TextView = root.findViewById(R.id.note_book_download_percent_TextView)

    val progressBar: ProgressBar =
        ProgressBar(root.context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            visibility = View.INVISIBLE
        }

    val loadingView: ProgressBar =
        ProgressBar(root.context, null, android.R.attr.progressBarStyleSmall).apply {
            isIndeterminate = true
            visibility = View.GONE
        }

    init {
        addCentred(progressBar, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        addCentred(loadingView, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    }

    private fun addCentred(view: View, width: Int) {
        val params = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        downloadLayout.addView(view, params)
    }
}
