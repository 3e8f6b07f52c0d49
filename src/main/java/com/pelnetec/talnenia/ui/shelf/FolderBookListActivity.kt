/*
 * Lists the books of one shelf folder or one category, pages them into a ShelfBookAdapter and runs
 * a selection mode with two Compose bars. onCreate picks the mode from the intent: a "CategoryId"
 * extra filters every shelf item by its decoded category ids and pages that list in memory, while
 * otherwise a serialized BookProgress names an archive whose books are read from the user
 * repository one page at a time. loadOffset holds how many rows the adapter has, and
 * resetAndRefresh clears it and reloads from zero at start, after a pull and after a removal.
 * Three MutableStateFlows carry view state into the Compose content: the selected count, the
 * enabled flag and the group menu's visibility. The adapter reports selection changes through
 * selectionListener, which recomputes the bottom bar.
 */
package com.pelnetec.talnenia.ui.shelf

import app.shelf2.ShelfItemAction
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import api.RefreshLayout
import app.shelf.BookshelfViewModel
import app.shelf.ActionSheet
import app.shelf.GroupActionBar
import app.shelf.ShelfActionHandler
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import app.shelf.ShelfSelectionListener
import app.shelf.ShelfBookAdapter
import app.shelf.ShelfBookOpener
import app.shelf.ShelfViewModelFactory
import app.util9.AppUtil
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.shelf.entity.BookProgress
import app.shelf.entity.BookRecord
import app.shelf.entity.ResourceType
import app.event.DisabledFlag
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.compat.AndroidUtils
import app.api.ApiHolder
import ui.toast.ToastUtils
import app.shelf.entity.HomeShelfItemWithCategoriesEntity
import com.pelnetec.talnenia.entity.store.CategoryEntity

