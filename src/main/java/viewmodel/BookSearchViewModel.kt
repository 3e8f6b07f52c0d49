package viewmodel

import com.pelnetec.talnenia.entity.store.SearchItemEntity
import com.pelnetec.talnenia.ui.read.NoteListAdapter

/**
 * State of the in-book search screen, kept for the whole process in [instance] so that the
 * keywords, the results and the list position outlive one BookSearchActivity.
 */
class BookSearchViewModel {
    /** The keywords last typed or searched. */
    var keywords: String = ""

    /** The history item (or the item made from the typed keywords) being searched. */
    var current: SearchItemEntity = SearchItemEntity()

    /** The book whose text is searched and whose history is shown. */
    var resourceId: String = ""

    /** How many history rows the screen lists. */
    val historyLimit: Long = HISTORY_LIMIT

    /** Results and list position of the last search. */
    val artifact = SearchArtifact()

    /** The result list of the screen now showing, or null while none is attached. */
    var adapter: NoteListAdapter? = null

    /** Shows the kept results in the attached result list. */
    fun refresh() {
        val list = adapter ?: return
        list.setItems(ArrayList<Any?>(artifact.results))
    }

    /** Records the selected result row and its offset; no explicit scroll position is kept. */
    fun updateSelection(selectedIndex: Int, scrollOffset: Int) {
        artifact.selectedIndex = selectedIndex
        artifact.scrollOffset = scrollOffset
        artifact.scrollIndex = -1
    }

    /** Records the first visible result row and its offset, to be restored when the screen returns. */
    fun saveScrollState(scrollIndex: Int, scrollOffset: Int) {
        artifact.scrollIndex = scrollIndex
        artifact.scrollOffset = scrollOffset
    }

    /** Forgets the keywords, the results and the position, so the screen next starts from history. */
    fun clear() {
        keywords = ""
        current = SearchItemEntity()
        artifact.mode = 0
        artifact.clear()
        artifact.resourceId = ""
        refresh()
    }

    /**
     * The results of the last search and where the list stood. [mode] 0 is a new search, 1 loads
     * further pages onto the kept results.
     */
    class SearchArtifact {
        val results: MutableList<Any?> = ArrayList()
        var resourceId: String = ""
        var hasMore: Boolean = false
        var mode: Int = 0
        /** First visible row to restore; -2 means restore [selectedIndex] instead, -1 nothing. */
        var scrollIndex: Int = -1
        var scrollOffset: Int = 0
        var selectedIndex: Int = -1

        /**
         * Resets the list position. A new search (mode 0) also drops the results; a load-more
         * (mode 1) keeps them, so further pages are added after them.
         */
        fun clear() {
            scrollIndex = -1
            scrollOffset = 0
            selectedIndex = -1
            if (mode == 0) {
                results.clear()
                hasMore = false
            }
        }
    }

    companion object {
        private const val HISTORY_LIMIT = 10L

        /** The process-wide instance, created by the first BookSearchActivity. */
        var instance: BookSearchViewModel? = null
    }
}
