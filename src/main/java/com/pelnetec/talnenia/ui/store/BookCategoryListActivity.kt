/*
 * Lists book categories with an "all books" entry in front. Each refresh first fills the adapter
 * at once from the SDK's local category store. It then cancels any earlier job and launches a new
 * one with a fresh sequence number, so only the latest launch can keep running. onCreate starts
 * the first refresh directly instead of waiting for a pull gesture.
 */
package com.pelnetec.talnenia.ui.store

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReaderStateContinuation
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import entity.store.serializers.Metadata2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listener.OnRefreshListener
import api.RefreshLayout
import app.compat.AndroidUtils
import app.store.StoreListAdapter

class BookCategoryListActivity : BaseActivity(), OnRefreshListener {
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var categoryAdapter: StoreListAdapter
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Incremented on every refresh; the new value is passed into the launched job.
     */
    var loadSeq: Long = 0
    var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_book_category_list_layout)
        val topTitleLayout: CommTopTitleLayout = findViewById(R.id.book_category_top_title_Layout)
        dataRecyclerView = findViewById(R.id.book_category_data_RecyclerView)
        refreshLayout = findViewById(R.id.book_category_RefreshLayout)
        refreshLayout.setOnRefreshListener(this)
        categoryAdapter = StoreListAdapter(0)
        dataRecyclerView.adapter = categoryAdapter
        onRefresh(refreshLayout)
    }

    // Shows the stored categories with an "all books" entry in front
    fun loadCategories() {
        // If reading the store throws, the exception is reported and the adapter keeps its
        // previous items.
        try {
            val categories = SdkInitializer.requireSdk().categoryStore.allCategories()
            val allBooksCategory = Metadata2()
            allBooksCategory.title = AndroidUtils.getString(R.string.all_books)
            // The entry's year field is used to carry the total book count for the "all books"
            // row.
            allBooksCategory.year = SdkInitializer.requireSdk().categoryStore.allBooksCount()
            // The entry is inserted at index 0 of a copy, so it always comes first and the stored
            // list itself is left as it was.
            categoryAdapter.setItems(categories.toMutableList<Any?>().apply { add(0, allBooksCategory) })
        } catch (exception: Exception) {
            ErrorReporter2.report(exception)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        loadCategories()
        loadSeq++
        val seq = loadSeq
        // The previous job is cancelled before the new launch, so fast repeated refreshes do not
        // leave several jobs running.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(
            ErrorReporter2.handler,
            block = ReaderStateContinuation(null, 4, seq, this@BookCategoryListActivity),
        )
    }
}
