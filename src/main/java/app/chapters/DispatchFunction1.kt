package app.chapters

import com.pelnetec.talnenia.ui.read.search.BookSearchActivity

/**
 * Completion of an in-book search request, told whether the request succeeded. [kind] 1 ends a
 * new search started from the search field (hides the loading dialog and picks the page to
 * show); any other kind ends a load-more of further result pages.
 */
class DispatchFunction1(private val activity: BookSearchActivity, private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (activity.isFinishing || activity.isDestroyed) return
        when (kind) {
            1 -> {
                if (activity.loadingDialog.isShowing) {
                    activity.loadingDialog.dismiss()
                }
                // Without results the empty page is shown; a failed request keeps the page as it is.
                if (success) {
                    activity.updateLoadState(true)
                    activity.showPage(
                        if (activity.getResultDataAdapter().itemCount > 0) BookSearchActivity.ViewState.RESULT_DATA
                        else BookSearchActivity.ViewState.NO_DATA
                    )
                }
            }
            else -> {
                activity.getResultRefreshLayout().finishLoadMore()
                activity.updateLoadState(success)
            }
        }
    }
}
