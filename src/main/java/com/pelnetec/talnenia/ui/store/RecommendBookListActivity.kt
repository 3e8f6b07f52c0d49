/*
 * Shows a paged list of recommended books for one store widget, which arrives in the launching
 * intent as JSON. onCreate decodes the widget and closes the screen when it has no data source.
 * Otherwise it builds the adapter and runs the first load. After that, refresh and load-more
 * callbacks call dataLoad with a shared page counter. dataLoad fetches one page, replaces or
 * appends the adapter items, and settles the spinner and the load-more switch. Purchase events
 * update the item states.
 */
package com.pelnetec.talnenia.ui.store

import app.download2.BookListAdapter
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.api.ApiHolder
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.SdkInitializer
import json.JsonUtils
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import app.event.PurchaseEvent
import io.sentry.config.ValueBase
import kotlinx.coroutines.launch
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import app.analytics.LoadMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.RefreshLayout
import ui.toast.ToastUtils

class RecommendBookListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {
    private var page = 1
    private lateinit var refreshLayout: com.ralterix.lib.layout.SmartRefreshLayout
    private lateinit var dataAdapter: BookListAdapter
    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var titleLayout: CommTopTitleLayout
    private lateinit var detailEntity: NewWidgetDetailEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        setContentView(R.layout.activity_recommend_book_list_layout)
        dataRecyclerView = findViewById<CustomRecyclerView>(R.id.recommend_book_list_data_RecyclerView)
        refreshLayout = findViewById<com.ralterix.lib.layout.SmartRefreshLayout>(R.id.recommend_book_list_SmartRefreshLayout)
        titleLayout = findViewById<CommTopTitleLayout>(R.id.recommend_book_list_top_TitleLayout)
        //传递数据
        val googleDetailStr = intent.getStringExtra("WidgetDetailEntity") ?: ""
        val categoryName = intent.getStringExtra("CategoryName") ?: ""
        // A missing or blank extra, or JSON that fails to decode, yields null instead of throwing,
        // and the check below handles that null.
        val item = googleDetailStr.takeIf { !it.isBlank() }?.let {
            runCatching { ApiHolder.json.decodeFromString<NewWidgetDetailEntity>(it).apply { widgetViewParam = widgetViewParam } }.getOrNull()
        }
        // Without a data source there is nothing to request, so the screen shows a toast and
        // closes before any loading starts.
        if (item == null || item.paramsMap["dataSource"].isNullOrBlank()) {
            ToastUtils.showShortToast(R.string.no_data)
            finish()
            return
        }
        titleLayout.setTitle(categoryName)
        detailEntity = item
        detailEntity.widgetViewParam = detailEntity.widgetViewParam
        dataAdapter = BookListAdapter(BookListAdapter.isPackageSource(detailEntity.paramsMap["dataSource"]))
        dataRecyclerView.setAdapter(dataAdapter)
        page = 1
        dataAdapter.clear()
        refreshLayout.setEnableLoadMore(true)
        dataLoad(page, LoadMode.INITIAL)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
    }

    //加载数据
    private fun dataLoad(page: Int, loadMode: LoadMode) {
        var loadedCount = 0
        // The handler runs only when the coroutine fails. loadedCount is set only after a
        // successful fetch, so a failure leaves it at 0, which turns load more off, and the finish
        // call that matches the mode stops the spinner.
        lifecycleScope.launch(CoroutineErrorHandler {
            refreshLayout.setEnableLoadMore(loadedCount > 0)
            if (loadMode == LoadMode.LOAD_MORE) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
        }) {
            //获取商品列表
            // The widget's request parameters, at this page, on its data source path.
            val params = HashMap<String, String>()
            // Entries of requestParams with null values are dropped and the rest are stringified.
            // The page entry is written afterwards, so it replaces any page already present in
            // requestParams.
            JsonUtils.toHashMap(detailEntity.paramsMap["requestParams"]).forEach { (k, v) -> if (v != null) params[k] = v.toString() }
            params["page"] = page.toString()
            val bookList = SdkInitializer.requireSdk().api
                .getRecommendProductListByAPI(detailEntity.paramsMap["dataSource"], params)
                ?.productList.orEmpty().toMutableList<Any?>()
            // Load more appends to the items already shown, while the initial load and refresh
            // replace them. A null response becomes an empty list.
            if (loadMode == LoadMode.LOAD_MORE) {
                dataAdapter.addItems(bookList)
            } else {
                dataAdapter.setItems(bookList)
            }
            loadedCount = bookList.size
            // An empty page counts as the end of the list. For example, if page 3 returns nothing,
            // no further load-more runs until a refresh turns it back on.
            refreshLayout.setEnableLoadMore(bookList.isNotEmpty())
            if (loadMode == LoadMode.LOAD_MORE) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
        }
    }

    //加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The counter is advanced before the call, so from page 1 this requests page 2. It stays
        // advanced even if that request fails.
        dataLoad(++page, LoadMode.LOAD_MORE)
    }

    //刷新数据
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting the page and clearing the items before the fetch means the next load-more asks
        // for page 2.
        page = 1
        dataAdapter.clear()
        this.refreshLayout.setEnableLoadMore(true)
        dataLoad(page, LoadMode.REFRESH)
    }

    //监听购买成功的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBuyResultEvent(event: PurchaseEvent) {
        val purchase = event.purchase
        // Purchases that are no longer current are ignored; a current one updates the item states
        // for its valid product ids.
        if (!purchase.isCurrent) return
        // Product ids are converted to Long before the adapter matches them, and isCurrent is
        // passed along as the adapter's check.
        dataAdapter.updateItemStates(purchase.validProductIds.map { it.toLong() }.toSet(), purchase::isCurrent)
    }
}
