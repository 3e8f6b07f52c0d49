/*
 * Shows the user's purchased books as a paged list with pull to refresh. onCreate wires the
 * refresh layout to this activity and starts with onRefresh, which resets the offset, turns
 * load-more back on, clears the adapter and then calls onLoadMore. onLoadMore reads one page off
 * the main thread through loadPage, closes the header or footer even when the read fails, appends
 * the rows and moves pageOffset on by the number of rows read. pageOffset is the only paging
 * state, so a refresh must reset it before the next load.
 */
package com.pelnetec.talnenia.ui.user

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import api.RefreshLayout
import app.entity.BookInfo
import app.library.ResourceAttribute
import app.library.UserResource
import app.sync3.ShelfRepository as UserRepository
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.userdata.PurchasedResourceQuery
import app.userdata.RowMappingFunction
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.ReadListAdapter
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import entity.store.serializers.LicenseType
import entity.store.serializers.ResourceAttributeEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.OnLoadMoreListener
import listener.OnRefreshListener

/**
 * The signed-in user's purchased books (the mine tab's "bought books" entry), newest order first,
 * paged from the user's database; each row's shelf button adds the book to the shelf or removes it.
 */
class PurchasedBookListActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var dataRefreshLayout: SmartRefreshLayout
    lateinit var bookListAdapter: ReadListAdapter

    /** Counts books loaded so far, the offset of the next page. */
    private var pageOffset = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When redirectIfRestricted returns true the activity stops here: no layout is set, the
        // lateinit views stay unset and no load starts.
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_book_list_layout)
        findViewById<CommTopTitleLayout>(R.id.book_list_top_TitleLayout).setTitleRes(R.string.shelf_tab_purchased)
        dataRecyclerView = findViewById(R.id.book_list_data_RecyclerView)
        dataRefreshLayout = findViewById(R.id.book_list_SmartRefreshLayout)
        bookListAdapter = ReadListAdapter(this)
        dataRecyclerView.adapter = bookListAdapter
        dataRefreshLayout.setOnRefreshListener(this)
        dataRefreshLayout.setOnLoadMoreListener(this)
        // The first page is loaded the same way as a pull to refresh, so the offset and load-more
        // start from a known state.
        onRefresh(dataRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The offset goes back to 0 so the next query starts at the first row; load-more is turned
        // on again because an earlier short page may have turned it off.
        pageOffset = 0
        dataRefreshLayout.setEnableLoadMore(true)
        bookListAdapter.clear()
        onLoadMore(refreshLayout)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // An exception from loadPage goes to ErrorReporter2.exceptionHandler, and the adapter and
        // pageOffset keep their old values.
        lifecycleScope.launch(ErrorReporter2.exceptionHandler) {
            val books = try {
                // The database read runs on the IO dispatcher; the rest of the block resumes on
                // the lifecycleScope's main thread.
                withContext(Dispatchers.IO) { loadPage(pageOffset, PAGE_SIZE) }
            } finally {
                // finally stops the refresh or load-more indicator even when the read throws.
                dataRefreshLayout.closeHeaderOrFooter()
            }
            bookListAdapter.addItems(books.toMutableList<Any?>())
            // Example: after two full pages pageOffset is 40, and a third page of 7 rows makes it
            // 47.
            pageOffset += books.size
            // A short page is the last one.
            if (books.size < PAGE_SIZE) {
                // With PAGE_SIZE 20, a page of 7 rows ends paging; if the last page is exactly
                // full, load-more stays on, and the next load returns 0 rows and turns it off
                // then.
                dataRefreshLayout.setEnableLoadMore(false)
            }
        }
    }

    /** One page of the purchased books, each with its attributes and its download info. */
    private fun loadPage(offset: Long, limit: Int): List<BookInfo> {
        // The first element of createSdkConfig's result is cast to the shelf repository; the cast
        // throws if it is some other type.
        val repository = SdkInitializer.createSdkConfig().first as UserRepository
        // The lambda gets the user's database, which may be null; in that case the page is an
        // empty list.
        return repository.query({ db ->
            val books = ArrayList<BookInfo>()
            if (db != null) {
                @Suppress("UNCHECKED_CAST")
                val rows = PurchasedResourceQuery(db.dao, limit.toLong(), offset, RowMappingFunction(5)).executeAsList() as List<UserResource>
                for (row in rows) {
                    val info = BookInfo(row)
                    // orEmpty turns a null bookId into an empty string, so the two lookups below
                    // still run.
                    val bookId = info.bookId.orEmpty()
                    @Suppress("UNCHECKED_CAST")
                    val attributes = db.listResourceFiles(bookId) as List<ResourceAttribute>
                    // highlightList is set only when the book has attributes, so a book with none
                    // keeps its default value.
                    if (attributes.isNotEmpty()) {
                        info.highlightList = attributes.map { ResourceAttributeEntity(it) }
                    }
                    info.readerStyle = db.buildResourceDownload(bookId, LicenseType.FULL)
                    books.add(info)
                }
            }
            books
        }, true)
    }

    companion object {
        /**
         * Rows asked for per page; a page with fewer rows than this marks the end.
         */
        const val PAGE_SIZE = 20
    }
}
