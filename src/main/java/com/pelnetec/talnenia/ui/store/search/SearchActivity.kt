/*
 * Runs the store search screen: a keyword comes from the text field or from a chosen history
 * entry, is shortened to at most 32 characters, written to the SearchHistory table, and then store
 * products are fetched page by page into the result list. controllerSearch leads to
 * resetAndSearch, which leads to loadSearchResults. The refresh and load-more callbacks re-enter
 * the same paging path, which shares pageIndex, totalPages, searchEntity and newKeywordSearch.
 * updateViewState switches between the history, result and no-result containers. onCreate must
 * bind every view and adapter before any of these methods run, and onDestroy cancels loadScope so
 * pending loads stop.
 */
package com.pelnetec.talnenia.ui.store.search

import app.store.BookSearchSection
import app.store.SearchListAdapter
import app.store.StoreListAdapter
import app.analytics.ListQuery
import app.analytics.ListTrigger
import app.analytics.SharedCacheHolder
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.StoreFilterBarView
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import com.squareup.sqldelight.db.SqlCursor
import java.util.UUID
import core.ClickGuard
import app.tts4.CoroutineErrorHandler
import app.adapters.ListProvider as HistoryTableNotifier
import app.adapters.QueryDatabase as SearchHistoryQueries
import app.adapters.SearchHistoryQuery
import app.adapters.TwoStringsTwoLongsBinder
import app.dialog.LoadingDialog2
import app.core2.QueryDriver
import app.util7.ResourceIdUtils
import entity.store.serializers.Bookmark as SearchItemEntity
import entity.store.serializers.BookmarkCompanion
import app.dispatch6.DispatchHolder
import app.diagnostics2.ResultKind
import app.network2.ErrorWrapper
import app.util6.MultiTypeHolder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.callbacks.ActionDispatcher
import app.callbacks.DispatchingLambda
import app.store.list.SearchEditorActionListener
import app.store.list.SearchTextWatcher
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import api.RefreshLayout
import androidx.core.content.ContextCompat as ColorUtils
import search.ui.SearchActivityAction
import text.TextSelectNormalizer as TypefaceUtils
import ui.toast.ToastUtils

/**
 * The activity is its own click, refresh and load-more listener, so onCreate registers this same
 * instance on the views and on the refresh layout.
 */
