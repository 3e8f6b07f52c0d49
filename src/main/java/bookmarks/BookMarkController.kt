package bookmarks

import android.view.View
import androidx.fragment.app.FragmentActivity
import account.store.DataStatusTask
import api.RefreshLayout
import app.constants.DataStatus
import app.library.Bookmark
import app.sync3.ShelfRepository
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.userdata.CursorRowMapper
import app.userdata.UserDataListQuery
import com.pelnetec.talnenia.entity.BookmarkEntity
import com.pelnetec.talnenia.ui.read.BookMarkAdapter
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import transactions.TransactionHelper

/**
 * The bookmarks tab of the reader's notes drawer (NoteMarkFragment): lists the book's bookmarks
 * (Bookmark rows of [bookId] in NORMAL status, in book order) and deletes them. The drawer sets
 * every field before the first [loadData].
 */
class BookMarkController : OnRefreshListener, OnLoadMoreListener {
    lateinit var activity: FragmentActivity
    var bookId: String = ""
    lateinit var adapter: BookMarkAdapter
    lateinit var rootView: View
    var bookMarkList: ArrayList<BookmarkEntity> = ArrayList()
    lateinit var recyclerView: CustomRecyclerView
    lateinit var noDataLayout: View
    lateinit var refreshLayout: SmartRefreshLayout
    /** Hears "Delete" with the deleted bookmark, as the notes list's rxContext does; none when unset. */
    var rxContext: ui.base.ViewEventListener? = null

    /** Reloads every page of the book's bookmarks into the list. */
    fun loadData() {
        bookMarkList.clear()
        var offset = 0L
        while (true) {
            val page = queryPage(offset)
            if (page.isEmpty()) break
            offset += page.size
            page.mapTo(bookMarkList) { BookmarkEntity(it) }
        }
        adapter.setItems(bookMarkList.toMutableList<Any?>())
        updateEmptyState()
    }

    /** One page of [PAGE_SIZE] rows from [offset]; a failed read is reported and ends the list. */
    private fun queryPage(offset: Long): List<Bookmark> = try {
        val store = SdkInitializer.createSdkConfig().first as ShelfRepository
        store.query({ db ->
            db?.let {
                @Suppress("UNCHECKED_CAST")
                UserDataListQuery(it.dao, bookId, DataStatus.NORMAL.value, PAGE_SIZE, offset,
                    CursorRowMapper(::Bookmark, 11), 0.toByte()).executeAsList() as List<Bookmark>
            } ?: emptyList()
        }, false)
    } catch (e: Throwable) {
        ErrorReporter2.reportError(e)
        emptyList()
    }

    /** Marks the bookmark deleted and due for upload (DataStatusTask kind 1), then drops it from the list. */
    fun deleteBookmark(bookmark: BookmarkEntity) {
        val dataId = bookmark.dataId
        if (!dataId.isNullOrEmpty()) {
            try {
                val store = SdkInitializer.createSdkConfig().first as ShelfRepository
                store.runInTransaction({ db -> db?.let { TransactionHelper.inTransaction(it.dao, DataStatusTask(it, DataStatus.DELETED.value, dataId, 1)) } }, true)
            } catch (e: Throwable) {
                ErrorReporter2.reportError(e)
                return
            }
        }
        bookMarkList.remove(bookmark)
        adapter.setItems(bookMarkList.toMutableList<Any?>())
        updateEmptyState()
        rxContext?.onViewEvent(rootView, "Delete", bookmark)
    }

    private fun updateEmptyState() {
        val empty = bookMarkList.isEmpty()
        noDataLayout.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
        this.refreshLayout.finishRefresh()
    }

    /** Every page is loaded at once, so there is never more to load. */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.refreshLayout.setEnableLoadMore(false)
        this.refreshLayout.finishLoadMore()
    }

    companion object {
        const val PAGE_SIZE = 20L
    }
}