class FolderBookListActivity : BaseActivity(), View.OnClickListener, OnRefreshListener,
    OnLoadMoreListener {
    /**
     * All lateinit views are bound in onCreate right after setContentView; when
     * redirectIfRestricted returns early they stay unset.
     */
    lateinit var titleLayout: CommTopTitleLayout
    lateinit var actionBarComposeView: ComposeView
    lateinit var editBottomBarComposeView: ComposeView
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var selectAllTextView: TextView
    lateinit var editTextView: TextView
    lateinit var dataRefreshLayout: SmartRefreshLayout
    lateinit var emptyTextView: TextView
    lateinit var emptyContainer: LinearLayout

    /**
     * Written by updateBottomBar and collected by the bottom ActionSheet, whose actions are
     * enabled only when this is above zero.
     */
    val selectedCountState: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * True while the group bar's menu is open; onBackPressed clears it before it leaves selection
     * mode or finishes.
     */
    val exitSelectionPending: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Set by setEditEnabled, which passes false when the first page comes back empty; the group
     * bar collects it.
     */
    val enabledState: MutableStateFlow<Boolean> = MutableStateFlow(true)

    lateinit var bookAdapter: ShelfBookAdapter
    lateinit var shelfViewModel: BookshelfViewModel
    /**
     * Decoded from the "ShelfBookBean" extra, and only when there is no category id; its
     * clientArchiveId selects the archive to list.
     */
    var shelfBook: BookProgress? = null

    // Long.MIN_VALUE means no category was passed; the books of shelfBook are shown instead
    var categoryId: Long = Long.MIN_VALUE
    var categoryName: String = ""
    /**
     * Rows per load: the slice length of the filtered list in category mode, the query limit in
     * archive mode.
     */
    val pageSize: Long = 20
    /**
     * Start of the next page; set to the adapter's row count after each non-empty page and back to
     * 0 by resetAndRefresh.
     */
    var loadOffset: Long = 0

    /**
     * With enable, puts a 17dp ic_info_done icon before the edit text with 4dp padding; mutate
     * keeps the tint off other users of the same drawable. With false it removes every compound
     * drawable.
     */
    fun setEditDrawable(enable: Boolean) {
        if (!enable) {
            editTextView.setCompoundDrawablesRelative(null, null, null, null)
        } else {
            val px = AndroidUtils.dpToPixels(17)
            getDrawable(R.drawable.ic_info_done)?.mutate()?.let { bg ->
                bg.setBounds(0, 0, px, px)
                val typedValue = TypedValue()
                // Fixed colour when the theme does not define the icon attribute
                val tint = if (!theme.resolveAttribute(R.attr.theme_wd_icon_primary, typedValue, true)) {
                    -10986394
                } else if (typedValue.resourceId != 0) {
                    // A non-zero resourceId means the attribute refers to a colour resource, read
                    // with getColor; otherwise data holds the colour value itself.
                    getColor(typedValue.resourceId)
                } else {
                    typedValue.data
                }
                bg.setTint(tint)
                editTextView.setCompoundDrawablesRelative(bg, null, null, null)
                editTextView.setCompoundDrawablePadding(AndroidUtils.dpToPixels(4))
            }
        }
    }

    /**
     * Decides between the two modes throughout: loading, select all, the bottom bar's actions and
     * the edit button.
     */
    fun hasCategoryId(): Boolean {
        return categoryId != Long.MIN_VALUE
    }

    /**
     * Emptying the adapter first makes the reload start at row 0; going through onLoadMore also
     * ends any pending load-more indicator.
     */
    fun resetAndRefresh() {
        loadOffset = 0
        bookAdapter.clearData()
        onLoadMore(dataRefreshLayout)
    }

    /**
     * Runs synchronously on the caller's thread and appends one page. In category mode every shelf
     * item is read and filtered, then sliced: with 45 matches, offset 40 and size 20 it adds 5
     * rows, and 5 + 40 < 45 is false, so load more is turned off.
     */
    fun loadBooks(offset: Long, size: Long) {
        var items: List<BookRecord> = emptyList()
        if (hasCategoryId()) {
            val store = SdkInitializer.requireSdk().userRepository
            val books = try {
                // Query exceptions are reported and count as no items, and so does a null result.
                store.query({ db -> db?.listShelfWithCategories() }, true)
            } catch (e: Throwable) {
                ErrorReporter2.report(e)
                emptyList()
            } ?: emptyList()
            val allItems = filterMatchingItems(books, categoryId)
            items = allItems.drop(offset.toInt()).take(size.toInt())
            dataRefreshLayout.setEnableLoadMore(items.size + offset < allItems.size)
        } else {
            shelfBook?.let { book ->
                val archiveId = book.clientArchiveId!!
                val store = SdkInitializer.requireSdk().userRepository
                val resources = try {
                    // listArchiveBooks(offset, limit, archive): one page of the folder's books.
                    store.query({ db -> db?.listArchiveBooks(offset, size, archiveId) }, true)
                } catch (e: Throwable) {
                    ErrorReporter2.report(e)
                    null
                } ?: emptyList()
                // Load more stays on while a full page comes back: 20 rows for size 20 keeps it on
                // even when none remain, and the next, empty page turns it off.
                dataRefreshLayout.setEnableLoadMore(resources.size >= size)
                items = resources.map {
                    BookRecord().apply {
                        type = ResourceType.RESOURCE
                        metadata = it
                    }
                }
            }
        }
        if (items.isNotEmpty()) {
            bookAdapter.addDataList(items)
            // The offset follows the adapter's row count, so the next page starts after whatever
            // the adapter actually holds.
            loadOffset = bookAdapter.dataCount.toLong()
            setEditEnabled(true)
        } else {
            // Only an empty first page shows the empty prompt and hides the list and the edit
            // button; an empty later page just stops load more.
            if (offset == 0L) {
                setEditEnabled(false)
                editTextView.setVisibility(View.GONE)
                emptyContainer.setVisibility(View.VISIBLE)
                dataRefreshLayout.setVisibility(View.GONE)
            }
            dataRefreshLayout.setEnableLoadMore(false)
        }
    }

    /**
     * The books of [records] filed under [categoryId] in their categories JSON; -1 selects the
     * books without a readable category.
     */
    private fun filterMatchingItems(records: List<HomeShelfItemWithCategoriesEntity>, categoryId: Long): List<BookRecord> =
        records.filter { record ->
            val ids = runCatching {
                /**
                 * A categories JSON that fails to decode counts as no categories, so that book
                 * matches -1 and no other id.
                 */
                ApiHolder.json.decodeFromString<List<CategoryEntity>>(record.categoriesJson).map { it.id }
            }.getOrDefault(emptyList())
            // Ids [3, 7] match categoryId 7 but not -1; ids [] match only -1.
            if (categoryId == -1L) ids.isEmpty() else categoryId in ids
        }.map { it.item }

    /**
     * Moves the selected books to currentGroup in one repository transaction, then leaves
     * selection mode, reloads from offset 0 and syncs the shelf in the background.
     */
    fun removeBooks(currentGroup: String) {
        val store = SdkInitializer.requireSdk().userRepository
        val removed = bookAdapter.selectedBooks
        //移除分类
        try {
            // Only the repository write is guarded; on failure it is reported and the list is
            // still reset and reloaded.
            store.runInTransaction(calls.MoveBooksCall(removed, currentGroup), true)
        } catch (e: Throwable) {
            ErrorReporter2.report(e)
        }
        bookAdapter.exitSelectionMode()
        resetAndRefresh()
        // The sync runs in a new MainScope on ErrorReporter2.dispatcher, so it is not bound to
        // this activity's lifecycle.
        MainScope().launch(ErrorReporter2.dispatcher) { shelfViewModel.syncShelf() }

        //分类删除通知
        if (currentGroup.isEmpty()) {
            ToastUtils.show(R.string.remove_out_group)
        }
    }

    /**
     * The bar is shown in edit mode and hidden otherwise; neither action list is empty, so edit
     * mode always shows it. This list only decides visibility, as the sheet builds its own in
     * onCreate.
     */
    fun updateBottomBar(selectedNum: Int) {
        if (bookAdapter.isEditMode) {
            val actions: List<ShelfItemAction> = if (hasCategoryId()) {
                listOf(ShelfItemAction.REMOVE_FROM_SHELF)
            } else {
                listOf(
                    ShelfItemAction.REMOVE_FROM_SHELF, ShelfItemAction.REMOVE_FROM_GROUP,
                    ShelfItemAction.MOVE_TO_FOLDER
                )
            }

            editBottomBarComposeView.setVisibility(
                if (actions.isNotEmpty()) View.VISIBLE else View.GONE
            )
            this.selectedCountState.value = selectedNum
        } else {
            editBottomBarComposeView.setVisibility(View.GONE)
        }
    }

    /**
     * enabledState is always updated, but the edit text is dimmed to 0.4 and disabled only in
     * category mode; in folder mode it is hidden and the group bar reads enabledState.
     */
    fun setEditEnabled(enabled: Boolean) {
        this.enabledState.value = enabled
        if (hasCategoryId()) {
            editTextView.setAlpha(if (enabled) 1f else 0.4f)
            editTextView.setEnabled(enabled)
        }
    }

    /**
     * Loads synchronously, so finishLoadMore runs once the page is already in the adapter.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadBooks(loadOffset, pageSize)
        dataRefreshLayout.finishLoadMore()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        lifecycleScope.launch(ErrorReporter2.dispatcher) {
            // Pulling syncs the shelf, then reloads the list from the first page.
            try {
                shelfViewModel.syncShelf()
            } finally {
                // The finally reloads even when the sync throws, but only while the coroutine is
                // still active, so a cancelled scope touches no views.
                if (isActive) {
                    resetAndRefresh()
                    dataRefreshLayout.finishRefresh()
                }
            }
        }
    }

    /**
     * Back first closes the group menu, then leaves selection mode, and only then takes the
     * default action.
     */
    override fun onBackPressed() {
        if (exitSelectionPending.value) {
            exitSelectionPending.value = false
        } else {
            if (bookAdapter.isEditMode) {
                bookAdapter.exitSelectionMode()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Select all re-reads the full list rather than the loaded pages, so it also covers books not
     * yet paged in; archive mode asks for Int.MAX_VALUE rows from offset 0. A null shelfBook or
     * archive id returns from onClick without changing the selection.
     */
    override fun onClick(v: View) {
        if (v == editTextView) {
            bookAdapter.toggleSelectionMode()
        } else if (v == selectAllTextView) run {
            val books: List<BookRecord>
            if (hasCategoryId()) {
                val store = SdkInitializer.requireSdk().userRepository
                val bs = try {
                    store.query({ db -> db?.listShelfWithCategories() }, true)
                } catch (e: Throwable) {
                    ErrorReporter2.report(e)
                    emptyList()
                }
                books = filterMatchingItems(bs ?: emptyList(), categoryId)
            } else {
                val book = shelfBook ?: return
                val bookId = book.clientArchiveId ?: return
                val store = SdkInitializer.requireSdk().userRepository
                val bs = try {
                    store.query({ db -> db?.listArchiveBooks(0, Int.MAX_VALUE.toLong(), bookId) }, true)
                } catch (e: Throwable) {
                    ErrorReporter2.report(e)
                    null
                } ?: emptyList()
                books = bs.map {
                    BookRecord().apply {
                        type = ResourceType.RESOURCE
                        metadata = it
                    }
                }
            }

            val removed = bookAdapter.selectedBooks
            // Selects every listed book unless all of them are selected already, then clears.
            val listed = books.mapNotNull { it.resource }
            val inverseSelected =
                if (!removed.map { it.resourceId }.containsAll(listed.map { it.resourceId })) listed else emptyList()
            bookAdapter.setSelectedBooks(inverseSelected)
            selectAllTextView.setText(if (inverseSelected.isEmpty()) R.string.select_all else R.string.inverse_select)
            updateBottomBar(inverseSelected.size)
        }
    }

    /**
     * On each DisabledFlag event, delivered on the main thread, hands a copy of the current
     * selection to the listener, which recomputes the bottom bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnBookRead(event: DisabledFlag) {
        bookAdapter.selectionListener?.onSelectionChanged(ArrayList(bookAdapter.selectedBooks))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true setup stops here, leaving the views, the view model and the
        // adapter unset.
        if (redirectIfRestricted()) {
            return
        }

        setContentView(R.layout.activity_shelf_folder_book_list_layout)
        titleLayout = findViewById(R.id.book_folder_title_layout)
        actionBarComposeView = findViewById(R.id.shelf_folder_action_bar_compose_view)
        editBottomBarComposeView = findViewById(R.id.shelf_folder_edit_bottom_bar_layout)
        dataRecyclerView = findViewById(R.id.book_folder_data_RecyclerView)
        selectAllTextView = findViewById(R.id.book_folder_select_all_TextView)
        editTextView = findViewById(R.id.book_folder_edit_TextView)
        dataRefreshLayout = findViewById(R.id.book_folder_data_RefreshLayout)
        emptyTextView = findViewById(R.id.book_folder_empty_prompt_TextView)
        emptyContainer = findViewById(R.id.book_folder_empty_prompt_layout)

        // The view model is kept in this activity's own ViewModelStore.
        val factory = ShelfViewModelFactory(0, ShelfBookOpener())
        shelfViewModel = ViewModelProvider(
            viewModelStore,
            factory,
            defaultViewModelCreationExtras
        )[BookshelfViewModel::class.java]
        bookAdapter = ShelfBookAdapter(this)
        bookAdapter.inFolder = true
        dataRecyclerView.setAdapter(bookAdapter)
        // No item animator, so changed or inserted rows appear without animation.
        dataRecyclerView.setItemAnimator(null)
        // Posted so the first bottom bar update runs after the view hierarchy is in place.
        dataRecyclerView.post {
            updateBottomBar(0)
        }

        // A missing "CategoryId" extra keeps Long.MIN_VALUE and selects folder mode.
        categoryId = getIntent().getLongExtra("CategoryId", Long.MIN_VALUE)
        categoryName = getIntent().getStringExtra("CategoryName") ?: ""
        if (hasCategoryId()) {
            titleLayout.setTitle(categoryName)
            actionBarComposeView.setVisibility(View.GONE)
            emptyTextView.setText(R.string.no_book_data_prompt)
            setEditDrawable(true)
        } else {
            // A missing "ShelfBookBean" leaves shelfBook null and the title empty; loadBooks then
            // adds nothing and shows the empty prompt.
            shelfBook =
                getIntent().getStringExtra("ShelfBookBean")?.let { jsonStr ->
                    ApiHolder.json.decodeFromString(BookProgress.Companion.serializer(), jsonStr)
                }
            titleLayout.setTitle(shelfBook?.title ?: "")
            editTextView.setVisibility(View.GONE)
        }

        // Not awaited: the first load below goes ahead on its own.
        lifecycleScope.launch {
            shelfViewModel.syncShelf()
        }

        resetAndRefresh()
        dataRefreshLayout.setOnRefreshListener(this)
        dataRefreshLayout.setOnLoadMoreListener(this)
        selectAllTextView.setOnClickListener(this)
        editTextView.setOnClickListener(this)
        val compositionStrategy =
            ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool
        actionBarComposeView.setViewCompositionStrategy(compositionStrategy)
        actionBarComposeView.setContent {
            // The group bar: manage opens its menu (exitSelectionPending doubles as the menu's
            // visibility), a menu item goes to ShelfActionHandler 0, select toggles selection mode.
            val enabled by enabledState.collectAsState()
            val showMenu by exitSelectionPending.collectAsState()
            GroupActionBar(
                enabled,
                showMenu,
                onManageClick = { exitSelectionPending.value = true },
                onMenuItemClick = ShelfActionHandler(this, 0),
                onMenuDismiss = { exitSelectionPending.value = false },
                onSelectClick = { bookAdapter.toggleSelectionMode() },
            )
        }

        editBottomBarComposeView.setViewCompositionStrategy(compositionStrategy)
        editBottomBarComposeView.setContent {
            // With a category id only REMOVE_FROM_SHELF is offered; a zero count disables the actions.
            val selectedCount by selectedCountState.collectAsState()
            val actions = if (hasCategoryId()) listOf(ShelfItemAction.REMOVE_FROM_SHELF) else listOf(
                ShelfItemAction.REMOVE_FROM_SHELF, ShelfItemAction.REMOVE_FROM_GROUP, ShelfItemAction.MOVE_TO_FOLDER
            )
            // The sheet gets a fixed tag and one per action built from its lowercased name, e.g.
            // MOVE_TO_FOLDER gives "screen.shelf.folder.move_to_folder".
            ActionSheet(
                actions,
                selectedCount > 0,
                ShelfActionHandler(this, 1),
                "screen.shelf.folder.edit_bottom_bar",
                { action -> "screen.shelf.folder." + action.name.lowercase() },
            )
        }

        // Each selection callback ignores its argument and recounts bookAdapter.selectedBooks, so
        // the bar always reflects the adapter's state.
        bookAdapter.selectionListener = object : ShelfSelectionListener {
            override fun onSelectionChanged(books: ArrayList<*>?) = updateBottomBar(bookAdapter.selectedBooks.size)
            override fun onEditModeChanged(editMode: Boolean) = updateBottomBar(bookAdapter.selectedBooks.size)
            // A tap in edit mode reports the selection here (PendingLinkHolder).
            override fun onBooksRemoved(books: ArrayList<*>?) = updateBottomBar(bookAdapter.selectedBooks.size)
            override fun onDeleteEnabledChanged(enabled: Boolean) {}
            override fun onDismiss() {}
            override fun onSelectAllChanged(selectAll: Boolean) {}
            override fun onEmptyStateChanged(empty: Boolean) {}
        }
    }

    /**
     * Releases the adapter, dismisses any dialog shown through AppUtil, then hands over to the
     * base class.
     */
    override fun onDestroy() {
        // bookAdapter may be unset when onCreate returned early through redirectIfRestricted.
        if (this::bookAdapter.isInitialized) {
            bookAdapter.release()
        }
        AppUtil.dismissDialog(this)
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_TYPE: Int = 0
    }
}
