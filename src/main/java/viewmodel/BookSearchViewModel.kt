package viewmodel

import androidx.lifecycle.lifecycleScope
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.entity.store.SearchItemEntity
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import search.entity.Chapter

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

    /** The book's contents titles by chapter href, which the chapter rows show. */
    var chapterTitles: Map<String, String> = emptyMap()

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

    /** Counts the searches started, so the answer of a superseded one is dropped. */
    private var searchSeq = 0

    /**
     * Searches book [resourceId] for [current]'s keywords on [activity]'s scope. A new search
     * (artifact mode 0) asks for page 1, a load-more (mode 1) for the page after the last one
     * loaded; the mode goes back to 0 either way. Each matched chapter is added to the results
     * followed by its sentences (a chapter that goes on from the previous page gets no second
     * header), and the results are shown. [onFinished] is told whether the request succeeded.
     */
    fun search(activity: BookSearchActivity, onFinished: (Boolean) -> Unit) {
        val keywords = current.keyWords
        val bookId = resourceId
        val page = if (artifact.mode == 1) artifact.currentPage + 1 else 1
        artifact.mode = 0
        val seq = ++searchSeq
        activity.lifecycleScope.launch {
            val result = try {
                SdkInitializer.requireSdk().api.searchSentences(bookId, keywords, page, PAGE_SIZE)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (seq == searchSeq) onFinished(false)
                return@launch
            }
            if (seq != searchSeq) return@launch
            if (page == 1) artifact.results.clear()
            for (chapter in result?.dataContents.orEmpty()) {
                chapter.title = chapterTitles[chapter.href].orEmpty()
                val last = artifact.results.lastOrNull { it is Chapter } as Chapter?
                if (last == null || last.fileId != chapter.fileId || last.chapterIndex != chapter.chapterIndex) {
                    artifact.results.add(chapter)
                }
                artifact.results.addAll(chapter.passages)
            }
            artifact.currentPage = result?.currentPage ?: page
            artifact.hasMore = result != null && result.currentPage < result.totalPage
            artifact.resourceId = bookId
            refresh()
            onFinished(true)
        }
    }

    /** Records the selected result row and its offset; no explicit scroll position is kept. */
    fun updateSelection(selectedIndex: Int, scrollOffset: Int) {
        artifact.selectedIndex = selectedIndex
        artifact.scrollOffset = scrollOffset
        artifact.scrollIndex = -2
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
        /** The last result page loaded. */
        var currentPage: Int = 0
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
                currentPage = 0
            }
        }
    }

    companion object {
        private const val HISTORY_LIMIT = 10L
        private const val PAGE_SIZE = 20

        /** The process-wide instance, created by the first BookSearchActivity. */
        var instance: BookSearchViewModel? = null
    }
}
