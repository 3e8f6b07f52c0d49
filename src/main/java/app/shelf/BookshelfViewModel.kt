package app.shelf

import androidx.lifecycle.ViewModel
import config.ShelfConfig
import app.diagnostics2.EventSink
import events.ShelfChangedEvent
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import lists.BookLists
import loaders.TypedShelfItemLoader
import model.ShelfBook
import model.ShelfCategory
import model.ShelfItemType
import model.ShelfListItem
import providers.ConfigProviders
import providers.DispatcherProvider
import providers.DispatcherProviders
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.shelf2.SelectionStore
import app.shelf2.ShelfFilter
import app.sync3.ShelfItemLoader
import app.sync3.ShelfRepository

class BookshelfViewModel(
    private val repository: ShelfBookOpener
) : ViewModel() {

    private val dispatchers: DispatcherProvider = DispatcherProviders.instance
    private val config: ShelfConfig = ConfigProviders.instance
    private val selection = SelectionStore(0)
    private val booksByKey = LinkedHashMap<String, ShelfBook>()
    private val tabState = MutableStateFlow(ShelfFilter.ALL)
    private val uiState = MutableStateFlow(ShelfEditState())
    private val selectedKeysState = MutableStateFlow(emptySet<ShelfFilter>())
    private val itemsState = MutableStateFlow<List<ShelfCategory>>(emptyList())
    private val loadingState = MutableStateFlow<List<Any>>(emptyList())
    private val busyState = MutableStateFlow(false)

    val tabFlow = tabState.asStateFlow()
    val uiFlow = uiState.asStateFlow()
    val itemsFlow = itemsState.asStateFlow()
    val busyFlow = busyState.asStateFlow()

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
                    primary.query(ShelfItemLoader(primary, 0L, Int.MAX_VALUE.toLong(), 1), true) as List<ShelfBook>?
                }.getOrElse {
                    ErrorReporter2.reportError(it)
                    emptyList()
                } ?: emptyList()
            }
            // CATEGORY runs no query. It flattens the preview books of the categories already held
            // in itemsState, so it stays empty until that is filled.
            ShelfFilter.CATEGORY -> itemsState.value.flatMap { it.previewBooks }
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
            .map { ShelfListItem().apply { type = ShelfItemType.RESOURCE; book = it } }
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
            .map { it.id.trim() }
            .filter(String::isNotEmpty)
            .distinct()
        if (ids.isEmpty()) {
            return ShelfBatchRemoveResult(emptyList(), emptyList())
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
                EventSink.instance().post(ShelfChangedEvent(true))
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
            val key = it.id.trim()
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
            booksByKey[it.id.trim()] = it
        }
        publishState()
    }

    fun publishState() {
        val selectedKeys = selection.selected.keys.toList()
        // The count always equals the number of selected keys.
        uiState.value = ShelfEditState(true, selectedKeys, selectedKeys.size, false)
    }
}
