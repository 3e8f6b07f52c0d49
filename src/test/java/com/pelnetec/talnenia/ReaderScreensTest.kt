package com.pelnetec.talnenia

import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.audio.BecomingNoisyReceiver
import app.integrity.AppStartupState
import app.tts2.TtsUiCoordinator
import backend.LocalBackend
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.tts.service.TtsMediaService
import com.pelnetec.talnenia.tts.ui.TtsNotificationRouterActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.read.BookCatalogFragment2
import com.pelnetec.talnenia.ui.read.BookContentsActivity
import com.pelnetec.talnenia.ui.read.NoteMarkFragment
import com.pelnetec.talnenia.ui.read.NotesRecycleFragment
import com.pelnetec.talnenia.ui.read.ImageFullSizeActivity
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TableViewerActivity
import event.RefreshEvent
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The reader's screens and the TTS pieces, started as the program starts them. */
@RunWith(RobolectricTestRunner::class)
class ReaderScreensTest {

    private var backend: LocalBackend? = null

    @After
    fun stop() {
        backend?.stop()
    }

    private fun string(id: Int) = AppHost.app.getString(id)

    /** The text of the latest toast; the app's toasts from Android R on carry their own text view. */
    private fun latestToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast()?.toString() ?: (toast.view as? TextView)?.text?.toString()
    }

    private fun openReader(): ReadiumReaderActivity {
        AppHost.agreed()
        val intent = ReadiumReaderActivity.createReaderIntent(AppHost.app, makeEpub().path, "b1", "r1")
        val reader = AppHost.launch(ReadiumReaderActivity::class.java, intent).get()
        AppHost.idle(2)
        return reader
    }

    /** Start-up state lives for the process; a test that needs a cold start sets it back (test-only helper). */
    private fun setStartupInitialized(value: Boolean) {
        AppStartupState::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, value)
    }

    /** An EPUB written by the test: container, package document, two chapters. */
    private fun makeEpub(): File {
        val file = File(AppHost.app.filesDir, "book-test.epub")
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier>id-1</dc:identifier><dc:title>Test Book</dc:title><dc:language>en</dc:language></metadata><manifest><item id="c1" href="text/ch1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="text/ch2.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
            put("OEBPS/text/ch1.xhtml", "<html><body><h1>Chapter One</h1><p>First words.</p></body></html>")
            put("OEBPS/text/ch2.xhtml", "<html><body><h1>Chapter Two</h1></body></html>")
        }
        return file
    }

    /**
     * An EPUB of three chapters written by the test: a navigation document with their titles
     * (chapter 3 nested under chapter 2), a table and an image in chapter 1.
     */
    private fun makeNavEpub(name: String = "nav-test.epub", dropChapter: String? = null): File {
        val file = File(AppHost.app.filesDir, name)
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) {
                if (name == dropChapter) return
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier>id-3</dc:identifier><dc:title>Three Chapters</dc:title></metadata><manifest><item id="nav" href="nav.xhtml" properties="nav" media-type="application/xhtml+xml"/><item id="c1" href="text/ch1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="text/ch2.xhtml" media-type="application/xhtml+xml"/><item id="c3" href="text/ch3.xhtml" media-type="application/xhtml+xml"/><item id="img" href="images/pic.png" media-type="image/png"/></manifest><spine><itemref idref="c1"/><itemref idref="c2"/><itemref idref="c3"/></spine></package>""")
            put("OEBPS/nav.xhtml", """<html xmlns:epub="http://www.idpf.org/2007/ops"><body><nav epub:type="toc"><ol><li><a href="text/ch1.xhtml">The Beginning</a></li><li><a href="text/ch2.xhtml">The Middle</a><ol><li><a href="text/ch3.xhtml#end">The End</a></li></ol></li></ol></nav></body></html>""")
            put("OEBPS/text/ch1.xhtml", "<html><head><title>1</title></head><body><h1>The Beginning</h1><p>Once upon a time there was a reader.</p><table><tr><td>Cell A</td></tr></table><img src=\"../images/pic.png\"/></body></html>")
            put("OEBPS/text/ch2.xhtml", "<html><head><title>2</title></head><body><h1>The Middle</h1><p>The reader went on reading.</p></body></html>")
            put("OEBPS/text/ch3.xhtml", "<html><head><title>3</title></head><body><h1 id=\"end\">The End</h1><p>And the book was done.</p></body></html>")
            put("OEBPS/images/pic.png", "png")
        }
        return file
    }

    private fun openNavReader(bookId: String = "b3", noteJson: String? = null, file: File = makeNavEpub()): ReadiumReaderActivity {
        AppHost.agreed()
        val intent = ReadiumReaderActivity.createReaderIntent(AppHost.app, file.path, bookId, "r3")
        if (noteJson != null) intent.putExtra(ReadiumReaderActivity.EXTRA_NOTE_ENTITY, noteJson)
        val reader = AppHost.launch(ReadiumReaderActivity::class.java, intent).get()
        AppHost.idle(2)
        return reader
    }

    /** The page the reader shows, as the web view was last given it. */
    private fun shownPage(reader: ReadiumReaderActivity): String =
        shadowOf(reader.readerView as WebView).lastLoadDataWithBaseURL.data

    // ---- ReadiumReaderActivity ----

    @Test
    fun contentsListTheChapterTitlesAndChapterMovesGoThroughTheBook() {
        val reader = openNavReader()
        assertTrue(shownPage(reader).contains("Once upon a time"))
        // The toolbar's contents button opens the panel with the navigation document's titles.
        reader.toolbarLayout!!.contentsImageView.performClick()
        AppHost.idle(1)
        val panel = reader.supportFragmentManager.findFragmentByTag("BookCatalogDialog") as BookCatalogFragment2
        assertEquals(listOf("The Beginning", "The Middle"), reader.catalogList.map { it.name })
        assertEquals("The End", reader.catalogList[1].children!![0].name)
        val list = panel.bookListFragment!!.getRecyclerView()
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.item_catalog_title_TextView).performClick()
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("went on reading"))

        // The chapter slider's next and previous buttons move a chapter.
        val scope = reader.toolbarLayout!!.optionScopeLayout
        assertEquals(2, scope.seekBar.max)
        scope.nextImageView.performClick()
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch3.xhtml", reader.currentHref)
        scope.prevImageView.performClick()
        scope.prevImageView.performClick()
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)

        // A tap on the page's right edge turns on (a chapter of one page: to the next chapter),
        // on its left edge back; a tap in the middle shows the toolbar.
        reader.toolbarLayout!!.hideToolsImmediately(null)
        val page = reader.readerView as WebView
        fun tap(x: Float) {
            val down = android.os.SystemClock.uptimeMillis()
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, 100f, 0))
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, 100f, 0))
            AppHost.idle(1)
        }
        // The page gets a width as a laid-out screen would give it.
        page.left = 0; page.right = 1080; page.top = 0; page.bottom = 1920
        tap(page.width - 5f)
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        tap(5f)
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)
        tap(page.width / 2f)
        assertTrue(reader.toolbarLayout!!.isToolbarVisible())
        // A swipe to the left turns on as well.
        reader.toolbarLayout!!.hideToolsImmediately(null)
        val start = android.os.SystemClock.uptimeMillis()
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, 900f, 500f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 20, android.view.MotionEvent.ACTION_MOVE, 500f, 505f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 40, android.view.MotionEvent.ACTION_UP, 100f, 510f, 0))
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
    }

    @Test
    fun readerOpensABookFileAndShowsItsFirstChapter() {
        AppHost.agreed()
        val book = makeEpub()
        val intent = ReadiumReaderActivity.createReaderIntent(AppHost.app, book.path, "b1", "r1")
        val reader = AppHost.launch(ReadiumReaderActivity::class.java, intent).get()
        AppHost.idle(2)
        assertFalse(reader.isFinishing)
        val publication = reader.publication
        assertNotNull(publication)
        assertEquals("Test Book", publication!!.manifest.metadata.title)
        assertEquals(listOf("OEBPS/text/ch1.xhtml", "OEBPS/text/ch2.xhtml"), publication.readingOrder.map { it.href.toString() })
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)
        // A link into the book opens its chapter; one that is not in the book is refused.
        assertTrue(reader.openLink("OEBPS/text/ch2.xhtml#p1", "link"))
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        assertFalse(reader.openLink("OEBPS/text/none.xhtml", "link"))
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
    }

    @Test
    fun readerShowsTheDataErrorAndClosesForAMissingOrUnreadableFile() {
        AppHost.agreed()
        val missing = ReadiumReaderActivity.createReaderIntent(AppHost.app, File(AppHost.app.filesDir, "none.epub").path, "b1", "r1")
        val reader = AppHost.launch(ReadiumReaderActivity::class.java, missing).get()
        AppHost.idle(2)
        assertTrue(reader.isFinishing)
        assertEquals(string(R.string.data_exception_prompt), latestToast())

        // A file that is not an EPUB (no container) is refused the same way.
        val notEpub = File(AppHost.app.filesDir, "plain.epub").apply { writeText("not a zip") }
        val second = AppHost.launch(ReadiumReaderActivity::class.java,
            ReadiumReaderActivity.createReaderIntent(AppHost.app, notEpub.path, "b2", "r2")).get()
        AppHost.idle(2)
        assertTrue(second.isFinishing)
    }

    // ---- TableViewerActivity ----

    @Test
    fun tableViewerShowsTheTableTheReaderHandsItAndClosesOnX() {
        AppHost.agreed()
        val intent = Intent(AppHost.app, TableViewerActivity::class.java)
            .putExtra("tableHtml", "<table><tr><td>Cell A</td></tr></table>")
            .putStringArrayListExtra("headStyles", arrayListOf("<style>td{color:red}</style>"))
            .putExtra("resourceId", "r1")
        val viewer = AppHost.launch(TableViewerActivity::class.java, intent).get()
        val web = viewer.findViewById<WebView>(R.id.table_viewer_WebView)
        val loaded = shadowOf(web).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("<td>Cell A</td>"))
        // The book's own styles come after the viewer's built-in style.
        assertTrue(loaded.data.indexOf("td{color:red}") > loaded.data.indexOf("wd-viewer-page{"))
        viewer.findViewById<ImageView>(R.id.table_viewer_close_ImageView).performClick()
        assertTrue(viewer.isFinishing)

        // Without a table the viewer closes at once (Android then never shows it).
        val empty = Robolectric.buildActivity(TableViewerActivity::class.java, Intent(AppHost.app, TableViewerActivity::class.java)).create().get()
        assertTrue(empty.isFinishing)
    }

    // ---- ImageFullSizeActivity ----

    @Test
    fun imageFullSizeShowsTheImageAndATapClosesIt() {
        AppHost.agreed()
        val image = File(AppHost.app.filesDir, "pic.png").apply { writeBytes(ByteArray(4)) }
        val screen = AppHost.launch(ImageFullSizeActivity::class.java,
            Intent(AppHost.app, ImageFullSizeActivity::class.java).putExtra("imageUrl", image.path)).get()
        assertFalse(screen.isFinishing)
        val view = screen.findViewById<ImageView>(R.id.image_full_size_ImageView)
        assertNotNull(view)
        view.performClick()
        assertTrue(screen.isFinishing)

        val none = Robolectric.buildActivity(ImageFullSizeActivity::class.java, Intent(AppHost.app, ImageFullSizeActivity::class.java)).create().get()
        assertTrue(none.isFinishing)
    }

    // ---- TtsNotificationRouterActivity ----

    @Test
    fun ttsNotificationTapOpensHomeWhenStartedAndTheLauncherOnAColdStart() {
        AppHost.agreed()
        setStartupInitialized(true)
        TtsUiCoordinator.pendingFullPlayerOpen.set(false)
        val warm = Robolectric.buildActivity(TtsNotificationRouterActivity::class.java).setup().get()
        val home = shadowOf(warm).nextStartedActivity
        assertEquals(HomeMainActivity::class.java.name, home.component!!.className)
        assertTrue(warm.isFinishing)
        assertFalse(TtsUiCoordinator.pendingFullPlayerOpen.get())

        setStartupInitialized(false)
        try {
            val cold = Robolectric.buildActivity(TtsNotificationRouterActivity::class.java).setup().get()
            assertTrue(TtsUiCoordinator.pendingFullPlayerOpen.get())
            assertTrue(cold.isFinishing)
        } finally {
            setStartupInitialized(true)
            TtsUiCoordinator.pendingFullPlayerOpen.set(false)
        }
    }

    // ---- BecomingNoisyReceiver ----

    class RefreshCounter {
        var count = 0
        @Subscribe
        fun on(event: RefreshEvent) { count++ }
    }

    @Test
    fun becomingNoisyBroadcastRunsThePauseCallbackAndNothingElseDoes() {
        val counter = RefreshCounter()
        EventBus.getDefault().register(counter)
        try {
            val receiver = BecomingNoisyReceiver(DrmDispatchFunction(26))
            AppHost.app.registerReceiver(receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            // Android delivers the noisy broadcast to it; any other action does nothing.
            assertTrue(shadowOf(AppHost.app).registeredReceivers.any {
                it.broadcastReceiver === receiver && it.intentFilter.hasAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            })
            receiver.onReceive(AppHost.app, Intent(Intent.ACTION_HEADSET_PLUG))
            assertEquals(0, counter.count)
            receiver.onReceive(AppHost.app, Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            assertEquals(1, counter.count)
            AppHost.app.unregisterReceiver(receiver)
        } finally {
            EventBus.getDefault().unregister(counter)
        }
    }

    // ---- TtsMediaService ----

    @Test
    fun ttsServiceGoesForegroundWithItsNotificationAndStopsOnTheStopAction() {
        AppHost.agreed()
        val controller = Robolectric.buildService(TtsMediaService::class.java).create()
        val service = controller.get()
        assertEquals(TtsMediaService.STATE_CREATED, TtsMediaService.serviceState)
        service.chapterTitle = "Chapter One"
        service.onStartCommand(Intent(AppHost.app, TtsMediaService::class.java), 0, 1)
        assertTrue(service.foregroundStarted)
        assertEquals(TtsMediaService.STATE_FOREGROUND, TtsMediaService.serviceState)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Chapter One", notification.extras.getString(android.app.Notification.EXTRA_TITLE))

        service.onStartCommand(Intent(AppHost.app, TtsMediaService::class.java).setAction(TtsMediaService.ACTION_STOP), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertEquals(TtsMediaService.STATE_STOPPED, TtsMediaService.serviceState)
    }

    // ---- BookSearchActivity ----

    @Test
    fun bookSearchStartsOnHistoryAndRefusesTooShortKeywords() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val intent = Intent(AppHost.app, BookSearchActivity::class.java).putExtra("ResourceId", "r1")
        val search = AppHost.launch(BookSearchActivity::class.java, intent).get()
        assertEquals("r1", search.bookSearchViewModel.resourceId)
        assertEquals(View.VISIBLE, search.historyCommendLayout.visibility)
        assertEquals(View.VISIBLE, search.noHistoryLayout.visibility)

        val input = search.findViewById<EditText>(R.id.search_input_EditText)
        AppHost.idle(2) // a search within a second of the last one is dropped
        input.setText(" a ")
        search.doSearch(null)
        assertEquals(string(R.string.search_keyword_length_limit), latestToast())
        // Straight after, a second search is dropped (no toast at all).
        input.setText("   ")
        ShadowToast.reset()
        search.doSearch(null)
        assertNull(ShadowToast.getLatestToast())
        AppHost.idle(2)
        search.doSearch(null)
        assertEquals(string(R.string.input_search_keyword), latestToast())
        // Cancel leaves the screen and forgets the keywords.
        search.findViewById<TextView>(R.id.search_cancel_TextView).performClick()
        assertTrue(search.isFinishing)
        assertEquals("", search.bookSearchViewModel.keywords)
    }

    @Test
    fun bookSearchNormalisesTheKeywordsAndKeepsThePageWhenTheSearchFails() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val search = AppHost.launch(BookSearchActivity::class.java,
            Intent(AppHost.app, BookSearchActivity::class.java).putExtra("ResourceId", "r-hist")).get()
        val input = search.findViewById<EditText>(R.id.search_input_EditText)
        AppHost.idle(2)
        input.setText("hello\nworld")
        search.doSearch(null)
        AppHost.idle(2)
        // Line breaks are folded into spaces before the search and its history row.
        assertEquals("hello world", search.bookSearchViewModel.keywords)
        assertEquals("hello world", search.bookSearchViewModel.current.keyWords)
        // The stand-in does not serve the sentence search: the request fails, the loading dialog
        // closes and the history page stays.
        assertFalse(search.loadingDialog.isShowing)
        assertEquals(View.VISIBLE, search.historyCommendLayout.visibility)
        assertEquals(View.GONE, search.noResultLayout.visibility)
    }

    // ---- BookContentsActivity ----

    @Test
    fun bookContentsShowsTheCatalogueAloneForABookWithoutBibleContents() {
        AppHost.agreed()
        val screen = AppHost.launch(BookContentsActivity::class.java).get()
        assertEquals(1, screen.pageAdapter.count)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.catalog_tool_tab_container_layout).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.catalog_tool_bible_title_TextView).visibility)
        assertEquals(string(R.string.catalogue), screen.findViewById<TextView>(R.id.catalog_tool_book_contents_TextView).text.toString())
        assertTrue(screen.bookFragment.isAdded)
        screen.findViewById<View>(R.id.catalog_tool_close_ImageView).performClick()
        AppHost.idle(1)
        assertTrue(screen.isFinishing)
    }

    // ---- QuoteImageEditorActivity ----

    @Test
    fun quoteEditorNeedsTheQuoteTextAndItsBook() {
        AppHost.agreed()
        val none = Robolectric.buildActivity(QuoteImageEditorActivity::class.java,
            Intent(AppHost.app, QuoteImageEditorActivity::class.java).putExtra("quote_share.text", "  ").putExtra("quote_share.resource_id", "r1")).create().get()
        assertTrue(none.isFinishing)

        val intent = Intent(AppHost.app, QuoteImageEditorActivity::class.java)
            .putExtra("quote_share.text", "A line worth sharing.")
            .putExtra("quote_share.resource_id", "r1")
            .putExtra("quote_share.book_title", "Test Book")
            .putExtra("quote_share.product_id", 42L)
        val editor = AppHost.launch(QuoteImageEditorActivity::class.java, intent).get()
        assertFalse(editor.isFinishing)
        assertEquals("A line worth sharing.", editor.request.text)
        assertTrue(editor.shareUrl!!.endsWith("/42"))
    }

    // ---- NoteMarkFragment ----

    @Test
    fun readerNotesButtonOpensNotesAndBookmarksOfTheBook() {
        val reader = openReader()
        reader.readerToolbarHandler!!.onViewEvent(View(reader), "BOOK_NOTE", null)
        AppHost.idle(1)
        val panel = reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog") as NoteMarkFragment
        assertEquals("r1", panel.resourceId)
        val root = panel.requireView()
        // From the toolbar both tabs show, notes first.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.book_note_tab_container_layout).visibility)
        assertTrue(root.findViewById<View>(R.id.book_note_bookNote_TextView).isSelected)
        root.findViewById<View>(R.id.book_note_bookmark_TextView).performClick()
        AppHost.idle(1)
        assertTrue(root.findViewById<View>(R.id.book_note_bookmark_TextView).isSelected)
        assertFalse(root.findViewById<View>(R.id.book_note_bookNote_TextView).isSelected)

        // Opened from a selection (a path index), the tab row is hidden.
        panel.dismissAllowingStateLoss()
        AppHost.idle(1)
        reader.showBookNote(true)
        AppHost.idle(1)
        val fromSelection = reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog") as NoteMarkFragment
        assertEquals(View.GONE, fromSelection.requireView().findViewById<View>(R.id.book_note_tab_container_layout).visibility)
    }

    // ---- NotesRecycleFragment ----

    @Test
    fun notesRecycleBinOpensFromTheBookNotesScreenAndShowsItIsEmpty() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val entity = com.pelnetec.talnenia.entity.BookNoteCountEntity().apply { resourceId = "r1"; name = "Test Book" }
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        app.booknote.BookNoteNavigator.start(from, entity, 0)
        val started = shadowOf(from).nextStartedActivity
        val detail = AppHost.launch(com.pelnetec.talnenia.ui.user.BookNoteDetailActivity::class.java, started).get()
        detail.findViewById<View>(R.id.book_note_detail_note_recyclerBin_Button).performClick()
        AppHost.idle(1)
        val bin = detail.supportFragmentManager.findFragmentByTag("NoteRecycleBinDialog") as NotesRecycleFragment
        assertEquals("r1", bin.resourceId)
        val root = bin.requireView()
        assertEquals(0, bin.getAdapter().itemCount)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.notes_recycle_no_data_LinearLayout).visibility)
        root.findViewById<View>(R.id.notes_recycle_close_ImageView).performClick()
        AppHost.idle(1)
        assertNull(detail.supportFragmentManager.findFragmentByTag("NoteRecycleBinDialog"))
    }

    // ---- BookCatalogFragment2 / BookCatalogFragment / BibleCatalogFragment ----

    private fun showCatalog(reader: ReadiumReaderActivity, path: String): BookCatalogFragment2 {
        val panel = BookCatalogFragment2().apply { arguments = android.os.Bundle().apply { putString("arg_current_path", path) } }
        panel.show(reader.supportFragmentManager, "catalog")
        AppHost.idle(1)
        return panel
    }

    @Test
    fun catalogPanelListsTheBooksChapters() {
        val reader = openReader()
        val panel = showCatalog(reader, "OEBPS/text/ch2.xhtml")
        // No Bible catalogue: one page, the plain "catalogue" label.
        assertEquals(1, panel.viewPager.adapter!!.count)
        assertEquals(string(R.string.catalogue), panel.bookContentsTextView.text.toString())
        val list = panel.bookListFragment!!
        assertEquals(listOf("OEBPS/text/ch1.xhtml", "OEBPS/text/ch2.xhtml"), list.getAdapter().items.map { it.path })
        // The chapter on the current path is the one marked.
        assertTrue(list.getAdapter().items[1].expanded)
        assertFalse(list.getAdapter().items[0].expanded)
    }

    @Test
    fun bibleCatalogueStepsFromBookToChapterToVerseAndBack() {
        val reader = openReader()
        val genesis = app.text3.RangeSheet().apply {
            name = "GEN"
            rows = arrayListOf(app.text3.Row().apply { index = 1; keys = arrayListOf("1", "2"); values = arrayListOf("OEBPS/text/ch1.xhtml#v1", "OEBPS/text/ch1.xhtml#v2") })
        }
        // The reader's Bible catalogue (nothing in the reader builds it yet: see the report).
        reader.bibleCatalog = listOf(genesis)
        reader.bibleCatalogList = listOf(genesis)
        val panel = showCatalog(reader, "")
        assertEquals(2, panel.viewPager.adapter!!.count)
        panel.bibleContentsTextView.performClick()
        AppHost.idle(1)
        val bible = panel.tabState
        val books = bible.bookGridView
        assertEquals(1, books.adapter.count)
        val row = books.adapter.getView(0, null, books)
        assertEquals("Genesis", row.findViewById<TextView>(R.id.item_bible_full_name_TextView).text.toString())
        row.performClick()
        AppHost.idle(1)
        assertEquals(1, bible.level)
        assertEquals(View.VISIBLE, bible.chapterGridView.visibility)
        assertEquals("Genesis", panel.bibleTitleTextView.text.toString())
        // Back steps up one level; at the book level it is left to the host.
        assertTrue(bible.handleBackPressed())
        assertEquals(0, bible.level)
        assertEquals(View.VISIBLE, bible.bookGridView.visibility)
        assertFalse(bible.handleBackPressed())

        // Book, chapter, verse 2: the reader opens the verse's chapter and the panel closes.
        books.adapter.getView(0, null, books).performClick()
        bible.chapterGridView.adapter.getView(0, null, bible.chapterGridView).performClick()
        AppHost.idle(1)
        assertEquals(2, bible.level)
        assertEquals("Genesis1", panel.bibleTitleTextView.text.toString())
        reader.openLink("OEBPS/text/ch2.xhtml", "test")
        bible.verseGridView.adapter.getView(1, null, bible.verseGridView).performClick()
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)
        assertNull(reader.supportFragmentManager.findFragmentByTag("catalog"))
    }

    @Test
    fun catalogPanelOpensTheBranchLeadingToTheCurrentChapter() {
        val reader = openReader()
        fun entry(path: String, level: Int, vararg children: com.pelnetec.talnenia.entity.BookCatalogEntity) =
            com.pelnetec.talnenia.entity.BookCatalogEntity().apply {
                this.path = path; this.name = path; this.level = level
                if (children.isNotEmpty()) this.children = arrayListOf(*children)
            }
        // A book whose contents nest: part 1 holds chapters a and b, part 2 holds c.
        reader.catalogList = arrayListOf(
            entry("p1", 1, entry("a", 2), entry("b", 2)),
            entry("p2", 1, entry("c", 2)),
        )
        val onB = showCatalog(reader, "b").bookListFragment!!
        assertEquals(listOf("p1", "a", "b", "p2"), onB.getAdapter().items.map { it.path })
        onB.requireParentFragment().let { (it as BookCatalogFragment2).dismissAllowingStateLoss() }
        AppHost.idle(1)
        val onC = showCatalog(reader, "c").bookListFragment!!
        assertEquals(listOf("p1", "p2", "c"), onC.getAdapter().items.map { it.path })
        assertFalse(onC.catalogItems[0].expanded)
    }
}
