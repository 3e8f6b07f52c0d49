/*
 * Handles a failed author-detail load, acting only when the failing request's authorId still
 * equals the activity's current sequence value. With kind 0 it reports the failure, shows a toast
 * for ApiException2, shows a book count of 0 and closes the refresh header or footer. Any other
 * kind only reports, and only when authorId equals refreshSeq.
 */
package app.store

import app.analytics.OnceReporter
import app.error.ApiException2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.network2.ErrorWrapper
import ui.toast.ToastUtils
import app.diagnostics2.ResultKind

class AuthorDetailFailureHandler(
    val authorId: Long,
    val activity: AuthorDetailActivity,
    val tracker: OnceReporter?,
    val kind: Int
) : (Throwable) -> Unit {
    override fun invoke(e : Throwable) {
        when (kind) {
            0 -> {
                // A mismatch with loadMoreSeq drops the failure with no report and no UI change.
                if (this.authorId != this.activity.loadMoreSeq) {
                    return
                }
                if (tracker != null) {
                    tracker.report(ResultKind.FAILURE, ErrorWrapper.buildErrorTag(e))
                }
                // Other throwables still reset the count and close the layout, only without the
                // toast.
                if (e is ApiException2) {
                    ToastUtils.showShortToast(R.string.get_list_data_failure)
                }
                this.activity.numberTextView.text =
                    String.format(
                        this.activity.getString(R.string.author_book_number),
                        Integer.valueOf(0)
                    )
                this.activity.refreshLayout.closeHeaderOrFooter()
            }

            else -> {
                if (this.authorId == this.activity.refreshSeq) {
                    if (tracker != null) {
                        tracker.report(
                            ResultKind.FAILURE,
                            ErrorWrapper.buildErrorTag(e)
                        )
                    }
                }
            }
        }
        return
    }

}
