/*
 * Shows one author's or publisher's profile together with a paged list of their books, and lets
 * the user re-sort the list or open a language popup. The intent extras give the person's id and
 * whether it is a publisher; that choice decides both the filter field and the role sent with each
 * trace. Sort taps and pull-to-refresh go through refreshData, which empties the list, resets the
 * page to 1, launches a details load and then a book load. Load-more only advances the page and
 * launches a book load. Each launch takes a fresh sequence number and a trace from the shared
 * cache factory, and hands both to its loader and failure handler.
 */
package com.pelnetec.talnenia.ui.store

import app.download2.BookListAdapter
import app.analytics.ListQuery
import app.analytics.ProfileKind as PersonRole
import app.analytics.Profile
import app.analytics.SharedCacheHolder
import app.analytics.StageKind
import app.analytics.TriggerKind
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.ui.appbar.CollapseOffsetListener
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.SdkInitializer
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.ExpandTextViewTwo
import app.constants.SortOrder
import entity.store.serializers.ProductFilterEntity as ProductFilter
import app.event.PurchaseEvent
import app.util6.MultiTypeHolder
import kotlinx.coroutines.launch
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.RefreshLayout
import app.store.AuthorBooksLoader
import app.store.AuthorDetailFailureHandler
import app.store.AuthorDetailLoader
import app.store.LanguagePopupWindow
import app.reporting.TaskHandler
import app.util9.AppUtil

/**
 * Implements the load-more, refresh and click listeners itself, so this one instance handles pull
 * gestures and taps on the sort buttons, the language layout and the summary area.
 */
class AuthorDetailActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener, View.OnClickListener {

    companion object {
        const val DEFAULT_INT = 0
    }

    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var emptyPromptTextView: TextView
    lateinit var summaryExpandTextViewTwo: ExpandTextViewTwo
    lateinit var avatarImageView: ImageView
    lateinit var itemDataAdapter: BookListAdapter
    lateinit var languagePopupWindow: LanguagePopupWindow
    lateinit var filterEntity: ProductFilter

    lateinit var defaultSortTextView: TextView
    lateinit var soldSortTextView: TextView
    lateinit var priceSortTextView: TextView
    lateinit var authorNameTextView: TextView
    lateinit var numberTextView: TextView
    lateinit var languageLayout: GroupImageTextLayout
    /**
     * Stays -1 when the "AuthorId" extra is missing, and -1 is then what goes into the filter and
     * the profile traces.
     */
    var authorId: Long = -1
    var isPublisher: Boolean = false
    /**
     * Incremented once per refreshData call; the value at launch is passed to the details loader
     * and its failure handler.
     */
    var refreshSeq: Long = 0
    /**
     * Incremented once per loadBooks call, including the book load that refreshData starts, so a
     * refresh advances both counters.
     */
    var loadMoreSeq: Long = 0
    /**
     * Label text of the selected sort button; refreshData joins it with the language label to form
     * the summary line.
     */
    var selectedSortName: String = ""

    // 界面 view
    lateinit var rootView: View
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var appbarLayout: AppBarLayout
    lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    lateinit var collapsingTitleToolbar: Toolbar
    lateinit var descContentLayout: GroupImageTextLayout
    lateinit var filterContainerLayout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, onCreate stops before any lateinit view or field is assigned, so
        // no listener is attached and no load starts.
        if (redirectIfRestricted()) return

        rootView = this.layoutInflater.inflate(R.layout.activity_author_detail_layout, null)
        setContentView(rootView)

        appbarLayout = findViewById(R.id.book_list_AppBarLayout)
        collapsingToolbarLayout = findViewById(R.id.book_list_CollapsingToolbarLayout)
        collapsingTitleToolbar = findViewById(R.id.book_list_collapsing_title_Toolbar)
        descContentLayout = findViewById(R.id.book_list_top_collapsing_content_Layout)
        filterContainerLayout = findViewById(R.id.book_list_filter_container_layout)
        emptyPromptTextView = findViewById(R.id.book_list_empty_prompt_TextView)
        val sortContainerLayout: ConstraintLayout = findViewById(R.id.book_list_sort_container_Layout)
        defaultSortTextView = findViewById(R.id.book_list_sort_default_TextView)
        soldSortTextView = findViewById(R.id.book_list_sort_sold_TextView)
        priceSortTextView = findViewById(R.id.book_list_sort_price_TextView)
        authorNameTextView = findViewById(R.id.author_name_TextView)
        numberTextView = findViewById(R.id.author_book_number_TextView)
        languageLayout = findViewById(R.id.book_list_language_layout)
        refreshLayout = findViewById(R.id.book_list_SmartRefreshLayout)
        dataRecyclerView = findViewById(R.id.book_list_data_RecyclerView)
        summaryExpandTextViewTwo = findViewById(R.id.author_detail_summary_ExpandTextViewTwo)
        avatarImageView = findViewById(R.id.author_avatar_ImageView)
        filterEntity = ProductFilter()

