/*
 * Runs a search inside one book: it keeps a search history for each resource, runs keyword
 * searches through a shared view model, and lists the results with a footer label. onCreate binds
 * the views and reads the resource id, trial flag and chapter titles from the intent. It then
 * wires the adapters and listeners, and restores a kept scroll or selection position when the
 * shared view model still holds results for the same resource. doSearch checks and normalizes the
 * keyword, saves it to history, clears the prior results and starts the view model search.
 * updateLoadState turns the adapter count and the view model's hasMore flag into load-more and
 * footer settings. The view model is one process-wide instance, so its state outlives the activity
 * until a back press or a SearchFinishEvent clears it.
 */
package com.pelnetec.talnenia.ui.read.search

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import scroll.ScrollToPositionRunnable
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import binding.HistoryBinder
import app.chapters.DispatchFunction1
import booksearch.FooterState
import app.chapters.RtlBackspaceKeyListener
import app.chapters.SearchDividerDecoration
import app.bridge.CallbackAdapter
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import com.pelnetec.talnenia.ui.reader.readium.ThemeUtils as ReaderThemeColors
import androidx.core.content.ContextCompat
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.tts2.isTabletDevice
import app.dialog.LoadingDialog2
import com.pelnetec.talnenia.entity.store.SearchItemEntity
import event.ExitEvent
import event.SearchFinishEvent
import history.HistoryItemClickCallback
import app.store.list.SearchEditorActionListener
import app.store.list.SearchTextWatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util.AppUtils as DefaultPlatformMethods
import app.userdata.CursorMapper
import app.userdata.BookResolution as SelectByKeywordsQuery
import app.userdata.BookSearchHistoryQuery as SelectHistoryQuery
import redeem.RedeemLambda2
import api.RefreshLayout
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import app.util7.ResourceIdUtils
import app.store.BookSearchSection
import app.store.SearchListAdapter
import text.TextSelectNormalizer
import app.constants.ThemePalette
import ui.toast.ToastUtils
import ids.IdGenerator
import viewmodel.BookSearchViewModel

/**
 * The activity is its own click, refresh and load-more listener; onCreate registers it on the
 * views and the refresh layout.
 */
