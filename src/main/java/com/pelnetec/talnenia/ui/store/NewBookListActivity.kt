/*
 * Shows a store book list that the user narrows with a top category row, an optional sub-category
 * row, a language popup and three sort buttons, all of which write into one shared filter entity.
 * onCreate binds the views and takes the starting category from the intent. It fills both category
 * rows with an "All Books" entry at index 0, picks their selections, and then calls sortBy, which
 * leads to refreshList and from there to loadProducts. refreshList clears the adapter, resets the
 * page to 1 and bumps a generation counter; loadProducts fetches one page in a coroutine and
 * appends it only if that counter has not moved since the request began. Load-more raises the page
 * and appends, and purchase events update the rows already shown.
 */
package com.pelnetec.talnenia.ui.store

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout

import analytics.Analytics
import app.analytics.ListQuery
import app.analytics.SharedCacheHolder
import api.Stopwatch
import app.ui.appbar.CollapseOffsetListener
import app.download2.BookListAdapter
import app.constants.SortOrder
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.SdkInitializer
import app.dialog.LoadingDialog2
import entity.store.serializers.ProductFilterEntity as ProductFilter
import entity.store.serializers.Metadata2 as StoreCategoryEntity
import app.event.PurchaseEvent
import kotlinx.coroutines.launch
import api.RefreshLayout as f_2
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe as j_2
import app.store.LanguageEntity
import app.store.LanguagePopupWindow
import app.store.SearchListAdapter
import app.listener.SelectionListener
import listener.OnLoadMoreListener as a_2
import listener.OnRefreshListener as b_2
import app.util9.BookPaths
import app.diagnostics2.ResultKind
import app.holder.ReaderStoreBridge
import app.network2.ErrorWrapper

/**
 * Acts as its own refresh, load-more and click listener, so onClick tells its source views apart
 * by identity.
 */
class NewBookListActivity : BaseActivity(), b_2, a_2, View.OnClickListener {

    companion object {
        /**
         * Serves both as the lowest value that counts as a parent id in onCreate and as list index
         * 0, where allEntity is inserted and where the sub selection resets.
         */
        const val NO_ID = 0
        /**
         * Moves the item at postion toward the middle of a horizontal row. It subtracts the left
         * edge of the visible child at index lastPosition - postion from that of the child at
         * index postion - firstPosition, then scrolls by half the gap. With first 0, last 6,
         * postion 5 and lefts 500 and 100, it scrolls by 200 pixels. It does nothing unless the
         * manager is a LinearLayoutManager, and it needs laid-out children, which is why onCreate
         * posts the call.
         */
        fun centerItem(recyclerView: CustomRecyclerView, postion: Int) {
            // 计算出滑到中间的偏移值
            if (recyclerView.layoutManager is LinearLayoutManager) {
                val linearManager = recyclerView.layoutManager as LinearLayoutManager
                // 第一个可见的itemPosition
                val firstPosition = linearManager.findFirstVisibleItemPosition()
                val lastPosition = linearManager.findLastVisibleItemPosition()
                val scrollX = recyclerView.getChildAt(postion - firstPosition).left - recyclerView.getChildAt(
                    lastPosition - postion
                ).left
                recyclerView.scrollBy(scrollX / 2, 0)
            }
        }
    }

    lateinit var rootView: View
    lateinit var topTitleLayout: CommTopTitleLayout
    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var searchImageView: ImageView
    private lateinit var appbarLayout: AppBarLayout
    lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    private lateinit var expandCategoryImageView: ImageView
    private lateinit var subCategoryImageView: ImageView
    lateinit var collapsingTitleToolbar: Toolbar
    private lateinit var descContentLayout: GroupImageTextLayout

    lateinit var filterContainerLayout: ConstraintLayout
    lateinit var categoryRecyclerView: CustomRecyclerView

    // 二级目录
    lateinit var subCategoryRecyclerView: CustomRecyclerView
    private lateinit var subGroup: Group

    private lateinit var emptyPromptTextView: TextView

    // 筛选
    lateinit var defaultSortTextView: TextView
    lateinit var soldSortTextView: TextView
    lateinit var priceSortTextView: TextView
    lateinit var languageLayout: GroupImageTextLayout
    private lateinit var dataRecyclerView: CustomRecyclerView

    lateinit var itemDataAdapter: BookListAdapter
    lateinit var categoryAdapter: SearchListAdapter
    lateinit var subCategoryAdapter: SearchListAdapter

    private lateinit var languagePopupWindow: LanguagePopupWindow