        getString(R.string.all_books)
        // Read before the filter is set up below, because the id and the publisher flag decide
        // which filter field gets the id.
        authorId = intent.getLongExtra("AuthorId", -1)
        isPublisher = intent.getBooleanExtra("IsPublisher", false)

        languagePopupWindow = LanguagePopupWindow(this)
        itemDataAdapter = BookListAdapter(false)
        dataRecyclerView.adapter = itemDataAdapter
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        defaultSortTextView.setOnClickListener(this)
        priceSortTextView.setOnClickListener(this)
        soldSortTextView.setOnClickListener(this)
        languageLayout.setOnClickListener(this)
        descContentLayout.setOnClickListener(this)

        val collapseOffsetListener = CollapseOffsetListener(this, 1)
        appbarLayout.addOnOffsetChangedListener(collapseOffsetListener)

        // The popup and its list adapter share one selection listener
        val languageSelectedListener = MultiTypeHolder(19, this)
        languagePopupWindow.listener = languageSelectedListener
        languagePopupWindow.adapter.couponType = languageSelectedListener

        summaryExpandTextViewTwo.setClickListener { appbarLayout.setExpanded(true) }

        // Only one of publisherId or editorId is set; the other keeps whatever a fresh
        // ProductFilter holds.
        if (isPublisher) {
            filterEntity.publisherId = authorId
        } else {
            filterEntity.editorId = authorId
        }
        filterEntity.language = ""

        // Publishers get one placeholder image; authors get a day or night variant, depending on
        // the SDK's day-mode setting.
        if (isPublisher) {
            avatarImageView.setImageResource(R.drawable.ic_default_publisher_avatar)
        } else {
            val sdk = SdkInitializer.requireSdk()
            if (sdk.settings.isDayMode()) {
                avatarImageView.setImageResource(R.drawable.ic_default_author)
            } else {
                avatarImageView.setImageResource(R.drawable.ic_default_author_dark)
            }
        }

        // The book count text is formatted with 0 here, before any data has been loaded.
        val numberText = String.format(getString(R.string.author_book_number), 0)
        numberTextView.text = numberText
        // The first load goes through the same path as a sort tap, so the default button starts
        // out selected and the first request is ordered by creation time, descending.
        sortBy(SortOrder.CreateTime_DESC, TriggerKind.INITIAL)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBuyResultEvent(event: PurchaseEvent) {
        val purchase = event.purchase
        // Events whose purchase is not current are ignored, and purchase::isCurrent is passed on for
        // the adapter to call.
        if (!purchase.isCurrent) return
        // Product ids are turned into a Long set to match the adapter's item ids.
        itemDataAdapter.updateItemStates(purchase.validProductIds.map { it.toLong() }.toSet(), purchase::isCurrent)
    }

    /**
     * Marks exactly one of the three sort buttons as selected and records its label. Any other
     * SortOrder leaves the buttons and the label unchanged, but it still sets orderField and
     * refreshes.
     */
    fun sortBy(sortOrder: SortOrder, trigger: TriggerKind) {
        when (sortOrder) {
            SortOrder.CreateTime_DESC -> {
                defaultSortTextView.isSelected = true
                priceSortTextView.isSelected = false
                soldSortTextView.isSelected = false
                filterEntity.orderField = SortOrder.CreateTime_DESC.value
                selectedSortName = defaultSortTextView.text.toString()
            }
            SortOrder.Price_ASC -> {
                defaultSortTextView.isSelected = false
                priceSortTextView.isSelected = true
                soldSortTextView.isSelected = false
                filterEntity.orderField = SortOrder.Price_ASC.value
                selectedSortName = priceSortTextView.text.toString()
            }
            SortOrder.SaleCount_DESC -> {
                defaultSortTextView.isSelected = false
                priceSortTextView.isSelected = false
                soldSortTextView.isSelected = true
                filterEntity.orderField = SortOrder.SaleCount_DESC.value
                selectedSortName = soldSortTextView.text.toString()
            }
            else -> {}
        }
        filterEntity.orderField = sortOrder.value
        refreshData(trigger)
    }

