/*
 * Shows a paged list of books for one home widget, whose detail JSON arrives in the
 * WidgetDetailEntity extra. Pull-to-refresh reloads page 1 and load-more requests the current
 * pageIndex, and both go through loadData. loadData cancels any running load and gives each new
 * one a larger request id. It then runs SectionPagesLoader in the lifecycle scope, with an error
 * handler that sees the same id and the same reporter reference. Purchase events on the main
 * thread refresh the adapter's item states.
 */
package com.pelnetec.talnenia.ui.home

import app.download2.BookListAdapter
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.api.ApiHolder
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.SectionPagesLoader
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import json.JsonUtils
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import app.event.PurchaseEvent
import kotlin.jvm.internal.Ref
import app.analytics.OnceReporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import api.RefreshLayout as f_2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.analytics.EventLambda
import app.analytics.LoadMode
import app.dialog.LoadingDialog
import listener.OnLoadMoreListener as a_2
import listener.OnRefreshListener as b_2
import ui.toast.ToastUtils

class BookSectionListActivity : BaseActivity(), b_2, a_2 {

    /**
     * The page that load-more requests next; refresh always asks for page 1.
     */
    var pageIndex = 1
    var firstLoadData = true
    var loadJob: Job? = null
    var loadRequestId: Long = 0

    lateinit var titleLayout: CommTopTitleLayout
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var dataAdapter: BookListAdapter
    lateinit var detailEntity: NewWidgetDetailEntity

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_sections_list_layout)
        titleLayout = findViewById(R.id.sections_list_title_layout)
        refreshLayout = findViewById(R.id.sections_list_data_RefreshLayout)
        dataRecyclerView = findViewById(R.id.sections_list_data_RecyclerView)

        val detailStr = getIntent().getStringExtra("WidgetDetailEntity")
        // Without a usable extra the screen shows an access error and goes back instead of
        // loading.
        if (!detailStr.isNullOrEmpty()) {
            detailEntity = ApiHolder.json.decodeFromString<NewWidgetDetailEntity>(detailStr)
            detailEntity.widgetViewParam = detailEntity.widgetViewParam

            titleLayout.setTitle(detailEntity.widgetTitle)

            // The adapter's mode comes from the dataSource entry in widgetViewParam, which is
            // parsed to a map and may be absent (null).
            dataAdapter = BookListAdapter(
                BookListAdapter.isPackageSource(
                    JsonUtils.toHashMap(detailEntity.widgetViewParam)["dataSource"] as String?
                )
            )
            dataRecyclerView.setAdapter(dataAdapter)

            loadData(1, LoadMode.INITIAL)
        } else {
            ToastUtils.showShortText(getString(R.string.access_errors))
            onBackPressed()
        }

        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
    }


    fun loadData(page: Int, loadMode: LoadMode) {
        // The field is bumped before the old job is cancelled, and the local copy is captured by
        // both the loader and the error lambda. A failing or finishing load can then compare its
        // id with the latest one.
        val loadRequestId = ++this.loadRequestId
        loadJob?.cancel()

        // Only the very first load shows a loading dialog; refreshes and load-more calls pass
        // null.
        val loadingDialog =
            if (this.firstLoadData) LoadingDialog(com.bumptech.glide.e_2.loadingDialogOptions(this)) else null

        this.firstLoadData = false
        // The loader and the error handler receive the same ObjectRef, so a reporter stored by one
        // is visible to the other.
        val sharedRef = Ref.ObjectRef<OnceReporter?>()
        this.loadJob = lifecycleScope.launch(
            CoroutineErrorHandler {
                EventLambda(loadRequestId, this, sharedRef, 6).invoke(it)
            },
            block = SectionPagesLoader(
                this,
                loadingDialog,
                page,
                sharedRef,
                loadMode,
                loadRequestId,
                null
            )
        )
    }

    override fun onLoadMore(layout: f_2) = loadData(this.pageIndex, LoadMode.LOAD_MORE)

    override fun onRefresh(layout: f_2) = loadData(1, LoadMode.REFRESH)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBuyResultEvent(event: PurchaseEvent) {
        val snapshot = event.purchase
        // Snapshots that are no longer current are ignored and leave item states untouched.
        if (!snapshot.isCurrent) {
            return
        }
        // Product ids are converted to a Long set, and the snapshot's isCurrent is passed along so
        // the adapter can check again that the snapshot is still current.
        dataAdapter.updateItemStates(snapshot.validProductIds.map { it.toLong() }.toSet(), snapshot::isCurrent)
    }

    companion object {
        /** The load-failure callback's flags: this screen sets none. */
        @JvmField
        val NO_FLAGS: Int = 0
    }
}
