/*
 * Fetches a page of books with the given params and pushes it into an AuthorDetailActivity. A
 * result that arrives after activity.loadMoreSeq has moved on is dropped. Otherwise it is
 * reported, then it replaces the adapter's list (mode 1) or extends it. The count label, the
 * load-more switch and the empty prompt are then set from the result.
 */
package app.store

import app.analytics.OnceReporter
import app.analytics.SharedCacheHolder
import android.view.View
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.tts4.SdkInitializer

class AuthorBooksLoader(
    private val params: HashMap<String, Any>,
    private val activity: AuthorDetailActivity,
    private val authorId: Long,
    private val loadState: OnceReporter?,
    private val loadMode: Int
) {

    suspend fun load() {
        val bookStoreHelper = SdkInitializer.requireSdk().bookStoreHelper
        val result = bookStoreHelper.refreshBooks(params)

        // When activity.loadMoreSeq no longer equals the value passed in as authorId, the response
        // is stale and returns before any reporting or view change.
        if (authorId != activity.loadMoreSeq) {
            return
        }

        with(SharedCacheHolder.cacheFactory) {
            // A null item list counts as 0. The last argument is true while result.page is below
            // result.pageSize, the same test that switches load-more on further down.
            recordCountEvent(
                loadState,
                result.items?.size ?: 0,
                result.total,
                result.page < result.pageSize
            )
        }

        // Mode 1 replaces the list. Any other mode appends, so a second batch of 20 after a first
        // of 20 gives 40 rows.
        if (loadMode == 1) {
            activity
                .itemDataAdapter
                .setItems(result.items.orEmpty().toMutableList<Any?>())
        } else {
            activity
                .itemDataAdapter
                .addItems(result.items.orEmpty().toMutableList<Any?>())
        }

        if (loadMode == 1) {
            activity
                .numberTextView
                .text = String.format(
                activity.getString(R.string.author_book_number),
                result.total
            )
        }

        activity
            .refreshLayout
            .isEnableLoadMore = result.page < result.pageSize

        // This check runs after the set or add, so an empty append keeps earlier rows visible and
        // the prompt hidden.
        if (activity.itemDataAdapter.itemCount == 0) {
            activity.emptyPromptTextView.visibility = View.VISIBLE
            activity.refreshLayout.visibility = View.GONE
        } else {
            activity.emptyPromptTextView.visibility = View.GONE
            activity.refreshLayout.visibility = View.VISIBLE
        }

        // Reached on every non-stale path, so the header or footer closes whichever one was open.
        activity.refreshLayout.closeHeaderOrFooter()
    }
}
