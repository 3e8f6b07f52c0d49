/*
 * Shows the home bookshelf: it loads the user's shelf books page by page, either from the local
 * store or from the view model, and builds category groups for the category tab. Depending on the
 * selected filter, it swaps between a RecyclerView, Compose lists, a category list and an empty
 * prompt. Control reaches loadBooks or reloadShelf from onViewCreated, pull-to-refresh, load-more,
 * resume and EventBus events (login, logout, purchases, shelf changes). loadBooks fills the
 * adapter, then updates edit availability, the empty state and load telemetry. The header, list
 * and edit bar Compose content receive the fragment itself, so they can reach its MutableStateFlow
 * fields. Work that cannot run yet is kept in flags: a purchase seen off-screen waits for resume
 * or unhide, and the onboarding overlay and the category prompt each launch behind their own guard
 * flags.
 */
package app.shelf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import bookshelf.CategoryPrompt
import app.shelf2.ShelfItemAction as EditAction
import bookshelf.OnboardingAlreadyShown
import bookshelf.OnboardingNotEligible
import bookshelf.OnboardingShow
import app.shelf2.ShelfFilter
import app.shelf2.ShelfFilterSwitch
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.widgets.WidgetLoadingLayout
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.tts4.TrackedFragment
import app.sync3.ShelfRepository as BookStore
import app.sync3.ShelfItemLoader
import app.alipay.PurchaseSnapshot
import app.event.ShelfEditEvent
import com.pelnetec.talnenia.entity.store.CategoryEntity as CategoryRef
import app.event.PurchaseEvent
import app.event.LoginEvent
import app.event.LogoutEvent
import events.ShelfChangedEvent
import app.util9.AppUtil
import app.util9.SystemBarInsets as SystemBarHelper
import home.HomeNavigator
import home.HomeTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import v9.Logger2 as Logger
import app.diagnostics2.ReportType as EventKind
import app.diagnostics2.LogLevel2 as EventLevel
import app.diagnostics2.LogConfigHolder
import app.diagnostics2.LoggerHolder
import app.dialog.DialogResultCallback
import model.ShelfCategory
import app.shelf.entity.BookRecord as ShelfItem
import app.shelf.entity.ResourceType as ShelfItemType
import app.shelf.entity.HomeShelfItemWithCategoriesEntity as ShelfRecord
import onboarding.OnboardingDecision
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.RefreshLayout
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import app.api.ApiHolder as JsonProvider
import app.prefs.PreferenceEditor as AppPrefs
import app.analytics.LibraryCountsFunction
import app.analytics.TabCountsFunction
import theme.DarkResourceRegistry
import java.util.UUID
import app.util.AppUtils as ResourceIdUtils

/**
 * The activity argument is kept as navigator. onClick casts it back to HomeMainActivity, and
 * evaluateOnboarding treats a null navigator as "shelf tab not selected".
 */
