package com.pelnetec.talnenia

import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import app.vault.TokenStore
import app.tts4.AccountTokenStore
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import account.store.BookmarkWriteAction
import app.api.ApiHolder
import app.constants.ContentType
import app.constants.DataStatus
import app.constants.UploadStatus
import app.entity.BookEntity
import app.entity.SyncData
import app.vault.loadCached
import com.pelnetec.talnenia.entity.BookmarkEntity
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity
import io.ktor.http.decodeURLPart
import io.ktor.http.encodeURLParameter
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import transactions.TransactionHelper
import app.booknote.MineFragment
import app.integrity.AppStartupState
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab
import com.ralterix.lib.layout.SmartRefreshLayout
import app.sync.SyncLauncher
import app.tts4.SdkInitializer
import backend.LocalBackend
import backend.StoreData
import backend.UserData
import com.pelnetec.talnenia.tools.download.DownloadFragment
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.ui.service.SyncDataService
import com.pelnetec.talnenia.ui.user.BookDownloadActivity
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import app.shelf.HomeBookShelfFragment
import app.shelf.ShelfItemViewHolder
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import tts.TtsSingleton
import tts2.TtsSettings

/** The book download screen, its download fragment and service, and the data-sync service, with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadScreensTest {

    private lateinit var backend: LocalBackend
    private lateinit var userId: String

    @Before
    fun start() {
        // The device is online, on an unmetered network (Robolectric's default network has no capabilities).
        val connectivity = AppHost.app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // A new process starts in the background; in this JVM the app-wide foreground flag outlives the last test's app.
        app.tts4.BaseActivity.foregroundStarted = false
        AppHost.agreed()
        AppHost.resumeComposeDispatcher()
        backend = AppHost.backend()
        useBackend()
        signOut()
        userId = signIn()
    }

    @After
    fun stop() {
        signOut()
        backend.stop()
        val restricted = AppStartupState::class.java.getDeclaredField("restricted")
        restricted.isAccessible = true
        restricted.setBoolean(null, false)
        // The font panel's reading layout is kept in the app config, which outlives a test: the next opens in pages.
        app.epub.ValueDispatcher.preferences().run { editor.putInt("BookReadingLayout", 0); save() }
        // The TTS controller lives for the JVM: a reading a test left (or failed in) ends with it, and the listeners its screens attached go.
        if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().run {
            stop()
            stateListeners.retainAll(stateListeners.take(1))
        }
    }

    private fun putOnShelf(resourceId: String) {
        backend.users.account(userId).shelf[resourceId] = UserData.ShelfItem("item-1", resourceId, 1_700_000_000L, 1, 100L, 1_700_000_000L)
    }

    /** The intent that the download screen's only first-commit starter builds (the left-out ComposeScreenLambda's last kind). */
    private fun downloadIntent(resourceId: String) =
        Intent(AppHost.app, BookDownloadActivity::class.java).putExtra("ResourceId", resourceId)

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
    fun downloadScreenShowsTheShelfBookAndBindsTheDownloadService() {
        putOnShelf("res-1001")
        runBlocking { SdkInitializer.requireSdk().syncClient.syncShelfList() }
        val screen = AppHost.launch(BookDownloadActivity::class.java, downloadIntent("res-1001")).get()
        assertEquals("山间笔记", screen.nameTextView.text.toString())
        val fragment = screen.supportFragmentManager.findFragmentByTag(DownloadFragment::class.java.name)
        assertNotNull(fragment)
        assertTrue(screen.downloadEngine.isBound)
        assertTrue(screen.downloadEngine.serviceConnected)
    }

    /** The text of the latest toast; the app's toasts from Android R on carry their own text view. */
    private fun latestToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast()?.toString() ?: (toast.view as? android.widget.TextView)?.text?.toString()
    }

    /** Waits (up to [seconds]) until [done] holds, running the main thread's work meanwhile. */
    private fun waitFor(seconds: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) AppHost.idle(1)
        return done()
    }

    /** Book [productId] bought (or only on the shelf for a trial), its resource on the shelf, both synced as the app syncs them. */
    private fun onShelf(productId: Long, bought: Boolean = true) {
        if (bought) backend.users.account(userId).purchases += UserData.Purchase(productId, 9000 + productId, 1_700_000_000L, 300)
        putOnShelf("res-$productId")
        runBlocking(SdkInitializer.requireSdk().account.currentOwner()) {
            SdkInitializer.requireSdk().syncClient.syncPurchasedData()
            SdkInitializer.requireSdk().syncClient.syncShelfList()
        }
    }

    @Test
    fun downloadScreenDownloadsTheBoughtBookWithProgressAndKeepsItsEpub() {
        onShelf(1001)
        val screen = AppHost.launch(BookDownloadActivity::class.java, downloadIntent("res-1001")).get()
        screen.nameTextView.performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(com.pelnetec.talnenia.R.string.download_complete) })
        assertEquals(99, screen.downloadListener.progress)
        val info = SdkInitializer.requireSdk().library.findDownload("res-1001", entity.store.serializers.LicenseType.FULL)!!
        val book = java.io.File(info.getLocalFilePath())
        assertTrue(book.isFile)
        java.util.zip.ZipFile(book).use { assertNotNull(it.getEntry("OEBPS/content.opf")) }
    }

    /** The shelf list's row of [resourceId], once the list is laid out on a phone-sized screen. */
    private fun shelfRow(shelf: HomeBookShelfFragment, resourceId: String): ShelfItemViewHolder {
        val list = shelf.dataRecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<ShelfItemViewHolder>().first { it.record?.metadata?.resourceId == resourceId }
    }

    /** The stored download of [resourceId]'s file of [kind], when its file is on disk. */
    private fun downloadedFile(resourceId: String, kind: entity.store.serializers.LicenseType = entity.store.serializers.LicenseType.FULL): java.io.File? =
        SdkInitializer.requireSdk().library.findDownload(resourceId, kind)?.getLocalFilePath()?.let(::File)?.takeIf { it.isFile }

    /** Taps [resourceId]'s row on the shelf (first, while its file is not on the device, to download it) and opens the reader the tap starts. */
    private fun openFromTheShelf(resourceId: String, homeScreen: org.robolectric.android.controller.ActivityController<HomeMainActivity> =
        AppHost.launch(HomeMainActivity::class.java)): org.robolectric.android.controller.ActivityController<ReadiumReaderActivity> {
        val home = homeScreen.get()
        val shelf = home.fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment
        shelf.onRefresh(shelf.refreshLayout)
        AppHost.idle(2)
        if (downloadedFile(resourceId) == null) {
            shelfRow(shelf, resourceId).itemView.performClick()
            assertTrue(waitFor { downloadedFile(resourceId) != null })
        }
        shelfRow(shelf, resourceId).itemView.performClick()
        AppHost.idle(2)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ReadiumReaderActivity::class.java.name, started.component!!.className)
        return AppHost.launch(ReadiumReaderActivity::class.java, started).also { AppHost.idle(2) }
    }

    @Test
    fun shelfTapDownloadsTheBoughtBookAndTheNextTapOpensItInTheReaderAtItsFirstChapter() {
        onShelf(1002)
        val reader = openFromTheShelf("res-1002").get()
        assertEquals("海边的灯塔", reader.publication!!.manifest.metadata.title)
        assertEquals("OEBPS/chapter1.xhtml", reader.currentHref)
    }

    /** A position read on another device (put on the stand-in) comes down in the mine tab's sync, and the book opens there. */
    @Test
    fun aPositionOnTheBackendComesDownInTheSyncAndTheBookOpensThere() {
        onShelf(1002)
        val position = ReadProgressEntity(resourceId = "res-1002", pagePath = "OEBPS/chapter2.xhtml", progress = 60)
        backend.users.account(userId).progress["res-1002"] = kotlinx.serialization.json.buildJsonObject {
            put("resourceId", "res-1002"); put("syncData", payload(ApiHolder.json.encodeToString(ReadProgressEntity.serializer(), position))); put("syncKey", 1L)
        }
        syncFromTheMineTab()
        val reader = openFromTheShelf("res-1002").get()
        assertEquals("OEBPS/chapter2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("周澄"))
    }

    /** The detail of bought book [productId] downloads it; its button then reads "Read", and a tap opens the reader. */
    private fun readFromTheDetail(productId: Long): ReadiumReaderActivity = readerScreenFromTheDetail(productId).get()

    private fun readerScreenFromTheDetail(productId: Long): org.robolectric.android.controller.ActivityController<ReadiumReaderActivity> {
        onShelf(productId)
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", productId).putExtra("extra_purchase_source", "store")).get()
        assertTrue(waitFor { downloadedFile("res-$productId") != null })
        assertTrue(waitFor { detail.buyButton.text.toString() == detail.getString(com.pelnetec.talnenia.R.string.read) })
        detail.buyButton.performClick()
        AppHost.idle(1)
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(ReadiumReaderActivity::class.java.name, started.component!!.className)
        val readerScreen = AppHost.launch(ReadiumReaderActivity::class.java, started)
        AppHost.idle(2)
        return readerScreen
    }

    /** The page the reader shows, as its web view was last given it. */
    /** A touch on [page] moving through [xs] (a tap: one place twice; a swipe: several). */
    private fun touch(page: View, vararg xs: Float) {
        val down = android.os.SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = if (i == 0) android.view.MotionEvent.ACTION_DOWN else if (i == xs.lastIndex) android.view.MotionEvent.ACTION_UP else android.view.MotionEvent.ACTION_MOVE
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 20L * i, action, x, 500f, 0))
        }
        AppHost.idle(1)
    }

    private fun shownPage(reader: ReadiumReaderActivity): String =
        shadowOf(reader.readerView as android.webkit.WebView).lastLoadDataWithBaseURL.data

    @Test
    fun bookDetailOfABoughtBookDownloadsItAndItsReadButtonOpensItInTheReader() {
        val reader = readFromTheDetail(1005)
        assertEquals("The River Clock", reader.publication!!.manifest.metadata.title)
        assertTrue(shownPage(reader).contains("How rivers kept time before clocks."))
    }

    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.PageView::class])
    fun aSearchInABoughtBookDownloadedFromItsDetailFindsItsPassagesAndOpensOne() {
        ReaderScreensTest.PageView.scripts.clear()
        val readerScreen = readerScreenFromTheDetail(1005)
        val reader = readerScreen.get()
        reader.toolbarLayout!!.bookSearchImageView.performClick()
        readerScreen.pause() // the search screen covers the reader
        val started = shadowOf(reader).nextStartedActivity
        assertEquals(BookSearchActivity::class.java.name, started.component!!.className)
        val search = AppHost.launch(BookSearchActivity::class.java, started).get()
        AppHost.idle(2)
        search.findViewById<android.widget.EditText>(com.pelnetec.talnenia.R.id.search_input_EditText).setText("Marsh")
        search.doSearch(null)
        AppHost.idle(2)
        val results = search.resultDataRecyclerView
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 1080, 1920)
        // One chapter row (its contents title), one sentence row: the author's name, in chapter 2 of the full book (the trial's has it not).
        assertEquals(2, results.adapter!!.itemCount)
        assertEquals("The River Clock 2", (results.findViewHolderForAdapterPosition(0)!!.itemView as android.widget.TextView).text.toString())
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHost.idle(2)
        assertTrue(search.isFinishing)
        // Back on the reader, search mode is over: the toolbar that the search hid shows again.
        readerScreen.resume()
        AppHost.idle(1)
        assertFalse(reader.isSearchOverlayOpen)
        assertTrue(reader.toolbarLayout!!.isToolbarVisible())
        assertEquals("OEBPS/chapter2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("Anna Marsh"))
        // The page, loaded, is told to mark the passage found.
        assertEquals("Marsh", ReaderScreensTest.PageView.lastMark("wd-search"))
    }

    /** The backend's books have no whitespace between a chapter's blocks: a search hit and a sentence read aloud are marked on their own letters. */
    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.PageView::class, ReaderScreensTest.AudioOutput::class])
    fun aSearchHitAndTheSentenceReadAloudAreMarkedOnExactlyTheirLettersInABookFromTheShelf() {
        ReaderScreensTest.PageView.scripts.clear()
        onShelf(1005)
        val readerScreen = openFromTheShelf("res-1005")
        val reader = readerScreen.get()
        reader.toolbarLayout!!.bookSearchImageView.performClick()
        readerScreen.pause()
        val search = AppHost.launch(BookSearchActivity::class.java, shadowOf(reader).nextStartedActivity).get()
        search.findViewById<android.widget.EditText>(R.id.search_input_EditText).setText("rivers")
        search.doSearch(null)
        AppHost.idle(2)
        search.resultDataRecyclerView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
        search.resultDataRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        readerScreen.resume()
        AppHost.idle(2)
        assertEquals("rivers", ReaderScreensTest.PageView.lastMark("wd-search"))

        // Read aloud with the device's voice: the page marks the paragraph's sentence.
        (if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(AppHost.app)).setManualPlaybackVoice("system_default", null)
        val device = ReaderScreensTest.DeviceTts().apply { start(); answer() }
        reader.findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()
        val sentence = "How rivers kept time before clocks."
        // The page's script waits are timed on the main thread's clock: it is let run on.
        repeat(50) { if (ReaderScreensTest.PageView.lastMark("wd-tts") != sentence) { org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(40) } }
        assertEquals(sentence, ReaderScreensTest.PageView.lastMark("wd-tts"))
        device.finish()
        TtsSingleton.requireInstance().run { stop(); stateListeners.retainAll(listOf(stateListeners.first())) }
    }

    /**
     * Read aloud from the shelf and on over the home screen into chapter 2, the home player's Original text opens the
     * book under its resource id at the chapter read, where the toolbar's TTS button opens the player on the reading,
     * which goes on at the sentence read; with the reading over, the shelf opens the book there too.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.AudioOutput::class])
    fun theHomePlayersOriginalTextOpensTheBookReadAloudAndTheShelfThenOpensItWhereItWasLeft() {
        backend.store.files.chapterTexts["res-1005"] = listOf("How rivers kept time before clocks.", "Anna Marsh kept the clock. The river rose. The bell rang. The boats came home. The lamps were lit. The town slept.")
        onShelf(1005)
        val homeScreen = AppHost.launch(HomeMainActivity::class.java)
        val readerScreen = openFromTheShelf("res-1005", homeScreen)
        homeScreen.pause().stop()
        val reader = readerScreen.get()
        assertEquals("OEBPS/chapter1.xhtml", reader.currentHref)
        (if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(AppHost.app)).setManualPlaybackVoice("system_default", null)
        val device = ReaderScreensTest.DeviceTts().apply { start(); answer() }
        reader.findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()
        assertTrue(waitFor(10) { device.spoken.size == 1 && TtsSingleton.requireInstance().state.value == app.player.PlayerState.PLAYING })
        AppHost.startServices()
        val service = reader.ttsService!!
        // Back on the home screen (Android closes the reader above it), the reading goes on; the capsule opens the player.
        readerScreen.pause()
        homeScreen.restart().resume()
        readerScreen.stop().destroy()
        AppHost.idle(1)
        val overlay = homeScreen.get().overlayController
        overlay.capsuleView!!.onOpenFullPlayer()
        AppHost.idle(1)
        fun tap(label: Int) = tappables(null, overlay.fullPlayerView!!).first { node ->
            (node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }).contains(reader.getString(label))
        }.config[SemanticsActions.OnClick].action!!.invoke()
        // The player's next chapter (tapped while paused) reads chapter 2. A pause can still send one synthesis after it
        // (the app's race), which would take the only answer: each synthesis waiting is answered until chapter 2 plays.
        tap(R.string.tts_notification_action_pause)
        assertTrue(waitFor(5) { TtsSingleton.requireInstance().state.value == app.player.PlayerState.PAUSED })
        tap(R.string.tts_panel_next_chapter)
        assertTrue(waitFor(10) {
            if (device.permits.availablePermits() == 0) device.answer()
            TtsSingleton.requireInstance().currentChapterIndex() == 1 && TtsSingleton.requireInstance().currentSentenceIndex() >= 3
        })
        device.permits.drainPermits()
        assertEquals("The River Clock 2", app.tts2.TtsUiCoordinator.state.value.chapterTitle)
        // Original text opens the reader on the book, at chapter 2.
        tap(R.string.tts_full_player_original_label)
        AppHost.idle(1)
        val started = shadowOf(homeScreen.get()).nextStartedActivity
        homeScreen.pause().stop()
        val opened = AppHost.launch(ReadiumReaderActivity::class.java, started).also { AppHost.idle(2) }
        assertEquals("The River Clock", opened.get().publication!!.manifest.metadata.title)
        assertTrue(waitFor { opened.get().currentHref == "OEBPS/chapter2.xhtml" })
        assertTrue(shownPage(opened.get()).contains("Anna Marsh"))
        // Its TTS button opens the player on the reading, which goes on with the sentence it was reading.
        val read = TtsSingleton.requireInstance().run { sentences[currentSentenceIndex()] }
        opened.get().findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()
        AppHost.idle(1)
        assertTrue(opened.get().ttsOverlay.fullPlayerView!!.isShown)
        device.answer()
        assertTrue(waitFor(10) { device.spoken.last() == read })
        // The reading is ended from its notification; the user leaves the book and opens it again from the shelf.
        service.onStartCommand(shadowOf(shadowOf(AppHost.app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.last().deleteIntent).savedIntent, 0, 3)
        assertTrue(waitFor(5) { TtsSingleton.requireInstance().state.value == app.player.PlayerState.IDLE })
        device.finish()
        opened.pause().stop().destroy()
        homeScreen.restart().resume()
        val again = openFromTheShelf("res-1005", homeScreen).get()
        assertEquals("OEBPS/chapter2.xhtml", again.currentHref)
        assertTrue(shownPage(again).contains("Anna Marsh"))
    }

    /** Reading aloud paused in the reader's player, back leaves the book: the home capsule at once shows the paused reading, opens the player, and Play goes on. */
    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.AudioOutput::class])
    fun backFromAPausedReadingShowsItAtOnceInTheHomeCapsuleWhoseTapOpensThePlayerThatGoesOn() {
        backend.store.files.chapterTexts["res-1005"] = listOf("Anna Marsh kept the clock. The river rose. The bell rang. The boats came home.", "The lamps were lit. The town slept.")
        onShelf(1005)
        val homeScreen = AppHost.launch(HomeMainActivity::class.java)
        val readerScreen = openFromTheShelf("res-1005", homeScreen)
        homeScreen.pause().stop()
        val reader = readerScreen.get()
        (if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(AppHost.app)).setManualPlaybackVoice("system_default", null)
        val device = ReaderScreensTest.DeviceTts().apply { start(); answer() }
        reader.findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()
        assertTrue(waitFor(10) { device.spoken.size == 1 && TtsSingleton.requireInstance().state.value == app.player.PlayerState.PLAYING })
        fun labels(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        fun tap(root: View, label: String) = tappables(null, root).first { labels(it).contains(label) }.config[SemanticsActions.OnClick].action!!.invoke()
        // Pause in the reader's full player, then back leaves the book (Android closes the reader above the home screen).
        val pause = reader.getString(R.string.tts_notification_action_pause)
        waitFor(2) { tappables(null, reader.ttsOverlay.fullPlayerView!!).any { labels(it).contains(pause) } }
        tap(reader.ttsOverlay.fullPlayerView!!, pause)
        assertTrue(waitFor(5) { TtsSingleton.requireInstance().state.value == app.player.PlayerState.PAUSED })
        val paused = TtsSingleton.requireInstance().run { sentences[currentSentenceIndex()] }
        reader.onBackPressedDispatcher.onBackPressed()
        assertTrue(reader.isFinishing)
        readerScreen.pause()
        homeScreen.restart().resume()
        readerScreen.stop().destroy()
        AppHost.idle(1)
        // The capsule at once reads the book, its chapter, Paused and Stop; its tap opens the full player, whose Play goes on.
        val overlay = homeScreen.get().overlayController
        val capsule = listOf("The River Clock", "The River Clock 1", reader.getString(R.string.tts_player_state_paused), reader.getString(R.string.tts_player_stop))
        waitFor(2) { tappables(null, overlay.capsuleView!!).flatMap(::labels) == capsule }
        assertEquals(capsule, tappables(null, overlay.capsuleView!!).flatMap(::labels))
        tap(overlay.capsuleView!!, "The River Clock")
        AppHost.idle(1)
        assertTrue(app.tts2.TtsUiCoordinator.state.value.isFullPlayerVisible && overlay.fullPlayerView!!.isShown)
        tap(overlay.fullPlayerView!!, reader.getString(R.string.tts_notification_action_play))
        // A pause can still send one synthesis after it (the app's race): each synthesis waiting is answered until the paused sentence is read.
        assertTrue(waitFor(10) {
            (device.spoken.size > 1 && device.spoken.last() == paused).also { if (!it && device.permits.availablePermits() == 0) device.answer() }
        })
        device.finish()
    }

    /**
     * Reading aloud started in a book from the shelf on a device whose speech service is slow to start; the user goes
     * back to the home screen while the voice loads. The service never answers (the app gives it 5 s): the device voice
     * is missing, and the home screen says that reading aloud failed, though the wait ends while Android still destroys
     * the reader (as on a loaded machine).
     */
    @Test
    // Robolectric's TextToSpeech (it never answers the app's start), named so the test runs in a sandbox of its own
    // (Robolectric keeps one per set of shadowed classes): the app's TTS controller, made once per process, is new
    // here, its device voice not yet started (another test's speech service started it in a shared one).
    @org.robolectric.annotation.Config(shadows = [org.robolectric.shadows.ShadowTextToSpeech::class, SlowPageDestroy::class])
    fun aDeviceVoiceMissingWhileTheUserIsBackOnTheHomeScreenGivesTheReadingAloudFailedMessageThere() {
        onShelf(1005)
        val homeScreen = AppHost.launch(HomeMainActivity::class.java)
        val readerScreen = openFromTheShelf("res-1005", homeScreen)
        homeScreen.pause().stop()
        val reader = readerScreen.get()
        (if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(AppHost.app)).setManualPlaybackVoice("system_default", null)
        // Robolectric moves its clock on by a frame whenever a frame is asked for, so the loading spinner's endless
        // animation would keep the main looper from ever going idle: frames come only as the clock is moved on, here by
        // 100 ms at a time while the speech service takes its real time.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        fun passUntil(seconds: Long, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + seconds * 1000
            while (!done() && System.currentTimeMillis() < end) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                Thread.sleep(40)
            }
            return done()
        }
        ShadowToast.reset()
        reader.findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()
        assertTrue(passUntil(10) { app.tts2.TtsUiCoordinator.state.value.isLoading })
        // Back on the home screen (Android closes the reader above it) while the voice still loads.
        reader.onBackPressedDispatcher.onBackPressed()
        assertTrue(reader.isFinishing)
        readerScreen.pause()
        homeScreen.restart().resume()
        readerScreen.stop().destroy()
        assertNull(latestToast())
        // The speech service never answers: after the app's wait (5 s) the device voice is missing.
        assertTrue(passUntil(30) { latestToast() != null })
        assertEquals(reader.getString(R.string.tts_playback_failed_tip), latestToast())
    }

    /** The reader's page is destroyed slowly, as on a loaded machine: while a voice loads, until the app's wait for it ends. */
    @org.robolectric.annotation.Implements(android.webkit.WebView::class)
    class SlowPageDestroy : org.robolectric.shadows.ShadowWebView() {
        @org.robolectric.annotation.Implementation
        override fun destroy() {
            repeat(1000) { if (TtsSingleton.isInitialized && TtsSingleton.requireInstance().state.value == app.player.PlayerState.LOADING) Thread.sleep(20) }
            super.destroy()
        }
    }

    /**
     * Back on the home screen from a book whose voice still loads, the missing device voice is told once there while
     * Android has not yet destroyed the reader, and once more on a second try that fails after the reader is gone.
     */
    @Test
    // Robolectric's TextToSpeech alone: a sandbox of this test's own, whose device voice never starts (see above).
    @org.robolectric.annotation.Config(shadows = [org.robolectric.shadows.ShadowTextToSpeech::class])
    fun aDeviceVoiceMissingBeforeOrAfterTheReaderIsDestroyedGivesTheReadingAloudFailedMessageOnce() {
        val thrown = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> thrown += error }
        try {
            onShelf(1005)
            val homeScreen = AppHost.launch(HomeMainActivity::class.java)
            (if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(AppHost.app)).setManualPlaybackVoice("system_default", null)
            fun passUntil(seconds: Long, done: () -> Boolean): Boolean {
                val end = System.currentTimeMillis() + seconds * 1000
                while (!done() && System.currentTimeMillis() < end) {
                    org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                    Thread.sleep(40)
                }
                return done()
            }
            val failed = AppHost.app.getString(R.string.tts_playback_failed_tip)
            for (destroyedFirst in listOf(false, true)) {
                val readerScreen = openFromTheShelf("res-1005", homeScreen)
                homeScreen.pause().stop()
                val reader = readerScreen.get()
                // The loading spinner: frames come only as the clock is moved on (see the test above).
                org.robolectric.shadows.ShadowChoreographer.setPaused(true)
                ShadowToast.reset()
                reader.findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()
                assertTrue(passUntil(10) { app.tts2.TtsUiCoordinator.state.value.isLoading })
                reader.onBackPressedDispatcher.onBackPressed()
                assertTrue(reader.isFinishing)
                readerScreen.pause()
                homeScreen.restart().resume()
                if (destroyedFirst) readerScreen.stop().destroy()
                assertEquals(0, ShadowToast.shownToastCount())
                // After the app's wait (5 s) the device voice is missing: the home screen tells it, once.
                assertTrue(passUntil(30) { ShadowToast.shownToastCount() > 0 })
                assertEquals(failed, latestToast())
                if (!destroyedFirst) readerScreen.stop().destroy()
                passUntil(1) { false }
                assertEquals(1, ShadowToast.shownToastCount())
                org.robolectric.shadows.ShadowChoreographer.setPaused(false)
            }
            assertEquals(emptyList<Throwable>(), thrown.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** With the home player open full, a sentence the device voice fails ends the reading with the reader's message; nothing throws on any thread. */
    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.AudioOutput::class])
    fun aSentenceTheDeviceVoiceFailsUnderTheHomePlayerEndsTheReadingWithItsMessage() {
        val thrown = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> thrown += error }
        try {
            onShelf(1005)
            val homeScreen = AppHost.launch(HomeMainActivity::class.java)
            val readerScreen = openFromTheShelf("res-1005", homeScreen)
            homeScreen.pause().stop()
            val reader = readerScreen.get()
            (if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(AppHost.app)).setManualPlaybackVoice("system_default", null)
            // The voice reads the first sentence; no one answers the next.
            val device = ReaderScreensTest.DeviceTts().apply { start(); answer() }
            reader.findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()
            assertTrue(waitFor(10) { device.spoken.size == 1 && TtsSingleton.requireInstance().state.value == app.player.PlayerState.PLAYING })
            device.finish()
            readerScreen.pause()
            homeScreen.restart().resume()
            readerScreen.stop().destroy()
            AppHost.idle(1)
            homeScreen.get().overlayController.capsuleView!!.onOpenFullPlayer()
            AppHost.idle(1)
            assertTrue(app.tts2.TtsUiCoordinator.state.value.isFullPlayerVisible)
            // The device voice fails the sentence it is asked for.
            val engine = TtsSingleton.requireInstance().engine
            val tts = shadowOf(((engine as? app.tts6.TtsSwitcher)?.localEngine ?: engine as app.tts6.SystemTtsEngine).tts!!)
            val failed = reader.getString(R.string.tts_playback_failed_tip)
            assertTrue(waitFor(10) {
                val voice = tts.utteranceProgressListener
                voice.onError(voice.javaClass.getMethod("getUtteranceId").invoke(voice) as String, android.speech.tts.TextToSpeech.ERROR_SYNTHESIS)
                latestToast() == failed
            })
            AppHost.idle(1)
            assertFalse(app.tts2.TtsUiCoordinator.state.value.isVisible)
            assertEquals(emptyList<Throwable>(), thrown.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** In scroll mode, the place that the page is dragged to (the page view scrolls itself) is where the book opens again from the shelf. */
    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.LaidOutPage::class])
    fun inScrollModeThePlaceThePageIsDraggedToIsWhereTheBookReopensFromTheShelf() {
        // The font panel has kept scroll mode.
        app.epub.ValueDispatcher.preferences().run { editor.putInt("BookReadingLayout", 1); save() }
        onShelf(1005)
        val homeScreen = AppHost.launch(HomeMainActivity::class.java)
        val reading = openFromTheShelf("res-1005", homeScreen)
        homeScreen.pause().stop()
        assertTrue(reading.get().isScrollMode())
        assertEquals("OEBPS/chapter1.xhtml", reading.get().currentHref)
        // The chapter, laid out three screens high, is dragged half way down; the book is left.
        val page = reading.get().readerView as android.webkit.WebView
        page.left = 0; page.right = 1080; page.top = 0; page.bottom = 1920
        page.scrollTo(0, 2880)
        AppHost.idle(1)
        reading.get().onBackPressedDispatcher.onBackPressed()
        reading.pause().stop().destroy()
        homeScreen.restart().resume()
        // Opened again from the shelf, it shows that place (to the letter that the kept position names).
        val again = openFromTheShelf("res-1005", homeScreen).get()
        assertEquals("OEBPS/chapter1.xhtml", again.currentHref)
        assertEquals(2880.0, again.readerView!!.scrollY.toDouble(), 96.0)
        // A swipe on opens the next chapter at its top; a swipe back from there shows this chapter's end.
        val shown = again.readerView!!
        touch(shown, 900f, 500f, 100f)
        assertTrue(waitFor { again.currentHref == "OEBPS/chapter2.xhtml" && shown.scrollY == 0 })
        touch(shown, 100f, 500f, 900f)
        assertTrue(waitFor { again.currentHref == "OEBPS/chapter1.xhtml" && shown.scrollY > 2880 && !shown.canScrollVertically(1) })
    }

    /** A book in simplified Chinese: the toolbar's toggle shows it in traditional characters, it reopens so, and a second tap shows it simplified again. */
    @Test
    fun theChineseToggleTurnsASimplifiedBookIntoTraditionalCharactersWhichItReopensInAndBack() {
        backend.store.books += StoreData.Book(1008, "res-1008", "读书", 506, "王明", 301, "青川出版社", 1, 2.99f, 4.99f, "zh-Hans",
            "第一章 读书 他说：这本书很好看。", 17, 10, 702_000)
        onShelf(1008)
        val homeScreen = AppHost.launch(HomeMainActivity::class.java)
        val reading = openFromTheShelf("res-1008", homeScreen)
        homeScreen.pause().stop()
        fun toggle(reader: ReadiumReaderActivity) = reader.toolbarLayout!!.chineseToggleImageView.run {
            assertEquals(View.VISIBLE, visibility); performClick(); AppHost.idle(1)
        }
        toggle(reading.get())
        assertTrue(shownPage(reading.get()).contains("第一章 讀書 他說：這本書很好看。"))
        reading.get().onBackPressedDispatcher.onBackPressed()
        reading.pause().stop().destroy()
        homeScreen.restart().resume()
        val again = openFromTheShelf("res-1008", homeScreen).get()
        assertTrue(shownPage(again).contains("第一章 讀書 他說：這本書很好看。"))
        toggle(again)
        assertTrue(shownPage(again).contains("第一章 读书 他说：这本书很好看。"))
    }

    /**
     * Scroll on the font panel shows the chapter as one scrolling page at the place read, a tap on its edge turning
     * nothing; the book reopens from the shelf so, with Scroll selected; Paged there turns it back into pages.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.LaidOutPage::class])
    fun scrollOnTheFontPanelScrollsTheChapterAtItsPlaceTheShelfReopensItSoAndPagedTurnsItBackIntoPages() {
        onShelf(1005)
        val homeScreen = AppHost.launch(HomeMainActivity::class.java)
        val reading = openFromTheShelf("res-1005", homeScreen)
        homeScreen.pause().stop()
        /** The toolbar hidden, a tap on the right edge of the page laid out on the screen: it shows the page's scroll after. */
        fun tapRightEdge(reader: ReadiumReaderActivity): Int {
            reader.toolbarLayout!!.hideToolsImmediately(null)
            val page = reader.readerView as android.webkit.WebView
            page.left = 0; page.right = 1080; page.top = 0; page.bottom = 1920
            val down = android.os.SystemClock.uptimeMillis()
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1075f, 100f, 0))
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 1075f, 100f, 0))
            AppHost.idle(1)
            return page.scrollY
        }
        /** The font panel opened from the toolbar, and its layout option [choice] tapped. */
        fun choose(reader: ReadiumReaderActivity, choice: (com.pelnetec.talnenia.ui.read.widgets.OptionFontLayout) -> View) {
            reader.toolbarLayout!!.showTools()
            reader.toolbarLayout!!.fontImageView.performClick()
            choice(reader.toolbarLayout!!.optionFontLayout).performClick()
            AppHost.idle(2)
        }
        // The chapter's second page is read; Scroll shows it as one scrolling page there.
        assertEquals(1920, tapRightEdge(reading.get()))
        choose(reading.get()) { it.readingLayoutScrollTextView }
        assertTrue(reading.get().isScrollMode())
        val place = tapRightEdge(reading.get())
        assertEquals(1920.0, place.toDouble(), 96.0)
        assertTrue(reading.get().toolbarLayout!!.isToolbarVisible())
        // A tap on Scroll again changes nothing.
        val shown = reading.get()
        choose(shown) { it.readingLayoutScrollTextView }
        assertTrue(shown === reading.get() && shown.isScrollMode())
        reading.get().onBackPressedDispatcher.onBackPressed()
        reading.pause().stop().destroy()
        homeScreen.restart().resume()
        // Opened again from the shelf it scrolls, at that place, with Scroll selected; Paged turns it back into pages.
        val again = openFromTheShelf("res-1005", homeScreen)
        assertEquals(place, tapRightEdge(again.get()))
        assertTrue(again.get().toolbarLayout!!.optionFontLayout.readingLayoutScrollTextView.isSelected)
        choose(again.get()) { it.readingLayoutPagedTextView }
        assertFalse(again.get().isScrollMode())
        assertTrue(again.get().toolbarLayout!!.optionFontLayout.readingLayoutPagedTextView.isSelected)
        assertEquals(place + 1920.0, tapRightEdge(again.get()).toDouble(), 96.0)
    }

    /** The page laid out as [ReaderScreensTest.LaidOutPage] lays a chapter out, taking the screen it is measured to (Robolectric's page view takes none). */
    @org.robolectric.annotation.Implements(android.webkit.WebView::class)
    class ScreenPage : ReaderScreensTest.LaidOutPage() {
        @org.robolectric.annotation.Implementation
        protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val size = { spec: Int -> org.robolectric.util.ReflectionHelpers.ClassParameter.from(Int::class.java, View.MeasureSpec.getSize(spec)) }
            org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(realView, "setMeasuredDimension", size(widthMeasureSpec), size(heightMeasureSpec))
            realView.right = realView.measuredWidth
            realView.bottom = realView.measuredHeight
        }
    }

    /** In page mode, a book left between two screens reopens from the shelf on the screen that holds its place, turns by whole screens, and reopens on the screen turned to. */
    @Test
    @org.robolectric.annotation.Config(shadows = [ScreenPage::class], qualifiers = "w411dp-h731dp-xxhdpi")
    fun inPageModeABookLeftBetweenTwoScreensReopensFromTheShelfOnAWholeScreenAndTurnsByWholeScreens() {
        onShelf(1005)
        val homeScreen = AppHost.launch(HomeMainActivity::class.java)
        val reading = openFromTheShelf("res-1005", homeScreen)
        homeScreen.pause().stop()
        // The chapter, 5760 px high on a 2193 px high screen, is left between its second and third screens.
        reading.get().readerView!!.scrollTo(0, 2880)
        AppHost.idle(1)
        reading.get().onBackPressedDispatcher.onBackPressed()
        reading.pause().stop().destroy()
        homeScreen.restart().resume()
        // Opened again, it shows the second screen whole; taps on the page's right edge (the first closes the toolbar) turn a whole screen on.
        val again = openFromTheShelf("res-1005", homeScreen)
        homeScreen.pause().stop()
        val page = again.get().readerView!!
        assertEquals(2193, page.height)
        assertEquals(2193, page.scrollY)
        repeat(2) {
            val down = android.os.SystemClock.uptimeMillis()
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1228f, 100f, 0))
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 1228f, 100f, 0))
            AppHost.idle(1)
        }
        assertEquals(4386, page.scrollY)
        // Left there, it opens again on that screen.
        again.get().onBackPressedDispatcher.onBackPressed()
        again.pause().stop().destroy()
        homeScreen.restart().resume()
        assertEquals(4386, openFromTheShelf("res-1005", homeScreen).get().readerView!!.scrollY)
    }

    /**
     * A spacer line (the text of `<p>&#160;</p>` between lines) and a full-width indent before a search hit: the page,
     * which counts them as whitespace, marks exactly the word (the stand-in puts a book's description in one paragraph).
     */
    @Test
    @org.robolectric.annotation.Config(shadows = [ReaderScreensTest.PageView::class])
    fun aSearchHitAfterANoBreakSpacerAndAFullWidthIndentIsMarkedOnExactlyItsLetters() {
        ReaderScreensTest.PageView.scripts.clear()
        backend.store.books += StoreData.Book(1007, "res-1007", "The Bridge", 505, "Anna Marsh", 303, "Harbor Lane Books", 3, 2.99f, 4.99f, "en",
            "Fog on the water.\n\u00A0\n\u3000\u3000Hands on the railing at dawn.", 16, 10, 702_000)
        onShelf(1007)
        val readerScreen = openFromTheShelf("res-1007")
        val reader = readerScreen.get()
        reader.toolbarLayout!!.bookSearchImageView.performClick()
        readerScreen.pause()
        val search = AppHost.launch(BookSearchActivity::class.java, shadowOf(reader).nextStartedActivity).get()
        search.findViewById<android.widget.EditText>(R.id.search_input_EditText).setText("railing")
        search.doSearch(null)
        AppHost.idle(2)
        search.resultDataRecyclerView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
        search.resultDataRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        readerScreen.resume()
        AppHost.idle(2)
        assertEquals("railing", ReaderScreensTest.PageView.lastMark("wd-search"))
    }

    /**
     * A book whose two chapters cite the Bible (links John 3:16 and Genesis 1:3-5): its contents, opened from the toolbar, have a
     * Bible tab listing John 3 and Genesis 1 with the verses cited, and a verse there opens the chapter citing it.
     */
    @Test
    fun aBookCitingTheBibleHasABibleTabInItsContentsWhoseVerseOpensTheChapterCitingIt() {
        backend.store.books += StoreData.Book(1008, "res-1008", "Light and Love", 505, "Anna Marsh", 303, "Harbor Lane Books", 3, 2.99f, 4.99f, "en", "Verses.", 16, 10, 702_000)
        backend.store.files.chapterTexts["res-1008"] = listOf(
            "For God so loved the world: <a href=\"wdbible://bible/JHN.3.16\">John 3:16</a>.",
            "Let there be light: <a href=\"wdbible://bible/GEN.1.3-5\">Genesis 1:3-5</a>.",
        )
        onShelf(1008)
        val reader = openFromTheShelf("res-1008").get()
        assertTrue(shownPage(reader).contains("For God so loved"))
        // The chapters' links are gathered as the book opens.
        assertTrue(waitFor { reader.bibleRefs.isNotEmpty() })
        reader.toolbarLayout!!.contentsImageView.performClick()
        AppHost.idle(1)
        val panel = reader.supportFragmentManager.fragments.filterIsInstance<com.pelnetec.talnenia.ui.read.BookCatalogFragment2>().single()
        assertTrue(panel.bibleContentsTextView.isShown)
        panel.bibleContentsTextView.performClick()
        AppHost.idle(1)
        val bible = panel.tabState
        // The cells that [grid] shows on a phone-sized screen.
        fun cells(grid: android.widget.GridView): List<View> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            grid.layout(0, 0, 1080, 1920)
            return (0 until grid.childCount).map { grid.getChildAt(it) }
        }
        fun text(cell: View, id: Int) = cell.findViewById<android.widget.TextView>(id).text.toString()
        fun names(grid: android.widget.GridView) = cells(grid).map { text(it, R.id.item_bible_abbr_name_TextView) }
        assertEquals(listOf("John", "Genesis"), cells(bible.bookGridView).map { text(it, R.id.item_bible_full_name_TextView) })
        // John: chapter 3, its verses up to 16 (those before the verse cited go to the same place).
        cells(bible.bookGridView)[0].performClick()
        assertEquals(listOf("3"), names(bible.chapterGridView))
        cells(bible.chapterGridView)[0].performClick()
        assertEquals((1..16).map { "$it" }, names(bible.verseGridView))
        assertEquals("John3", panel.bibleTitleTextView.text.toString())
        reader.onBackPressedDispatcher.onBackPressed()
        reader.onBackPressedDispatcher.onBackPressed()
        // Genesis: chapter 1, verses 1 to 5; verse 4 opens the second chapter, which cites it, and the panel closes.
        cells(bible.bookGridView)[1].performClick()
        assertEquals(listOf("1"), names(bible.chapterGridView))
        cells(bible.chapterGridView)[0].performClick()
        assertEquals((1..5).map { "$it" }, names(bible.verseGridView))
        cells(bible.verseGridView)[3].performClick()
        AppHost.idle(2)
        assertEquals("OEBPS/chapter2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("Let there be light"))
        assertTrue(reader.supportFragmentManager.fragments.none { it is com.pelnetec.talnenia.ui.read.BookCatalogFragment2 })
    }

    /** The trial opens behind the trial licence check, which the licence server's stand-in refuses: its message shows, no reader starts. */
    private fun assertLicenceRefused(screen: android.app.Activity) {
        val refusal = screen.getString(com.pelnetec.talnenia.R.string.data_exception_prompt)
        assertTrue(waitFor { latestToast() == refusal })
        AppHost.idle(1)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun trialBookOnTheShelfGetsItsTrialFileFromTheShelfsSyncAndItsTrialReadFromTheDetailOrTheShelfEndsInTheLicenceRefusal() {
        onShelf(1001, bought = false)
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        assertTrue(waitFor { SdkInitializer.requireSdk().library.findDownload("res-1001", entity.store.serializers.LicenseType.TRIAL)?.fileId == "trial-res-1001" })
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1001L).putExtra("extra_purchase_source", "store")).get()
        assertTrue(waitFor { detail.findViewById<View>(com.pelnetec.talnenia.R.id.book_detail_trial_Button)?.visibility == View.VISIBLE })
        detail.findViewById<View>(com.pelnetec.talnenia.R.id.book_detail_trial_Button).performClick()
        assertTrue(waitFor { downloadedFile("res-1001", entity.store.serializers.LicenseType.TRIAL) != null })
        assertLicenceRefused(detail)
        // The downloaded trial's row on the shelf: a tap goes through the same check.
        ShadowToast.reset()
        val shelf = home.fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment
        shelf.onRefresh(shelf.refreshLayout)
        AppHost.idle(2)
        shelfRow(shelf, "res-1001").itemView.performClick()
        assertLicenceRefused(home)
    }

    /** The tappable Compose elements in [dialog]'s window (or under [root]). */
    private fun tappables(dialog: android.app.Dialog?, root: View = dialog!!.window!!.decorView): List<SemanticsNode> {
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
        fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)
        return views(root).filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
            .filter { it.config.contains(SemanticsActions.OnClick) }
    }

    @Test
    fun trialDownloadPausedByClosingItsDialogGoesOnWhereItStoppedAtTheNextTrialTap() {
        // The line stalls in the middle of the trial's file: only a download that goes on from there gets the rest.
        backend.store.files.stalledFiles += "res-1001"
        onShelf(1001, bought = false)
        AppHost.launch(HomeMainActivity::class.java).get()
        assertTrue(waitFor { SdkInitializer.requireSdk().library.findDownload("res-1001", entity.store.serializers.LicenseType.TRIAL)?.fileId == "trial-res-1001" })
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1001L).putExtra("extra_purchase_source", "store")).get()
        val trial = detail.findViewById<View>(com.pelnetec.talnenia.R.id.book_detail_trial_Button)
        assertTrue(waitFor { trial.visibility == View.VISIBLE })
        trial.performClick()
        assertTrue(waitFor { (detail.trialDownloadingDialog?.progress?.value ?: 0L) > 0L })
        val dialog = detail.trialDownloadingDialog!!
        assertTrue(dialog.progress.value < dialog.totalBytes.value)
        // The dialog's close button closes it and pauses the download.
        tappables(dialog).single().config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.idle(1)
        assertFalse(dialog.isShowing)
        assertTrue(waitFor { SdkInitializer.requireSdk().library.findFile("trial-res-1001")?.state == app.constants.DownloadState.PAUSE })
        assertNull(downloadedFile("res-1001", entity.store.serializers.LicenseType.TRIAL))
        // The next tap on trial goes on with the download, which ends in the trial licence check.
        trial.performClick()
        assertTrue(waitFor { downloadedFile("res-1001", entity.store.serializers.LicenseType.TRIAL) != null })
        assertLicenceRefused(detail)
    }

    @Test
    fun downloadScreenShowsTheDownloadsFailureWhenTheBackendLacksTheFile() {
        backend.store.files.missingFiles += "res-1003"
        onShelf(1003)
        val screen = AppHost.launch(BookDownloadActivity::class.java, downloadIntent("res-1003")).get()
        screen.nameTextView.performClick()
        assertTrue(waitFor { screen.failureTextView.visibility == View.VISIBLE })
        assertEquals(screen.getString(com.pelnetec.talnenia.R.string.download_failure_prompt), screen.promptTextView.text.toString())
        assertNull(downloadedFile("res-1003"))
    }

    /** The protected book's download asks the DRM licence server (DrmLicenseDownloader's LicenseClient) for its artifact, which the stand-in refuses (403). */
    @Test
    fun shelfTapOnAProtectedBookEndsInTheLicenceRefusal() {
        backend.store.files.protectedBooks += "res-1004"
        onShelf(1004)
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        val shelf = home.fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment
        shelf.onRefresh(shelf.refreshLayout)
        AppHost.idle(2)
        val row = shelfRow(shelf, "res-1004")
        row.itemView.performClick()
        assertTrue(waitFor { latestToast() == "DRM 下载准备失败 errno=403" })
        assertNull(downloadedFile("res-1004"))
    }

    @Test
    fun downloadScreenForABookNotOnTheShelfSaysSoAndCloses() {
        val screen = AppHost.launch(BookDownloadActivity::class.java, downloadIntent("res-9999")).get()
        assertEquals("无此资源", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun syncServiceStartedByTheLauncherSyncsTheShelfAndStops() {
        putOnShelf("res-1002")
        val app = AppHost.app
        SyncLauncher.startSync(app, SdkInitializer.requireSdk().account.currentOwner())
        val intent = shadowOf(app).nextStartedService
        assertEquals(SyncDataService::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildService(SyncDataService::class.java, intent).create().startCommand(0, 1)
        // The whole user-data sync runs (many steps): in a full run, with other classes' work still going, it may
        // take longer than a fixed wait, so wait (up to 20 s) until the service has stopped itself.
        val end = System.currentTimeMillis() + 20_000
        do AppHost.idle(1) while (!shadowOf(controller.get()).isStoppedBySelf && System.currentTimeMillis() < end)
        assertNotNull(SdkInitializer.requireSdk().shelf.findBookItem("res-1002"))
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    /** The mine tab's sync, as a pull to refresh on the tab starts it, run until the service stops itself. */
    private fun syncFromTheMineTab() {
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        home.switchTab(HomeTab.MINE)
        AppHost.idle(1)
        val mine = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        mine.onRefresh(mine.requireView().findViewById<SmartRefreshLayout>(R.id.mine_root_container_Layout))
        AppHost.idle(1)
        val started = generateSequence { shadowOf(AppHost.app).nextStartedService }.last { it.component?.className == SyncDataService::class.java.name }
        val controller = Robolectric.buildService(SyncDataService::class.java, started).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 20_000
        do AppHost.idle(1) while (!shadowOf(controller.get()).isStoppedBySelf && System.currentTimeMillis() < end)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    private fun payload(text: String) = text.encodeURLParameter(false)

    @Test
    fun syncSendsTheDevicesNotesBookmarksAndPositionUpOnceAndBringsTheBackendsDown() {
        // The book is read on to its second chapter and left: a tap on the page closes the toolbar that the open
        // shows, a tap on its right edge turns on (a chapter of one page: to the next chapter).
        onShelf(1001)
        val reading = openFromTheShelf("res-1001")
        val page = reading.get().readerView as android.webkit.WebView
        page.left = 0; page.right = 1080; page.top = 0; page.bottom = 1920
        repeat(2) {
            val down = android.os.SystemClock.uptimeMillis()
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1075f, 100f, 0))
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 1075f, 100f, 0))
            AppHost.idle(1)
        }
        assertEquals("OEBPS/chapter2.xhtml", reading.get().currentHref)
        reading.get().onBackPressedDispatcher.onBackPressed()
        reading.pause().stop().destroy()
        val sdk = SdkInitializer.requireSdk()
        val db = sdk.account.currentOwner().loadCached(sdk.syncClient.userDbFactory)!!
        for (id in listOf("n1", "n2")) {
            db.dao.insertNote(id, "res-1001", "red", "摘要$id", 0, "ch1.xhtml", 0, 4, 0, "", "笔记$id", "第一章", DataStatus.NORMAL.value, 1L, 1L)
            db.saveSyncData(SyncData(id, ContentType.Note.value), UploadStatus.UNDONE.value)
        }
        for (id in listOf("b1", "b2")) {
            TransactionHelper.inTransaction(db.dao) { BookmarkWriteAction(db, id, BookEntity().apply { bookTitle = "res-1001"; bookPath = "ch1.xhtml" }).invoke(it) }
        }
        val users = backend.users
        val remote = users.account(userId).syncData
        val note = NoteEntity().apply { dataId = "n9"; resourceId = "res-1001"; noteText = "远端笔记"; pagePath = "ch3.xhtml" }
        val mark = BookmarkEntity().apply { dataId = "b9"; resourceId = "res-1001"; pagePath = "ch3.xhtml" }
        remote["r-n9"] = users.syncRecord("n9", ContentType.Note.value, "r-n9", 0, payload(ApiHolder.json.encodeToString(NoteEntity.serializer(), note)), "res-1001", 1L)
        remote["r-b9"] = users.syncRecord("b9", ContentType.Bookmark.value, "r-b9", 0, payload(ApiHolder.json.encodeToString(BookmarkEntity.serializer(), mark)), "res-1001", 1L)

        syncFromTheMineTab()
        val sent = remote.values.associate { it["dataId"]!!.jsonPrimitive.content to it["syncKey"]!!.jsonPrimitive.long }
        assertEquals(setOf("n1", "n2", "b1", "b2", "n9", "b9"), sent.keys)
        val position = users.account(userId).progress["res-1001"]
        val reported = position!!["syncData"]!!.jsonPrimitive.content.decodeURLPart()
        assertEquals("OEBPS/chapter2.xhtml", ApiHolder.json.decodeFromString(ReadProgressEntity.serializer(), reported).pagePath)
        fun notes() = db.listNotes(DataStatus.NORMAL.value, 0L, 20L, "res-1001").map { (it as NoteEntity).dataId }.toSet()
        assertEquals(setOf("n1", "n2", "n9"), notes())
        assertTrue(db.existsData("b9", ContentType.Bookmark.value))

        // A second sync sends nothing new; a note deleted on the device and one deleted on the backend follow.
        syncFromTheMineTab()
        assertEquals(sent, remote.values.associate { it["dataId"]!!.jsonPrimitive.content to it["syncKey"]!!.jsonPrimitive.long })
        assertEquals(position, users.account(userId).progress["res-1001"])
        db.saveDataStatus(DataStatus.DELETED.value, "n1")
        remote["r-n9"] = users.syncRecord("n9", ContentType.Note.value, "r-n9", DataStatus.DELETED.value, "", "res-1001", 2L)
        syncFromTheMineTab()
        assertEquals(DataStatus.DELETED.value, remote.values.first { it["dataId"]!!.jsonPrimitive.content == "n1" }["dataStatus"]!!.jsonPrimitive.int)
        assertEquals(setOf("n2"), notes())
        // Opened again, the book is at the chapter read.
        val again = openFromTheShelf("res-1001").get()
        assertEquals("OEBPS/chapter2.xhtml", again.currentHref)
        assertTrue(shownPage(again).contains("林远"))
    }

    @Test
    fun syncServiceStopsAtOnceWithoutARequestOrWhenCancelled() {
        val plain = Robolectric.buildService(SyncDataService::class.java, Intent(AppHost.app, SyncDataService::class.java))
            .create().startCommand(0, 1).get()
        assertTrue(shadowOf(plain).isStoppedBySelf)
        val cancelled = Robolectric.buildService(SyncDataService::class.java,
            Intent(AppHost.app, SyncDataService::class.java).putExtra("cancelSync", true).putExtra("syncRequestId", "r1"))
            .create().startCommand(0, 1).get()
        assertTrue(shadowOf(cancelled).isStoppedBySelf)
    }

    @Test
    fun downloadServiceShowsItsNotificationStopsWhenIdleAndRefusesARestrictedRuntime() {
        val started = Robolectric.buildService(DownloadService::class.java, Intent(AppHost.app, DownloadService::class.java))
            .create().startCommand(0, 1).get()
        assertEquals(2108, shadowOf(started).lastForegroundNotificationId)
        AppHost.idle(1)
        assertTrue(shadowOf(started).isStoppedBySelf) // nothing queued

        AppStartupState.restrict("test")
        val restricted = Robolectric.buildService(DownloadService::class.java).create().get()
        assertNull(restricted.onBind(Intent(AppHost.app, DownloadService::class.java)))
        assertTrue(shadowOf(restricted).isStoppedBySelf)
    }

    @Test
    fun trialReadOnTheDetailOfABookNotOnTheShelfPutsItOnTheShelfDownloadsTheTrialAndEndsInTheLicenceRefusal() {
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1001L).putExtra("extra_purchase_source", "store")).get()
        assertTrue(waitFor { detail.findViewById<View>(com.pelnetec.talnenia.R.id.book_detail_trial_Button)?.visibility == View.VISIBLE })
        detail.findViewById<View>(com.pelnetec.talnenia.R.id.book_detail_trial_Button).performClick()
        assertTrue(waitFor { downloadedFile("res-1001", entity.store.serializers.LicenseType.TRIAL) != null })
        assertEquals(1, backend.users.account(userId).shelf["res-1001"]?.status)
        assertNotNull(SdkInitializer.requireSdk().shelf.findBookItem("res-1001"))
        assertLicenceRefused(detail)
    }

    /** The toolbar's bookmark icon follows the chapter shown: selected where a bookmark is, not elsewhere; a tap there adds one. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h731dp-xxhdpi")
    fun theToolbarsBookmarkIconShowsWhetherTheChapterTurnedToHasABookmarkAndATapThereAddsOne() {
        onShelf(1002)
        val reader = openFromTheShelf("res-1002").get()
        val toolbar = reader.toolbarLayout!!
        val icon = toolbar.bookmarkImageView
        icon.performClick()
        AppHost.idle(2)
        assertTrue(icon.isSelected)
        toolbar.scopeImageView.performClick()
        fun turn(button: View, chapter: String, marked: Boolean) {
            button.performClick()
            assertTrue(waitFor { reader.currentHref == chapter && icon.isSelected == marked })
        }
        turn(toolbar.optionScopeLayout.nextImageView, "OEBPS/chapter2.xhtml", false)
        turn(toolbar.optionScopeLayout.prevImageView, "OEBPS/chapter1.xhtml", true)
        turn(toolbar.optionScopeLayout.nextImageView, "OEBPS/chapter2.xhtml", false)
        icon.performClick()
        AppHost.idle(2)
        assertTrue(icon.isSelected)
        toolbar.bookNoteImageView.performClick()
        AppHost.idle(2)
        val panel = reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog") as com.pelnetec.talnenia.ui.read.NoteMarkFragment
        assertEquals(listOf("OEBPS/chapter1.xhtml", "OEBPS/chapter2.xhtml"), panel.bookMarkFragment.bookMarkList.map { it.pagePath }.sorted())
    }

    /**
     * A page turned back from a chapter's first screen, by a tap on the page's left edge or a swipe back, shows the
     * previous chapter's last screen, whose bookmark the toolbar's icon then shows; turned on, the next chapter's first.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = [ScreenPage::class], qualifiers = "w411dp-h731dp-xxhdpi")
    fun aPageTurnedBackFromAChaptersFirstScreenShowsThePreviousChaptersLastScreen() {
        onShelf(1002)
        val reader = openFromTheShelf("res-1002").get()
        val page = reader.readerView!!
        val icon = reader.toolbarLayout!!.bookmarkImageView
        fun touch(vararg xs: Float) = touch(page, *xs)
        // The first tap on the right edge closes the toolbar; two more turn to chapter 1's last screen (5760 px high on 2193 px screens), bookmarked there.
        repeat(3) { touch(1228f, 1228f) }
        assertEquals(4386, page.scrollY)
        val chapterOne = shownPage(reader)
        touch(616f, 616f)
        icon.performClick()
        assertTrue(waitFor { icon.isSelected })
        touch(616f, 616f)
        fun turnOn() {
            touch(1228f, 1228f)
            assertTrue(waitFor { reader.currentHref == "OEBPS/chapter2.xhtml" && page.scrollY == 0 && !icon.isSelected })
        }
        fun back(vararg xs: Float) {
            touch(*xs)
            assertTrue(waitFor { shownPage(reader) == chapterOne && page.scrollY == 4386 && icon.isSelected })
        }
        turnOn()
        back(5f, 5f)
        turnOn()
        back(100f, 500f, 900f)
    }
}