    lateinit var filterEntity: ProductFilter
    lateinit var allEntity: StoreCategoryEntity

    /**
     * Starts as the intent's CategoryId, or allEntity's id, and may be replaced by the parent id
     * in onCreate. The top selection, the first sub list and the analytics check read it, while
     * requests use filterEntity.categoryId.
     */
    private var categoryId: Long = 0
    private var categoryName: String? = ""

    private var loadingDialog: LoadingDialog2? = null
    /**
     * Text of the highlighted sort button; sortBy sets it before refreshList builds the
     * description line from it.
     */
    private var sortLabel: String = ""
    /**
     * Each refreshList bumps it. A loadProducts coroutine compares it with the value it captured
     * at launch and drops its page when they differ, so a slow reply for an old filter cannot land
     * in a newer list.
     */
    private var listGeneration = 0

    /**
     * Only dismisses a dialog that exists and is showing, so it can be called after an error,
     * after onDestroy has nulled the dialog, or when the dialog never appeared.
     */
    fun dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any view is inflated, so on this path the lateinit fields stay unset.
        if (redirectIfRestricted()) return
        // 绑定布局
        rootView = layoutInflater.inflate(R.layout.activity_new_book_list_layout, null)
        setContentView(rootView)
        // 绑定控件
        topTitleLayout = findViewById(R.id.book_list_top_TitleLayout)
        searchImageView = findViewById(R.id.book_list_search_ImageView)
        val containerLayout =
            findViewById<CoordinatorLayout>(R.id.book_list_container_CoordinatorLayout)
        appbarLayout = findViewById(R.id.book_list_AppBarLayout)
        collapsingToolbarLayout =
            findViewById(R.id.book_list_CollapsingToolbarLayout)
        collapsingTitleToolbar = findViewById(R.id.book_list_collapsing_title_Toolbar)
        descContentLayout =
            findViewById(R.id.book_list_top_collapsing_content_Layout)
        filterContainerLayout =
            findViewById(R.id.book_list_filter_container_layout)
        categoryRecyclerView = findViewById(R.id.book_list_category_RecyclerView)
        expandCategoryImageView = findViewById(R.id.book_list_category_expand_ImageView)
        subCategoryImageView = findViewById(R.id.book_list_sub_category_expand_ImageView)
        subCategoryRecyclerView = findViewById(R.id.book_list_sub_category_RecyclerView)
        subGroup = findViewById(R.id.book_list_sub_category_Group)
        emptyPromptTextView = findViewById(R.id.book_list_empty_prompt_TextView)
        val sortContainerLayout =
            findViewById<ConstraintLayout>(R.id.book_list_sort_container_Layout)
        defaultSortTextView = findViewById(R.id.book_list_sort_default_TextView)
        soldSortTextView = findViewById(R.id.book_list_sort_sold_TextView)
        priceSortTextView = findViewById(R.id.book_list_sort_price_TextView)
        languageLayout = findViewById(R.id.book_list_language_layout)
        refreshLayout = findViewById(R.id.book_list_SmartRefreshLayout)
        dataRecyclerView = findViewById(R.id.book_list_data_RecyclerView)
        // 处理逻辑
        filterEntity = ProductFilter()
        // allEntity gets no id here; its default id stands for "All Books" in both rows, and the
        // sub row callback compares against this exact instance by identity.
        allEntity = StoreCategoryEntity().apply { title = getString(R.string.all_books) }
        categoryId = allEntity.id
        categoryName = intent.getStringExtra("CategoryName")
        val typeKey = intent.getStringExtra("TypeKey")
        val pubId = intent.getStringExtra("LastPublishId")
        val publisherId = pubId?.toLong()
        // 获取分类ID, 默认选中 "All Books"
        categoryId = intent.getLongExtra("CategoryId", allEntity.id)
        // Set before the parent lookup below, so the first request asks for the category the
        // screen was opened with, even when the top row ends up selecting its parent.
        filterEntity.categoryId = categoryId
        languagePopupWindow = LanguagePopupWindow(this)
        categoryAdapter = SearchListAdapter()
        categoryRecyclerView.adapter = categoryAdapter
        subCategoryAdapter = SearchListAdapter()
        subCategoryRecyclerView.adapter = subCategoryAdapter
        itemDataAdapter = BookListAdapter(false)
        dataRecyclerView.adapter = itemDataAdapter
        // 绑定点击事件
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        searchImageView.setOnClickListener(this)
        defaultSortTextView.setOnClickListener(this)
        priceSortTextView.setOnClickListener(this)
        soldSortTextView.setOnClickListener(this)
        languageLayout.setOnClickListener(this)
        expandCategoryImageView.setOnClickListener(this)
        subCategoryImageView.setOnClickListener(this)
        descContentLayout.setOnClickListener(this)
        appbarLayout.addOnOffsetChangedListener(CollapseOffsetListener(this, 2))
        // Tapping a top row reloads the books for its id and then replaces the sub row's items
        // with that id's children.
        categoryAdapter.callback = SelectionListener { _, item, _ ->
            categoryName = (item as StoreCategoryEntity).title!!
            val cId = item.id
            // The list loads the tapped category's books.
            filterEntity.categoryId = cId
            refreshList(Stopwatch.CATEGORY)

            // 刷新子目录以及数据
            subCategoryAdapter.setItems(null)
            updateSubCategories(cId)
        }
        subCategoryAdapter.callback = SelectionListener { _, item, _ ->
            categoryName = (item as StoreCategoryEntity).title!!
            // The sub row's "All Books" lists the books of the category chosen above.
            filterEntity.categoryId = if (item === allEntity) (categoryAdapter.getItemAt(categoryAdapter.selectedPosition) as StoreCategoryEntity?)?.id ?: item.id else item.id

            subCategoryAdapter.notifyDataSetChanged()
            refreshList(Stopwatch.CATEGORY)
        }
        languagePopupWindow.listener = SelectionListener { _, item, _ ->
            filterEntity.language = (item as LanguageEntity).language
            refreshList(Stopwatch.FILTER)
        }

