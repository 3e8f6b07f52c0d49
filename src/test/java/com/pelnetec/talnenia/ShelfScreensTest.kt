package com.pelnetec.talnenia

import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import app.vault.TokenStore
import app.tts4.AccountTokenStore
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.shelf.HomeBookShelfFragment
import app.tts4.SdkInitializer
import backend.LocalBackend
import backend.UserData
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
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
        // The intent AppHelper builds for a given tab (the store tab is left out: see the report).
        val intent = Intent(AppHost.app, HomeMainActivity::class.java).putExtra("HomeTab", HomeTab.MINE.tab)
        val home = AppHost.launch(HomeMainActivity::class.java, intent).get()
        assertEquals(HomeTab.MINE, HomeMainActivity.currentTab)
        assertFalse(home.fragments[HomeTab.MINE.tab]!!.isHidden)
        home.navigationLayout.shelfTab.performClick()
        assertEquals(HomeTab.MINE, HomeMainActivity.currentTab)
        assertTrue(home.fragments[HomeTab.SHELF.tab]!!.isHidden)
    }

    @Test
    fun signedInHomeOpensOnTheShelfListingTheSyncedBooksAndSwitchesTabs() {
        // One book: the all-tab query (ShelfQuery case 7) groups the books outside folders into one row (see the report).
        shelfWith("res-1001")
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        assertEquals(HomeTab.SHELF, HomeMainActivity.currentTab)
        val shelf = home.fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment
        assertFalse(shelf.isHidden)
        shelf.onRefresh(shelf.refreshLayout) // pull to refresh: syncs the shelf and reloads it
        AppHost.idle(2)
        val names = shelf.shelfAdapter.dataList.orEmpty().mapNotNull { it.resource?.resourceName }
        assertEquals(listOf("山间笔记"), names)
        assertEquals(View.GONE, shelf.emptyLayout.visibility)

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
