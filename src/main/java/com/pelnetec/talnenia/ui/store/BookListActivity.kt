/*
 * Shows a paged list of books, either for one category id or for a type key's suggestions,
 * depending on the intent extras. loadBooks runs on the activity's own MainScope. It appends each
 * result to the adapter, stops both refresh indicators and enables load-more only when a category
 * reply reports further pages. On failure it shows a toast for API errors, moves the page counter
 * back when needed, and stops the indicators. The scope is cancelled in onDestroy.
 */
package com.pelnetec.talnenia.ui.store

import app.download2.BookListAdapter
import android.os.Bundle
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.SdkInitializer
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.event.PurchaseEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.RefreshLayout
import ui.toast.ToastUtils
import analytics.Analytics

class BookListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {
    companion object {
        const val DEFAULT_INT = 0
    }

    lateinit var topTitleLayout: CommTopTitleLayout
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var dataAdapterItem: BookListAdapter

    /**
     * -100 is the marker for "no category extra"; it is also the value getLongExtra returns when
     * the extra is missing.
     */
    val defaultId = -100L
    var categoryId = defaultId
    var categoryName: String? = ""
    var typeKey: String? = ""
    /**
     * This is null when the extra is absent. A non-numeric string makes toLong throw a
     * NumberFormatException inside onCreate.
     */
    var lastPublishId: Long? = 0

    var pageIndex = 1

    /**
     * This scope is separate from lifecycleScope, so its jobs stop only when onDestroy cancels it.
     */
    private val loadScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_book_list_layout)
        topTitleLayout = findViewById(R.id.book_list_top_TitleLayout)
        dataRecyclerView = findViewById(R.id.book_list_data_RecyclerView)
        refreshLayout = findViewById(R.id.book_list_SmartRefreshLayout)
        dataAdapterItem = BookListAdapter(false)
        dataRecyclerView.adapter = dataAdapterItem
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)

        categoryName = intent.getStringExtra("CategoryName")
        typeKey = intent.getStringExtra("TypeKey")
        lastPublishId = intent.getStringExtra("LastPublishId")?.toLong()

        categoryId = intent.getLongExtra("CategoryId", defaultId)
        // The analytics event is logged only when a real category id was passed.
        if (categoryId != defaultId) {
            Analytics.logEvent("V1_Product_Category", "CategoryId", categoryId.toString())
        }
        if (categoryId != defaultId) {
            topTitleLayout.setTitle(categoryName)
            loadBooks(pageIndex)
        } else {
            // With neither a category nor a type key, the activity shows a toast and backs out
            // without loading.
            if (typeKey.isNullOrEmpty()) {
                ToastUtils.showShortToast(R.string.not_send_widge_data)
                onBackPressed()
            } else {
                topTitleLayout.setTitle(categoryName)
                loadBooks(pageIndex)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBuyResultEvent(event: PurchaseEvent) {
        val purchase = event.purchase
        if (!purchase.isCurrent) return
        dataAdapterItem.updateItemStates(purchase.validProductIds.map { it.toLong() }.toSet(), purchase::isCurrent)
    }

    fun loadBooks(page: Int) {
        loadScope.launch(
            CoroutineErrorHandler { error ->
                if (error is ApiException) {
                    ToastUtils.showShortToast(R.string.get_list_data_failure)
                }
                // Rolls back only the page that failed, and only if it is still the current one.
                // For example, load-more moves pageIndex from 2 to 3; if page 3 fails, pageIndex
                // returns to 2, so the next load-more asks for page 3 again. A failed page 1 is
                // never rolled back.
                if (page > 1 && pageIndex == page) {
                    pageIndex = page - 1
                }
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            },
        ) {
            val api = SdkInitializer.requireSdk().api
            // A category id lists that category's books page by page; otherwise the type key's
            // suggested books, asked with lastPublishId (0 when none was given).
            val books: List<Any?>
            val hasMore: Boolean
            if (categoryId != defaultId) {
                val result = api.getCategoryBookList(categoryId, page)
                books = result?.productList.orEmpty()
                // For example, currentPage 2 with totalPage 2 gives false, which turns load-more
                // off. A null reply also gives false.
                hasMore = result != null && result.currentPage < result.totalPage
            } else {
                // The suggestion request takes no page, so its one reply is the whole list.
                val result = api.getSuggestProductList(typeKey!!, lastPublishId ?: 0L)
                books = result?.productList.orEmpty()
                hasMore = false
            }
            // onRefresh clears the items first, so each page is appended.
            dataAdapterItem.addItems(books.toMutableList())
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            refreshLayout.setEnableLoadMore(hasMore)
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // Pre-increment, so pageIndex already holds the new page before the request starts; the
        // error handler compares against it.
        loadBooks(++pageIndex)
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        // The items are cleared before page 1 is loaded, because loadBooks always appends.
        dataAdapterItem.items?.clear()
        pageIndex = 1
        loadBooks(1)
    }

    override fun onDestroy() {
        // The scope is cancelled before super.onDestroy, so no pending load touches views after
        // the activity is destroyed.
        loadScope.cancel()
        super.onDestroy()
    }
}