class SearchActivity : BaseActivity(), View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    lateinit var filterBarView: StoreFilterBarView

    lateinit var historyFlexAdapter: SearchListAdapter

    lateinit var loadingDialog: LoadingDialog2

    /**
     * Coroutines in this scope run on the main dispatcher, so the result handling below can touch
     * views directly; onDestroy cancels the scope.
     */
    private val loadScope = MainScope()

    /**
     * When true and a finished page leaves the result adapter empty, loadSearchResults keeps the
     * filter bar visible next to the no-result layout instead of switching to NO_DATA; it is reset
     * to false after every successful page.
     */
    var newKeywordSearch = false
    lateinit var searchEditText: EditText
    lateinit var clearInputImageView: ImageView
    lateinit var cancelTextView: TextView
    lateinit var historyCommendLayout: ConstraintLayout
    lateinit var historyLayout: ConstraintLayout
    lateinit var deleteHistoryImageView: ImageView
    lateinit var historyDataRecyclerView: CustomRecyclerView
    lateinit var noResultLayout: LinearLayout
    lateinit var resultDataRecyclerView: CustomRecyclerView
    lateinit var resultRefreshLayout: SmartRefreshLayout
    lateinit var noHistoryLayout: LinearLayout
    lateinit var resultDataAdapter: StoreListAdapter

    /**
     * Holds the 1-based page to request next: resetAndSearch sets it to 1, and each non-null
     * result advances it by one.
     */
    var pageIndex = 1
    /**
     * Replaced by the pageSize field of every non-null result and compared with pageIndex to
     * decide whether load-more stays enabled.
     */
    var totalPages = 99
    val pageSize = 10

    /**
     * Holds the current query: note carries the keywords and title carries the searchId written to
     * the history table.
     */
    var searchEntity = SearchItemEntity()

    /**
     * Passed as the second argument of SearchHistoryQuery when the history list is loaded.
     */
    val historyDuration = 8L
    var currentState: SearchViewState = SearchViewState.HISTORY
    enum class SearchViewState(val value: Int) {
        HISTORY(0),
        RESULT_DATA(1),
        NO_DATA(2)
    }

    /**
     * Shows the history container, the results with the filter bar, or the no-result layout, and
     * hides the others; currentState is updated only after the views change.
     */
    fun updateViewState(state: SearchViewState) {
        when (state) {
            SearchViewState.HISTORY -> {
                historyCommendLayout.visibility = View.VISIBLE
                resultRefreshLayout.visibility = View.GONE
                filterBarView.visibility = View.GONE
                noResultLayout.visibility = View.GONE
            }
            SearchViewState.RESULT_DATA -> {
                historyCommendLayout.visibility = View.GONE
                resultRefreshLayout.visibility = View.VISIBLE
                filterBarView.visibility = View.VISIBLE
                noResultLayout.visibility = View.GONE
                // Hides the keyboard using the edit text's window token, and then drops focus, so
                // the result list is not covered once results are shown.
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
                searchEditText.clearFocus()
                // The action is queued on the filter bar's message queue, so it runs after this
                // call returns rather than immediately.
                filterBarView.post(SearchActivityAction(this, 0))
            }
            SearchViewState.NO_DATA -> {
                historyCommendLayout.visibility = View.GONE
                resultRefreshLayout.visibility = View.GONE
                filterBarView.visibility = View.GONE
                noResultLayout.visibility = View.VISIBLE
            }
        }
        currentState = state
    }

    /**
     * Loads page pageIndex for the current keyword and filters and appends it to
     * resultDataAdapter. Because items are only appended, a fresh search has to clear the adapter
     * first, which resetAndSearch does. Success and failure both close the refresh header or
     * footer and dismiss the loading dialog.
     */
    fun loadSearchResults(loadTrigger: ListTrigger) {
        val contractHandler = SharedCacheHolder.cacheFactory
        val keywords = searchEntity.note
        val listTrigger: ListTrigger = loadTrigger
        // Records the page, language and sort field for the tracked event, captured before the
        // coroutine starts.
        val listQuery = ListQuery(pageIndex, filterBarView.selectedLanguage, filterBarView.orderFieldValue)
        val operation = contractHandler.beginTrackedEvent(
            "store.search_products.started",
            "store.search_products.finished",
            { fields: MutableMap<String, Any?> -> fields["e_trigger"] = listTrigger.id },
            DispatchingLambda(keywords, contractHandler, listQuery, 13)
        )
        loadScope.launch(CoroutineErrorHandler {
            // A failed page is reported and ends the refresh or load-more and the loading dialog.
            operation?.report(ResultKind.FAILURE, ErrorWrapper.buildErrorTag(it))
            resultRefreshLayout.closeHeaderOrFooter()
            if (loadingDialog.isShowing) loadingDialog.dismiss()
        }) {
            // Reads searchEntity.note and the filter bar when the coroutine body runs, and passes
            // pageSize so each request asks for 10 items.
            val result = SdkInitializer.requireSdk().storeRepository.fetchResources(
                pageIndex,
                pageSize,
                searchEntity.note,
                filterBarView.selectedLanguage,
                filterBarView.orderFieldValue
            )
            // A null result is counted as 0 items and 0 total.
            SharedCacheHolder.cacheFactory.recordCountEvent(
                operation,
                result?.items?.size ?: 0,
                result?.total ?: 0,
                result != null && result.page < result.pageSize
            )
            result?.let {
                // Copies only the first rating entry onto each product; products without ratings
                // are left unchanged.
                it.items?.forEach { product ->
                    product.ratingList?.firstOrNull()?.let { rating ->
                        product.averageRating = rating.average
                        product.fiveStarRating = rating.fiveStar
                        product.threeStarRating = rating.threeStar
                        product.fourStarRating = rating.fourStar
                    }
                }
                totalPages = it.pageSize
                resultDataAdapter.addItems(it.items?.toMutableList<Any?>())
                // The comparison uses pageIndex before the increment. For example, with pageIndex
                // 3 and totalPages 3, 3 < 3 is false, so load-more is disabled and pageIndex
                // becomes 4.
                resultRefreshLayout.setEnableLoadMore(pageIndex++ < totalPages)
            } ?: run {
                // A null result disables load-more and leaves pageIndex unchanged; a later
                // pull-to-refresh starts again from page 1.
                resultRefreshLayout.setEnableLoadMore(false)
            }

            // Closes whichever indicator is active, which is the header for refresh and the footer
            // for load-more.
            resultRefreshLayout.closeHeaderOrFooter()

            // With an empty adapter, a new-keyword search shows the no-result layout with the
            // filter bar still visible and records the state as RESULT_DATA; any other load goes
            // to NO_DATA, which hides the filter bar.
            if (resultDataAdapter.itemCount <= 0) {
                if (newKeywordSearch) {
                    historyCommendLayout.visibility = View.GONE
                    resultRefreshLayout.visibility = View.GONE
                    filterBarView.visibility = View.VISIBLE
                    noResultLayout.visibility = View.VISIBLE
                    currentState = SearchViewState.RESULT_DATA
                } else {
                    updateViewState(SearchViewState.NO_DATA)
                }
            } else {
                updateViewState(SearchViewState.RESULT_DATA)
            }

            // Cleared after each page so that later refresh and load-more calls use the plain
            // empty-result handling.
            newKeywordSearch = false
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Starts a search from a history entry (source) or from the typed text (null). A call made too
     * soon after the previous one returns without doing anything, because ClickGuard reports it as
     * a fast click. A blank keyword only shows a toast.
     */
    fun controllerSearch(source: SearchItemEntity?) {
        if (ClickGuard.isFastClick()) {
            return
        }

        source?.let {
            this.searchEntity = source
            // Gives a reused history entry a new update time before it is written back below.
            source.updatedAt = System.currentTimeMillis()
        } ?: run {
            val keywords = searchEditText.text.toString().trim()
            this.searchEntity = SearchItemEntity().apply {
                // The typed text is trimmed and normalized; the new entity's title is empty, so it
                // receives a UUID below.
                this.note = TypefaceUtils.normalize(keywords)
            }
        }

        if (!searchEntity.note.isNullOrBlank()) {
            // keep only the last 32 characters of the keywords
            val length = searchEntity.note.length
            // A 40-character keyword keeps characters 8 to 39, which are the last 32; keywords of
            // 32 characters or fewer are left unchanged.
            if (length > 32) {
                searchEntity.note = searchEntity.note.subSequence(length - 32, length).toString()
            }

            // Resets the filters to all languages with no sort, so the first page of every new
            // keyword uses the defaults.
            filterBarView.setLanguage(getString(R.string.all_language), "")
            filterBarView.setSortSelection(null)
            newKeywordSearch = false

            // save the search into the history table
            val entity = searchEntity
            // A history entry picked again keeps its title, so REPLACE INTO writes the same
            // searchId; typed searches get a random one.
            if (entity.title.isEmpty()) {
                entity.title = UUID.randomUUID().toString()
            }
            val queries: SearchHistoryQueries = SdkInitializer.requireSdk().storeDatabase
            val searchId = entity.title
            val keywords = entity.note
            val createTime = entity.createdAt
            val updateTime = entity.updatedAt
            // Binds createTime, updateTime, searchId and keywords to the four placeholders; the
            // same identifier is then passed to notifyQueries so queries listening on the history
            // table learn of the change.
            queries.driver.execute(
                1411286863,
                "REPLACE INTO SearchHistory(searchId, keywords, createTime, updateTime)\nVALUES(?,?,?,?)",
                TwoStringsTwoLongsBinder(0, createTime, updateTime, searchId, keywords)
            )
            queries.notifyQueries(1411286863, HistoryTableNotifier(queries, 1))

            // Reloads the history list so the entry just written shows at once.
            loadSearchHistory()
            // The dialog stays up until loadSearchResults dismisses it, on success or on failure.
            loadingDialog.show()
            loadingDialog.setTitle(getString(R.string.loading))
            resetAndSearch(ListTrigger.NEW_KEYWORD)

        } else {
            ToastUtils.showShortToast(R.string.input_search_keyword)
        }
    }

    /**
     * Restarts paging at page 1, re-enables load-more and clears the old results before loading,
     * since loadSearchResults only appends.
     */
    fun resetAndSearch(trigger: ListTrigger) {
        pageIndex = 1
        resultRefreshLayout.setEnableLoadMore(true)
        resultDataAdapter.clear()
        loadSearchResults(trigger)
    }

    /**
     * Runs the history query synchronously on the calling thread, wraps each row in a Bookmark and
     * replaces the adapter's items; a NULL in either time column throws at the !! assertions.
     */
    fun loadSearchHistory() {
        val adapterItems = historyFlexAdapter
        val items = ArrayList<Any?>()
        val queries: SearchHistoryQueries = SdkInitializer.requireSdk().storeDatabase
        val historyList = SearchHistoryQuery(
            queries,
            historyDuration,
            { cursor: SqlCursor ->
                // Columns: searchId, keywords, createTime, updateTime.
                BookmarkCompanion.createBookmark(cursor.getLong(2)!!, cursor.getLong(3)!!, cursor.getString(0), cursor.getString(1))
            }
        ).executeAsList()
        historyList.forEach { entity ->
            items.add(entity)
        }
        adapterItems.setItems(items)
        // A non-empty list shows historyLayout and hides noHistoryLayout; an empty list does the
        // reverse.
        historyLayout.visibility = if (historyFlexAdapter.itemCount > 0) View.VISIBLE else View.GONE
        if (historyFlexAdapter.itemCount > 0) {
            noHistoryLayout.visibility = View.GONE
        } else {
            noHistoryLayout.visibility = View.VISIBLE
        }
    }

    /**下拉刷新*/
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Drops the loaded results and reloads from page 1 with the current keyword and filters.
        resetAndSearch(ListTrigger.PULL_TO_REFRESH)
    }

    /**上拉刷新更多*/
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Continues from the pageIndex that the last successful page already advanced, with no
        // reset.
        loadSearchResults(ListTrigger.LOAD_MORE)
    }

    /**
     * Views are told apart by identity. Clearing the input returns to the history state without
     * reloading history, and the delete icon opens a confirmation dialog sized in dp.
     */
    override fun onClick(v: View) {
        if (v == cancelTextView) {
            onBackPressed()
        } else if (v == clearInputImageView) {
            searchEditText.setText("")
            updateViewState(SearchViewState.HISTORY)

        } else if (v == deleteHistoryImageView) {
            val dialog = d_2.createDefaultOptions(this)
            dialog.setMessage(R.string.are_you_sure_delete_all_history)
            dialog.gravity = Gravity.CENTER_VERTICAL
            dialog.height = ResourceIdUtils.dpToPx(110.0f)
            dialog.width = ResourceIdUtils.dpToPx(325.0f)
            dialog.setNegativeButton(R.string.label_cancel)
            dialog.setPositiveButton(R.string.label_delete)
            dialog.titleColor = ColorUtils.getColorStateList(dialog.context, R.color.text_color_blue_007AFF)
            dialog.positiveButtonColor = ColorUtils.getColorStateList(this, R.color.color_red_FF342A)
            val dialogi = ActionDispatcher(24, this)
            // Forwards the dialog, view and button arguments of the confirm click to the
            // ActionDispatcher built with this activity.
            dialog.onConfirmListener = QueryDriver { d, view, which -> dialogi.invoke(d, view, which) }
            dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, the layout is never set and no lateinit view is assigned, so the
        // rest of onCreate is skipped.
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_search_layout)

        searchEditText = findViewById<EditText>(R.id.search_input_EditText)
        clearInputImageView = findViewById<ImageView>(R.id.search_clear_input_ImageView)
        cancelTextView = findViewById<TextView>(R.id.search_cancel_TextView)
        historyCommendLayout = findViewById<ConstraintLayout>(R.id.search_history_and_recommend_container_layout)
        historyLayout = findViewById<ConstraintLayout>(R.id.search_history_container_layout)
        deleteHistoryImageView = findViewById<ImageView>(R.id.search_delete_history_ImageView)
        historyDataRecyclerView = findViewById<CustomRecyclerView>(R.id.search_history_RecyclerView)
        noResultLayout = findViewById(R.id.search_no_result_Layout)
        resultDataRecyclerView = findViewById(R.id.search_result_data_RecyclerView)
        resultRefreshLayout = findViewById<SmartRefreshLayout>(R.id.search_data_RefreshLayout)
        noHistoryLayout = findViewById(R.id.search_no_history_Layout)
        filterBarView = findViewById<StoreFilterBarView>(R.id.search_filter_bar)

        // Applies the initial HISTORY state, which needs every view above to be bound first.
        updateViewState(currentState)

        loadingDialog = LoadingDialog2(this)

        historyFlexAdapter = SearchListAdapter(BookSearchSection.SEARCH_HISTORY)
        historyFlexAdapter.selectionEnabled = false
        historyDataRecyclerView.adapter = historyFlexAdapter

        resultDataAdapter = StoreListAdapter(2)
        resultDataRecyclerView.adapter = resultDataAdapter
        // Runs only after historyFlexAdapter is attached, because loadSearchHistory fills that
        // adapter and checks its item count.
        loadSearchHistory()

        clearInputImageView.setOnClickListener(this)
        cancelTextView.setOnClickListener(this)
        deleteHistoryImageView.setOnClickListener(this)

        // -------------- result data begin --------------
        resultRefreshLayout.setOnRefreshListener(this)
        resultRefreshLayout.setOnLoadMoreListener(this)

        // -------------- result data end --------------

        historyFlexAdapter.callback = MultiTypeHolder(25, this)

        // The editor-action listener and text watcher receive this activity; the posted action
        // runs after setup has finished.
        searchEditText.setOnEditorActionListener(SearchEditorActionListener(this, 1))
        searchEditText.addTextChangedListener(SearchTextWatcher(1, this))

        filterBarView.setOnFilterChangedListener(DispatchHolder(25, this))

        searchEditText.post(SearchActivityAction(this, 1))
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that no running page load goes on to update the
        // views of the destroyed activity.
        loadScope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EMPTY_INDEX = 0
    }

}
