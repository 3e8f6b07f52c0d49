/*
 * Shows a paged order list with pull-to-refresh, load-more, and a tap on the empty view that acts
 * as a refresh. Every path ends in loadOrders. loadOrders cancels the running job, advances
 * requestSeq, picks an offset and launches LoadOrdersCoroutine in lifecycleScope with the dialog,
 * offset, sequence number and this activity.
 */
package com.pelnetec.talnenia.ui.account

import app.login.LoadOrdersCoroutine
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.e_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.dialog.LoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.store.StoreListAdapter
import listener.OnLoadMoreListener as a_2
import listener.OnRefreshListener as b_2

class OrderListActivity : BaseActivity(), b_2, a_2, View.OnClickListener {

    lateinit var recycleAdapter: StoreListAdapter
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var emptyLayout: GroupImageTextLayout

    /**
     * Goes up by one on each load, e.g. the first load sends 1 and a later refresh sends 2, so
     * each launched coroutine carries its own number.
     */
    var requestSeq = 0L
    /**
     * Offset for load-more requests; a refresh always asks from 0 instead.
     */
    var pageOffset = 0L
    var loadJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        setContentView(R.layout.activity_order_list_layout)

        val titleLayout: CommTopTitleLayout = findViewById(R.id.order_list_top_TitleLayout)
        dataRecyclerView = findViewById(R.id.order_list_data_RecyclerView)
        refreshLayout = findViewById(R.id.order_list_data_RefreshLayout)
        emptyLayout = findViewById(R.id.purchase_list_empty_icon_Layout)

        recycleAdapter = StoreListAdapter(6)
        dataRecyclerView.adapter = recycleAdapter
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        emptyLayout.setOnClickListener(this)
        loadOrders(showLoading = true, isRefresh = false)
    }

    fun loadOrders(showLoading: Boolean, isRefresh: Boolean) {
        // Cancelling first leaves at most one load job in this activity running at a time.
        loadJob?.cancel(null)
        requestSeq += 1
        val currentSeq = requestSeq
        val requestOffset = if (isRefresh) 0L else pageOffset
        // Only the first load from onCreate passes showLoading = true; refresh and load-more rely
        // on the refresh layout's own indicator.
        val loadingDialog = if (showLoading) LoadingDialog(e_2.loadingDialogOptions(this)) else null
        // Exceptions thrown in the coroutine go to ErrorReporter2.handler, and lifecycleScope
        // cancels the job when the activity is destroyed.
        loadJob = lifecycleScope.launch(ErrorReporter2.handler) {
            LoadOrdersCoroutine(loadingDialog, requestOffset, currentSeq, this@OrderListActivity)
        }
    }

    override fun onLoadMore(refreshLayout: api.RefreshLayout) {
        loadOrders(showLoading = false, isRefresh = false)
    }

    override fun onRefresh(refreshLayout: api.RefreshLayout) {
        // Load-more is switched back on before every refresh.
        this.refreshLayout.setEnableLoadMore(true)
        loadOrders(showLoading = false, isRefresh = true)
    }

    override fun onClick(v: View?) {
        if (v == emptyLayout) {
            onRefresh(refreshLayout)
        }
    }

}
