package app.shelf

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import app.diagnostics2.EventSink
import app.diagnostics2.LoggerHolder
import events.ShelfChangedEvent
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import lists.BookLists
import loaders.TypedShelfItemLoader
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity as ShelfBook
import model.ShelfCategory
import app.shelf.entity.ResourceType as ShelfItemType
import app.shelf.entity.BookRecord as ShelfListItem
import org.greenrobot.eventbus.EventBus
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.shelf2.SelectionStore
import app.shelf2.ShelfFilter
import app.sync3.ShelfItemLoader
import app.sync3.ShelfRepository
import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.analytics.ProductPageSource
import bookshelf.CategoryPrompt
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookshelfViewModel(
    val repository: ShelfBookOpener
) : ViewModel() {

    /** Writes the shelf's diagnostic events to the app's event sink. */
    val dispatchers = Recorder(LoggerHolder.instance)
    val recorder: Recorder get() = dispatchers
    val timeSource = TimeSource()
    private val selection = SelectionStore(0)
    private val booksByKey = LinkedHashMap<String, ShelfBook>()
    val tabState = MutableStateFlow(ShelfFilter.ALL)
    private val uiState = MutableStateFlow(ShelfEditState())
    val selectedKeysState = MutableStateFlow(emptySet<ShelfFilter>())
    private val itemsState = MutableStateFlow<List<ShelfCategory>>(emptyList())
    private val loadingState = MutableStateFlow<List<Any>>(emptyList())
    private val busyState = MutableStateFlow(false)

    val tabFlow = tabState.asStateFlow()
    val uiFlow = uiState.asStateFlow()
    val itemsFlow = itemsState.asStateFlow()
    val busyFlow = busyState.asStateFlow()

    /** The categories the category tab shows; the fragment derives and sets them. */
    val categories: MutableStateFlow<List<ShelfCategory>> get() = itemsState
    /** The pages of the typed tabs loaded so far. */
    val books = MutableStateFlow<List<ShelfListItem>>(emptyList())
    val editState: MutableStateFlow<ShelfEditState> get() = uiState
    /** Each tab switch scrolls the list back to its first row. */
    val scrollTarget: Flow<Int?> = tabState.drop(1).map { 0 }

    /**
     * What covers the shelf (the category prompt), or null when nothing
     * does. The fragment removes its overlay view when this goes back to null.
     */
    val overlayState = MutableStateFlow<Any?>(null)

    /** Opens a category of the category tab: its books in the folder screen. */
    fun onCategoryClick(category: ShelfCategory) {
        val context = APP.context ?: return
        val intent = Intent(context, FolderBookListActivity::class.java)
            .putExtra("CategoryId", category.id)
            .putExtra("CategoryName", category.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** A long press on a category starts edit mode with the category's previewed books selected. */
    fun onCategoryLongClick(category: ShelfCategory, position: Int) {
        enterEditMode()
        setSelectedBooks(category.previewBooks)
    }

    /** Opens a shelf row: a book in the reader, a folder in the folder screen. */
    fun onBookClick(book: ShelfListItem) {
        val context = APP.context ?: return
        val folder = book.settings
        if (book.type == ShelfItemType.ARCHIVE && folder != null) {
            startFolderBookList(context, folder)
            return
        }
        val item = book.metadata ?: return
        viewModelScope.launch(ErrorReporter2.errorCollector) { repository.openBook(context, item, ProductPageSource.SHELF) }
    }

    /** Opens the user's store off the main thread, so the first shelf query does not pay for it. */
    suspend fun awaitContentPreheatFinished() {
        withContext(Dispatchers.IO) { SdkInitializer.createSdkConfig() }
    }

    /** Shows the category tab's prompt over the shelf. */
    suspend fun runCategoryPrompt() {
        overlayState.value = CategoryPrompt.Show
    }

    fun enterEditMode() {
        uiState.value = uiState.value.copy(isEditing = true)
    }

    /** Selects the books of the given shelf rows (book records or shelf books); other rows are skipped. */
    fun setSelectedBooks(list: List<Any?>) {
        setBooks(list.mapNotNull { (it as? ShelfListItem)?.metadata ?: it as? ShelfBook })
    }

    fun clearSelection() = reset()

    suspend fun syncShelf() {
        SdkInitializer.requireSdk().syncClient.syncShelfList()
    }

    /** Monotonic milliseconds, for timing how long the shelf takes to derive its categories. */
    class TimeSource {
        fun nowMillis(): Long = SystemClock.elapsedRealtime()
    }

    /** Records named shelf events with their fields, only while the sink is enabled. */
    class Recorder(private val sink: EventSink) {
        @Suppress("UNCHECKED_CAST")
        fun record(name: String, attributes: (MutableMap<String, Any>) -> Unit) {
            if (sink.enabled) sink.log(name, fields = { attributes(it as MutableMap<String, Any>) })
        }

        fun logWithDefaults(name: String, fields: () -> Map<String, Any?>) {
            if (sink.enabled) sink.log(name, fields = { it.putAll(fields()) })
        }
    }

    fun reset() {
        selection.selected.clear()
        booksByKey.clear()
        uiState.value = ShelfEditState()
    }

    @Suppress("UNCHECKED_CAST")
    fun queryTab(tab: ShelfFilter): List<ShelfListItem> {
        // ALL and the typed tabs query the repository over the range 0 to Int.MAX_VALUE. A failed
        // query is reported, and both a failure and a null result yield an empty list.
        val entries: List<ShelfBook> = when (tab) {
            ShelfFilter.ALL -> {
                val sdk = SdkInitializer.createSdkConfig()
                runCatching {
                    val primary = sdk.first as ShelfRepository
                    // The all tab's rows: the books outside folders (a folder row holds no book).
                    (primary.query(ShelfItemLoader(primary, 0L, Int.MAX_VALUE.toLong(), 1), true) as List<ShelfListItem>?)?.mapNotNull { it.metadata }
                }.getOrElse {
                    ErrorReporter2.reportError(it)
                    emptyList()
                } ?: emptyList()
            }
            // CATEGORY runs no query. It flattens the preview books of the categories already held
            // in itemsState, so it stays empty until that is filled.
            ShelfFilter.CATEGORY -> itemsState.value.flatMap { it.previewBooks }.mapNotNull { it.metadata }
            else -> {
                // The inner when must cover every filter to compile. Only TRIAL and PURCHASED
                // reach here, and a null type returns an empty list.
                val bookType = when (tab) {
                    ShelfFilter.ALL -> null
                    ShelfFilter.CATEGORY -> null
                    ShelfFilter.TRIAL -> "trial"
                    ShelfFilter.PURCHASED -> "purchased"
                } ?: return emptyList()
                val sdk = SdkInitializer.createSdkConfig()
                runCatching {
                    val primary = sdk.first as ShelfRepository
                    primary.query(TypedShelfItemLoader(primary, bookType, 0L, Int.MAX_VALUE.toLong(), 4), true) as List<ShelfBook>?
                }.getOrElse {
                    ErrorReporter2.reportError(it)
                    emptyList()
                } ?: emptyList()
            }
        }
        return BookLists.prepare(entries).asSequence()
            .map { ShelfListItem().apply { type = ShelfItemType.RESOURCE; metadata = it } }
            .toList()
    }

    fun updateSelectableTabs() {
        // The selectable tabs are all four filters except the current one.
        selectedKeysState.value = listOf(ShelfFilter.ALL, ShelfFilter.CATEGORY, ShelfFilter.TRIAL, ShelfFilter.PURCHASED)
            .filterNot { it == tabState.value }
            .toSet()
    }

    suspend fun syncSelection(): ShelfBatchRemoveResult {
        // Ids are trimmed, blank ones are dropped and duplicates are removed. With none left, the
        // repository is not called.
        val ids = booksByKey.values
            .map { it.resourceId.trim() }
            .filter(String::isNotEmpty)
            .distinct()
        if (ids.isEmpty()) {
            return ShelfBatchRemoveResult(emptyList<String>(), emptyList<String>())
        }
        // busyState is cleared in finally, so it resets even when fetchTrimmedNames throws.
        busyState.value = true
        return try {
            val candidateIds = ids.toSet()
            val returnedIds = repository.fetchTrimmedNames(ids)
            // Only returned ids that were requested count as removed. Example: requested [a, b, c]
            // and returned [" b ", "x"] give removed [b] and remaining [a, c].
            val removedIds = returnedIds.map { it.trim() }.filter { it in candidateIds }.distinct()
            val removedSet = removedIds.toSet()
            val remainingIds = ids.filterNot { it in removedSet }
            if (removedIds.isNotEmpty()) {
                EventBus.getDefault().post(ShelfChangedEvent(true))
                updateSelectableTabs()
            }
            // Books that were not removed stay selected. When nothing remains, the whole selection
            // is cleared.
            if (remainingIds.isEmpty()) {
                reset()
            } else {
                removeBooks(ArrayList(remainingIds))
            }
            ShelfBatchRemoveResult(removedIds, remainingIds)
        } finally {
            busyState.value = false
        }
    }

    fun setBooks(list: List<ShelfBook>) {
        selection.selected.clear()
        booksByKey.clear()
        list.forEach {
            val key = it.resourceId.trim()
            // The trimmed id is the key. Blank ids are skipped, and the first book with a given
            // key wins.
            if (key.isNotEmpty() && !booksByKey.containsKey(key)) {
                selection.select(it)
                booksByKey[key] = it
            }
        }
        publishState()
    }

    // Keeps only the books whose keys are in the given list.
    fun removeBooks(ids: ArrayList<String>) {
        val keepIds = ids.toSet()
        // The kept books follow booksByKey insertion order, not the order of ids. Ids that are not
        // already held are ignored.
        val keep = booksByKey.filterKeys { it in keepIds }.values.toList()
        selection.selected.clear()
        booksByKey.clear()
        keep.forEach {
            selection.select(it)
            booksByKey[it.resourceId.trim()] = it
        }
        publishState()
    }

    fun publishState() {
        val selectedKeys = selection.selected.keys.toList()
        // The count always equals the number of selected keys.
        uiState.value = ShelfEditState(true, selectedKeys, selectedKeys.size, false)
    }
}
