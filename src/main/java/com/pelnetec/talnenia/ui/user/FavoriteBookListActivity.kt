/*
 * Lists the user's favourite books page by page, with an edit mode for selecting and deleting
 * them. onRefresh leaves edit mode, resets pageOffset, bumps loadGeneration and clears the
 * adapter, then calls onLoadMore. onLoadMore fetches from pageOffset in loadScope and drops
 * results that belong to an older generation. Deletions finish under NonCancellable and then
 * refresh the list. loadScope lives until onDestroy, which first posts FavoriteChangedEvent.
 */
package com.pelnetec.talnenia.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import api.RefreshLayout
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2 as Repo
import app.tts4.SdkInitializer as Sdk
import app.booknote.FavoriteAdapter
import app.booknote.FavoriteLongClickListener
import callback.OnSelectAllListener
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.event.FavoriteChangedEvent
import com.pelnetec.talnenia.entity.store.FavoriteBookEntity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.toast.ToastUtils

class FavoriteBookListActivity : BaseActivity(), View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private lateinit var titleLayout: CommTopTitleLayout
    private lateinit var noDataTextView: TextView
    lateinit var editTextView: TextView
    lateinit var allCheckTextView: TextView
    private lateinit var deleteButton: Button
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var dataRefreshLayout: SmartRefreshLayout
    lateinit var favoriteAdapter: FavoriteAdapter
    /**
     * Number of books fetched so far, used as the next page's offset.
     */
    private var pageOffset = 0L
    private val loadScope = MainScope()
    /**
     * Bumped by every refresh; a fetch that started before the bump sees a different value and
     * drops its result.
     */
    private var loadGeneration = 0
    private var isFirstLoad = true

    /**
     * Edit mode turns the edit label into cancel, shows select-all and delete, and hides back;
     * leaving edit mode reverses this.
     */
    fun updateEditMode(isEditMode: Boolean) {
        if (isEditMode) {
            editTextView.setText(R.string.label_cancel)
            allCheckTextView.setText(R.string.select_all)
            allCheckTextView.visibility = View.VISIBLE
            titleLayout.backImageView.visibility = View.GONE
            deleteButton.visibility = View.VISIBLE
        } else {
            editTextView.setText(R.string.edit)
            allCheckTextView.visibility = View.GONE
            titleLayout.backImageView.visibility = View.VISIBLE
            deleteButton.visibility = View.GONE
        }
    }

    /**
     * 加载下一页收藏书籍
     *
     * @param refreshLayout 刷新布局对象
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Without this snapshot, a late page from the old list could land in the list that a
        // refresh has just cleared.
        val generation = loadGeneration
        loadScope.launch(Repo.errorCollector) {
            val books = Sdk.requireSdk().getFavoriteBooks(pageOffset)
            if (generation != loadGeneration) return@launch
            favoriteAdapter.addItems(books)
            // Advances by the rows actually returned: offset 0 plus 12 books gives 12.
            pageOffset += books.size
            // The empty-state text follows the whole list, not just this page.
            if (favoriteAdapter.items.isNullOrEmpty()) {
                noDataTextView.visibility = View.VISIBLE
            } else {
                noDataTextView.visibility = View.GONE
            }
            dataRefreshLayout.closeHeaderOrFooter()
        }
    }

    /**
     * 退出编辑状态、清空列表后从头加载
     *
     * @param refreshLayout 刷新布局对象
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A refresh always leaves edit mode and clears the selection before reloading.
        favoriteAdapter.selectedIndex = -1
        favoriteAdapter.changeSelectionMode(false)
        updateEditMode(favoriteAdapter.selectionMode)
        loadGeneration++
        pageOffset = 0
        dataRefreshLayout.setEnableLoadMore(true)
        favoriteAdapter.clear()
        onLoadMore(dataRefreshLayout)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back leaves edit mode first; only outside edit mode does the screen close.
        if (favoriteAdapter.selectionMode) {
            favoriteAdapter.changeSelectionMode(false)
            updateEditMode(favoriteAdapter.selectionMode)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        if (v == editTextView) {
            favoriteAdapter.selectedIndex = -1
            favoriteAdapter.changeSelectionMode(!favoriteAdapter.selectionMode)
            updateEditMode(favoriteAdapter.selectionMode)
        } else if (v == allCheckTextView) {
            // 已全选则取消全选，否则选中全部
            val adapter = favoriteAdapter
            val allSelected = favoriteAdapter.isAllSelected()
            adapter.selectedItems.clear()
            // With all 5 rows selected, the click clears the selection; with 3 of 5 selected, it
            // selects all 5. Only FavoriteBookEntity rows are added.
            if (!allSelected) {
                adapter.selectedItems.addAll(adapter.items!!.filterIsInstance<FavoriteBookEntity>())
            }
            // The listener receives the recomputed state, so the select-all view's selected flag
            // matches the new selection.
            adapter.selectionChangeListener?.onSelectAllChanged(adapter.isAllSelected())
            adapter.notifyDataSetChanged()
        } else if (v == deleteButton) {
            // With nothing selected, only a toast is shown and no removal is requested.
            if (favoriteAdapter.selectedItems.isNullOrEmpty()) {
                ToastUtils.showShortText(getString(R.string.select_book))
                return
            }
            loadScope.launch(Repo.errorCollector) {
                // 删除选中的收藏书籍后刷新列表
                // The removal ends even when the screen closes meanwhile; only the views' update is dropped.
                withContext(NonCancellable) { Sdk.requireSdk().removeFavoriteBooks(favoriteAdapter.selectedItems.toList()) }
                // After the removal, edit mode ends and onRefresh reloads from offset 0.
                favoriteAdapter.changeSelectionMode(false)
                updateEditMode(favoriteAdapter.selectionMode)
                onRefresh(dataRefreshLayout)
            }
        }
    }

    /** Removes one favourite (the row's delete button), then reloads the list from the start. */
    fun deleteFavorite(entity: FavoriteBookEntity) {
        loadScope.launch(Repo.errorCollector) {
            withContext(NonCancellable) { Sdk.requireSdk().removeFavoriteBooks(listOf(entity)) }
            onRefresh(dataRefreshLayout)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_favorite_book_list_layout)

        titleLayout = findViewById(R.id.favorite_top_title_layout)
        editTextView = findViewById(R.id.favorite_edit_TextView)
        allCheckTextView = findViewById(R.id.favorite_all_check_TextView)
        noDataTextView = findViewById(R.id.favorite_no_data_TextView)
        deleteButton = findViewById(R.id.favorite_delete_Button)
        dataRecyclerView = findViewById(R.id.favorite_data_RecyclerView)
        dataRefreshLayout = findViewById(R.id.favorite_data_RefreshLayout)

        // Selection starts as an empty list with no selected index.
        favoriteAdapter = FavoriteAdapter().apply {
            selectedItems = ArrayList()
            selectedIndex = -1
        }
        dataRecyclerView.setAdapter(favoriteAdapter)

        allCheckTextView.setOnClickListener(this)
        editTextView.setOnClickListener(this)
        deleteButton.setOnClickListener(this)

        dataRefreshLayout.setOnRefreshListener(this)
        dataRefreshLayout.setOnLoadMoreListener(this)

        // The select-all view's selected state mirrors whether every row is selected.
        favoriteAdapter.selectionChangeListener = OnSelectAllListener { allSelected ->
            allCheckTextView.isSelected = allSelected
        }
        favoriteAdapter.callback = FavoriteLongClickListener(this)

        // The first page loads through the same path as a pull-to-refresh.
        onRefresh(dataRefreshLayout)
    }

    /**
     * 页面销毁时通知收藏列表已变更
     */
    override fun onDestroy() {
        // Notifies FavoriteChangedEvent subscribers that this screen is closing.
        EventBus.getDefault().post(FavoriteChangedEvent())
        // Cancelling stops pending page loads; removals already inside NonCancellable still
        // finish, but their list refresh does not run.
        loadScope.cancel()
        super.onDestroy()
    }

    /**
     * 收藏变更事件处理函数
     * 收藏发生变化时重新加载列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFavoriteChangeEvent(event: FavoriteChangedEvent) {
        // Any favourite change reloads the list from the start.
        onRefresh(dataRefreshLayout)
    }
}