class HomeBookShelfFragment(mainActivity: HomeMainActivity?) : TrackedFragment(), View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    val navigator: HomeNavigator? = mainActivity

    /**
     * No-argument constructor for when the framework recreates the fragment. The navigator is then
     * null, so the store button does nothing and evaluateOnboarding never reaches OnboardingShow.
     */
    constructor() : this(null)

    /**
     * Built on first access from ShelfFragmentActions and cast to BookshelfViewModel. Every tab,
     * category and edit call below goes through this one instance.
     */
    val viewModel: BookshelfViewModel by lazy {
        ShelfFragmentActions(0, this).invoke() as BookshelfViewModel
    }

    lateinit var headerComposeView: ComposeView
    lateinit var bookListComposeView: ComposeView
    lateinit var editBottomBarComposeView: ComposeView
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var emptyLayout: ConstraintLayout
    lateinit var emptyPromptLayout: GroupImageTextLayout
    lateinit var gotoStoreButton: Button
    lateinit var loadingLayout: WidgetLoadingLayout
    lateinit var shelfAdapter: ShelfBookAdapter
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var categoryRecyclerView: CustomRecyclerView
    var overlayView: ComposeView? = null
    /** Set by the home activity: takes the user from the shelf to the store. */
    var onShelfAction: (() -> Unit)? = null

    /**
     * Offset of the next page for load-more. onLoadMore sets it to the adapter's current row count
     * just before calling loadBooks, so after 20 rows the next call asks for offset 20.
     */
    var adapterItemCount: Long = 0                   // 用来看添加了多少本书
    /**
     * Page length for loadBooks. reloadShelf also uses it as the minimum number of rows to fetch
     * again.
     */
    val pageSize: Long = 20
    /**
     * Per-view guard that stops evaluateOnboarding from launching the overlay twice. It is set
     * just before the launch and cleared in onDestroyView, so a recreated view can evaluate again.
     */
    var onboardingShown = false
    /**
     * Read only by updateEmptyState: while true, the refresh layout stays visible even when the
     * empty prompt shows.
     */
    var filterActive = false
    var promptDismissed = false
    /**
     * Set just before runCategoryPrompt is launched. While it is true, loadBooks resolves the
     * category prompt to Scheduled and launches nothing more.
     */
    var promptScheduled = false
    /**
     * True when a current purchase arrived while the fragment was not resumed or was hidden.
     * consumePendingReload clears it once the shelf is reloaded.
     */
    var pendingReload = false
    /** The legacy trial books' details (ShelfOnboardingCoroutine variant 1): running, and done. */
    var reloadScheduled = false
    /**
     * While true, syncLegacyTrialShelfBooksMissingCategory returns at once.
     */
    var isActive = false
    /**
     * The deferred purchase held together with pendingReload. consumePendingReload drops both
     * without reloading if this purchase is no longer current.
     */
    var pendingDownloadItem: PurchaseSnapshot? = null

    /**
     * Number of selected books. onSelectionChanged writes it on every selection or edit-mode
     * change.
     */
    val selectedCount = MutableStateFlow(0)
    /**
     * Whether editing is offered. loadBooks sets it from the loaded data, and updateEmptyState
     * forces it to false when the empty prompt shows.
     */
    val editEnabled = MutableStateFlow(false)
    val moreMenuVisible = MutableStateFlow(false)
    val sortMenuVisible = MutableStateFlow(false)
    /** The shelf tab row's bounds in the content view (ShelfFragmentCallback kind 1); the onboarding overlay outlines them. */
    val onboardingAnchorBounds = MutableStateFlow<Rect?>(null)
    val activeDialog = MutableStateFlow<Any?>(null)
    /** Whether every book of the list is selected (the header then offers "inverse select"). */
    val busyState = MutableStateFlow(false)

    /**
     * Only the empty-state store button is handled. It switches the home activity to the store
     * tab, and does nothing when no navigator was given.
     */
    override fun onClick(v: View) {
        if (v == gotoStoreButton) {
            val navigator = this.navigator
            if (navigator != null) {
                (navigator as HomeMainActivity).navigateTo(HomeTab.fromTab(HomeTab.STORE.tab))
            }
        }
    }

    /**
     * Builds the view in this order: bind views, register them with DarkResourceRegistry, set up
     * both adapters, install the Compose content, start the two collectors, attach the listeners
     * and register on EventBus. Registration here is matched by unregistration in onDestroyView,
     * so each view registers at most once.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_home_book_shelf_layout, container, false)
        headerComposeView = rootView.findViewById(R.id.book_shelf_header_compose_view)
        dataRecyclerView = rootView.findViewById(R.id.book_shelf_data_RecyclerView)
        categoryRecyclerView = rootView.findViewById(R.id.book_shelf_category_RecyclerView)
        bookListComposeView = rootView.findViewById(R.id.book_shelf_book_list_compose_view)
        refreshLayout = rootView.findViewById(R.id.book_shelf_data_container_RefreshLayout)
        emptyLayout = rootView.findViewById(R.id.book_shelf_empty_container_layout)
        emptyPromptLayout = rootView.findViewById(R.id.book_shelf_empty_icon_Layout)
        editBottomBarComposeView = rootView.findViewById(R.id.book_shelf_edit_bottom_bar_layout)
        gotoStoreButton = rootView.findViewById(R.id.book_shelf_goto_store_Button)
        loadingLayout = rootView.findViewById(R.id.book_shelf_loading_Layout)
        DarkResourceRegistry.track(dataRecyclerView, gotoStoreButton, emptyLayout, loadingLayout)
        shelfAdapter = ShelfBookAdapter(requireActivity())
        dataRecyclerView.setAdapter(shelfAdapter)
        // A null item animator means adapter updates redraw rows without change animations. Fixed
        // size lets the list skip re-measuring itself when rows change.
        dataRecyclerView.setItemAnimator(null)
        dataRecyclerView.setHasFixedSize(true)
        // With a large font scale, more rows are cached and prefetched: a cache of 20 instead of 6
        // and an initial prefetch of 12 instead of 6.
        if (ResourceIdUtils.isLargeFontScale(requireContext())) {
            dataRecyclerView.setItemViewCacheSize(20)
            dataRecyclerView.setDrawingCacheEnabled(true)
            dataRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW)
        } else {
            dataRecyclerView.setItemViewCacheSize(6)
        }
        // The header composition is disposed when its view leaves the window; the list and edit
        // bar below use the same strategy.
        headerComposeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        headerComposeView.setContent { ShelfHeader(this) }
        categoryAdapter = CategoryAdapter(
            { category -> viewModel.onCategoryClick(category) },
            { category, position -> viewModel.onCategoryLongClick(category, position) },
        )
        categoryRecyclerView.setAdapter(categoryAdapter)
        categoryRecyclerView.setItemAnimator(null)
        // collectLatest scrolls the book list to each new target the view model emits and ignores
        // null targets. The collector stops with the view's lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.scrollTarget.collectLatest { position -> if (position != null) dataRecyclerView.scrollToPosition(position) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The onboarding overlay is removed when the view model's overlay state becomes null,
            // or when the fragment is no longer added.
            viewModel.overlayState.collectLatest { state ->
                if (state == null || !isAdded) clearOverlayView()
            }
        }
        bookListComposeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        bookListComposeView.setContent {
            BookListContent(this)
        }
        editBottomBarComposeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        editBottomBarComposeView.setContent {
            ShelfEditBottomBar(this)
        }

        gotoStoreButton.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        (dataRecyclerView.getLayoutManager() as? LinearLayoutManager)?.setInitialPrefetchItemCount(
            if (ResourceIdUtils.isLargeFontScale(requireContext())) 12 else 6,
        )
        // Book taps go to the view model. Selection callbacks are bridged below.
        shelfAdapter.onBookClick = { book -> viewModel.onBookClick(book) }
        // Edit mode and each change of the selection (a long-press, a tap in edit mode, select all) redraw the
        // header and the edit bar from the adapter's selection.
        shelfAdapter.selectionListener = object : ShelfSelectionListener {
            override fun onSelectionChanged(books: ArrayList<*>?) = onSelectionChanged(shelfAdapter.selectedBooks.size)
            override fun onBooksRemoved(books: ArrayList<*>?) = onSelectionChanged(shelfAdapter.selectedBooks.size)
            override fun onEditModeChanged(editMode: Boolean) {
                if (editMode) viewModel.enterEditMode() else viewModel.reset()
                onSelectionChanged(shelfAdapter.selectedBooks.size)
            }
            override fun onDeleteEnabledChanged(enabled: Boolean) {}
            override fun onDismiss() {}
            // The adapter's select-all state is mirrored into busyState.
            override fun onSelectAllChanged(selectAll: Boolean) { busyState.value = selectAll }
            override fun onEmptyStateChanged(empty: Boolean) {}
        }
        // Subscribes the @Subscribe methods below, all delivered on the main thread.
        EventBus.getDefault().register(this)
        return rootView
    }

    /**
     * Tears down in this order: remove the overlay while the view still exists, dismiss any
     * dialog, reset the per-view onboarding guard, stop events that would touch the destroyed
     * views, then release the adapter's resources and detach it from the list.
     */
    override fun onDestroyView() {
        clearOverlayView()
        getContext()?.let { AppUtil.dismissDialog(it) }
        onboardingShown = false
        EventBus.getDefault().unregister(this)
        shelfAdapter.clearResources()
        dataRecyclerView.setAdapter(null)
        super.onDestroyView()
    }

    /**
     * Detaches the overlay from its parent if it has one, forgets it, and resets both system bars
     * to white in light mode or to the dark background otherwise. Without an overlay, only the bar
     * colours are reset. With no activity, the bar colours are not touched.
     */
    fun clearOverlayView() {
        val overlay = overlayView
        if (overlay != null) {
            (overlay.parent as? ViewGroup)?.removeView(overlay)
        }
        overlayView = null
        val activity = getActivity()
        if (activity != null) {
            val lightMode = SdkInitializer.requireSdk().settings.isLightMode()
            val color = requireContext().getColor(if (SdkInitializer.requireSdk().settings.isLightMode()) R.color.white else R.color.color_dark_1E1E1E)
            SystemBarHelper.setSystemBarColors(activity, color, color, lightMode, lightMode)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEditShelfEvent(event: ShelfEditEvent) {
        // Edit mode is entered 200 ms after the event. If there is no view, nothing is scheduled.
        getView()?.postDelayed({ viewModel.enterEditMode() }, 200L)
        Logger.debug("onReceiveEditShelfEvent 编辑书架的DEeplink")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // launch returns at once, so the first page below is loaded without waiting for the
        // preheat to finish.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.awaitContentPreheatFinished() }
        // First page: the offset starts at 0 and the limit at pageSize.
        loadBooks(adapterItemCount, pageSize)
    }

    override fun onResume() {
        super.onResume()
        // Only while added and visible: the login helper gets reloadShelf as its callback. After
        // that, a deferred reload, the onboarding check and the legacy sync run on each resume.
        if (isAdded && this.isVisible) {
            getActivity()?.let {
                SSOLoginActivity.startLogin(it) { reloadShelf() }
            }
        }
        consumePendingReload()
        evaluateOnboarding()
        syncLegacyTrialShelfBooksMissingCategory()
    }

    /** Once, for a signed-in user: the shelf's trial books get their details and files (ShelfOnboardingCoroutine variant 1). */
    fun syncLegacyTrialShelfBooksMissingCategory() {
        // Runs at most once per fragment instance: reloadScheduled is set before the launch and is
        // not cleared here. If there is no view lifecycle yet, it returns before setting the flag,
        // so a later resume can try again.
        if (isActive || reloadScheduled || !SdkInitializer.requireSdk().account.session.isLoggedIn()) return
        val scope = viewLifecycleOwnerLiveData.value?.lifecycleScope ?: return
        reloadScheduled = true
        val step = ShelfOnboardingCoroutine(this, 1)
        scope.launch { step(this) }
    }

    /**
     * When the fragment becomes visible again, it does the same catch-up as onResume, except for
     * the login check and the legacy sync.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            consumePendingReload()
            evaluateOnboarding()
        }
    }

    /**
     * Also used by the login and logout events. When logged out, it only closes the refresh
     * header. Otherwise it syncs the shelf on the IO dispatcher, then reloads from offset 0 on the
     * main thread. If there is no view lifecycle, nothing is launched.
     */
    override fun onRefresh(layout: RefreshLayout) {
        if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            refreshLayout.closeHeaderOrFooter()
            return
        }
        val scope = viewLifecycleOwnerLiveData.value?.lifecycleScope ?: return
        scope.launch(Dispatchers.IO) {
            viewModel.syncShelf()
            // The list is views' work: back on the main thread.
            kotlinx.coroutines.withContext(Dispatchers.Main) { reloadShelf() }
        }
    }

    /**
     * Paging applies to the ALL, TRIAL and PURCHASED filters. For CATEGORY it only closes the
     * footer. The next offset is the adapter's row count, not the previous offset plus pageSize.
     */
    override fun onLoadMore(layout: RefreshLayout) {
        val shelfFilter: ShelfFilter = viewModel.tabFlow.value
        if (shelfFilter == ShelfFilter.ALL || shelfFilter == ShelfFilter.TRIAL || shelfFilter == ShelfFilter.PURCHASED) {
            adapterItemCount = shelfAdapter.dataCount.toLong()
            loadBooks(adapterItemCount, pageSize)
        } else {
            refreshLayout.closeHeaderOrFooter()
        }
    }

    /**
     * Loads one page for the current filter, or the whole category list, and updates every
     * dependent view. A telemetry span is created only when the sink is enabled and the user is
     * logged in; it records a start event here and a finish event with counts at the end of each
     * branch. Store failures are reported and treated as empty results, so the UI still reaches
     * its empty state.
     */
    fun loadBooks(offset: Long, limit: Long) {
        val tab = viewModel.tabFlow.value
        val sessionManager = SdkInitializer.requireSdk().account.session
        val isLogin: () -> Boolean = sessionManager::isLoggedIn
        val metricsConfig = LogConfigHolder.config
        val sink = LoggerHolder.instance
        val span = if (sink.enabled && isLogin()) {
            DialogResultCallback(UUID.randomUUID().toString(), metricsConfig.sessionId(), metricsConfig, sink)
                .also { it.record("shelf.load.started", EventKind.EVENT, EventLevel.INFO) }
        } else {
            null
        }
        // The category tab ignores offset and limit: it reads every shelf record with its category
        // JSON and groups the books in memory.
        if (tab == ShelfFilter.CATEGORY) {
            var categories: List<ShelfCategory> = emptyList()
            if (SdkInitializer.requireSdk().account.session.isLoggedIn()) {
                val model = viewModel
                val uncategorized = getString(R.string.shelf_category_uncategorized)
                val repository = model.repository
                val loaded: List<ShelfRecord>? = try {
                    val store = SdkInitializer.createSdkConfig().first as BookStore
                    store.query({ db -> db?.listShelfWithCategories() }, true)
                } catch (e: Throwable) {
                    ErrorReporter2.reportError(e)
                    emptyList()
                }
                val records = loaded ?: emptyList()
                val categoryNames = repository.categoryNames()
                val clock = model.timeSource
                val startedAt = clock.nowMillis()
                if (records.isNotEmpty()) {
                    // Books without a known category are collected under -1
                    val grouped = LinkedHashMap<Long, MutableList<ShelfItem>>()
                    for (record in records) {
                        val json = record.categoriesJson
                        val item = record.item
                        // A record with unreadable category JSON gets no categories, so it falls
                        // into the uncategorized group.
                        val refs: List<CategoryRef> = try {
                            JsonProvider.json.decodeFromString<List<CategoryRef>>(json)
                        } catch (e: Throwable) {
                            emptyList()
                        }
                        // Category ids missing from categoryNames are dropped. A book is added to
                        // each of its known categories: JSON listing ids 3 and 7, with only 3
                        // known, puts the book in group 3 alone.
                        val known = refs.filter { categoryNames.containsKey(it.id) }
                        if (known.isEmpty()) {
                            grouped.getOrPut(-1L) { ArrayList() }.add(item)
                        } else {
                            for (ref in known) {
                                grouped.getOrPut(ref.id) { ArrayList() }.add(item)
                            }
                        }
                    }
                    val result = ArrayList<ShelfCategory>(grouped.size)
                    for ((id, items) in grouped) {
                        // The preview holds at most 10 books, ordered by last visit time. Missing
                        // metadata counts as time 0.
                        val preview = items.sortedWith(compareByDescending<ShelfItem> { it.metadata?.lastVisitTime ?: 0L }).take(10)
                        // The -1 group, and any id whose name lookup gives null, is shown under
                        // the localized uncategorized label.
                        val name = (if (id == -1L) null else categoryNames[id]) ?: uncategorized
                        // Latest reading time of the previewed books, falling back to the time they were added
                        val latest = preview.maxOfOrNull { entry ->
                            val meta = entry.metadata
                            // Example: preview books with last visit 300, and with last visit 0
                            // but create time 500, give a latest time of 500, even though the
                            // second book ranked below the first in the preview.
                            if (meta == null) 0L else if (meta.lastVisitTime > 0L) meta.lastVisitTime else meta.createTime
                        } ?: 0L
                        result.add(ShelfCategory(id, name, items.size, preview, latest))
                    }
                    // Categories are ordered by latest time, most recent first. The grouping time
                    // is measured with the view model's clock and recorded with the record and
                    // category counts.
                    categories = result.sortedWith(compareByDescending<ShelfCategory> { it.latestTime })
                }
                val elapsed = clock.nowMillis() - startedAt
                model.recorder.record(
                    "shelf.category.derived",
                    attributes = LibraryCountsFunction(records.size, categories.size, elapsed),
                )
                // Published to the view model only when logged in. Logged out, the category
                // adapter below receives an empty list.
                model.categories.value = categories
            }
            // The category tab hides both book lists, shows the category list only when it has
            // entries, turns off load-more, and allows editing only when at least one category
            // exists.
            dataRecyclerView.visibility = View.GONE
            bookListComposeView.visibility = View.GONE
            categoryAdapter.categories = categories
            categoryRecyclerView.visibility = if (categories.isEmpty()) View.GONE else View.VISIBLE
            refreshLayout.setEnableLoadMore(false)
            editEnabled.value = categories.isNotEmpty()
            updateEmptyState(categories.isEmpty())
            if (span != null) {
                // Book counts are summed per category, so a book in two categories is counted
                // twice: categories with 4 and 3 books report 7.
                val bookTotal = categories.sumOf { it.bookCount }
                span.record(
                    "shelf.load.finished",
                    EventKind.EVENT,
                    EventLevel.INFO,
                    extraJson = { TabCountsFunction(span, categories.size, bookTotal, 0, ShelfFilter.CATEGORY)(this) },
                )
            }
            refreshLayout.closeHeaderOrFooter()

            val loggedIn = SdkInitializer.requireSdk().account.session.isLoggedIn()
            val dismissed = promptDismissed
            val scheduled = promptScheduled
            val userRepository = SdkInitializer.createSdkConfig().first as BookStore
            // If the user has no database, the user counts as having no valid books.
            val hasValidBooks = userRepository.query({ db -> db?.listHomeShelf(1L, 0L)?.isNotEmpty() ?: false }, false)
            // Checks run in order, and the first match wins: logged out, then dismissed, then
            // already scheduled, then no valid books. So a logged-out user gets LoggedOut even
            // when the prompt was dismissed.
            val prompt = when {
                !loggedIn -> CategoryPrompt.LoggedOut
                dismissed -> CategoryPrompt.Dismissed
                scheduled -> CategoryPrompt.Scheduled
                !hasValidBooks -> CategoryPrompt.NoValidBooks
                else -> CategoryPrompt.Show
            }
            if (prompt is CategoryPrompt.Show) {
                val scope = viewLifecycleOwnerLiveData.value?.lifecycleScope
                if (scope != null) {
                    // The flag is set before the launch, so another load in between sees
                    // Scheduled. With no view lifecycle, nothing is set and a later load may try
                    // again.
                    promptScheduled = true
                    scope.launch(Dispatchers.IO) { viewModel.runCategoryPrompt() }
                }
            }
            // The category tab returns here and never touches the book adapter or the shared
            // visibility and edit logic below.
            return
        }
        var books: List<ShelfItem> = emptyList()
        if (SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            // A non-null source marks the TRIAL and PURCHASED filters, which the view model
            // serves. ALL uses the paged store loader.
            val source = when (tab) {
                ShelfFilter.ALL, ShelfFilter.CATEGORY -> null
                ShelfFilter.TRIAL -> "trial"
                ShelfFilter.PURCHASED -> "purchased"
            }
            if (source != null) {
                val model = viewModel
                val loaded: List<ShelfItem>? = try {
                    // The view model returns the whole tab, and the page is cut in memory. Offset
                    // 20 with limit 20 yields the 21st to 40th books.
                    model.queryTab(tab).drop(offset.toInt()).take(limit.toInt())
                } catch (e: Throwable) {
                    ErrorReporter2.reportError(e)
                    emptyList()
                }
                val items = loaded ?: emptyList()
                val pages = model.books
                // Offset 0 replaces the view model's list; any other offset appends the page to
                // it.
                pages.value = if (offset == 0L) items else pages.value + items
                books = items
            } else if (tab == ShelfFilter.ALL) {
                val loaded: List<ShelfItem>? = try {
                    val store = SdkInitializer.createSdkConfig().first as BookStore
                    store.query(ShelfItemLoader(store, offset, limit, 1), true) as List<ShelfItem>?
                } catch (e: Throwable) {
                    ErrorReporter2.reportError(e)
                    emptyList()
                }
                // If the store query yields null, books stays empty for ALL.
                if (loaded != null) {
                    books = loaded
                }
            }
        } else {
            books = ArrayList()
        }
        val before = shelfAdapter.dataCount
        shelfAdapter.submitData(books.toMutableList())
        val after = shelfAdapter.dataCount
        // The onboarding check needs at least one book. When a load takes the adapter from 0 rows
        // to some, it is run again instead of waiting for the next resume.
        if (before == 0 && after > 0) {
            Logger.info(
                "HomeBookShelfFragment",
                "[ShelfOnboarding] reevaluate after data reload itemCountBefore=$before itemCountAfter=$after",
            )
            evaluateOnboarding()
        }
        // ALL uses the RecyclerView. TRIAL and PURCHASED use the Compose list, and only once the
        // adapter has rows.
        dataRecyclerView.visibility = if (tab == ShelfFilter.ALL) View.VISIBLE else View.GONE
        bookListComposeView.visibility =
            if ((tab == ShelfFilter.TRIAL || tab == ShelfFilter.PURCHASED) && shelfAdapter.dataCount > 0) View.VISIBLE else View.GONE
        categoryRecyclerView.visibility = View.GONE
        // An empty page turns off load-more, since nothing further is expected. A non-empty page
        // hides the initial loading layout.
        if (books.isEmpty()) {
            refreshLayout.setEnableLoadMore(false)
        } else {
            loadingLayout.visibility = View.GONE
        }
        // Editing is offered only when the shelf holds at least one resource item
        val shown = shelfAdapter.dataList
        val hasResource = (tab == ShelfFilter.ALL || tab == ShelfFilter.CATEGORY || tab == ShelfFilter.TRIAL || tab == ShelfFilter.PURCHASED) &&
            shown != null && shown.any { it.type == ShelfItemType.RESOURCE }
        editEnabled.value = hasResource
        // Decided from the adapter's total rows, so an empty later page does not bring up the
        // empty prompt over books already shown.
        updateEmptyState(shelfAdapter.dataCount == 0)
        if (span != null) {
            // The finish event carries the total, the non-archive count and the archive count. A
            // page of 20 with 3 archives reports 20, 17 and 3.
            val archived = books.count { it.type == ShelfItemType.ARCHIVE }
            span.record(
                "shelf.load.finished",
                EventKind.EVENT,
                EventLevel.INFO,
                extraJson = { TabCountsFunction(span, books.size, books.size - archived, archived, tab)(this) },
            )
        }
        refreshLayout.closeHeaderOrFooter()
    }

    /**
     * After login, the shelf is synced and reloaded through onRefresh, and onboarding is checked
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnLoginEvent(event: LoginEvent) {
        onRefresh(refreshLayout)
        evaluateOnboarding()
    }

    /**
     * Handles purchases whose books have finished downloading. Purchases that are no longer
     * current are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnBookItemDownloadFinish(event: PurchaseEvent) {
        if (!event.purchase.isCurrent) return
        // When off-screen, the reload is deferred. The purchase is stored unless a reload is
        // already pending with no purchase held. The first deferred event is stored, and a second
        // one replaces it, so the latest purchase wins.
        if (!isResumed || isHidden) {
            if (!pendingReload || pendingDownloadItem != null) {
                pendingDownloadItem = event.purchase
            }
            pendingReload = true
            return
        }
        pendingReload = false
        pendingDownloadItem = null
        reloadShelf()
        // After a reload caused by a purchase with valid resources, the list jumps to the top.
        if (event.purchase.validResourceIds.isNotEmpty()) {
            dataRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * Called on resume and on unhide. A deferred purchase that is no longer current is discarded
     * without a reload. Otherwise the reload runs only when logged in, resumed and not hidden; if
     * not, the flags stay set for the next call.
     */
    fun consumePendingReload() {
        if (!pendingReload) return
        val item = pendingDownloadItem
        if (item != null && !item.isCurrent) {
            pendingReload = false
            pendingDownloadItem = null
            return
        }
        val decision: ShelfFilterSwitch = if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) ShelfFilterSwitch.Skip else if (!isResumed || isHidden) ShelfFilterSwitch.Skip else ShelfFilterSwitch.Reload
        Logger.info("HomeBookShelfFragment", "[ShelfReload] consume pending reload decision=$decision")
        if (decision == ShelfFilterSwitch.Reload) {
            pendingReload = false
            pendingDownloadItem = null
            reloadShelf()
        }
    }

    fun evaluateOnboarding() {
        // With no navigator, this is compared as null, so it is false.
        val homeShelfSelected = (if (navigator != null) HomeMainActivity.currentTab else null) == HomeTab.SHELF
        val added = isAdded
        val hidden = isHidden
        val hasView = getView() != null
        val loggedIn = SdkInitializer.requireSdk().account.session.isLoggedIn()
        val isAllTab = viewModel.tabFlow.value == ShelfFilter.ALL
        val overlayShowing = overlayView != null
        val alreadyShown = onboardingShown
        // The package-level flag, qualified because the member of the same name shadows it. It is
        // checked separately from the per-view guard.
        val shownInSession = app.shelf.onboardingShown
        val hasBooks = shelfAdapter.dataCount > 0
        // Read with a default of false, so a missing key counts as "not yet shown".
        val persisted = AppPrefs.getInstance().prefs.getBoolean("ShelfHomeOnboardingShown", false)
        var decision: OnboardingDecision = OnboardingNotEligible
        // All conditions must hold: no overlay showing, not yet launched for this view, attached,
        // visible, has a view, logged in, on the ALL filter, shelf tab selected, and at least one
        // book. If any fails, the decision stays OnboardingNotEligible; if all hold but the
        // overlay was shown before, it is OnboardingAlreadyShown.
        if (!overlayShowing && !alreadyShown && added && !hidden && hasView && loggedIn && isAllTab && homeShelfSelected && hasBooks) {
            decision = if (!shownInSession && !persisted) OnboardingShow else OnboardingAlreadyShown
        }
        Logger.info(
            "HomeBookShelfFragment",
            "[ShelfOnboarding] evaluate decision=" + decision + " homeShelfSelected=" + homeShelfSelected +
                " hasBooks=" + (shelfAdapter.dataCount > 0) +
                " persisted=" + AppPrefs.getInstance().prefs.getBoolean("ShelfHomeOnboardingShown", false),
        )
        if (decision != OnboardingShow) {
            return
        }
        // The guard is set before the launch, so calls from resume, unhide, login and data reload
        // do not start a second overlay for this view.
        onboardingShown = true
        val step = ShelfOnboardingCoroutine(this, 0)
        viewLifecycleOwner.lifecycleScope.launch { step(this) }
    }

    /**
     * The empty prompt shows only when there is nothing to list and the loading layout is not
     * visible, so a first load still in progress shows the loader instead. With the prompt
     * showing, the edit bar is hidden and editing is turned off. Example: with an empty list, the
     * loader gone and filterActive false, the refresh layout is hidden; with filterActive true, it
     * stays.
     */
    fun updateEmptyState(isEmpty: Boolean) {
        val loadingVisible = loadingLayout.visibility == View.VISIBLE
        val showEmpty = isEmpty && !loadingVisible
        // The refresh layout is hidden only while the empty prompt shows and no filter is active
        val keepRefreshVisible = !(showEmpty && !filterActive)
        if (showEmpty) {
            // The prompt text follows the current filter; the when covers all four filters.
            val textRes = when (viewModel.tabFlow.value) {
                ShelfFilter.ALL -> R.string.shelf_empty_all
                ShelfFilter.CATEGORY -> R.string.shelf_empty_category
                ShelfFilter.TRIAL -> R.string.shelf_empty_trial
                ShelfFilter.PURCHASED -> R.string.shelf_empty_purchased
            }
            emptyPromptLayout.setText(textRes)
            emptyLayout.visibility = View.VISIBLE
            editBottomBarComposeView.visibility = View.GONE
            editEnabled.value = false
        } else {
            emptyLayout.visibility = View.GONE
        }
        refreshLayout.visibility = if (keepRefreshVisible) View.VISIBLE else View.GONE
    }

    /**
     * Refetches from offset 0 at least as many rows as are shown now: 35 rows refetch 35, and 0
     * rows refetch pageSize (20). The adapter is cleared first, so the new rows do not stack on
     * the old ones.
     */
    fun reloadShelf() {
        val limit = maxOf(shelfAdapter.dataCount.toLong(), pageSize)
        shelfAdapter.clearData()
        loadBooks(0L, limit)
    }

    fun onSelectionChanged(count: Int) {
        // ALL allows removing and moving to a folder; the other filters only allow removing. Both
        // branches give a non-empty list, so the bar follows the adapter's edit mode.
        val actions = when (viewModel.tabFlow.value) {
            ShelfFilter.ALL -> listOf(EditAction.REMOVE_FROM_SHELF, EditAction.MOVE_TO_FOLDER)
            ShelfFilter.CATEGORY, ShelfFilter.TRIAL, ShelfFilter.PURCHASED -> listOf(EditAction.REMOVE_FROM_SHELF)
        }
        val showBar = shelfAdapter.isEditMode && actions.isNotEmpty()
        editBottomBarComposeView.visibility = if (showBar) View.VISIBLE else View.GONE
        selectedCount.value = count
    }

    /** Books left the shelf (the view model's removal): the list reloads. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShelfChanged(event: ShelfChangedEvent) = reloadShelf()

    /**
     * On logout, this goes through onRefresh, which sees the user as logged out and only closes
     * the refresh header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnLogoutEvent(event: LogoutEvent) {
        Logger.debug("退出登录")
        onRefresh(refreshLayout)
    }

}
