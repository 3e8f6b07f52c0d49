package history

import app.listener.SelectionListener
import com.pelnetec.talnenia.entity.store.SearchItemEntity
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity

/**
 * Click on a row of the in-book search history: the row's keywords go into the search field and
 * the view model, then the search runs with that history item.
 */
class HistoryItemClickCallback(private val activity: BookSearchActivity) : SelectionListener {
    override fun onSelect(index: Int, item: Any, tag: String) {
        // Rows other than history entries are ignored.
        if (item !is SearchItemEntity) return
        val keywords = item.keyWords
        activity.getSearchEditText().setText(keywords)
        // Moves the cursor to the end of the inserted keywords.
        activity.getSearchEditText().setSelection(keywords.length)
        val viewModel = activity.bookSearchViewModel
        viewModel.keywords = keywords
        viewModel.current.keyWords = keywords
        activity.doSearch(item)
    }
}