        // 初始化数据
        categoryAdapter.setItems(SdkInitializer.requireSdk().categoryStore.allCategories().toMutableList<Any?>().also { it.add(0, allEntity) })

        // 子分类入口时定位到其上级分类
        // The looked-up row's modified value replaces categoryId when it is above NO_ID, so the
        // top list selects that category, while firstCategory keeps the id it was opened with so
        // the sub list can select it below.
        val firstCategory: StoreCategoryEntity? = SdkInitializer.requireSdk().categoryStore.category(categoryId)
        if (firstCategory != null) {
            // Example: a row opened with id 30 whose modified value is 12 makes categoryId 12. The
            // top row then selects 12, while the sub list below looks for 30. A value of 0 or
            // below leaves categoryId unchanged.
            val cId = firstCategory.modified
            if (cId > NO_ID) {
                categoryId = cId
            }
        }

        // 选中默认位置
        if (!categoryAdapter.items.isNullOrEmpty()) {
            var index = 0
            for (item in categoryAdapter.items!!) {
                if ((item as StoreCategoryEntity).id == categoryId) {
                    categoryAdapter.selectedPosition = index
                    categoryName = item.title
                    categoryRecyclerView.post {
                        centerItem(
                            categoryRecyclerView,
                            index
                        )
                    }
                    break
                }
                index++
            }
        }
        // 设置分类布局样式
        categoryRecyclerView.applyLayout(1, 1)
        // As the collapse branch of onClick does: the chosen chip is laid out, so the posted
        // centerItem finds it among the row's children.
        categoryRecyclerView.scrollToPosition(categoryAdapter.selectedPosition)
        // 刷新子目录以及数据
        updateSubCategories(categoryId)
        // 选中子目录
        if (firstCategory != null && !subCategoryAdapter.items.isNullOrEmpty()) {
            var index = 0
            for (item in subCategoryAdapter.items!!) {
                if ((item as StoreCategoryEntity).id == firstCategory.id) {
                    subCategoryAdapter.selectedPosition = index
                    subCategoryAdapter.notifyDataSetChanged()
                    break
                }
                index++
            }
        }
        // Created before sortBy, so the first refreshList can show it.
        loadingDialog = LoadingDialog2(this)
        // 拉取数据
        sortBy(SortOrder.CreateTime_DESC, Stopwatch.INITIAL)
        // Logged only for a specific category; categoryId may already hold the parent id from the
        // lookup above.
        if (categoryId != allEntity.id) {
            Analytics.logEvent("V1_Product_Category", "CategoryId", categoryId.toString())
        }