class BookSearchActivity : BaseActivity(), View.OnClickListener,
    OnRefreshListener, OnLoadMoreListener {

    companion object {
        /**
         * Used as the starting value of selectionEnd, meaning a scroll offset of 0.
         */
        const val DEFAULT_VALUE = 0
    }

    lateinit var searchEditText: EditText
    lateinit var clearInputImageView: ImageView
    lateinit var cancelTextView: TextView
    lateinit var historyCommendLayout: ConstraintLayout
    lateinit var historyLayout: ConstraintLayout
    lateinit var deleteHistoryImageView: ImageView
    lateinit var historyDataRecyclerView: CustomRecyclerView
    lateinit var noResultLayout: LinearLayout
    lateinit var resultDataRecyclerView: CustomRecyclerView
    private lateinit var resultRefreshLayout: SmartRefreshLayout
    lateinit var noHistoryLayout: LinearLayout
    /**
     * Filled from the "ResourceId" extra, or empty when it is missing; history reads are scoped by
     * this value.
     */
    var resourceId: String = ""
    /**
     * Taken from the shared instance in init, so every BookSearchActivity works on the same
     * results, keywords and artifact.
     */
    val bookSearchViewModel: BookSearchViewModel

    init {
        // Shared search state that survives across activity instances
        if (BookSearchViewModel.instance == null) {
            // Created only when no instance exists yet; later activities reuse it and see the
            // earlier search.
            BookSearchViewModel.instance = BookSearchViewModel()
        }
        bookSearchViewModel = BookSearchViewModel.instance!!
    }

    private lateinit var historyFlexAdapter: SearchListAdapter
    private lateinit var resultDataAdapter: NoteListAdapter
    /**
     * hasHighlight, selectionStart and selectionEnd hold the restored triple from onCreate:
     * whether to scroll, the target position, and the offset, where -1 means the offset is worked
     * out from the list height after layout.
     */
    var hasHighlight = false
    var selectionStart = -1
    var selectionEnd = DEFAULT_VALUE
    /**
     * Makes onWindowFocusChanged show the keyboard at most once for this instance.
     */
    var focusRequested: Boolean = false
    /**
     * Read from the "IsTrialMode" extra; it picks the trial footer instead of the "no more"
     * footer.
     */
    var trialMode: Boolean = false
    lateinit var loadingDialog: LoadingDialog2

    /**
     * The reader theme passed in by the caller; null when the app's own theme applies.
     */
    var backgroundTheme: ThemePalette? = null

    /**
     * Stays null until onCreate installs the decoration; before that, updateResultFooter does
     * nothing.
     */
    private var resultFooterDecoration: SearchDividerDecoration? = null

    /**
     * Maps the footer state to a label string. A null state clears the label, NO_MORE and
     * TRIAL_LIMITED each use their own string resource.
     */
    fun updateResultFooter(state: FooterState?) {
        val deco = resultFooterDecoration ?: return
        deco.label = when (state) {
            null -> null
            FooterState.NO_MORE -> getString(R.string.srl_footer_nothing)
            FooterState.TRIAL_LIMITED -> getString(R.string.reader_search_trial_limited_footer)
        }
        // Redraw so the decoration's footer slot picks up the new label right away.
        getResultDataRecyclerView().invalidateItemDecorations()
        getResultDataRecyclerView().invalidate()
    }

    /**
     * 根據本次加載結果（是否還有更多數據）更新加載更多的顯示狀態
     */
    fun updateLoadState(searchFinished: Boolean) {
        // Example: with 20 items, a finished search and hasMore false, the footer is NO_MORE
        // (TRIAL_LIMITED in trial mode) and load-more is off. With 20 items and hasMore true,
        // there is no footer and load-more is on. With 0 items, there is no footer and load-more
        // is off whatever hasMore says.
        val dataSize = getResultDataAdapter().itemCount
        /** 是否還有更多數據 */
        val hasMore = bookSearchViewModel.artifact.hasMore
        val searchResultNoData = dataSize > 0 && searchFinished && !hasMore
        val footerState = when {
            !searchResultNoData -> null
            // In trial mode, show the trial limit notice instead of "no more".
            trialMode -> FooterState.TRIAL_LIMITED
            else -> FooterState.NO_MORE
        }
        val enableLoadMore = if (dataSize > 0) hasMore else false
        getResultRefreshLayout().setEnableLoadMore(enableLoadMore)
        // Pull-to-refresh is always kept off; only load-more is toggled.
        getResultRefreshLayout().setEnableRefresh(false)
        updateResultFooter(footerState)
    }

    fun getHistoryFlexAdapter(): SearchListAdapter {
        return historyFlexAdapter
    }

    fun getResultDataAdapter(): NoteListAdapter {
        return resultDataAdapter
    }

    @JvmName("requireResultDataRecyclerView")
    fun getResultDataRecyclerView(): CustomRecyclerView {
        return resultDataRecyclerView
    }

    fun getResultRefreshLayout(): SmartRefreshLayout {
        return resultRefreshLayout
    }

    /**
     * Same clash as above: the public searchEditText property creates a getter with this JVM name.
     */
    @JvmName("requireSearchEditText")
    fun getSearchEditText(): EditText {
        return searchEditText
    }

    /**
     * Each state makes exactly one of the history container, the refresh layout and the no-result
     * layout visible.
     */
    fun showPage(viewState: ViewState) {
        when (viewState) {
            ViewState.HISTORY -> {
                historyCommendLayout.visibility = View.VISIBLE
                getResultRefreshLayout().visibility = View.GONE
                noResultLayout.visibility = View.GONE
            }

            ViewState.RESULT_DATA -> {
                historyCommendLayout.visibility = View.GONE
                getResultRefreshLayout().visibility = View.VISIBLE
                noResultLayout.visibility = View.GONE

                // hide soft input method
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hiding the keyboard and clearing focus keeps the result list from being covered
                // by the input method.
                inputMethodManager.hideSoftInputFromWindow(getSearchEditText().windowToken, 0)
                getSearchEditText().clearFocus()
            }

            ViewState.NO_DATA -> {
                historyCommendLayout.visibility = View.GONE
                getResultRefreshLayout().visibility = View.GONE
                noResultLayout.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Loads up to historyLimit history rows for resourceId and puts them in the history adapter.
     * With no current user database the list is empty, so the no-history layout shows and the
     * history layout is hidden.
     */
    fun refreshHistory() {
        val viewModel = bookSearchViewModel
        val historyApi = SdkInitializer.requireSdk().core.dbCache
        val historyLimit = viewModel.historyLimit
        val database = historyApi.currentUserDb()
        val histories: ArrayList<SearchItemEntity>
        if (database != null) {
            histories = ArrayList()
            val queries = database.dao
            val items = SelectHistoryQuery(
                queries,
                resourceId,
                historyLimit,
                CursorMapper(18, SearchItemEntity.Companion::mapperSearch)
            ).executeAsList() as List<SearchItemEntity>
            if (items.isNotEmpty()) {
                for (item in items) {
                    histories.add(item)
                }
            }
        } else {
            histories = ArrayList()
        }
        // The adapter gets a fresh copy, so later changes to histories do not reach it.
        getHistoryFlexAdapter().setItems(ArrayList<Any?>(histories))
        historyLayout.visibility = if (getHistoryFlexAdapter().itemCount > 0) View.VISIBLE else View.GONE
        if (getHistoryFlexAdapter().itemCount > 0) {
            noHistoryLayout.visibility = View.GONE
        } else {
            noHistoryLayout.visibility = View.VISIBLE
        }
    }

    /**
     * 執行搜索
     */
    fun doSearch(flexBean: SearchItemEntity?) {
        // This first check only shows a long toast and goes on; the search is stopped by the
        // second network check below.
        if (!DefaultPlatformMethods.isNetworkConnected()) {
            ToastUtils.showLongToast(R.string.no_network_connect)
        }
        val viewModel = bookSearchViewModel
        // 設置關键字
        if (flexBean == null) {
            // Without a history item, the typed text becomes both the stored keywords and the
            // current item's keywords.
            val keywords = getSearchEditText().getText().toString()
            viewModel.keywords = keywords
            viewModel.current.keyWords = keywords
        }
        val callback = DispatchFunction1(this, 1)
        // When shouldShowAds() is true, the method returns here, before any history save or
        // search, and the callback is not invoked.
        if (TtsConfig.shouldShowAds()) {
            return
        }
        if (!DefaultPlatformMethods.isNetworkConnected()) {
            ToastUtils.showShortToast(R.string.no_network_connect)
            // On a missing network the callback is invoked with false before returning.
            callback.invoke(false)
            return
        }

        // 設置當前選中項為該搜索詞
        if (flexBean == null) {
            // A fresh entity is built from the typed keywords; a clicked history item is used as
            // it is.
            val bean = SearchItemEntity()
            bean.keyWords = viewModel.keywords
            viewModel.current = bean
        } else {
            viewModel.current = flexBean
        }

        // 判斷如果當前的搜索詞爲空，則提示用户輸入關键詞後，不向下執行
        if (viewModel.current.keyWords.isBlank()) {
            ToastUtils.showShortToast(R.string.input_search_keyword)
            return
        }
        val current = viewModel.current
        // Keywords are normalized before the length rule. Example: " a " trims to length 1, so a
        // toast is shown and no search starts; "ab" passes.
        current.keyWords = TextSelectNormalizer.normalize(current.keyWords)
        val keywordLenNoNl = viewModel.current.keyWords.trim().length
        if (keywordLenNoNl < 2) {
            ToastUtils.showToast(getString(R.string.search_keyword_length_limit))
            return
        }
        // Stored keywords are kept in step with the normalized form that is saved and searched.
        viewModel.keywords = viewModel.current.keyWords

        // Save the keywords into the search history, keeping the original creation time
        val historyApi = SdkInitializer.requireSdk().core.dbCache
        val keywords = viewModel.current.keyWords
        val currentResourceId = viewModel.resourceId
        val databaseHolder = historyApi
        val database = databaseHolder.currentUserDb()
        val existing: SearchItemEntity?
        if (database != null) {
            val queries = database.dao
            existing = SelectByKeywordsQuery(
                queries,
                currentResourceId,
                keywords,
                CursorMapper(12, SearchItemEntity.Companion::mapperSearch)
            ).executeAsOneOrNull() as SearchItemEntity?
        } else {
            existing = null
        }
        val currentTimeMillis = System.currentTimeMillis()
        val history: SearchItemEntity
        if (existing != null) {
            history = SearchItemEntity()
            history.searchId = existing.searchId
            history.keyWords = keywords
            history.createTime = existing.createTime
            history.updateTime = currentTimeMillis
        } else {
            history = SearchItemEntity()
            history.searchId = IdGenerator.newId()
            history.keyWords = keywords
            history.createTime = currentTimeMillis
            history.updateTime = currentTimeMillis
        }
        val writableDatabase = databaseHolder.currentUserDb()
        if (writableDatabase != null) {
            val queries = writableDatabase.dao
            val searchId = history.searchId
            val historyKeywords = history.keyWords
            val createTime = history.createTime
            val updateTime = history.updateTime
            // The same statement identifier is passed to execute and notifyQueries, so the
            // listeners of history queries are notified after the write. HistoryBinder receives
            // the values in its own argument order.
            queries.driver.execute(
                498680212,
                "REPLACE INTO BookSearchHistory(searchId, keywords, resourceId, createTime, updateTime)\n VALUES(?,?,?,?,?)",
                HistoryBinder(createTime, updateTime, searchId, historyKeywords, currentResourceId)
            )
            queries.notifyQueries(498680212) { queries.bookSearchHistoryListeners + queries.queryListeners84 }
        }

        // Resets the load state and footer so nothing from the previous search remains shown while
        // the new one runs.
        getResultRefreshLayout().setEnableRefresh(false)
        getResultRefreshLayout().setEnableLoadMore(true)
        updateResultFooter(null)

        // 刷新歷史記錄
        refreshHistory()
        // Nothing in this method dismisses the loading dialog.
        loadingDialog.show()
        loadingDialog.setTitle(getString(R.string.loading))

        // Clear the previous search state before starting the new search
        viewModel.artifact.clear()
        viewModel.refresh()
        viewModel.search(this, callback)
    }

    /**
     * Runs on the main thread; it clears the shared view model before closing, so the next opening
     * starts empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBookSearchCallFinishEvent(event: SearchFinishEvent) {
        bookSearchViewModel.clear()
        finish()
    }

    /**
     * Runs the search again on the shared view model with a DispatchFunction1 built with 0, unlike
     * the 1 used in doSearch.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        bookSearchViewModel.search(this, DispatchFunction1(this, 0))
    }

    /**
     * Sets artifact.mode to 1, resets the footer, clears the artifact and calls refresh(), then
     * reuses onRefresh to run the search.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val viewModel = bookSearchViewModel
        viewModel.artifact.mode = 1
        getResultRefreshLayout().setEnableRefresh(false)
        getResultRefreshLayout().setEnableLoadMore(true)
        updateResultFooter(null)
        viewModel.artifact.clear()
        viewModel.refresh()
        onRefresh(getResultRefreshLayout())
    }

    /**
     * Pairs with the slide-in enter animation in onCreate by sliding the screen out to the bottom.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.anim_move_to_bottom)
    }

    /**
     * After the default back handling, posts an ExitEvent and clears the shared view model, so
     * kept results are not restored next time.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(ExitEvent())
        bookSearchViewModel.clear()
    }

    /**
     * Views are told apart by reference: cancel acts like back, clear empties the input and shows
     * history, and delete asks for confirmation.
     */
    override fun onClick(v: View?) {
        if (v == cancelTextView) {
            onBackPressed()
        } else if (v == clearInputImageView) {
            getSearchEditText().setText("")
            showPage(ViewState.HISTORY)
        } else if (v == deleteHistoryImageView) {
            // The confirmation dialog is 325 by 110 dp, with a blue cancel button and a red delete
            // button; deletion runs only through onConfirm.
            val dialogBuilder = com.bumptech.glide.d_2.createDefaultOptions(this)
            dialogBuilder.setMessage(R.string.are_you_sure_delete_all_history)
            dialogBuilder.contentTextSize = 16
            dialogBuilder.height = ResourceIdUtils.dpToPx(110f)
            dialogBuilder.width = ResourceIdUtils.dpToPx(325f)
            dialogBuilder.setNegativeButton(R.string.label_cancel)
            dialogBuilder.setPositiveButton(R.string.label_delete)
            dialogBuilder.negativeButtonColor =
                ContextCompat.getColorStateList(dialogBuilder.context, R.color.text_color_blue_007AFF)
            dialogBuilder.positiveButtonColor = ContextCompat.getColorStateList(this, R.color.color_red_FF342A)
            val deleteAction = RedeemLambda2(5, this)
            dialogBuilder.onConfirm = deleteAction
            dialogBuilder.show()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        // Read the active reader theme before super.onCreate so the
        // activity's window picks up the matching style at inflate time.
        backgroundTheme = intent?.getStringExtra("extra_reader_background_theme")
            ?.let { ThemePalette.Companion.fromStorageValue(it) }
        backgroundTheme?.let { t ->
            setTheme(ReaderThemeColors.themeStyleRes(t))
        }
        super.onCreate(savedInstanceState)
        // When this returns true, the method stops before setContentView, so the lateinit fields
        // stay unset; onDestroy and onWindowFocusChanged check for that.
        if (redirectIfRestricted()) return
        // The status bar is restyled only when a reader theme was passed in.
        backgroundTheme?.let { applyStatusBar() }
        setContentView(R.layout.activity_search_in_book_layout)
        // Tablets may rotate freely.
        if (isTabletDevice(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER)
        }
        searchEditText = findViewById(R.id.search_input_EditText)
        clearInputImageView = findViewById(R.id.search_clear_input_ImageView)
        cancelTextView = findViewById(R.id.search_cancel_TextView)
        historyCommendLayout = findViewById(R.id.search_history_and_recommend_container_layout)
        historyLayout = findViewById(R.id.search_history_container_layout)
        deleteHistoryImageView = findViewById(R.id.search_delete_history_ImageView)
        historyDataRecyclerView = findViewById(R.id.search_history_RecyclerView)
        noResultLayout = findViewById(R.id.search_no_result_Layout)
        resultDataRecyclerView = findViewById(R.id.search_result_data_RecyclerView)
        resultRefreshLayout = findViewById(R.id.search_data_RefreshLayout)
        noHistoryLayout = findViewById(R.id.search_no_history_Layout)
        resourceId = getIntent().getStringExtra("ResourceId") ?: ""
        trialMode = getIntent().getBooleanExtra("IsTrialMode", false)
        bookSearchViewModel.resourceId = resourceId
        @Suppress("UNCHECKED_CAST")
        bookSearchViewModel.chapterTitles = getIntent().getSerializableExtra("chapter_titles") as? Map<String, String> ?: emptyMap()

        loadingDialog = LoadingDialog2(this)
        historyFlexAdapter = SearchListAdapter(BookSearchSection.SEARCH_HISTORY)
        // History items are not shown as selected; selectedPosition -1 below likewise starts the
        // results with nothing selected.
        getHistoryFlexAdapter().selectionEnabled = false
        historyDataRecyclerView.setAdapter(getHistoryFlexAdapter())
        resultDataAdapter = NoteListAdapter(4)
        getResultDataAdapter().selectedPosition = -1
        getResultDataRecyclerView().setAdapter(getResultDataAdapter())
        // The decoration also draws the footer label below the last item.
        val decoration = SearchDividerDecoration(this)
        resultFooterDecoration = decoration
        getResultDataRecyclerView().addItemDecoration(decoration)
        // The view model writes results into this adapter; onDestroy detaches it.
        bookSearchViewModel.adapter = getResultDataAdapter()
        // Restore the previous position when the kept results belong to this resource
        val artifact = bookSearchViewModel.artifact
        val restored: Triple<Boolean, Int, Int>
        if (artifact.results.size > 0 && artifact.resourceId == bookSearchViewModel.resourceId) {
            bookSearchViewModel.refresh()
            bookSearchViewModel.current.keyWords = bookSearchViewModel.keywords
            val currentResourceId = bookSearchViewModel.resourceId
            if (!artifact.results.isEmpty() && artifact.resourceId == currentResourceId) {
                if (artifact.scrollIndex == -2 && artifact.selectedIndex >= 0 && artifact.selectedIndex < artifact.results.size) {
                    restored = Triple(true, artifact.selectedIndex, -1)
                } else if (artifact.scrollIndex >= 0 && artifact.scrollIndex < artifact.results.size) {
                    restored = Triple(true, artifact.scrollIndex, artifact.scrollOffset)
                } else if (artifact.selectedIndex >= 0 && artifact.selectedIndex < artifact.results.size) {
                    restored = Triple(true, artifact.selectedIndex, 0)
                } else {
                    restored = Triple(false, -1, 0)
                }
            } else {
                restored = Triple(false, -1, 0)
            }
        } else {
            restored = Triple(false, -1, 0)
        }
        hasHighlight = restored.first
        selectionStart = restored.second
        selectionEnd = restored.third
        // Puts the kept keywords back into the input with the cursor at the end, and shows the
        // clear button.
        if (bookSearchViewModel.keywords.trim().length > 0) {
            getSearchEditText().setText(bookSearchViewModel.keywords)
            getSearchEditText().setSelection(bookSearchViewModel.keywords.length)
            clearInputImageView.setVisibility(View.VISIBLE)
        }
        // Kept results are treated as a finished search; the page is then chosen by whether the
        // adapter holds items.
        updateLoadState(true)
        if (getResultDataAdapter().itemCount > 0) {
            showPage(ViewState.RESULT_DATA)
        } else {
            showPage(ViewState.HISTORY)
        }
        refreshHistory()
        clearInputImageView.setOnClickListener(this)
        cancelTextView.setOnClickListener(this)
        deleteHistoryImageView.setOnClickListener(this)
        getResultRefreshLayout().setOnRefreshListener(this)
        getResultRefreshLayout().setOnLoadMoreListener(this)
        getHistoryFlexAdapter().callback = HistoryItemClickCallback(this)
        getSearchEditText().setOnEditorActionListener(SearchEditorActionListener(this, 2))
        getSearchEditText().addTextChangedListener(SearchTextWatcher(6, this))
        getSearchEditText().setOnKeyListener(RtlBackspaceKeyListener())
        // The enter animation plays only on a fresh start, not when state is restored.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_move_from_bottom, 0)
        }
        // The restored triple (hasHighlight, selectionStart, selectionEnd) is applied once the
        // list is laid out.
        getResultDataRecyclerView().post {
            if (hasHighlight) {
                hasHighlight = false
                val manager = getResultDataRecyclerView().layoutManager as? LinearLayoutManager
                if (manager != null && selectionStart >= 0) {
                    val position = selectionStart
                    val offset = selectionEnd
                    if (offset == -1) {
                        // The offset is computed once the list has been laid out at the position
                        val height = getResultDataRecyclerView().height
                        manager.scrollToPositionWithOffset(position, 0)
                        getResultDataRecyclerView().post(ScrollToPositionRunnable(manager, position, height))
                    } else {
                        manager.scrollToPositionWithOffset(position, offset)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Detaches the adapter only if the view model still points at this one, so a newer
        // activity's adapter is left in place.
        if (::resultDataAdapter.isInitialized && bookSearchViewModel.adapter === getResultDataAdapter()) {
            bookSearchViewModel.adapter = null
        }
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Guards against an onCreate that returned before the adapters were built.
        if (!::resultDataAdapter.isInitialized) return
        val hasResults = getResultDataAdapter().itemCount > 0
        // The keyboard is shown only the first time the window gains focus with no results; flag 1
        // is InputMethodManager.SHOW_IMPLICIT.
        if (hasFocus && !focusRequested && !isFinishing && !hasResults) {
            focusRequested = true
            getSearchEditText().requestFocus()
            getSearchEditText().setSelection(getSearchEditText().length())
            val readerInputMgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            readerInputMgr.showSoftInput(getSearchEditText(), 1)
        }
    }

    /**
     * The three pages that showPage switches between.
     */
    enum class ViewState(val value: Int) {
        HISTORY(0),
        RESULT_DATA(1),
        NO_DATA(2);
    }

    override fun getStatusBarColor(): Int {
        // With a reader theme, the status bar uses that theme's navigation bar color.
        backgroundTheme?.let { return ReaderThemeColors.navBarColor(it) }
        return super.getStatusBarColor()
    }

    override fun recreate() {
        // Calls updateSelection(-1, 0) on the shared view model before the activity is rebuilt.
        bookSearchViewModel.updateSelection(-1, 0)
        super.recreate()
    }

    /**
     * True only when a reader theme extra was given and parsed.
     */
    override val usesReaderTheme: Boolean
        get() = backgroundTheme != null

    /**
     * Follows the reader theme's darkness when one is set, otherwise the app-wide light theme
     * setting.
     */
    override val isLightTheme: Boolean
        get() = backgroundTheme?.let { !it.isDark() } ?: TtsConfig.isLightTheme()
}