    /**
     * The page is bumped before loadBooks because loadBooks reads filterEntity.page. For example,
     * after page 1 has loaded, the next load-more asks for page 2.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        filterEntity.page++
        loadBooks(TriggerKind.LOAD_MORE)
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        refreshData(TriggerKind.PULL_TO_REFRESH)
    }

    /**
     * Views are matched by identity, and a view not listed here does nothing. The language popup
     * only opens here; the choice made in it goes to the listener set up in onCreate.
     */
    override fun onClick(v: View?) {
        if (v == descContentLayout) {
            appbarLayout.setExpanded(true)
        } else if (v == defaultSortTextView) {
            sortBy(SortOrder.CreateTime_DESC, TriggerKind.SORT)
        } else if (v == soldSortTextView) {
            sortBy(SortOrder.SaleCount_DESC, TriggerKind.SORT)
        } else if (v == priceSortTextView) {
            sortBy(SortOrder.Price_ASC, TriggerKind.SORT)
        } else if (v == languageLayout) {
            languagePopupWindow.showAsDropDown(languageLayout)
        }
    }

    // Reloads the author details, then the first page of books
    fun refreshData(trigger: TriggerKind) {
        // The list is cleared and the page reset before the book load below. For example, a sort
        // tap made after scrolling to page 3 asks again for page 1 and starts from an empty list.
        itemDataAdapter.clear()
        filterEntity.page = 1
        // For example, "<sort label> · <language label>", which uses the label stored by sortBy
        // just before this call.
        descContentLayout.setText("$selectedSortName · ${languageLayout.getText()}")
        // The counter is copied into a local value, so a later refresh cannot change the number
        // this launch and its failure handler receive.
        refreshSeq++
        val seq = refreshSeq
        // The details loader takes the app language from AppUtil. This is separate from
        // filterEntity.language, which goes into the book request.
        val language = AppUtil.getLanguageValue()
        // The details trace has no list query (null), unlike the book trace, which records the
        // page, language and sort order.
        val trace = SharedCacheHolder.cacheFactory.startProfileRequestEvent(
            Profile(authorId, if (isPublisher) PersonRole.PUBLISHER else PersonRole.EDITOR),
            StageKind.DETAILS,
            trigger,
            null,
        )
        // An error thrown in the details load goes to the failure handler, which gets the same
        // sequence number and trace as the loader.
        lifecycleScope.launch(
            CoroutineErrorHandler(AuthorDetailFailureHandler(seq, this, trace, 1)),
            block = { AuthorDetailLoader(isPublisher, authorId, language, seq, this@AuthorDetailActivity, trace).load() },
        )
        // The book load is launched right after the details launch, without waiting for it, so the
        // two requests run side by side.
        loadBooks(trigger)
    }

    fun loadBooks(trigger: TriggerKind) {
        loadMoreSeq++
        val seq = loadMoreSeq
        // The page is read before launching, so the loader gets the page this call asked for even
        // if load-more changes the filter later.
        val page = filterEntity.page
        // Null filter values are left out, so the request map holds only the fields that are set.
        val params = hashMapOf<String, Any>().apply {
            filterEntity.toMap().forEach { (k, v) -> if (v != null) put(k, v) }
        }
        val trace = SharedCacheHolder.cacheFactory.startProfileRequestEvent(
            Profile(authorId, if (isPublisher) PersonRole.PUBLISHER else PersonRole.EDITOR),
            StageKind.PRODUCTS, trigger, ListQuery(
                filterEntity.page, filterEntity.language, filterEntity.orderField,
            ),
        )
        lifecycleScope.launch(
            CoroutineErrorHandler(AuthorDetailFailureHandler(seq, this, trace, 0)),
            block = { AuthorBooksLoader(params, this@AuthorDetailActivity, seq, trace, page).load() },
        )
    }
}