        // categoryName can still be the intent's value, possibly null, when no top row matched.
        topTitleLayout.setTitle(categoryName)
    }

    /**
     * Loads the page held in filterEntity.page for the current filter and appends it. refreshList
     * clears the list first and onLoadMore does not, so pages accumulate. The filter id,
     * generation and query are read before the coroutine starts, so the tracked event reports the
     * state at request time even if a tap changes the filter meanwhile.
     */
    fun loadProducts(trigger: Stopwatch) {
        val api = SharedCacheHolder.cacheFactory
        val filterCategoryId = filterEntity.categoryId
        val generation = listGeneration
        val query = ListQuery(filterEntity.page, filterEntity.language, filterEntity.orderField)
        // Null filter values are left out of the request map rather than sent as null entries.
        val params = hashMapOf<String, Any>().apply {
            filterEntity.toMap().forEach { (k, v) -> if (v != null) put(k, v) }
        }
        // 记录分类商品请求的开始与结束
        val task = api.beginTrackedEvent(
            "store.category_products.started",
            "store.category_products.finished",
            { fields: MutableMap<String, Any?> -> fields["e_trigger"] = trigger.id },
            { fields: MutableMap<String, Any?> ->
                fields["category_id"] = filterCategoryId
                ReaderStoreBridge.putStoreFilters(fields, query)
            }
        )
        // On any error in the coroutine, the handler reports a failure with a tag built from the
        // error and hides the dialog.
        lifecycleScope.launch(CoroutineErrorHandler {
            task?.report(ResultKind.FAILURE, ErrorWrapper.buildErrorTag(it))
            dismissLoadingDialog()
        }) {
            val result = SdkInitializer.requireSdk().bookStoreHelper.refreshBooks(params)
            // The count is recorded before the generation check, so a reply that is then dropped
            // is still logged.
            api.recordCountEvent(task, result.items?.size ?: 0, result.total, result.page < result.pageSize)
            val products = result.items.orEmpty().toMutableList<Any?>()
            // Checked after the suspending call returns, since refreshList may have run while it
            // was pending; a stale reply leaves both the dialog and the list alone.
            if (generation != listGeneration) return@launch
            dismissLoadingDialog()
            itemDataAdapter.addItems(products)
            // Example: a first page with no items on a freshly cleared list shows the empty
            // prompt, while an empty later page after appended items keeps it hidden.
            emptyPromptTextView.visibility =
                if (itemDataAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Starts a new list for the current filter: old rows are removed, replies to earlier requests
     * will be ignored, and the page returns to 1 before loadProducts runs.
     */
    fun refreshList(trigger: Stopwatch) {
        itemDataAdapter.clear()
        listGeneration++
        filterEntity.page = 1
        val categoryCrumb =
            (categoryAdapter.getItemAt(categoryAdapter.selectedPosition) as StoreCategoryEntity?)?.title ?: ""
        // Builds the description as "category · sub · sort · language". The sub part appears only
        // when the sub row is visible and has a selected item. For example, top "A", sub "B",
        // label "S" and language "L" give "A · B · S · L", or "A · S · L" when the sub row is
        // hidden.
        var descPrefix = categoryCrumb
        if (subCategoryRecyclerView.visibility == View.VISIBLE) {
            val subTitle =
                (subCategoryAdapter.getItemAt(subCategoryAdapter.selectedPosition) as StoreCategoryEntity?)?.title
            if (subTitle != null) descPrefix = "$descPrefix · $subTitle"
        }
        descContentLayout.text = "$descPrefix · $sortLabel · ${languageLayout.text}"
        // The dialog is null only before onCreate creates it or after onDestroy, in which case
        // nothing is shown.
        loadingDialog?.show()
        loadingDialog?.setTitle(getString(R.string.loading))
        loadProducts(trigger)
    }

    /**
     * Highlights one of the three sort buttons, records its text as sortLabel, and then reloads
     * from page 1.
     */
    fun sortBy(sortType: SortOrder, trigger: Stopwatch) {
        when (sortType) {
            SortOrder.CreateTime_DESC -> {
                defaultSortTextView.isSelected = true
                priceSortTextView.isSelected = false
                soldSortTextView.isSelected = false
                filterEntity.orderField = SortOrder.CreateTime_DESC.value
                sortLabel =
                    defaultSortTextView.text.toString()
            }

            SortOrder.SaleCount_DESC -> {
                defaultSortTextView.isSelected = false
                priceSortTextView.isSelected = false
                soldSortTextView.isSelected = true
                filterEntity.orderField = SortOrder.SaleCount_DESC.value
                sortLabel =
                    soldSortTextView.text.toString()
            }

            SortOrder.Price_ASC -> {
                defaultSortTextView.isSelected = false
                priceSortTextView.isSelected = true
                soldSortTextView.isSelected = false
                filterEntity.orderField = SortOrder.Price_ASC.value
                sortLabel =
                    priceSortTextView.text.toString()
            }

            else -> {}
        }
        // Applies to every sort type, including those the when skips, so the request always uses
        // sortType's value.
        filterEntity.orderField = sortType.value
        refreshList(trigger)
    }

    fun updateSubCategories(categoryId: Long) {
        // -1 hides the sub row and resets its selection to index 0 without touching its items.
        if (categoryId == -1L) {
            subGroup.visibility = View.GONE
            subCategoryAdapter.selectedPosition = NO_ID
            return
        }
        val subItems = SdkInitializer.requireSdk().categoryStore.childrenOf(categoryId).toMutableList<Any?>()
        // NO_ID acts as index 0 here, so "All Books" comes first.
        subItems.add(NO_ID, allEntity)
        subCategoryAdapter.setItems(subItems)
        // Shown only with at least one real child: a category without children gives a one-item
        // list, and the row stays gone.
        subGroup.visibility = if (subItems.size > 1) View.VISIBLE else View.GONE
    }

    /**
     * Advances the page without bumping listGeneration, so the reply is appended to the rows
     * already shown instead of replacing them.
     */
    override fun onLoadMore(refreshLayout: f_2) {
        ++filterEntity.page
        loadProducts(Stopwatch.LOAD_MORE)
    }

    /**
     * Pull-to-refresh restarts at page 1 with the current filter and sort.
     */
    override fun onRefresh(refreshLayout: f_2) {
        refreshList(Stopwatch.PULL_TO_REFRESH)
    }

    /**
     * Handles only the first view that matches by identity; any other view does nothing.
     */
    override fun onClick(v: View) {
        if (v === searchImageView) {
            startActivity(Intent(this, SearchActivity::class.java))
            return
        }
        if (v === descContentLayout) {
            // 展开appbarlayout
            appbarLayout.setExpanded(true)
            return
        }
        if (v === expandCategoryImageView) {
            // Switches the top row between style 1 and the other style, turning the arrow to
            // match. When it returns to style 1, it scrolls to the selected chip so that it stays
            // in view.
            if (categoryRecyclerView.layoutStyle == 1) {
                categoryRecyclerView.applyLayout(6, 1)
                BookPaths.rotateView(expandCategoryImageView, 0f, 180f)
            } else {
                categoryRecyclerView.applyLayout(1, 1)
                categoryRecyclerView.scrollToPosition(categoryAdapter.selectedPosition)
                BookPaths.rotateView(expandCategoryImageView, 180f, 0f)
            }
            return
        }
        // Does the same toggle for the sub row, scrolling to its selected item on return.
        if (v === subCategoryImageView) {
            if (subCategoryRecyclerView.layoutStyle == 1) {
                subCategoryRecyclerView.applyLayout(6, 1)
                BookPaths.rotateView(subCategoryImageView, 0f, 180f)
            } else {
                subCategoryRecyclerView.applyLayout(1, 1)
                subCategoryRecyclerView.scrollToPosition(subCategoryAdapter.selectedPosition)
                BookPaths.rotateView(subCategoryImageView, 180f, 0f)
            }
            return
        }
        if (v === defaultSortTextView) {
            sortBy(SortOrder.CreateTime_DESC, Stopwatch.SORT)
            return
        }
        if (v === soldSortTextView) {
            sortBy(SortOrder.SaleCount_DESC, Stopwatch.SORT)
            return
        }
        if (v === priceSortTextView) {
            sortBy(SortOrder.Price_ASC, Stopwatch.SORT)
            return
        }
        if (v === languageLayout) {
            // Shows the language list under its label; a choice reaches the popup listener set in
            // onCreate.
            languagePopupWindow.showAsDropDown(languageLayout)
        }
    }

    /**
     * Dismissing and dropping the dialog here makes later dismissLoadingDialog calls find null and
     * do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
        loadingDialog = null
    }

    /**
     * Runs on the main thread, as the adapter update needs, and ignores events whose snapshot is
     * not current.
     */
    @j_2(threadMode = ThreadMode.MAIN)
    fun onReceiveBuyResultEvent(event: PurchaseEvent) {
        val snapshot = event.purchase
        if (!snapshot.isCurrent) {
            return
        }
        // snapshot::isCurrent is passed on, so the adapter can check the event's currency itself.
        itemDataAdapter.updateItemStates(snapshot.validProductIds.map { it.toLong() }.toSet(), snapshot::isCurrent)
    }
}
