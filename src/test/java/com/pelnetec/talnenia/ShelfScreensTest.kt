package com.pelnetec.talnenia

import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import app.vault.TokenStore
import app.tts4.AccountTokenStore
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.dialog.BookGroupDialog
import app.dialog.CreateBookGroupDialog
import app.shelf.HomeBookShelfFragment
import app.shelf.ShelfTestIds
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowDialog
import app.tts4.SdkInitializer
import app.prefs.PreferenceEditor
import backend.LocalBackend
import backend.UserData
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import com.pelnetec.talnenia.ui.user.PurchasedBookListActivity
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import home.HomeTab
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home screen's tabs, the shelf, its folders and its search, with the shelf synced from the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShelfScreensTest {

    private lateinit var backend: LocalBackend

    @Before
    fun start() {
        AppHost.agreed()
        backend = AppHost.backend()
        useBackend()
        signOut()
        HomeMainActivity.firstOpen = true
        HomeMainActivity.currentTab = HomeTab.EMPTY
    }

    @After
    fun stop() {
        signOut()
        backend.stop()
    }

    /** The signed-in user has [resourceIds] on the shelf at the backend; signs in and syncs the shelf as the app does. */
    private fun shelfWith(vararg resourceIds: String): String {
        val account = backend.users.account(signIn())
        for ((i, id) in resourceIds.withIndex()) {
            account.shelf[id] = UserData.ShelfItem("item-$i", id, 1_700_000_000L + i, 1, 100L + i, 1_700_000_000L + i)
        }
        runBlocking { SdkInitializer.requireSdk().syncClient.syncShelfList() }
        return SdkInitializer.requireSdk().account.session.currentUserId()
    }

    private fun sdkStores(): Pair<PublicationProfileStore, TokenStore> =
        SdkInitializer.requireSdk().config.userSettings.let { it.first as PublicationProfileStore to it.third as TokenStore }

    /**
     * The SDK is made once per JVM, on the first test's Application, and keeps its own stores: what the host stores
     * on this test's Application (the backend's address, the session) goes to them too. Each test signs in as a user
     * of its own, so the user database that the SDK keeps open holds nothing from another test.
     */
    private fun useBackend() = AppHost.pointAt(sdkStores().first, backend)

    private fun signIn(): String {
        val userId = "u" + System.nanoTime()
        AppHost.signIn(backend, userId)
        val (settings, tokens) = sdkStores()
        settings.setString("user_info", PublicationProfileStore(AppHost.app.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)).getString("user_info", ""))
        tokens.write(AccountTokenStore(AppHost.app).read()!!)
        return userId
    }

    private fun signOut() {
        sdkStores().second.clear()
        sdkStores().first.setString("user_info", "")
    }

    @Test
    fun signedOutHomeAsksForALoginBeforeTheShelfTab() {
        // The intent AppHelper builds for a given tab.
        val intent = Intent(AppHost.app, HomeMainActivity::class.java).putExtra("HomeTab", HomeTab.MINE.tab)
        val home = AppHost.launch(HomeMainActivity::class.java, intent).get()
        assertEquals(HomeTab.MINE, HomeMainActivity.currentTab)
        assertFalse(home.fragments[HomeTab.MINE.tab]!!.isHidden)
        home.navigationLayout.shelfTab.performClick()
        assertEquals(HomeTab.MINE, HomeMainActivity.currentTab)
        assertTrue(home.fragments[HomeTab.SHELF.tab]!!.isHidden)
    }

    /** The shelf tab of the home screen, its books synced from the stand-in and pulled in as a user pulls to refresh. */
    private fun homeShelf(): Pair<HomeMainActivity, HomeBookShelfFragment> {
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        val shelf = home.fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment
        shelf.onRefresh(shelf.refreshLayout)
        AppHost.idle(2)
        return home to shelf
    }

    private fun rowNames(shelf: HomeBookShelfFragment) =
        shelf.shelfAdapter.dataList.orEmpty().map { it.resource?.resourceName ?: it.settings?.title }

    private fun row(shelf: HomeBookShelfFragment, name: String): View = row(shelf.dataRecyclerView, rowNames(shelf).indexOf(name))

    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The Compose elements under [view] (a screen's Compose views, or a Compose dialog's window), each alone or merged with what it holds. */
    private fun composeNodes(view: View, merged: Boolean = false): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(if (merged) view.semanticsOwner.rootSemanticsNode else view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
            level.flatMap { it.children }.ifEmpty { null }
        }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }

    private fun hasTag(view: View, tag: String) = composeNodes(view).any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** Taps the Compose element tagged [tag] under [view], as a user's tap does. */
    private fun tap(view: View, tag: String) = click(composeNodes(view).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag })

    /** Taps the Compose element under [view] that shows [text]. */
    private fun tapText(view: View, text: String) =
        click(composeNodes(view, merged = true).first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } })

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.idle(1)
    }

    /** The height [view] takes when it wraps what it shows, at its width. */
    private fun wrappedHeight(view: View): Int {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return view.measuredHeight
    }

    @Test
    fun signedInHomeOpensOnTheShelfListingTheSyncedBooksAndSwitchesTabs() {
        shelfWith("res-1001", "res-1002", "res-1003")
        val (home, shelf) = homeShelf()
        assertEquals(HomeTab.SHELF, HomeMainActivity.currentTab)
        assertFalse(shelf.isHidden)
        // Each book outside a folder is a row of its own.
        assertEquals(setOf("山间笔记", "海边的灯塔", "古道行旅"), rowNames(shelf).toSet())
        assertEquals(3, rowNames(shelf).size)
        assertEquals(View.GONE, shelf.emptyLayout.visibility)
        // Not in edit mode: the normal header (no select-all) and no edit bar.
        assertFalse(hasTag(shelf.headerComposeView, ShelfTestIds.HEADER_SELECT_ALL))
        assertEquals(View.GONE, shelf.editBottomBarComposeView.visibility)
        // On the phone's screen the header is as tall as what it shows and the list below it shows the first book whole.
        val firstRow = shelf.dataRecyclerView.getChildAt(0)
        assertTrue(firstRow.bottom <= shelf.dataRecyclerView.height)
        assertEquals(wrappedHeight(shelf.headerComposeView), shelf.headerComposeView.height)

        home.navigationLayout.mineTab.performClick()
        AppHost.idle(1)
        assertEquals(HomeTab.MINE, HomeMainActivity.currentTab)
        assertTrue(shelf.isHidden)
        assertFalse(home.fragments[HomeTab.MINE.tab]!!.isHidden)
        home.navigationLayout.shelfTab.performClick()
        AppHost.idle(1)
        assertFalse(shelf.isHidden)
    }

    @Test
    fun longPressSelectsBooksAndTheEditBarRemovesThemFromTheShelf() {
        val userId = shelfWith("res-1001", "res-1002", "res-1003", "res-1004")
        val (_, shelf) = homeShelf()
        row(shelf, "山间笔记").performLongClick()
        AppHost.idle(1)
        assertEquals(View.VISIBLE, shelf.editBottomBarComposeView.visibility)
        // The edit bar is as tall as its buttons, at the bottom of the shelf.
        assertEquals(shelf.requireView().height, shelf.editBottomBarComposeView.bottom)
        assertEquals(wrappedHeight(shelf.editBottomBarComposeView), shelf.editBottomBarComposeView.height)
        assertTrue(hasTag(shelf.headerComposeView, ShelfTestIds.HEADER_SELECT_ALL)) // the edit header
        // Select all selects the four books, a second tap clears the selection.
        tap(shelf.headerComposeView, ShelfTestIds.HEADER_SELECT_ALL)
        assertEquals(4, shelf.selectedCount.value)
        tap(shelf.headerComposeView, ShelfTestIds.HEADER_SELECT_ALL)
        assertEquals(0, shelf.selectedCount.value)
        row(shelf, "山间笔记").performClick()
        row(shelf, "海边的灯塔").performClick()
        assertEquals(2, shelf.selectedCount.value)
        tap(shelf.editBottomBarComposeView, "screen.shelf.remove_from_shelf")
        AppHost.idle(2)
        val shelfAtBackend = backend.users.account(userId).shelf
        assertEquals(0, shelfAtBackend["res-1001"]!!.status)
        assertEquals(0, shelfAtBackend["res-1002"]!!.status)
        assertEquals(1, shelfAtBackend["res-1003"]!!.status)
        // The list follows without a pull to refresh, and edit mode ends.
        assertEquals(setOf("古道行旅", "星空下的物理"), rowNames(shelf).toSet())
        assertEquals(View.GONE, shelf.editBottomBarComposeView.visibility)
        assertFalse(hasTag(shelf.headerComposeView, ShelfTestIds.HEADER_SELECT_ALL))
    }

    @Test
    fun aBookMovesIntoANewFolderWhichOpensRenamesAndDissolves() {
        shelfWith("res-1001", "res-1002")
        val (home, shelf) = homeShelf()
        row(shelf, "山间笔记").performLongClick()
        AppHost.idle(1)
        tap(shelf.editBottomBarComposeView, "screen.shelf.move_to_folder")
        val picker = ShadowDialog.getLatestDialog() as BookGroupDialog
        picker.findViewById<View>(R.id.book_group_create_new_Layout).performClick()
        val create = ShadowDialog.getLatestDialog() as CreateBookGroupDialog
        create.inputEditText.setText("旅行")
        create.okButton.performClick()
        AppHost.idle(2)
        // The folder is a row of its own, the moved book is in it, the other book stays loose.
        assertEquals(setOf("旅行", "海边的灯塔"), rowNames(shelf).toSet())

        row(shelf, "旅行").performClick()
        val opened = shadowOf(home).nextStartedActivity
        val folder = AppHost.launch(FolderBookListActivity::class.java, opened).get()
        assertEquals(listOf("山间笔记"), folder.bookAdapter.dataList.orEmpty().mapNotNull { it.resource?.resourceName })
        // The folder's edit mode: a tap selects the book for its edit bar.
        tap(folder.actionBarComposeView, ShelfTestIds.FOLDER_SELECT)
        row(folder.dataRecyclerView, 0).performClick()
        assertEquals(1, folder.selectedCountState.value)
        tap(folder.actionBarComposeView, ShelfTestIds.FOLDER_SELECT)
        tap(folder.actionBarComposeView, ShelfTestIds.FOLDER_MANAGE)
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "screen.shelf.folder.rename_group")
        val rename = ShadowDialog.getLatestDialog() as CreateBookGroupDialog
        rename.inputEditText.setText("远行")
        rename.okButton.performClick()
        AppHost.idle(1)
        assertEquals("远行", folder.titleLayout.titleTextView.text.toString())

        tap(folder.actionBarComposeView, ShelfTestIds.FOLDER_MANAGE)
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "screen.shelf.folder.dissolve_group")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.remove_from_shelf_confirm_TextView).performClick()
        AppHost.idle(2)
        shelf.reloadShelf()
        assertEquals(setOf("山间笔记", "海边的灯塔"), rowNames(shelf).toSet())
    }

    @Test
    fun booksTakenOutOfAFolderAreEachARowAgain() {
        shelfWith("res-1001", "res-1002", "res-1003")
        val (home, shelf) = homeShelf()
        row(shelf, "山间笔记").performLongClick()
        row(shelf, "海边的灯塔").performClick()
        AppHost.idle(1)
        tap(shelf.editBottomBarComposeView, "screen.shelf.move_to_folder")
        (ShadowDialog.getLatestDialog() as BookGroupDialog).findViewById<View>(R.id.book_group_create_new_Layout).performClick()
        (ShadowDialog.getLatestDialog() as CreateBookGroupDialog).apply { inputEditText.setText("旅行"); okButton.performClick() }
        AppHost.idle(2)
        assertEquals(setOf("旅行", "古道行旅"), rowNames(shelf).toSet())

        row(shelf, "旅行").performClick()
        val folder = AppHost.launch(FolderBookListActivity::class.java, shadowOf(home).nextStartedActivity).get()
        tap(folder.actionBarComposeView, ShelfTestIds.FOLDER_SELECT)
        row(folder.dataRecyclerView, 0).performClick()
        row(folder.dataRecyclerView, 1).performClick()
        tap(folder.editBottomBarComposeView, "screen.shelf.folder.remove_from_group")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.remove_from_shelf_confirm_TextView).performClick()
        AppHost.idle(2)
        shelf.reloadShelf()
        // Each book is a row again; the folder stays, empty.
        assertEquals(listOf("古道行旅", "山间笔记", "旅行", "海边的灯塔"), rowNames(shelf).sortedBy { it })
    }

    @Test
    fun theFirstShelfVisitShowsTheOnboardingAtTheTabRowAndDoneCloses() {
        // A new install: neither this process nor the stored settings have shown it.
        app.shelf.onboardingShown = false
        PreferenceEditor.getInstance().editor.remove("ShelfHomeOnboardingShown").commit()
        shelfWith("res-1001", "res-1002")
        val (home, shelf) = homeShelf()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the shelf settles
        val overlay = shelf.overlayView!!
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        assertTrue(overlay.parent === content)
        // The outlined area is the tab row, in the content view's coordinates; the card sits below it.
        val tabRow = composeNodes(shelf.headerComposeView).first { it.config.getOrNull(SemanticsProperties.TestTag) == ShelfTestIds.TAB_ROW }.boundsInWindow
        val origin = IntArray(2).also { content.getLocationInWindow(it) }
        val anchor = shelf.onboardingAnchorBounds.value!!
        assertTrue(tabRow.height > 0f)
        assertEquals(tabRow.translate(-origin[0].toFloat(), -origin[1].toFloat()), anchor)
        val title = composeNodes(overlay).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == home.getString(R.string.shelf_onboarding_title) } }
        assertTrue(title.boundsInWindow.top > tabRow.bottom)

        tap(overlay, ShelfTestIds.ONBOARDING_DONE)
        assertEquals(null, overlay.parent)
        // Not again, even in a new process's home screen.
        app.shelf.onboardingShown = false
        val (_, again) = homeShelf()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(null, again.overlayView)
    }

    @Test
    fun theShelfHeaderSearchOpensTheShelfSearch() {
        shelfWith("res-1001")
        val (home, shelf) = homeShelf()
        tapText(shelf.headerComposeView, home.getString(R.string.search_hint))
        assertEquals(ShelfSearchActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePurchasedListOffersAddToShelfOnlyForBooksNotOnTheShelf() {
        val userId = shelfWith("res-1001")
        val purchases = backend.users.account(userId).purchases
        for ((i, productId) in listOf(1001L, 1002L).withIndex()) purchases += UserData.Purchase(productId, 500L + i, 1_700_000_000L, 200L + i)
        runBlocking { SdkInitializer.requireSdk().syncClient.syncPurchasedData() }
        val screen = AppHost.launch(PurchasedBookListActivity::class.java).get()
        AppHost.idle(2)
        val list = screen.dataRecyclerView
        val rows = (0 until list.adapter!!.itemCount).map { texts(row(list, it)) }
        val onShelf = rows.single { "山间笔记" in it }
        val notOnShelf = rows.single { "海边的灯塔" in it }
        assertTrue(onShelf.toString(), screen.getString(R.string.trial_in_shelf) in onShelf)
        assertFalse(onShelf.toString(), screen.getString(R.string.trial_add_to_shelf) in onShelf)
        assertTrue(notOnShelf.toString(), screen.getString(R.string.trial_add_to_shelf) in notOnShelf)
        // "On shelf" offers to take the bought book off the shelf.
        row(list, rows.indexOf(onShelf)).findViewById<View>(R.id.item_book_secondary_action_Layout).performClick()
        assertEquals("Remove this book from your shelf?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.remove_from_shelf_title_TextView).text.toString())
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun shelfSearchListsMatchingBooksAndSaysWhenNothingMatches() {
        shelfWith("res-1001", "res-1002")
        val search = AppHost.launch(ShelfSearchActivity::class.java).get()
        search.searchEditText.setText("  ")
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(search.getString(R.string.input_search_keyword), ShadowToast.getTextOfLatestToast())
        assertEquals("", search.keyword) // a blank keyword searches nothing
        search.searchEditText.setText("灯塔")
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idle(1)
        assertEquals(1, search.resultRecyclerView.adapter!!.itemCount)
        assertEquals(search.getString(R.string.search_in_shelf_title, "灯塔", 1), search.titleTextView.text.toString())
        val row = search.resultRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("海边的灯塔", row.findViewById<TextView>(R.id.search_result_name_TextView).text.toString())

        search.searchEditText.setText("不存在")
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idle(1)
        assertEquals(0, search.resultRecyclerView.adapter!!.itemCount)
        assertEquals(View.VISIBLE, search.noResultLayout.visibility)
    }

    @Test
    fun folderOfACategoryListsItsBooksAndAnEmptyCategoryShowsThePrompt() {
        val userId = shelfWith("res-1001", "res-1002", "res-1003")
        val purchases = backend.users.account(userId).purchases
        for ((i, productId) in listOf(1001L, 1002L, 1003L).withIndex()) purchases += UserData.Purchase(productId, 500L + i, 1_700_000_000L, 200L + i)
        runBlocking { SdkInitializer.requireSdk().syncClient.syncPurchasedData() }
        val intent = Intent(AppHost.app, FolderBookListActivity::class.java).putExtra("CategoryId", 1L).putExtra("CategoryName", "文学")
        val folder = AppHost.launch(FolderBookListActivity::class.java, intent).get()
        assertEquals("文学", folder.titleLayout.titleTextView.text.toString())
        assertEquals(setOf("山间笔记", "海边的灯塔"), folder.bookAdapter.dataList.orEmpty().mapNotNull { it.resource?.resourceName }.toSet())
        assertEquals(row(folder.dataRecyclerView, 0).top, row(folder.dataRecyclerView, 1).top) // side by side, as on the shelf

        val empty = AppHost.launch(FolderBookListActivity::class.java,
            Intent(AppHost.app, FolderBookListActivity::class.java).putExtra("CategoryId", 3L).putExtra("CategoryName", "科普")).get()
        assertEquals(0, empty.bookAdapter.dataCount)
        assertEquals(View.VISIBLE, empty.emptyContainer.visibility)
        assertEquals(empty.getString(R.string.no_book_data_prompt), empty.emptyTextView.text.toString())

        // A folder screen without its folder (no "ShelfBookBean") lists nothing and says so.
        val noFolder = AppHost.launch(FolderBookListActivity::class.java).get()
        assertEquals(0, noFolder.bookAdapter.dataCount)
        assertEquals(View.VISIBLE, noFolder.emptyContainer.visibility)
    }
}
