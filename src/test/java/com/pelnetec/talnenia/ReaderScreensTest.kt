package com.pelnetec.talnenia

import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.audio.BecomingNoisyReceiver
import app.integrity.AppStartupState
import app.tts2.TtsUiCoordinator
import backend.LocalBackend
import backend.UserData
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
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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
import app.player.PlayerState
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import tts.TtsSingleton
import tts2.TtsSettings

/** The reader's screens and the TTS pieces, started as the program starts them. */
@RunWith(RobolectricTestRunner::class)
class ReaderScreensTest {

    private var backend: LocalBackend? = null

    @After
    fun stop() {
        backend?.stop()
        device?.finish()
        PageView.scripts.clear()
        // The TTS controller lives for the JVM, a test is a run of the app: its reading ends with it, and
        // the listeners its screens attached go (the controller's own state mirror, the first, stays).
        if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().run {
            stop()
            stateListeners.retainAll(listOf(stateListeners.first()))
        }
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
     * (chapter 3 nested under chapter 2), a stylesheet, a table, an image and a link to chapter 2 in chapter 1.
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
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier>id-3</dc:identifier><dc:title>Three Chapters</dc:title></metadata><manifest><item id="nav" href="nav.xhtml" properties="nav" media-type="application/xhtml+xml"/><item id="c1" href="text/ch1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="text/ch2.xhtml" media-type="application/xhtml+xml"/><item id="c3" href="text/ch3.xhtml" media-type="application/xhtml+xml"/><item id="img" href="images/pic.png" media-type="image/png"/><item id="css" href="styles/book.css" media-type="text/css"/></manifest><spine><itemref idref="c1"/><itemref idref="c2"/><itemref idref="c3"/></spine></package>""")
            put("OEBPS/nav.xhtml", """<html xmlns:epub="http://www.idpf.org/2007/ops"><body><nav epub:type="toc"><ol><li><a href="text/ch1.xhtml">The Beginning</a></li><li><a href="text/ch2.xhtml">The Middle</a><ol><li><a href="text/ch3.xhtml#end">The End</a></li></ol></li></ol></nav></body></html>""")
            put("OEBPS/text/ch1.xhtml", "<html><head><title>1</title><link rel=\"stylesheet\" href=\"../styles/book.css\"/></head><body><h1>The Beginning</h1><p>Once upon a time there was a reader.</p><table><tr><td>Cell A</td></tr></table><img src=\"../images/pic.png\"/><a href=\"ch2.xhtml#landing\">On</a></body></html>")
            put("OEBPS/text/ch2.xhtml", "<html><head><title>2</title></head><body><h1>The Middle</h1><p id=\"landing\">The reader went on reading.</p></body></html>")
            put("OEBPS/text/ch3.xhtml", "<html><head><title>3</title></head><body><h1 id=\"end\">The End</h1><p>And the book was done.</p></body></html>")
            put("OEBPS/images/pic.png", "png")
            put("OEBPS/styles/book.css", "h1{color:#336699}")
        }
        return file
    }

    private fun openNavReader(bookId: String = "b3", noteJson: String? = null, file: File = makeNavEpub(), resourceId: String = "r3"): ReadiumReaderActivity {
        AppHost.agreed()
        val intent = ReadiumReaderActivity.createReaderIntent(AppHost.app, file.path, bookId, resourceId)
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
        // A resource of its own: the chapter moves keep its place in the user's database, where the next open starts.
        val reader = openNavReader(resourceId = "r-moves")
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

        // The toolbar's progress button opens the chapter slider; its next and previous buttons move a chapter.
        reader.toolbarLayout!!.scopeImageView.performClick()
        AppHost.idle(1)
        val scope = reader.toolbarLayout!!.optionScopeLayout
        assertEquals(2, scope.seekBar.max)
        scope.nextImageView.performClick()
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch3.xhtml", reader.currentHref)
        scope.prevImageView.performClick()
        scope.prevImageView.performClick()
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)
        // Dragging the slider shows the contents title of the chapter under it; let go, it opens that chapter.
        val bar = scope.seekBar
        val drag = android.os.SystemClock.uptimeMillis()
        fun slide(action: Int, x: Float) = bar.dispatchTouchEvent(android.view.MotionEvent.obtain(drag, drag + 20, action, x, bar.height / 2f, 0))
        slide(android.view.MotionEvent.ACTION_DOWN, bar.width.toFloat())
        slide(android.view.MotionEvent.ACTION_MOVE, bar.width / 2f)
        assertEquals("The Middle (1)", scope.titleTextView.text.toString())
        slide(android.view.MotionEvent.ACTION_MOVE, 0f)
        assertEquals("The Beginning", scope.titleTextView.text.toString())
        slide(android.view.MotionEvent.ACTION_UP, 0f)
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)

        // A tap on the page's right edge turns on (a chapter of one page: to the next chapter),
        // on its left edge back; a tap in the middle shows the toolbar. Hidden, it leaves no icon over the page.
        reader.toolbarLayout!!.hideToolsImmediately(null)
        assertFalse(reader.toolbarLayout!!.bookSearchImageView.isShown)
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
        assertTrue(reader.toolbarLayout!!.bookSearchImageView.isShown)
        // A swipe to the left turns on as well.
        reader.toolbarLayout!!.hideToolsImmediately(null)
        val start = android.os.SystemClock.uptimeMillis()
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, 900f, 500f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 20, android.view.MotionEvent.ACTION_MOVE, 500f, 505f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 40, android.view.MotionEvent.ACTION_UP, 100f, 510f, 0))
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
    }

    /** The page as a browser lays a chapter out, three screens high, and scrolls it (Robolectric lays out no HTML). */
    @Implements(WebView::class)
    open class LaidOutPage : PageView() {
        @Implementation fun getContentHeight(): Int = 3 * 1920
        @Implementation fun getScale(): Float = 1f
        @Implementation protected fun computeVerticalScrollRange(): Int = getContentHeight()
        @Implementation protected fun computeVerticalScrollExtent(): Int = realView.height
        @Implementation protected fun computeVerticalScrollOffset(): Int = realView.scrollY
    }

    @Test
    @Config(shadows = [LaidOutPage::class])
    fun aPageTurnedWithinAChapterIsWhereTheBookReopens() {
        backend = AppHost.backend().also { AppHost.signIn(it) }
        AppHost.agreed()
        val book = makeNavEpub()
        /** Opens the book; its page is laid out on the screen and loads (the browser then calls the page's client). */
        fun open() = AppHost.launch(ReadiumReaderActivity::class.java, ReadiumReaderActivity.createReaderIntent(AppHost.app, book.path, "b-page", "r-page")).also {
            AppHost.idle(2)
            val page = it.get().readerView as WebView
            page.left = 0; page.right = 1080; page.top = 0; page.bottom = 1920
            shadowOf(page).webViewClient.onPageFinished(page, null)
            AppHost.idle(1)
        }
        /** Taps the page's right edge: the first tap closes the toolbar the open shows, each further one turns on. */
        fun turn(reading: org.robolectric.android.controller.ActivityController<ReadiumReaderActivity>, taps: Int) = repeat(taps) {
            val page = reading.get().readerView as WebView
            val down = android.os.SystemClock.uptimeMillis()
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1075f, 100f, 0))
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 1075f, 100f, 0))
            AppHost.idle(1)
        }
        fun close(reading: org.robolectric.android.controller.ActivityController<ReadiumReaderActivity>) {
            reading.get().onBackPressedDispatcher.onBackPressed()
            reading.pause().stop().destroy()
        }
        // The first chapter's second page is read, and the book left.
        val reading = open()
        turn(reading, 2)
        assertEquals(1920, reading.get().readerView!!.scrollY)
        close(reading)
        // Opened again, it shows that page; read on past the chapter's last page into the next chapter, and
        // left there, it opens again at that chapter's start.
        val again = open()
        assertEquals("OEBPS/text/ch1.xhtml", again.get().currentHref)
        assertEquals(1920, again.get().readerView!!.scrollY)
        turn(again, 3)
        assertEquals("OEBPS/text/ch2.xhtml", again.get().currentHref)
        close(again)
        val last = open()
        assertEquals("OEBPS/text/ch2.xhtml", last.get().currentHref)
        assertEquals(0, last.get().readerView!!.scrollY)
        assertTrue(shownPage(last.get()).contains("went on reading"))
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
    fun fontSizeAndThemeChangeThePageAndAreKeptWhenTheBookIsReopened() {
        val reader = openNavReader("b-style")
        assertTrue(shownPage(reader).contains("font-size:100%"))
        // One step up on the font panel: the page is shown again a tenth larger.
        reader.toolbarLayout!!.optionFontLayout.fontPlusTextView.performClick()
        AppHost.idle(1)
        assertTrue(shownPage(reader).contains("font-size:110%"))
        // The dark swatch on the brightness panel: the page turns dark.
        reader.toolbarLayout!!.optionBrightnessLayout.backgroundOptions.getValue(app.constants.ThemePalette.DARK).performClick()
        AppHost.idle(1)
        assertEquals(app.constants.ThemePalette.DARK, reader.readerTheme)
        assertTrue(shownPage(reader).contains("background:#1E1E1E"))

        reader.finish()
        val again = openNavReader("b-style")
        assertEquals(app.constants.ThemePalette.DARK, again.readerTheme)
        assertTrue(shownPage(again).contains("font-size:110%"))
        assertTrue(shownPage(again).contains("background:#1E1E1E"))
    }

    @Test
    fun serifOnTheFontPanelSetsThePagesFaceAndIsKeptWhenTheBookIsReopened() {
        val reader = openNavReader("b-face")
        assertFalse(shownPage(reader).contains("font-family"))
        reader.toolbarLayout!!.fontImageView.performClick()
        reader.toolbarLayout!!.optionFontLayout.serifFontTextView.performClick()
        AppHost.idle(1)
        assertTrue(shownPage(reader).contains("body,body *{font-family:serif !important}"))
        reader.finish()
        val again = openNavReader("b-face")
        assertTrue(again.toolbarLayout!!.optionFontLayout.serifFontTextView.isSelected)
        assertTrue(shownPage(again).contains("body,body *{font-family:serif !important}"))
    }

    @Test
    fun theBrightnessSliderDraggedToItsEndGivesTheWindowFullBrightness() {
        val reader = openNavReader("b-bright")
        reader.toolbarLayout!!.brightImageView.performClick()
        AppHost.idle(1)
        val bar = reader.toolbarLayout!!.optionBrightnessLayout.seekBar
        val drag = android.os.SystemClock.uptimeMillis()
        fun slide(action: Int, x: Float) = bar.dispatchTouchEvent(android.view.MotionEvent.obtain(drag, drag + 20, action, x, bar.height / 2f, 0))
        slide(android.view.MotionEvent.ACTION_DOWN, 0f)
        slide(android.view.MotionEvent.ACTION_MOVE, bar.width.toFloat())
        slide(android.view.MotionEvent.ACTION_UP, bar.width.toFloat())
        assertEquals(1f, reader.window.attributes.screenBrightness, 0f)
    }

    @Test
    fun aBookOpenedFromANoteOpensAtTheNotesChapter() {
        val note = com.pelnetec.talnenia.entity.NoteEntity().apply { resourceId = "r3"; pagePath = "OEBPS/text/ch3.xhtml"; wordStartOffset = 8; summary = "And the book" }
        val reader = openNavReader("b-note", app.api.ApiHolder.json.encodeToString(com.pelnetec.talnenia.entity.NoteEntity.serializer(), note))
        assertEquals("OEBPS/text/ch3.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("the book was done"))
    }

    @Test
    fun aChapterMissingFromTheBookShowsTheDataErrorMessage() {
        val reader = openNavReader("b-broken", file = makeNavEpub("broken.epub", dropChapter = "OEBPS/text/ch2.xhtml"))
        reader.toolbarLayout!!.optionScopeLayout.nextImageView.performClick()
        AppHost.idle(1)
        assertEquals(string(R.string.data_exception_prompt), latestToast())
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("Once upon a time"))
    }

    @Test
    fun aTapOnATableOrAnImageInThePageOpensItsViewer() {
        val reader = openNavReader("b-viewers")
        // The page reports taps on tables and images to the reader's bridge (the page's script
        // runs in a browser; here the bridge is called as that script calls it).
        assertTrue(shownPage(reader).contains("wdReader.onTableTap"))
        val bridge = shadowOf(reader.readerView as WebView).getJavascriptInterface("wdReader") as com.pelnetec.talnenia.ui.reader.readium.WebPageNavigator.PageBridge
        bridge.onTableTap(0)
        AppHost.idle(1)
        val table = shadowOf(reader).nextStartedActivity
        assertEquals(TableViewerActivity::class.java.name, table.component!!.className)
        assertTrue(table.getStringExtra("tableHtml")!!.contains("Cell A"))
        bridge.onImageTap("../images/pic.png")
        AppHost.idle(1)
        val image = shadowOf(reader).nextStartedActivity
        assertEquals(ImageFullSizeActivity::class.java.name, image.component!!.className)
        assertEquals("png", File(image.getStringExtra("imageUrl")!!).readText())
    }

    @Test
    fun thePageIsServedItsImageAndStylesheetFromTheBookAndAnInBookLinkOpensItsChapter() {
        val reader = openNavReader("b-resources")
        val web = reader.readerView as WebView
        val page = shadowOf(web).lastLoadDataWithBaseURL
        val client = shadowOf(web).webViewClient
        // What the page asks the page view for: the addresses in its markup, resolved against its own.
        val shown = org.jsoup.Jsoup.parse(page.data)
        fun request(address: String) = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(java.net.URI(page.baseUrl).resolve(address).toString())
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val image = client.shouldInterceptRequest(web, request(shown.selectFirst("img")!!.attr("src")))!!
        assertEquals("image/png", image.mimeType)
        assertEquals("png", image.data.readBytes().decodeToString())
        val css = client.shouldInterceptRequest(web, request(shown.selectFirst("link[rel=stylesheet]")!!.attr("href")))!!
        assertEquals("text/css", css.mimeType)
        assertEquals("h1{color:#336699}", css.data.readBytes().decodeToString())
        // A tap on the link in the page: the reader shows chapter 2, scrolled to the link's anchor.
        assertTrue(client.shouldOverrideUrlLoading(web, request(shown.selectFirst("a")!!.attr("href"))))
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("went on reading"))
        assertTrue(shownPage(reader).contains("getElementById(\"landing\").scrollIntoView()"))
    }

    @Test
    fun aSelectionBecomesAHighlightAndANoteThatTheNotesPanelLists() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val reader = openNavReader("b-select")
        // The page reports its selection to the reader's bridge as its script does on a selection
        // change: the text and its place in the chapter's text.
        val text = reader.extractText("OEBPS/text/ch1.xhtml")
        val bridge = shadowOf(reader.readerView as WebView).getJavascriptInterface("wdReader") as com.pelnetec.talnenia.ui.reader.readium.WebPageNavigator.PageBridge
        val start = text.indexOf("upon a time")
        bridge.onSelection("upon a time", start, start + 11)
        AppHost.idle(1)
        val menu = reader.textActionLayout!!
        assertEquals(View.VISIBLE, menu.visibility)
        // The menu's swatches show the highlight colours: red, blue, yellow, orange, orange underline, in
        // their shades for the reader's light or dark background (the background theme stays from run to run).
        val (red, blue, yellow, orange) = if (reader.currentTheme().isDark) listOf("#A5343C", "#4D95F7", "#C99A06", "#F08A3E")
            else listOf("#E33733", "#2E7BE4", "#F5B700", "#E8742C")
        val swatches = (0 until menu.colorGroup.childCount).map { menu.colorGroup.getChildAt(it) }
        assertEquals(listOf(red, blue, yellow, orange, orange),
            swatches.map { String.format("#%06X", 0xFFFFFF and (it.background as android.graphics.drawable.ColorDrawable).color) })
        swatches.first { it.tag == app.constants.ColorOption.COLOR_YELLOW }.performClick()
        AppHost.idle(2)
        assertEquals(View.GONE, menu.visibility)
        assertEquals(1L, app.tts4.SdkInitializer.api().getNoteCountEntity("r3")!!.count)
        // The page's highlight script is given the selection's place, in yellow.
        fun marks() = org.json.JSONArray(shadowOf(reader.readerView as WebView).lastEvaluatedJavascript.substringAfter("wdHighlight(").removeSuffix(")"))
            .let { list -> (0 until list.length()).map { list.getJSONObject(it).run { Triple(getInt("start"), getInt("end"), getString("color")) } } }
        assertEquals(listOf(Triple(start, start + 11, yellow)), marks())

        // A second selection becomes a note through the note editor.
        val second = text.indexOf("there was")
        bridge.onSelection("there was", second, second + 9)
        AppHost.idle(1)
        menu.iconGroup.getChildAt(0).performClick()
        val edit = shadowOf(reader).nextStartedActivity
        assertEquals(com.pelnetec.talnenia.ui.user.NoteEditActivity::class.java.name, edit.component!!.className)
        val editor = AppHost.launch(com.pelnetec.talnenia.ui.user.NoteEditActivity::class.java, edit).get()
        editor.contentEditText.setText("A thought")
        editor.finish()
        AppHost.idle(2)
        assertEquals(2L, app.tts4.SdkInitializer.api().getNoteCountEntity("r3")!!.count)
        // The note is marked in the colour it is stored with (a new note's: red).
        assertEquals(setOf(Triple(start, start + 11, yellow), Triple(second, second + 9, red)), marks().toSet())

        // The notes panel of the book lists both.
        reader.showBookNote(false)
        AppHost.idle(2)
        val panel = reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog") as NoteMarkFragment
        assertEquals(2, panel.notesFragment.noteAdapter.itemCount)
    }

    @Test
    fun aQuoteImageIsMadeFromASelectionAndShared() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        backend!!.users.account("u1").purchases += UserData.Purchase(1005, 9005, 1_700_000_000L, 300)
        val reader = openNavReader("b-quote", resourceId = "res-1005")
        val text = reader.extractText("OEBPS/text/ch1.xhtml")
        val bridge = shadowOf(reader.readerView as WebView).getJavascriptInterface("wdReader") as com.pelnetec.talnenia.ui.reader.readium.WebPageNavigator.PageBridge
        val start = text.indexOf("Once upon")
        bridge.onSelection("Once upon a time", start, start + 16)
        AppHost.idle(1)
        reader.textActionLayout!!.iconGroup.getChildAt(1).performClick()
        val started = shadowOf(reader).nextStartedActivity
        assertEquals(QuoteImageEditorActivity::class.java.name, started.component!!.className)
        val editor = AppHost.launch(QuoteImageEditorActivity::class.java, started).get()
        assertEquals("Once upon a time", editor.request.text)
        assertEquals("res-1005", editor.request.resourceId)
        // The card of a bought book carries the link to its product (drawn as a QR code).
        assertTrue(editor.shareUrl!!.endsWith("/1005"))
        editor.share()
        // The card is drawn off the main thread; the share sheet opens when it is ready.
        var chooser: Intent? = null
        for (i in 0 until 20) {
            AppHost.idle(1)
            chooser = shadowOf(editor).nextStartedActivity
            if (chooser != null) break
        }
        // The share sheet offers the card image; the chosen target is reported to the receiver.
        chooser!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))
        val chosen = android.app.PendingIntent.getBroadcast(editor, 0,
            Intent(editor, com.pelnetec.talnenia.ui.reader.quote.QuoteShareChosenReceiver::class.java),
            android.app.PendingIntent.FLAG_NO_CREATE or android.app.PendingIntent.FLAG_MUTABLE)
        assertEquals("res-1005", shadowOf(chosen!!).savedIntent.getStringExtra("quote_share.style.resource_id"))
    }

    @Test
    fun aBookTheStoreDoesNotLetBeReadAloudHasNoTtsEntry() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val allowed = AppHost.launch(ReadiumReaderActivity::class.java,
            ReadiumReaderActivity.createReaderIntent(AppHost.app, makeNavEpub("tts-yes.epub").path, "b-tts1", "res-1002")).get()
        AppHost.idle(2)
        assertEquals(View.VISIBLE, allowed.toolbarLayout!!.ttsImageView.visibility)

        backend!!.store.bookByResource("res-1001")!!.allowTts = 0
        val reader = AppHost.launch(ReadiumReaderActivity::class.java,
            ReadiumReaderActivity.createReaderIntent(AppHost.app, makeNavEpub("tts-no.epub").path, "b-tts0", "res-1001")).get()
        AppHost.idle(2)
        assertEquals(View.GONE, reader.toolbarLayout!!.ttsImageView.visibility)
        assertFalse(ReadiumReaderActivity.capabilitiesOf(reader).tts)
    }

    @Test
    fun theBookmarkButtonMarksThePageWhichTheBookmarksTabListsAndUnmarksIt() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val reader = openNavReader("b-mark")
        reader.openLink("OEBPS/text/ch2.xhtml", "test")
        AppHost.idle(1)
        fun marks(): List<com.pelnetec.talnenia.entity.BookmarkEntity> {
            reader.showBookNote(false)
            AppHost.idle(2)
            val panel = reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog") as NoteMarkFragment
            val list = ArrayList(panel.bookMarkFragment.bookMarkList)
            panel.dismissAllowingStateLoss()
            AppHost.idle(1)
            return list
        }
        reader.toolbarLayout!!.bookmarkImageView.performClick()
        AppHost.idle(2)
        val listed = marks()
        assertEquals(1, listed.size)
        assertEquals("OEBPS/text/ch2.xhtml", listed[0].pagePath)
        assertEquals("The Middle", listed[0].tocTitle)
        // On the same page the button takes the bookmark away again.
        reader.toolbarLayout!!.bookmarkImageView.performClick()
        AppHost.idle(2)
        assertEquals(0, marks().size)
    }

    /** Opens the notes panel from the toolbar on tab [tab] and taps the delete button [button] of the first row of [list]. */
    private fun deleteFirstRow(reader: ReadiumReaderActivity, tab: Int, list: Int, button: Int) {
        reader.toolbarLayout!!.bookNoteImageView.performClick()
        AppHost.idle(2)
        val panel = reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog") as NoteMarkFragment
        panel.requireView().findViewById<View>(tab).performClick()
        val rows = panel.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(list)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(button).performClick()
        AppHost.idle(2)
    }

    @Test
    fun aNoteDeletedInTheNotesPanelLosesItsMarkOnThePage() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val reader = openNavReader("b-unmark", resourceId = "r-unmark")
        val start = reader.extractText("OEBPS/text/ch1.xhtml").indexOf("upon a time")
        (shadowOf(reader.readerView as WebView).getJavascriptInterface("wdReader") as com.pelnetec.talnenia.ui.reader.readium.WebPageNavigator.PageBridge)
            .onSelection("upon a time", start, start + 11)
        AppHost.idle(1)
        reader.textActionLayout!!.colorGroup.getChildAt(0).performClick()
        AppHost.idle(2)
        fun marks() = org.json.JSONArray(shadowOf(reader.readerView as WebView).lastEvaluatedJavascript.substringAfter("wdHighlight(").removeSuffix(")")).length()
        assertEquals(1, marks())
        deleteFirstRow(reader, R.id.book_note_bookNote_TextView, R.id.book_notes_data_RecyclerView, R.id.book_note_delete_Button)
        assertEquals(0, marks())
    }

    @Test
    fun aBookmarkDeletedInTheNotesPanelLeavesTheBookmarkIconUnselected() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val reader = openNavReader("b-unbook", resourceId = "r-unbook")
        reader.toolbarLayout!!.bookmarkImageView.performClick()
        AppHost.idle(2)
        assertTrue(reader.toolbarLayout!!.bookmarkImageView.isSelected)
        deleteFirstRow(reader, R.id.book_note_bookmark_TextView, R.id.book_mark_data_RecyclerView, R.id.book_mark_delete_Button)
        assertFalse(reader.toolbarLayout!!.bookmarkImageView.isSelected)
    }

    @Test
    fun aBookmarkedPageKeepsTheFilledBookmarkIconWhenTheThemeChanges() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        val reader = openNavReader("b-mark-theme", resourceId = "r-mark-theme")
        val icon = reader.toolbarLayout!!.bookmarkImageView
        /** The fill of the bookmark image the icon shows now: red when filled, transparent when outlined. */
        fun fill() = (icon.drawable.current as android.graphics.drawable.GradientDrawable).color!!.defaultColor
        icon.performClick()
        AppHost.idle(2)
        assertTrue(icon.isSelected)
        // The dark swatch on the brightness panel: the bookmarked page still shows the filled icon.
        reader.toolbarLayout!!.optionBrightnessLayout.backgroundOptions.getValue(app.constants.ThemePalette.DARK).performClick()
        AppHost.idle(1)
        assertEquals(app.constants.ThemePalette.DARK, reader.readerTheme)
        assertEquals(0xFFE33733.toInt(), fill())
        // Taking the bookmark away turns the icon outlined.
        icon.performClick()
        AppHost.idle(2)
        assertFalse(icon.isSelected)
        assertEquals(android.graphics.Color.TRANSPARENT, fill())
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    fun theSystemBarsHideAndShowWithTheToolbarAndABackgroundChosenWithTheToolbarOpenLeavesThemShown() {
        val reader = openNavReader("b-bars")
        val page = reader.readerView as WebView
        // The page gets the size a laid-out phone screen gives it (Robolectric lays out no screen here).
        page.left = 0; page.right = 1233; page.top = 0; page.bottom = 2193
        fun barsShown(shown: Boolean): Boolean {
            val end = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < end) {
                val insets = androidx.core.view.ViewCompat.getRootWindowInsets(reader.window.decorView)!!
                if (insets.isVisible(androidx.core.view.WindowInsetsCompat.Type.statusBars()) == shown &&
                    insets.isVisible(androidx.core.view.WindowInsetsCompat.Type.navigationBars()) == shown) return true
                AppHost.idle(1)
            }
            return false
        }
        fun tapThePage() {
            val down = android.os.SystemClock.uptimeMillis()
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, page.width / 2f, page.height / 2f, 0))
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, page.width / 2f, page.height / 2f, 0))
        }
        assertTrue(reader.toolbarLayout!!.bookSearchImageView.isShown)
        assertTrue(barsShown(true))
        // A tap on the page closes the toolbar and the bars go with it; the next tap brings both back.
        tapThePage()
        assertTrue(barsShown(false))
        assertFalse(reader.toolbarLayout!!.bookSearchImageView.isShown)
        tapThePage()
        assertTrue(barsShown(true))
        assertTrue(reader.toolbarLayout!!.bookSearchImageView.isShown)
        val options = reader.toolbarLayout!!.optionBrightnessLayout.backgroundOptions
        options.getValue(options.keys.first { it != reader.readerTheme }).performClick()
        AppHost.idle(1)
        assertTrue(barsShown(true))
    }

    @Test
    fun aRowOfTheNotesPanelOpensItsChapterAtItsPlaceAndClosesThePanel() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend!!)
        // A bookmark at character 8 of chapter 3 (the book opened there from a note), a highlight in chapter 2.
        val note = com.pelnetec.talnenia.entity.NoteEntity().apply { pagePath = "OEBPS/text/ch3.xhtml"; wordStartOffset = 8 }
        val reader = openNavReader("b-rows", app.api.ApiHolder.json.encodeToString(com.pelnetec.talnenia.entity.NoteEntity.serializer(), note), resourceId = "r-rows")
        reader.toolbarLayout!!.bookmarkImageView.performClick()
        AppHost.idle(2)
        val scope = reader.toolbarLayout!!.optionScopeLayout
        scope.prevImageView.performClick()
        AppHost.idle(1)
        val start = reader.extractText("OEBPS/text/ch2.xhtml").indexOf("went on")
        (shadowOf(reader.readerView as WebView).getJavascriptInterface("wdReader") as com.pelnetec.talnenia.ui.reader.readium.WebPageNavigator.PageBridge)
            .onSelection("went on", start, start + 7)
        AppHost.idle(1)
        reader.textActionLayout!!.colorGroup.getChildAt(0).performClick()
        AppHost.idle(2)
        scope.prevImageView.performClick()
        AppHost.idle(1)
        fun tapRow(tab: Int, list: Int, row: Int, chapter: String, offset: Int) {
            reader.toolbarLayout!!.bookNoteImageView.performClick()
            AppHost.idle(2)
            val panel = reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog") as NoteMarkFragment
            panel.requireView().findViewById<View>(tab).performClick()
            val rows = panel.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(list)
            rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(row).performClick()
            AppHost.idle(1)
            assertEquals(chapter, reader.currentHref)
            assertEquals(offset.toDouble() / reader.extractText(chapter).length, reader.currentProgression!!, 1e-9)
            assertNull(reader.supportFragmentManager.findFragmentByTag("BookNoteAndMarkDialog"))
        }
        tapRow(R.id.book_note_bookNote_TextView, R.id.book_notes_data_RecyclerView, R.id.book_note_content_ConstraintLayout, "OEBPS/text/ch2.xhtml", start)
        tapRow(R.id.book_note_bookmark_TextView, R.id.book_mark_data_RecyclerView, R.id.book_mark_ConstraintLayout, "OEBPS/text/ch3.xhtml", 8)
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

    // ---- Reading aloud from the reader ----

    /**
     * The device's text-to-speech service, as Android runs it behind TextToSpeech (Robolectric only
     * records the calls): it answers the engine's start, and writes each text that the app asks it
     * to synthesize as a short WAV file, one at a time as [answer] lets it ([answerAll] for all). A synthesis that the
     * app stops before it is answered is dropped, as the service drops it: an answer goes to the synthesis asked for next.
     */
    class DeviceTts : Thread("device-tts") {
        val spoken = java.util.concurrent.CopyOnWriteArrayList<String>()
        val permits = java.util.concurrent.Semaphore(0)
        @Volatile var answerAll = false
        @Volatile private var done = false
        private var started: android.speech.tts.TextToSpeech? = null
        private var lastFile: String? = null
        private var asked: String? = null

        init {
            isDaemon = true
            ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.CHINA)
        }

        fun answer(count: Int = 1) = permits.release(count)
        fun finish() { done = true }

        /** The device engine's TextToSpeech (made once per process, as the app's TTS controller is). */
        private fun current(): android.speech.tts.TextToSpeech? {
            val engine = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().engine else null
            return ((engine as? app.tts6.TtsSwitcher)?.localEngine ?: engine as? app.tts6.SystemTtsEngine)?.tts
                ?: ShadowTextToSpeech.getLastTextToSpeechInstance()
        }

        override fun run() {
            while (!done) {
                Thread.sleep(5)
                val tts = current() ?: continue
                val engine = shadowOf(tts)
                if (tts !== started) {
                    started = tts
                    // The controller's TextToSpeech lives for the JVM: a synthesis of an earlier test counts as answered.
                    lastFile = engine.lastSynthesizeToFile?.path
                    asked = lastFile
                    engine.onInitListener?.onInit(android.speech.tts.TextToSpeech.SUCCESS)
                }
                val file = engine.lastSynthesizeToFile ?: continue
                val listener = engine.utteranceProgressListener ?: continue
                if (file.path == lastFile || file.length() == 0L) continue
                // The engine's stop() counts for the syntheses asked for before it (Robolectric keeps its flag until a speak()).
                if (file.path != asked) { asked = file.path; org.robolectric.util.ReflectionHelpers.setField(engine, "stopped", false) }
                if (engine.isStopped) continue
                if (!answerAll && !permits.tryAcquire(5, java.util.concurrent.TimeUnit.MILLISECONDS)) continue
                lastFile = file.path
                Thread.sleep(10)
                file.writeBytes(wav(1600))
                spoken.add(engine.lastSynthesizeToFileText)
                listener.onDone(listener.javaClass.getMethod("getUtteranceId").invoke(listener) as String)
            }
        }

        /** A mono 16-bit 16 kHz WAV of [samples] samples of a quiet tone. */
        private fun wav(samples: Int): ByteArray {
            val data = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            data.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            data.put("data".toByteArray()).putInt(samples * 2)
            for (i in 0 until samples) data.putShort((Math.sin(i / 8.0) * 3000).toInt().toShort())
            return data.array()
        }
    }

    /** The device's audio output, which takes the 16-bit samples the app writes (Robolectric takes only bytes). */
    @Implements(android.media.AudioTrack::class)
    class AudioOutput : ShadowAudioTrack() {
        @Suppress("UNUSED_PARAMETER")
        @Implementation
        protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int = size
    }

    private var device: DeviceTts? = null

    /** The page view as a browser runs it: a chapter given it loads to its end, and the scripts it is asked to run are kept with the page they ran on. */
    @Implements(WebView::class)
    open class PageView : org.robolectric.shadows.ShadowWebView() {
        private var page: String? = null

        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            page = data
            performSuccessfulPageLoadClientCallbacks()
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        }

        @Implementation
        override fun evaluateJavascript(script: String?, callback: android.webkit.ValueCallback<String>?) {
            scripts.add(script to page)
            super.evaluateJavascript(script, callback)
        }

        companion object {
            val scripts = java.util.concurrent.CopyOnWriteArrayList<Pair<String?, String?>>()

            /**
             * The letters that the page's wdHighlight script last marked in [group] ("" when told to clear it), or null:
             * the page's text counted as the script counts it (the body's text nodes, leading whitespace not at all,
             * each whitespace run once) from each mark's start to its end.
             */
            fun lastMark(group: String): String? = scripts.lastOrNull { it.first?.endsWith(", \"$group\")") == true }?.let { (script, page) ->
                var ws = true
                val text = StringBuilder()
                org.jsoup.Jsoup.parse(page.orEmpty()).body().nodeStream(org.jsoup.nodes.TextNode::class.java).forEach { node ->
                    node.wholeText.forEach { c -> if (!(c.isWhitespace() && ws)) text.append(c); ws = c.isWhitespace() }
                }
                val marks = org.json.JSONArray(script!!.substringAfter("wdHighlight(").substringBefore(", \"$group\")"))
                (0 until marks.length()).joinToString { marks.getJSONObject(it).run { text.substring(getInt("start"), getInt("end")) } }
            }
        }
    }

    /** An EPUB for reading aloud: two chapters with text ([chapterOne] after the first's heading), a third without, and the contents naming them. */
    private fun makeTtsEpub(chapterOne: String = "<p>First sentence. Second sentence. Third sentence.</p>"): File {
        val file = File(AppHost.app.filesDir, "book-tts.epub")
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier>id-2</dc:identifier><dc:title>Test Book</dc:title><dc:language>en</dc:language></metadata><manifest><item id="nav" href="nav.xhtml" properties="nav" media-type="application/xhtml+xml"/><item id="c1" href="text/ch1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="text/ch2.xhtml" media-type="application/xhtml+xml"/><item id="c3" href="text/ch3.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/><itemref idref="c2"/><itemref idref="c3"/></spine></package>""")
            put("OEBPS/nav.xhtml", """<html xmlns:epub="http://www.idpf.org/2007/ops"><body><nav epub:type="toc"><ol><li><a href="text/ch1.xhtml">Chapter One</a></li><li><a href="text/ch2.xhtml">Chapter Two</a></li><li><a href="text/ch3.xhtml">Chapter Three</a></li></ol></nav></body></html>""")
            put("OEBPS/text/ch1.xhtml", "<html><body><h1>Chapter One</h1>$chapterOne</body></html>")
            put("OEBPS/text/ch2.xhtml", "<html><body><h1>Chapter Two</h1><p>Last words.</p></body></html>")
            put("OEBPS/text/ch3.xhtml", "<html><body></body></html>")
        }
        return file
    }

    /** The TTS controller's settings: the controller is made once per process, as in the app. */
    private fun ttsSettings(): TtsSettings =
        if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(AppHost.app)

    /** The reader on the TTS book [bookId], with the device's TTS service answering; [deviceVoice]: the user has chosen the device's voice. */
    private fun openTtsReader(bookId: String, deviceVoice: Boolean = true): ReadiumReaderActivity =
        launchTtsReader(bookId, deviceVoice).get()

    private fun launchTtsReader(bookId: String, deviceVoice: Boolean = true, book: File = makeTtsEpub()): org.robolectric.android.controller.ActivityController<ReadiumReaderActivity> {
        AppHost.agreed()
        if (deviceVoice) ttsSettings().setManualPlaybackVoice("system_default", null)
        device = DeviceTts().apply { start() }
        val intent = ReadiumReaderActivity.createReaderIntent(AppHost.app, book.path, bookId, "r-$bookId")
        val reader = AppHost.launch(ReadiumReaderActivity::class.java, intent)
        AppHost.idle(2)
        return reader
    }

    private fun tapTts(reader: ReadiumReaderActivity) = reader.findViewById<View>(R.id.book_read_tool_tts_ImageView).performClick()

    /** Lets [millis] pass on the main thread's clock (delayed posts run) while the background works. */
    private fun pass(millis: Long) {
        var left = millis
        while (left > 0) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(40)
            left -= 100
        }
    }

    /** Lets time pass (as [pass]) until [done] holds, for at most [millis]. */
    private fun passUntil(millis: Long, done: () -> Boolean) {
        var left = millis
        while (left > 0 && !done()) {
            pass(100)
            left -= 100
        }
    }

    /** Android starts the media service that the reader asked to start: the service it is bound to gets the start. */
    private fun deliverServiceStart(reader: ReadiumReaderActivity): TtsMediaService {
        val started = shadowOf(AppHost.app).nextStartedService
        assertEquals(TtsMediaService::class.java.name, started.component!!.className)
        val service = reader.ttsService!!
        service.onStartCommand(started, 0, 1)
        return service
    }

    /** What a tap on the TTS panel's button [name] runs (the panel draws its buttons itself). */
    private fun panelButton(reader: app.tts4.BaseActivity, name: String) {
        val panel = reader.overlayController.fullPlayerView!!
        @Suppress("UNCHECKED_CAST")
        (panel.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(panel) as () -> Any?).invoke()
    }

    private fun lastNotification(): android.app.Notification =
        shadowOf(AppHost.app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.last()

    /** Android delivers the notification's action [index] (a service intent) to [service]. */
    private fun tapNotificationAction(service: TtsMediaService, index: Int) {
        ShadowLooper.idleMainLooper() // the user taps the notification as the main thread last drew it
        service.onStartCommand(shadowOf(lastNotification().actions[index].actionIntent).savedIntent, 0, 2)
    }

    /**
     * Android delivers a media button's press and release to the app's active [session] through the session's
     * callback binder (Robolectric runs no media session service to route it there).
     */
    private fun pressMediaButton(session: android.support.v4.media.session.MediaSessionCompat, keyCode: Int) {
        val binder = android.media.session.MediaSession::class.java.getDeclaredField("mCbStub")
            .apply { isAccessible = true }.get(session.mediaSession) as android.media.session.ISessionCallback
        for (action in listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) {
            val press = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, android.view.KeyEvent(action, keyCode))
            binder.onMediaButton("com.android.systemui", 0, android.os.Process.SYSTEM_UID, press, 0, null)
        }
    }

    @Test
    @Config(shadows = [AudioOutput::class, PageView::class])
    fun ttsButtonReadsTheChapterSentenceBySentenceInThePanelWithTheBookInTheNotification() {
        val reader = openTtsReader("tts-read")
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        // The page marks the sentence being read.
        passUntil(5000) { PageView.lastMark("wd-tts") == "First sentence." }
        assertEquals("First sentence.", PageView.lastMark("wd-tts"))
        val service = deliverServiceStart(reader)
        val controller = TtsSingleton.requireInstance()
        assertEquals(PlayerState.PLAYING, controller.state.value)
        assertEquals("system_tts", controller.currentEngineId())
        assertEquals(listOf("Chapter One", "First sentence.", "Second sentence.", "Third sentence."), controller.sentences)
        assertEquals(listOf("Chapter One"), device!!.spoken)
        device!!.answer()
        passUntil(5000) { controller.currentSentenceIndex() == 2 }
        assertEquals(listOf("Chapter One", "First sentence."), device!!.spoken)
        assertEquals(2, controller.currentSentenceIndex())
        passUntil(5000) { PageView.lastMark("wd-tts") == "Second sentence." }
        assertEquals("Second sentence.", PageView.lastMark("wd-tts"))

        // The TTS panel over the page shows the book and the chapter being read.
        assertEquals(View.VISIBLE, reader.overlayController.fullPlayerView!!.visibility)
        val ui = TtsUiCoordinator.state.value
        assertTrue(ui.isVisible && ui.isPlaying && ui.isFullPlayerVisible)
        assertEquals("Test Book", ui.bookTitle)
        assertEquals("Chapter One", ui.chapterTitle)
        assertEquals(string(R.string.tts_panel_timer_off), ui.timerLabel)

        // The media service runs in the foreground; its notification names the book and opens the router.
        assertTrue(service.foregroundStarted)
        val notification = lastNotification()
        assertEquals("Chapter One", notification.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("Test Book", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
        assertEquals(TtsNotificationRouterActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Swiped away, the notification stops the reading: the page's mark goes.
        service.onStartCommand(shadowOf(notification.deleteIntent).savedIntent, 0, 3)
        passUntil(5000) { PageView.lastMark("wd-tts") == "" }
        assertEquals("", PageView.lastMark("wd-tts"))
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsNotificationTapLeadsFromTheReaderToThePlayingBookOverTheHomeScreen() {
        // A signed-in user opened the reader from the home screen, which stays below it in the task.
        AppHost.agreed()
        backend = AppHost.backend().also { AppHost.signIn(it) }
        val home = AppHost.launch(HomeMainActivity::class.java)
        AppHost.startServices()
        home.pause().stop()
        val readerScreen = launchTtsReader("tts-router")
        device!!.answer()
        tapTts(readerScreen.get())
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        val session = deliverServiceStart(readerScreen.get()).mediaSession

        // The notification's tap starts the router, which reuses the home screen of the task (CLEAR_TOP, SINGLE_TOP).
        lastNotification().contentIntent.send()
        val router = Robolectric.buildActivity(TtsNotificationRouterActivity::class.java, shadowOf(AppHost.app).nextStartedActivity).setup().get()
        val next = shadowOf(router).nextStartedActivity
        assertEquals(HomeMainActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        // Android closes the reader above the home screen, which gets the intent and comes back.
        readerScreen.pause()
        home.newIntent(next).restart().resume()
        readerScreen.stop().destroy()
        AppHost.idle(1)

        // The home screen shows the player capsule of the book, which goes on being read aloud.
        val overlay = home.get().overlayController
        assertEquals(View.VISIBLE, overlay.capsuleView!!.visibility)
        val ui = TtsUiCoordinator.state.value
        assertTrue(TtsUiCoordinator.shouldShowCapsule(ui, false, false, null) && ui.isPlaying)
        assertEquals("Test Book" to "Chapter One", ui.bookTitle to ui.chapterTitle)
        device!!.answer()
        passUntil(5000) { device!!.spoken.size == 2 }
        assertEquals("First sentence.", device!!.spoken.last())
        // A tap on the capsule opens the book's full player over the home screen.
        overlay.capsuleView!!.onOpenFullPlayer()
        assertEquals(View.VISIBLE, overlay.fullPlayerView!!.visibility)
        assertTrue(TtsUiCoordinator.state.value.isFullPlayerVisible && TtsUiCoordinator.state.value.isPlaying)
        // The media keys go through the chapters as the player's buttons do: previous on the first chapter does nothing,
        // next reads the next chapter (pressed while paused: its synthesis, answered at once, is the only one waiting).
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE)
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        pass(300)
        assertEquals(0, TtsSingleton.requireInstance().currentChapterIndex())
        device!!.answer()
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_NEXT)
        // The player shows it playing once the app has the heading's audio, a moment after the service answered.
        passUntil(5000) { device!!.spoken.lastOrNull() == "Chapter Two" && TtsUiCoordinator.state.value.isPlaying }
        assertEquals("Chapter Two", device!!.spoken.last())
        assertEquals("Chapter Two", TtsUiCoordinator.state.value.chapterTitle)
        assertTrue(TtsUiCoordinator.state.value.isPlaying)
        // The player's voice list holds the signed-in user's cloud voices that speak the app's language (zh-Hant here),
        // though the user reads with the device's voice.
        assertEquals(listOf("云端女声", "粤语女声"), TtsUiCoordinator.state.value.voiceGroups.first { it.key == "server" }.voices.map { it.label })
        // The player's Original text opens the book at the chapter being read (paused).
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE)
        pass(300)
        panelButton(home.get(), "onOriginalClick")
        val opened = shadowOf(AppHost.app).nextStartedActivity
        home.pause().stop()
        val reader = AppHost.launch(ReadiumReaderActivity::class.java, opened)
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch2.xhtml", reader.get().currentHref)
        // Back on the home screen, the chapter without text at the book's end ends the reading with the reader's tip.
        reader.pause()
        home.restart().resume()
        reader.stop().destroy()
        ShadowToast.reset()
        device!!.answerAll = true
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_PLAY)
        passUntil(10_000) { TtsSingleton.requireInstance().state.value == PlayerState.IDLE }
        assertEquals("Last words.", device!!.spoken.last())
        assertEquals(string(R.string.tts_playback_empty_chapter_tip), latestToast())
        assertFalse(TtsUiCoordinator.state.value.isVisible)
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsPausesResumesAndSkipsFromThePanelAndFromTheNotification() {
        val reader = openTtsReader("tts-control")
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        val service = deliverServiceStart(reader)
        val controller = TtsSingleton.requireInstance()
        assertEquals(PlayerState.PLAYING, controller.state.value)

        panelButton(reader, "onPlayPauseClick")
        pass(300)
        assertEquals(PlayerState.PAUSED, controller.state.value)
        assertFalse(TtsUiCoordinator.state.value.isPlaying)
        // Each play is answered at once: a synthesis left waiting while the panel animates may outlast its time-out. A pause
        // can still send one synthesis after it (the app's race), which takes an answer: answers go on until the play sounds.
        fun answerPlay() {
            passUntil(5000) { if (device!!.permits.availablePermits() == 0) device!!.answer(); controller.state.value == PlayerState.PLAYING }
            device!!.permits.drainPermits()
        }
        tapNotificationAction(service, 0) // play
        answerPlay()
        assertEquals(PlayerState.PLAYING, controller.state.value)
        tapNotificationAction(service, 0) // pause
        pass(300)
        assertEquals(PlayerState.PAUSED, controller.state.value)
        panelButton(reader, "onPlayPauseClick")
        answerPlay()
        assertEquals(PlayerState.PLAYING, controller.state.value)

        // Skip: on the first of three chapters the media session offers next, not previous, so a media button's
        // previous does nothing and its next skips (pressed while paused: the new chapter's synthesis, answered
        // at once, is the only one waiting); then the panel's next chapter.
        panelButton(reader, "onPlayPauseClick")
        pass(300)
        assertEquals(PlayerState.PAUSED, controller.state.value)
        assertEquals(PlaybackStateCompat.ACTION_SKIP_TO_NEXT, service.mediaSession.controller.playbackState.actions and
            (PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
        pressMediaButton(service.mediaSession, android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        pass(300)
        assertEquals(0, controller.currentChapterIndex())
        device!!.answer()
        pressMediaButton(service.mediaSession, android.view.KeyEvent.KEYCODE_MEDIA_NEXT)
        passUntil(5000) { device!!.spoken.last() == "Chapter Two" }
        assertEquals(1, controller.currentChapterIndex())
        assertEquals("Chapter Two", device!!.spoken.last())
        // On the middle chapter the session offers both skips.
        assertEquals(PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, service.mediaSession.controller.playbackState.actions and
            (PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
        ShadowToast.reset()
        panelButton(reader, "onNextChapter")
        passUntil(5000) { latestToast() != null }
        // The next chapter has no text: its tip, and the reading ends.
        assertEquals(string(R.string.tts_playback_empty_chapter_tip), latestToast())
        assertFalse(reader.isTtsSessionActive())
    }

    /** Taps the TTS panel's control named [label], as a user's tap does (the panel draws its controls with Compose). */
    private fun tapPanel(reader: ReadiumReaderActivity, label: Int) {
        fun nodes(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
                level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        fun control() = nodes(reader.overlayController.fullPlayerView!!).firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(string(label)) }
        passUntil(2000) { control() != null }
        control()!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sheet drawn as the screen shows it
    fun ttsVoiceSheetsButtonIsDrawnInTheOptionsColourNotTheDisabledGrey() {
        val reader = openTtsReader("tts-voice")
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        fun nodes(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.rootSemanticsNode)) { level ->
                level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        fun voiceControl(view: View) = nodes(view).firstOrNull { it.config.contains(SemanticsActions.OnClick) &&
            it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text -> text.text == string(R.string.tts_panel_voice_label) } }
        // The player's Voice item opens the voice sheet, whose button at its end (the voices' action) is enabled.
        voiceControl(reader.overlayController.fullPlayerView!!)!!.config[SemanticsActions.OnClick].action!!.invoke()
        pass(1000)
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        val button = voiceControl(sheet)!!
        assertFalse(button.config.contains(SemanticsProperties.Disabled))
        // Drawn, it has the options' white (the light palette's), not the grey of a disabled one.
        val drawn = android.graphics.Bitmap.createBitmap(sheet.width, sheet.height, android.graphics.Bitmap.Config.ARGB_8888)
        sheet.draw(android.graphics.Canvas(drawn))
        val bounds = button.boundsInWindow
        fun hex(color: Int) = String.format("#%08X", color)
        assertEquals(hex(AppHost.app.getColor(R.color.white)), hex(drawn.getPixel(bounds.left.toInt() + 24, bounds.center.y.toInt())))
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsPanelsNextChapterTurnsThePageToTheChapterItReads() {
        val reader = openTtsReader("tts-next")
        device!!.answer()
        tapTts(reader)
        passUntil(10_000) { TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        assertEquals(PlayerState.PLAYING, TtsSingleton.requireInstance().state.value)
        assertTrue(shownPage(reader).contains("First sentence."))
        // Paused, so that the next chapter's synthesis, answered at once, is the only one waiting.
        panelButton(reader, "onPlayPauseClick")
        pass(300)
        device!!.answer()
        assertEquals(View.VISIBLE, reader.overlayController.fullPlayerView!!.visibility)
        tapPanel(reader, R.string.tts_panel_next_chapter)
        passUntil(5000) { device!!.spoken.last() == "Chapter Two" && reader.currentHref.endsWith("ch2.xhtml") }
        // The page shows the chapter being read, which is read on there.
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("Last words."))
        assertEquals("Chapter Two", device!!.spoken.last())
        device!!.answer()
        passUntil(5000) { device!!.spoken.last() == "Last words." }
        assertEquals("Last words.", device!!.spoken.last())
    }

    @Test
    @Config(shadows = [AudioOutput::class, LaidOutPage::class])
    fun ttsPageFollowsTheSentenceReadHoldsWhereTheUserTurnsAndShowsTheChapterReadAfterTheBackground() {
        // Chapter one: its heading and 30 lines, three screens high on a phone-sized screen.
        val readerScreen = launchTtsReader("tts-follow", book = makeTtsEpub((1..30).joinToString("") { "<p>Line %02d goes on here.</p>".format(it) }))
        val reader = readerScreen.get()
        val page = reader.readerView as WebView
        page.left = 0; page.right = 1080; page.top = 0; page.bottom = 1920
        device!!.answer()
        tapTts(reader)
        passUntil(10_000) { TtsSingleton.isInitialized && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        val session = deliverServiceStart(reader).mediaSession
        // Line 15 is on the second screen; the full player over the page holds it on the first.
        device!!.answer(14)
        passUntil(10_000) { PageView.lastMark("wd-tts") == "Line 15 goes on here." }
        assertEquals("Line 15 goes on here.", PageView.lastMark("wd-tts"))
        assertEquals(0, page.scrollY)
        // The player's Original text shows the page at the sentence read: its second screen.
        panelButton(reader, "onOriginalClick")
        passUntil(2000) { page.scrollY == 1920 }
        assertEquals(1920, page.scrollY)
        // The user swipes back to the first screen; read on, the page stays there.
        val swipe = android.os.SystemClock.uptimeMillis()
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(swipe, swipe, android.view.MotionEvent.ACTION_DOWN, 100f, 500f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(swipe, swipe + 20, android.view.MotionEvent.ACTION_MOVE, 500f, 505f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(swipe, swipe + 40, android.view.MotionEvent.ACTION_UP, 900f, 510f, 0))
        AppHost.idle(1)
        assertEquals(0, page.scrollY)
        device!!.answer(2)
        passUntil(10_000) { PageView.lastMark("wd-tts") == "Line 17 goes on here." }
        assertEquals("Line 17 goes on here.", PageView.lastMark("wd-tts"))
        assertEquals(0, page.scrollY)
        // Swiped on to the screen read, the page follows again: line 22 is on the third screen.
        val forward = android.os.SystemClock.uptimeMillis()
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(forward, forward, android.view.MotionEvent.ACTION_DOWN, 900f, 500f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(forward, forward + 20, android.view.MotionEvent.ACTION_MOVE, 500f, 505f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(forward, forward + 40, android.view.MotionEvent.ACTION_UP, 100f, 510f, 0))
        AppHost.idle(1)
        assertEquals(1920, page.scrollY)
        device!!.answer(5)
        passUntil(10_000) { PageView.lastMark("wd-tts") == "Line 22 goes on here." }
        passUntil(2000) { page.scrollY == 3840 }
        assertEquals(3840, page.scrollY)
        // Dragged back up (the page view scrolls itself, as a slow drag or scroll mode scrolls it), the page holds there too.
        page.scrollTo(0, 960)
        AppHost.idle(1)
        device!!.answer(2)
        passUntil(10_000) { PageView.lastMark("wd-tts") == "Line 24 goes on here." }
        assertEquals("Line 24 goes on here.", PageView.lastMark("wd-tts"))
        assertEquals(960, page.scrollY)

        // Another screen over the reader: a headset's next goes on to chapter two (pressed while paused, so that its
        // synthesis is the only one waiting); back in the reader, the page shows chapter two.
        readerScreen.pause().stop()
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE)
        pass(300)
        device!!.answer()
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_NEXT)
        passUntil(5000) { device!!.spoken.last() == "Chapter Two" }
        assertEquals("OEBPS/text/ch1.xhtml", reader.currentHref)
        readerScreen.restart().resume()
        AppHost.idle(1)
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("Last words."))
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsPlayersOriginalTextAndCollapseShowThePageWithTheCapsuleWhileReadingGoesOn() {
        // A sentence more than is read here, so that the chapter's end (and its advance) stays out of the checks.
        val reader = launchTtsReader("tts-down", book = makeTtsEpub("<p>First sentence. Second sentence. Third sentence. Fourth sentence.</p>")).get()
        val overlay = reader.overlayController
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        assertTrue(TtsUiCoordinator.state.value.isFullPlayerVisible)
        /** The next sentence is read; the player is then up ([up]) or the page shows with the capsule. */
        fun readOn(up: Boolean) {
            val spoken = device!!.spoken.size
            device!!.answer()
            passUntil(5000) { device!!.spoken.size > spoken }
            pass(500)
            val ui = TtsUiCoordinator.state.value
            assertTrue(ui.isPlaying)
            assertEquals(up, ui.isFullPlayerVisible)
            assertEquals(if (up) View.VISIBLE else View.GONE, overlay.fullPlayerView!!.visibility)
            // The capsule draws itself (Compose) where the shared state and its own host states allow.
            val capsule = overlay.capsuleView!!
            assertEquals(View.VISIBLE, capsule.visibility)
            assertEquals(!up, TtsUiCoordinator.shouldShowCapsule(ui, capsule.readerHostState.value, capsule.toolbarVisible.value, capsule.pageKeyState.value))
        }
        panelButton(reader, "onOriginalClick")
        readOn(up = false)
        assertTrue(shownPage(reader).contains("First sentence."))
        overlay.capsuleView!!.onOpenFullPlayer()
        readOn(up = true)
        panelButton(reader, "onCollapse")
        readOn(up = false)
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsFullPlayerSlidesBackOnScreenWhenTheReaderComesBackFromTheBackground() {
        val readerScreen = launchTtsReader("tts-slide")
        val reader = readerScreen.get()
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        // The user leaves the app and comes back: the full player slides in over the page again.
        readerScreen.pause().stop()
        readerScreen.restart().resume()
        pass(1000)
        val player = reader.overlayController.fullPlayerView!!
        fun nodes(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
                level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        val next = nodes(player).first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(string(R.string.tts_panel_next_chapter)) }
        assertEquals(View.VISIBLE, player.visibility)
        // The player's controls stand within the screen, not slid down below it.
        assertTrue(next.boundsInRoot.toString(), player.height > 0 && next.boundsInRoot.bottom <= player.height)
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun theBackKeyClosesTheOpenToolbarThenLeavesTheReaderAndWhileReadingAloudGoesHomeWithTheCapsule() {
        // A signed-in user opens the book from the home screen, which stays below the reader; the open shows the toolbar.
        AppHost.agreed()
        backend = AppHost.backend().also { AppHost.signIn(it) }
        val home = AppHost.launch(HomeMainActivity::class.java)
        AppHost.startServices()
        home.pause().stop()
        val book = makeTtsEpub("<p>First sentence. Second sentence. Third sentence. Fourth sentence.</p>")
        val first = launchTtsReader("tts-back", book = book)
        val tools = first.get().toolbarLayout!!.bookSearchImageView
        assertTrue(tools.isShown)
        // Back closes the toolbar and the book stays open; a second back leaves it.
        first.get().onBackPressedDispatcher.onBackPressed()
        passUntil(2000) { !tools.isShown }
        assertFalse(tools.isShown || first.get().isFinishing)
        first.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(first.get().isFinishing)
        first.pause()
        home.restart().resume()
        first.stop().destroy()
        // Opened again and read aloud (the full player over the page), back goes to the home screen, where the capsule shows the reading going on.
        home.pause().stop()
        val readerScreen = AppHost.launch(ReadiumReaderActivity::class.java, ReadiumReaderActivity.createReaderIntent(AppHost.app, book.path, "tts-back", "r-tts-back"))
        AppHost.idle(2)
        val reader = readerScreen.get()
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        reader.onBackPressedDispatcher.onBackPressed()
        assertTrue(reader.isFinishing)
        readerScreen.pause()
        home.restart().resume()
        readerScreen.stop().destroy()
        device!!.answer()
        passUntil(5000) { device!!.spoken.size == 2 }
        assertEquals("First sentence.", device!!.spoken.last())
        val ui = TtsUiCoordinator.state.value
        assertEquals(View.VISIBLE, home.get().overlayController.capsuleView!!.visibility)
        assertTrue(TtsUiCoordinator.shouldShowCapsule(ui, false, false, null) && ui.isPlaying)
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun aChapterChangeWhileReadingAloudClosesTheContentsSheet() {
        val reader = openTtsReader("tts-contents")
        device!!.answer()
        tapTts(reader)
        passUntil(10_000) { TtsSingleton.isInitialized && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        val session = deliverServiceStart(reader).mediaSession
        // Paused, the player put down, a tap in the page's middle shows the toolbar, whose contents button opens the sheet.
        panelButton(reader, "onPlayPauseClick")
        pass(300)
        panelButton(reader, "onCollapse")
        pass(400)
        val page = reader.readerView as WebView
        page.left = 0; page.right = 1080; page.top = 0; page.bottom = 1920
        val down = android.os.SystemClock.uptimeMillis()
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 540f, 100f, 0))
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 540f, 100f, 0))
        AppHost.idle(1)
        assertTrue(reader.toolbarLayout!!.contentsImageView.isShown)
        reader.toolbarLayout!!.contentsImageView.performClick()
        AppHost.idle(1)
        fun sheets() = reader.supportFragmentManager.fragments.count { it is BookCatalogFragment2 && it.dialog?.isShowing == true }
        assertEquals(1, sheets())
        // A headset's next reads the next chapter: the sheet closes and the page shows the chapter read.
        device!!.answer()
        pressMediaButton(session, android.view.KeyEvent.KEYCODE_MEDIA_NEXT)
        passUntil(5000) { device!!.spoken.last() == "Chapter Two" && reader.currentHref.endsWith("ch2.xhtml") }
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        assertTrue(shownPage(reader).contains("Last words."))
        assertEquals(0, sheets())
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsPanelTimerItemCountsDownAfterATimerIsChosenAndReadsOffAgainAfterOff() {
        val reader = openTtsReader("tts-timer")
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        deliverServiceStart(reader)
        // What the panel's timer item reads (AudioPlayerView: the time left, else the chosen length).
        fun item() = TtsUiCoordinator.state.value.let { it.timerRemainingLabel ?: it.timerLabel }
        assertEquals(string(R.string.tts_panel_timer_off), item())
        /** What a tap on the timer sheet's option of [minutes] runs (the panel draws its sheet itself). */
        @Suppress("UNCHECKED_CAST")
        fun choose(minutes: Int) = (reader.overlayController.fullPlayerView!!.let { panel -> panel.javaClass.getDeclaredField("onTimerClick").apply { isAccessible = true }.get(panel) } as (Int) -> Unit).invoke(minutes)
        choose(15)
        assertEquals(AppHost.app.getString(R.string.tts_timer_enabled_toast, 15), latestToast())
        passUntil(5000) { item().matches(Regex("14:5\\d")) }
        assertTrue(item(), item().matches(Regex("14:5\\d")))
        choose(0)
        assertEquals(string(R.string.tts_timer_disabled_toast), latestToast())
        pass(2000)
        assertEquals(string(R.string.tts_panel_timer_off), item())
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsGoesOnToTheNextChapterAtAChaptersEndAndStopsAtTheEmptyOne() {
        val reader = openTtsReader("tts-continue")
        device!!.answerAll = true
        tapTts(reader)
        passUntil(10_000) { reader.currentHref.endsWith("ch3.xhtml") && TtsSingleton.requireInstance().state.value == PlayerState.IDLE }
        assertEquals(listOf("Chapter One", "First sentence.", "Second sentence.", "Third sentence.", "Chapter Two", "Last words."), device!!.spoken)
        // The reader followed the reading to the next chapters; the one without text ends it with its tip.
        assertEquals("OEBPS/text/ch3.xhtml", reader.currentHref)
        assertEquals(string(R.string.tts_playback_empty_chapter_tip), latestToast())
        assertEquals(PlayerState.IDLE, TtsSingleton.requireInstance().state.value)
        assertFalse(TtsUiCoordinator.state.value.isVisible)

        // The button on the empty chapter gives the tip and starts nothing.
        ShadowToast.reset()
        tapTts(reader)
        // The tip comes once the chapter has been read off the main thread; a player shown meanwhile closes 300 ms after it.
        passUntil(5000) { latestToast() != null }
        passUntil(5000) { reader.overlayController.fullPlayerView?.visibility != View.VISIBLE }
        assertEquals(string(R.string.tts_playback_empty_chapter_tip), latestToast())
        assertEquals(PlayerState.IDLE, TtsSingleton.requireInstance().state.value)
        assertTrue(reader.overlayController.fullPlayerView?.visibility != View.VISIBLE)
    }

    /** The reader closed as a chapter's last sentence ends: the reading goes on into the next chapter over the home screen. */
    @Test
    @Config(shadows = [AudioOutput::class])
    fun ttsGoesOnIntoTheNextChapterOverTheHomeScreenWhenTheReaderClosesAsAChapterEnds() {
        AppHost.agreed()
        backend = AppHost.backend().also { AppHost.signIn(it) }
        val home = AppHost.launch(HomeMainActivity::class.java)
        AppHost.startServices()
        home.pause().stop()
        val readerScreen = launchTtsReader("tts-close-at-end")
        val reader = readerScreen.get()
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { device!!.spoken.size == 1 && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        val service = deliverServiceStart(reader)
        // The chapter is read to its end; the reader turns to chapter 2 and waits (600 ms, the main clock stands) to read it.
        device!!.answerAll = true
        repeat(250) { if (!reader.currentHref.endsWith("ch2.xhtml")) { ShadowLooper.idleMainLooper(); Thread.sleep(40) } }
        assertEquals("OEBPS/text/ch2.xhtml", reader.currentHref)
        assertEquals(listOf("Chapter One", "First sentence.", "Second sentence.", "Third sentence."), device!!.spoken)
        // Back to the home screen before then (Android closes the reader above it): the reading goes on there in chapter 2
        // (no synthesis waits now: one answer reads its heading, the next sentence waits).
        device!!.answerAll = false
        device!!.answer()
        reader.onBackPressedDispatcher.onBackPressed()
        assertTrue(reader.isFinishing)
        readerScreen.pause()
        home.restart().resume()
        readerScreen.stop().destroy()
        passUntil(5000) { TtsSingleton.requireInstance().currentChapterIndex() == 1 && TtsUiCoordinator.state.value.chapterTitle == "Chapter Two" && TtsUiCoordinator.state.value.isPlaying }
        assertEquals("Chapter Two", device!!.spoken.last())
        assertEquals(PlayerState.PLAYING, TtsSingleton.requireInstance().state.value)
        assertEquals(View.VISIBLE, home.get().overlayController.capsuleView!!.visibility)
        assertEquals("Test Book" to "Chapter Two", TtsUiCoordinator.state.value.let { it.bookTitle to it.chapterTitle })
        assertTrue(service.foregroundStarted)
        assertEquals("Chapter Two", lastNotification().extras.getString(android.app.Notification.EXTRA_TITLE))
    }

    @Test
    fun ttsWithTheCloudVoiceSaysTheCloudIsUnavailableAndATapTriesAgain() {
        AppHost.agreed()
        backend = AppHost.backend().also { AppHost.signIn(it) }
        // The user has chosen the cloud voice; the cloud speech service (its stand-in) refuses.
        ttsSettings().setManualPlaybackVoice("server:cloud-1", "cloud-1")
        val reader = openTtsReader("tts-cloud", deviceVoice = false)
        device!!.answerAll = true
        tapTts(reader)
        passUntil(5000) { latestToast() != null }
        assertEquals(string(R.string.tts_cloud_source_unavailable), latestToast())
        assertEquals(1005, TtsSingleton.requireInstance().lastErrorCode)
        // The cloud service was asked for the book's audio under the book's resource id (not its file id); nothing was heard.
        assertEquals(listOf("r-tts-cloud"), backend!!.speechRequests.map { Regex("\"resourceId\":\"([^\"]*)\"").find(it)?.groupValues?.get(1) }.distinct())
        assertTrue(device!!.spoken.isEmpty())
        assertFalse(reader.isTtsSessionActive())
        // A second tap starts again (the app drops a toast that repeats the last one within 3 s).
        Thread.sleep(3000)
        ShadowToast.reset()
        tapTts(reader)
        passUntil(5000) { latestToast() != null }
        assertEquals(string(R.string.tts_cloud_source_unavailable), latestToast())
    }

    @Test
    @Config(shadows = [AudioOutput::class])
    fun unpluggingHeadphonesPausesPlaybackThroughTheMediaServicesReceiver() {
        val reader = openTtsReader("tts-noisy")
        device!!.answer()
        tapTts(reader)
        passUntil(5000) { TtsSingleton.isInitialized && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING }
        deliverServiceStart(reader)
        val controller = TtsSingleton.requireInstance()
        assertEquals(PlayerState.PLAYING, controller.state.value)
        val noisy = shadowOf(AppHost.app).registeredReceivers.filter {
            it.broadcastReceiver is BecomingNoisyReceiver && it.intentFilter.hasAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        }
        assertTrue(noisy.isNotEmpty())
        // Android delivers the broadcast to the registered receivers when the headphones are unplugged.
        noisy.forEach { it.broadcastReceiver.onReceive(AppHost.app, Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) }
        pass(300)
        assertEquals(PlayerState.PAUSED, controller.state.value)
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
        assertEquals("The search keyword must be 2 to 50 characters long", latestToast())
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
        // The stand-in holds no content for this book: the request fails, the loading dialog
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
        assertTrue(screen.findViewById<View>(R.id.catalog_tool_close_ImageView).isShown)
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

    @Test
    fun catalogPanelOpensTheBranchToACurrentChapterThatHasSections() {
        val reader = openReader()
        fun entry(path: String, level: Int, vararg children: com.pelnetec.talnenia.entity.BookCatalogEntity) =
            com.pelnetec.talnenia.entity.BookCatalogEntity().apply {
                this.path = path; this.name = path; this.level = level
                if (children.isNotEmpty()) this.children = arrayListOf(*children)
            }
        // Part 1 holds chapter s, which has its own section x; the reader is on chapter s.
        reader.catalogList = arrayListOf(
            entry("p1", 1, entry("s", 2, entry("x", 3))),
            entry("p2", 1),
        )
        val onS = showCatalog(reader, "s").bookListFragment!!
        assertEquals(listOf("p1", "s", "x", "p2"), onS.getAdapter().items.map { it.path })
    }
}
