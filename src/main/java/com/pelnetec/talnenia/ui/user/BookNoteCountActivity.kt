/*
 * Shows a paged list of notes that supports pull-to-refresh and load-more. onResume and every
 * ReaderEvent reset paging, clear the adapter and reload from page 0, asking for at least as many
 * items as were showing before. Each load runs as a coroutine in loadJob, and starting a new load
 * cancels the one still running. On failure the error handler ends the refresh and switches
 * between the list and the empty prompt.
 */
package com.pelnetec.talnenia.ui.user

import app.store.StoreListAdapter
import android.os.Bundle
import android.view.View
import app.booknote.loadNoteCountPage
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.util.AppUtils
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import kotlinx.coroutines.Job as ActiveJob
import kotlinx.coroutines.launch
import dialog.PromptDialog
import app.event.ReaderEvent
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.RefreshLayout as RefreshContainer
import app.shelf.StartupCoroutine

class BookNoteCountActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {
    companion object {
        /**
         * The first page number; both onResume and onSyncNoteData reset pageNo to this value.
         */
        const val defaultPageNo = 0
    }

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var noteAdapter: StoreListAdapter
    lateinit var emptyPromptLayout: GroupImageTextLayout
    var pageNo: Long = defaultPageNo.toLong()
    val pageSize = 20L

    var loadJob: ActiveJob? = null

    fun loadNotes(position: Long, size: Long, showEmpty: Boolean) {
        // Cancelling the previous job keeps only one page load running, so an older, slower
        // response cannot land after a newer one.
        loadJob?.cancel(null)
        // A failed load ends the refresh and updates the empty prompt.
        loadJob = launch(CoroutineErrorHandler { refreshLayout.finishRefresh(); updateEmptyState() }) {
            loadNoteCountPage(position, showEmpty, this@BookNoteCountActivity, size)
        }
    }

    fun updateEmptyState() {
        // With zero adapter items, the empty prompt replaces the list; otherwise the list is shown
        // and the prompt hidden.
        if (noteAdapter.itemCount == 0) {
            emptyPromptLayout.visibility = View.VISIBLE
            dataRecyclerView.visibility = View.GONE
        } else {
            emptyPromptLayout.visibility = View.GONE
            dataRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun onLoadMore(layout: RefreshContainer) {
        loadNotes(pageNo, pageSize, false)
    }

    override fun onRefresh(layout: RefreshContainer) {
        // When offline, a non-cancelable prompt is shown and the refresh indicator is stopped
        // right away, so it does not keep spinning.
        if (!AppUtils.isNetworkConnected()) {
            val message = getString(R.string.no_network_connect)
            val builder = d_2.createDefaultOptions(this)
            builder.title = "提示"
            builder.message = message
            builder.cancelable = false
            val dialog = PromptDialog(builder)
            builder.onConfirm = { dialog.dismiss() }
            dialog.show()
            (layout as SmartRefreshLayout).finishRefresh()
            return
        }
        // If the launched block fails, the error handler only ends the refresh; unlike loadNotes,
        // the empty state is not updated.
        launch(CoroutineErrorHandler { (layout as SmartRefreshLayout).finishRefresh() }, block = StartupCoroutine(2, 6, null))
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_all_note_layout)
        
        val topTitle = findViewById<CommTopTitleLayout>(R.id.all_note_top_title_layout)
        refreshLayout = findViewById(R.id.all_note_container_RefreshLayout)
        dataRecyclerView = findViewById(R.id.all_note_data_RecyclerView)
        emptyPromptLayout = findViewById(R.id.book_shelf_empty_icon_Layout)
        
        // 初始化笔记适配器
        noteAdapter = StoreListAdapter(3)
        dataRecyclerView.setAdapter(noteAdapter)
        
        // 设置刷新监听器
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
    }
    
    override fun onResume() {
            super.onResume()
            // The size is read before the adapter is cleared, so the reload fills at least the
            // previous item count. For example, 45 shown items reload 45 from page 0, while 8
            // shown items reload pageSize, which is 20.
            val maxOf = maxOf(pageSize, noteAdapter.itemCount.toLong())
            pageNo = defaultPageNo.toLong()
            noteAdapter.clear()
            // Load-more is enabled again because a fresh first page may be followed by more pages.
            refreshLayout.setEnableLoadMore(true)
            loadNotes(pageNo, maxOf, true)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onSyncNoteData(event: ReaderEvent) {
            val maxOf = maxOf(pageSize, noteAdapter.itemCount.toLong())
            pageNo = defaultPageNo.toLong()
            noteAdapter.clear()
            refreshLayout.setEnableLoadMore(true)
            loadNotes(pageNo, maxOf, true)
        }

}
