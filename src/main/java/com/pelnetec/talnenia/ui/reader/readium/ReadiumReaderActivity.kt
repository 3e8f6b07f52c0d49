package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.analytics.PlaybackFailure
import app.analytics.PresentationLauncher
import app.analytics.ReaderOpenTracker
import app.constants.ColorOption
import app.constants.ThemePalette
import app.diagnostics2.DiagnosticContext
import app.media.types.MediaType
import app.player.PlayerState
import app.reader.option.ReaderToolbarLayout
import app.reader5.ReaderCapabilitySet
import app.reader5.ReaderViewMode
import app.text3.RangeSheet
import app.trial.BookReadTrialFeature
import app.tts2.TtsUiCoordinator
import app.tts3.VoiceProfile
import app.tts4.BaseActivity
import app.tts4.GlobalTtsOverlay
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity
import com.pelnetec.talnenia.tts.service.TtsMediaService
import com.pelnetec.talnenia.tts.service.TtsServiceMonitor
import com.pelnetec.talnenia.ui.read.NoteMarkFragment
import direction.ChapterItem
import direction.Locator
import direction.Publication
import direction.RelativeHref
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import tts.TtsPlaybackController
import tts.TtsSingleton
import tts2.TtsSettings
import ui.toast.ToastUtils
import v9.Logger2 as AppLogger

/**
 * The reader screen: opens the EPUB that its intent names (file path, book id, resource id, and
 * the trial terms when it is opened as a trial), shows its chapters under the reader toolbar,
 * through the bound [ReaderNavigator] or, while none is bound, in a plain page view, and runs TTS
 * over them. The trial boundary is checked on every chapter change. BaseActivity tells it apart by
 * its type: the reader keeps its own theme and system bars.
 */
class ReadiumReaderActivity : BaseActivity(), com.pelnetec.talnenia.ui.read.ReaderHost {
    // ---- Book given by the intent ----

    /** Path of the book file on disk (intent extra [EXTRA_BOOK_FILE_PATH]). */
    var bookFilePath: String = ""

    /** The book's file id (intent extra [EXTRA_BOOK_ID]); the licence and TTS sessions key on it. */
    var bookId: String = ""

    /** The store resource id of the book (intent extra [EXTRA_RESOURCE_ID]). */
    @JvmField
    var resourceId: String = ""

    /** True when the book was opened as a trial (intent extra [EXTRA_IS_TRIAL_MODE]). */
    var isTrialMode: Boolean = false
    var trialProductId: Long = 0L
    /** The product the book is sold as, as the store's resource detail names it (0 until it answers). */
    var productId: Long = 0L
    var trialBookTitle: String = ""
    var trialBookCover: String = ""
    var trialBookAuthor: String = ""

    /** The note to open at, as JSON (intent extra [EXTRA_NOTE_ENTITY]), or null. */
    var noteEntityJson: String? = null

    /** When the open was requested (intent extra [EXTRA_OPEN_REQUESTED_AT_MS]). */
    var openRequestedAtMs: Long = 0L

    /** The open operation of the diagnostics start helper, when the opener passed one. */
    var openOperationId: String? = null

    val currentResourceId: String get() = resourceId
    val fileId: String get() = bookId
    val bookKey: String get() = bookId
    val bookRef: String get() = resourceId

    /** Milliseconds since the open was requested. */
    fun openElapsedMs(): Long = System.currentTimeMillis() - openRequestedAtMs
    fun elapsedSinceOpenMs(): Long = openElapsedMs()

    // ---- Publication and navigator ----

    /** The opened book, or null until [openPublication] has read it. */
    var publication: Publication? = null
    var pendingPublication: Publication? = null

    /** The navigator that shows [publication]; bound by [bindNavigator]. */
    var navigator: ReaderNavigator? = null
    val readerHost: ReaderNavigator? get() = navigator
    val decorationNavigator: ReaderNavigator? get() = navigator
    val navigatorAttached: Boolean get() = navigator != null
    var navigatorGeneration: Int = 0
    var viewMode: ReaderViewMode = ReaderViewMode.PAGED
    val renderMode: ReaderViewMode get() = viewMode
    val activeMode: ReaderViewMode get() = viewMode
    val layout: ReaderViewMode get() = viewMode

    /** The current resource's href, as the navigator reports it. */
    var currentHref: String = ""

    fun isScrollMode(): Boolean = viewMode == ReaderViewMode.CONTINUOUS_SCROLL
    val isScrollMode: Boolean @JvmName("getIsScrollModeValue") get() = isScrollMode()
    fun isVerticalScroll(): Boolean = isScrollMode()
    fun isNavigatorReady(): Boolean = navigator != null && navigator?.isLoading == false

    /** The hrefs of the reading order, without fragments. */
    fun hrefIndex(): List<String> = publication?.readingOrder?.map { it.href.toString().substringBefore('#') } ?: emptyList()
    fun spineItems(): List<ChapterItem> = publication?.readingOrder ?: emptyList()
    val items: List<ChapterItem> get() = spineItems()
    fun currentHrefIndex(): Int = hrefIndex().indexOf(currentHref.substringBefore('#'))
    fun findChapter(publication: Publication, href: String): ChapterItem? =
        publication.readingOrder.firstOrNull { it.href.toString().substringBefore('#') == href.substringBefore('#') }

    /** The table-of-contents title of [href], or "" when the contents do not list it. */
    fun titleFor(href: String): String {
        val key = href.substringBefore('#')
        fun find(items: List<ChapterItem>): String? {
            for (item in items) {
                if (item.href.toString().substringBefore('#') == key) return item.title
                find(item.children)?.let { return it }
            }
            return null
        }
        return publication?.let { find(it.manifest.tocItems) ?: findChapter(it, href)?.title } ?: ""
    }
    fun titleForHref(href: String): String = titleFor(href)
    fun chapterTitleFor(href: String): String = titleFor(href)
    fun resolveChapterText(href: String): String = titleFor(href)
    fun resourceLabelFor(href: String): String = titleFor(href).ifEmpty { href.substringAfterLast('/') }

    /** Reads the raw bytes of [href] from the book file, or null when the book has no such entry. */
    fun readResourceBytes(href: String): ByteArray? = runCatching {
        ZipFile(bookFilePath).use { zip ->
            val path = href.substringBefore('#').trimStart('/')
            val entry = zip.getEntry(path) ?: zip.getEntry(opfDir + path) ?: return@use null
            zip.getInputStream(entry).use { it.readBytes() }
        }
    }.getOrNull()

    /** The plain text of the body of the resource at [href] (markup stripped), or "" when it cannot be read. */
    fun extractText(href: String): String =
        readResourceBytes(href)?.let { Jsoup.parse(String(it, Charsets.UTF_8)).body().text() } ?: ""

    /** Directory of the package document inside the book file, with a trailing slash ("" at root). */
    private var opfDir: String = ""

    /**
     * Reads the EPUB's container and package document from [path] into a [Publication]: its title,
     * identifier, and the spine as reading order. Returns null when the file is not a readable EPUB.
     */
    fun openPublication(path: String): Publication? = runCatching {
        ZipFile(path).use { zip ->
            val container = zip.getEntry("META-INF/container.xml") ?: return@use null
            val containerDoc = zip.getInputStream(container).use { Jsoup.parse(it, "UTF-8", "", Parser.xmlParser()) }
            val opfPath = containerDoc.selectFirst("rootfile")?.attr("full-path") ?: return@use null
            val opfEntry = zip.getEntry(opfPath) ?: return@use null
            val opf = zip.getInputStream(opfEntry).use { Jsoup.parse(it, "UTF-8", "", Parser.xmlParser()) }
            opfDir = opfPath.substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" }
            val manifestItems = opf.select("manifest > item").associateBy { it.attr("id") }
            val readingOrder = opf.select("spine > itemref").mapNotNull { ref ->
                val item = manifestItems[ref.attr("idref")] ?: return@mapNotNull null
                ChapterItem(href = RelativeHref(Uri.parse(opfDir + item.attr("href"))), mediaType = MediaType.parse(item.attr("media-type")))
            }
            // The contents: the EPUB 3 navigation document, else the EPUB 2 NCX the spine names.
            val navItem = opf.select("manifest > item").firstOrNull { it.attr("properties").split(' ').contains("nav") }
            val ncxItem = manifestItems[opf.selectFirst("spine")?.attr("toc").orEmpty()]
            val tocItems = (navItem ?: ncxItem)?.let { item ->
                val tocPath = opfDir + item.attr("href")
                val tocDir = tocPath.substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" }
                val tocDoc = zip.getEntry(tocPath)?.let { e -> zip.getInputStream(e).use { Jsoup.parse(it, "UTF-8", "", Parser.xmlParser()) } }
                fun link(src: String, title: String, children: List<ChapterItem>) =
                    ChapterItem(href = RelativeHref(Uri.parse(RelativeHref(Uri.parse(tocDir + src)).normalize().toString())), title = title.trim(), children = children)
                fun navPoints(parent: org.jsoup.nodes.Element): List<ChapterItem> = parent.children().filter { it.tagName() == "navPoint" }.map {
                    link(it.selectFirst("content")?.attr("src").orEmpty(), it.selectFirst("navLabel")?.text().orEmpty(), navPoints(it))
                }
                fun navList(ol: org.jsoup.nodes.Element?): List<ChapterItem> = ol?.children()?.filter { it.tagName() == "li" }?.mapNotNull { li ->
                    val a = li.children().firstOrNull { it.tagName() == "a" || it.tagName() == "span" } ?: return@mapNotNull null
                    link(a.attr("href"), a.text(), navList(li.children().firstOrNull { it.tagName() == "ol" }))
                }.orEmpty()
                when {
                    tocDoc == null -> null
                    item === navItem -> navList((tocDoc.select("nav").firstOrNull { it.attr("epub:type") == "toc" } ?: tocDoc.selectFirst("nav"))?.selectFirst("ol"))
                    else -> tocDoc.selectFirst("navMap")?.let(::navPoints)
                }
            }?.takeIf { it.isNotEmpty() } ?: readingOrder
            Publication(
                Publication.Manifest(
                    metadata = Publication.Metadata(
                        identifier = opf.selectFirst("metadata > *|identifier, metadata > identifier")?.text(),
                        title = opf.selectFirst("metadata > *|title, metadata > title")?.text(),
                        translation = opf.selectFirst("metadata > *|language, metadata > language")?.text()?.trim()?.takeIf { it.isNotEmpty() }?.let { Publication.Translation(it) },
                    ),
                    readingOrder = readingOrder,
                    tocItems = tocItems,
                ),
            )
        }
    }.onFailure { AppLogger.e(TAG, "[READER] 打开书籍失败 path=$path error=${it.message}") }.getOrNull()

    /** Makes [publication] the open book and tells the screen about it. */
    fun reopenPublication(publication: Publication) {
        pendingPublication = null
        this.publication = publication
        catalogItems = ArrayList(publication.manifest.tocItems)
        // The catalogue panel (BookCatalogFragment2) lists catalogList: one row per contents entry.
        val order = hrefIndex()
        fun entries(items: List<ChapterItem>, level: Int): ArrayList<com.pelnetec.talnenia.entity.BookCatalogEntity> = items.mapTo(ArrayList()) { item ->
            com.pelnetec.talnenia.entity.BookCatalogEntity().apply {
                name = item.title?.takeIf { it.isNotEmpty() } ?: item.href.toString()
                path = item.href.toString(); pathIndex = order.indexOf(path.substringBefore('#')); this.level = level
                if (item.children.isNotEmpty()) children = entries(item.children, level + 1)
            }
        }
        catalogList = entries(publication.manifest.tocItems, 1)
        catalogLoadFinished = true
        // The chapter slider runs over the reading order.
        toolbarLayout?.optionScopeLayout?.seekBar?.max = (publication.readingOrder.size - 1).coerceAtLeast(0)
        refreshUi()
    }

    /** Binds [navigator] as the one that shows the book, disposing the previous one. */
    fun bindNavigator(navigator: ReaderNavigator) {
        if (this.navigator === navigator) return
        this.navigator?.dispose()
        this.navigator = navigator
        navigatorGeneration++
        navigator.onHostReady()
    }

    /** Opens the reading-order resource or fragment that [link] (an href) names. */
    fun openLink(link: String, source: String? = null): Boolean {
        val publication = publication ?: return false
        val target = findChapter(publication, link) ?: run {
            onLinkNotFound(this, link)
            return false
        }
        val index = publication.readingOrder.indexOf(target)
        if (trialFeature().blockIfOutOfTrialRange(index, source ?: "link")) return false
        val fragment = link.substringAfter('#', "")
        val item = if (fragment.isEmpty()) target else target.copy(href = RelativeHref(Uri.parse(target.href.toString() + "#" + fragment)))
        // The navigator reports the chapter it shows (onHrefShown); a chapter it can't show changes nothing.
        return navigator?.navigateToLink(item, false) ?: false
    }

    /** The page view that [WebPageNavigator] shows the chapters in. */
    private var pageView: WebView? = null

    // ---- Screen ----

    val handler: Handler = Handler(Looper.getMainLooper())
    val uiHandler: Handler get() = handler
    val mainHandler: Handler get() = handler

    /** The reader's toolbar, made in [onCreate]. */
    @JvmField
    var toolbarLayout: ReaderToolbarLayout? = null
    val toolbar: ReaderToolbarLayout? get() = toolbarLayout
    val readerMenu: ReaderToolbarLayout? get() = toolbarLayout
    val readerToolbar: ReaderToolbarLayout? get() = toolbarLayout
    var readerToolbarHandler: ReaderToolbarActionHandler? = null
    /** Overlay views over the page, set while each is shown; the theme switch restyles them. */
    var pageOverlay: PageOverlayView? = null
    var textActionLayout: readeroption.TextActionLayout? = null
    var linkPreviewLayout: LinkPreviewLayout? = null
    var summaryPopup: SummaryPopup? = null
    var pageMarkView: PageMarkView? = null
    var floatingActionIcon: ImageView? = null
    /** The page's header and footer info lines. */
    var topInfoTextView: TextView? = null
    var bottomInfoTextView: TextView? = null
    var contentView: FrameLayout? = null
    val readerContentView: FrameLayout? get() = contentView
    /** The reader's background theme; [themeSwitcher] holds it, so a theme switch is seen here at once. */
    var readerTheme: ThemePalette
        get() = themeSwitcher.theme.value
        set(value) { themeSwitcher.themeState.value = value }
    val backgroundTheme: ThemePalette get() = readerTheme
    @JvmName("currentReaderTheme")
    fun readerTheme(): ThemePalette = readerTheme
    fun currentTheme(): ThemePalette = readerTheme

    /** Hides the toolbar again some seconds after it was shown. */
    val autoHideRunnable: Runnable = Runnable { toolbarLayout?.takeIf { it.isToolbarVisible() }?.hideTools(null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseActivity has sent a restricted runtime on to its own screen; the reader stays empty.
        if (redirected) return
        appContext = applicationContext
        readIntent(intent)
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        viewMode = ReaderViewMode.valueOf(currentLayout())
        currentHref = prefs.getString(KEY_HREF_PREFIX + bookId, null) ?: ""
        currentProgression = prefs.getFloat(KEY_PROGRESSION_PREFIX + bookId, 0f).toDouble()
        // The reader's views take the colours of the saved background theme.
        setTheme(ThemeUtils.themeStyleRes(readerTheme))
        val root = FrameLayout(this)
        contentView = root
        val page = WebView(this)
        pageView = page
        readerView = page
        page.setBackgroundColor(ThemeUtils.contentColor(readerTheme))
        window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(ThemeUtils.contentColor(readerTheme)))
        root.addView(page, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val toolbar = ReaderToolbarLayout(this)
        toolbarLayout = toolbar
        toolbar.onToolbarTransitionCompleted = { ReaderActionRunnable(this, toolbar, 0).invoke() }
        root.addView(toolbar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        setContentView(root)
        // The back key goes to the reader's handler (ReaderBackCallback kind 1) before it leaves the reader.
        onBackPressedDispatcher.addCallback(com.pelnetec.talnenia.ui.read.ReaderBackCallback(1, this))
        val handler = ReaderToolbarActionHandler(this)
        readerToolbarHandler = handler
        toolbar.onViewClickListener = handler
        val pageNavigator = WebPageNavigator(this, page)
        pageNavigator.setPageListener(ReaderTapListener(this, pageNavigator))
        bindNavigator(pageNavigator)
        refreshTtsUi()
        // A passage picked on the in-book search screen opens its chapter, where the page marks it.
        lifecycleScope.launch { com.pelnetec.talnenia.ui.read.SearchJumpEvents.events.collect { if (openAtTextOffset(it.first, it.second.wordStartOffset)) markSearchHit(it.first, it.second) } }
        lifecycleScope.launch {
            val opened = withContext(Dispatchers.IO) { openPublication(bookFilePath) }
            if (opened == null) {
                ToastUtils.showShortToast(R.string.data_exception_prompt)
                finish()
                return@launch
            }
            reopenPublication(opened)
            // The book's Chinese mode last chosen (none until the toolbar's toggle is tapped).
            displayChineseVariant = withContext(Dispatchers.IO) { bookmarkDb()?.let { (app.userdata.UserDataQuery2(it.dao, resourceId, app.userdata.CursorRowMapper(app.qrlogin.ComposableLambdaDispatcher(6), 10)).executeAsOneOrNull() as app.library.BookChineseMode?)?.mode } }
            openChapterTexts(bookFilePath)
            // The Bible passages that the chapters cite, which the contents' Bible tab lists.
            launch { bibleRefs = withContext(Dispatchers.IO) { loadBibleRefs(opened) } }
            // Whether the store lets this book be read aloud; until it answers the default (allowed) holds.
            launch {
                val detail = withContext(Dispatchers.IO) {
                    runCatching { app.tts4.SdkInitializer.requireSdk().storeRepository.loadResourceDetail(resourceId) }.getOrNull()
                }
                if (detail != null) { allowTts = detail.allowTts; productId = detail.productId; refreshTools() }
            }
            // A live reading-aloud session of this book opens it at the chapter being read, before a note or the saved page.
            val playback = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance() else null
            val reading = playback?.takeIf { it.bookId == bookId && TtsPlaybackController.isActiveState(it.state.value) }
                ?.let { opened.readingOrder.getOrNull(it.currentChapterIndex()) }
            if (playback != null && reading != null) {
                openAtTextOffset(reading.href.toString(), playback.sentenceStart().coerceAtLeast(0))
                return@launch
            }
            // Opened from a note, the book opens at the note's place.
            val note = noteEntityJson?.let { runCatching { app.api.ApiHolder.json.decodeFromString<NoteEntity>(it) }.getOrNull() }
            if (note != null && note.pagePath.isNotEmpty() && findChapter(opened, note.pagePath) != null) {
                openAtTextOffset(note.pagePath, note.wordStartOffset)
                return@launch
            }
            // Else at the book's stored position (its BookProgress row, which the saves below write and a sync
            // brings down), before the one kept on this device.
            val stored = withContext(Dispatchers.IO) { bookmarkDb()?.getShelfEntity(resourceId) }
            if (stored != null && findChapter(opened, stored.pagePath) != null) {
                openAtTextOffset(stored.pagePath, stored.firstWordOffset)
                return@launch
            }
            if (currentHref.isEmpty()) currentHref = opened.readingOrder.firstOrNull()?.href?.toString() ?: ""
            if (currentHref.isNotEmpty()) restoreViewport(currentHref, currentProgression)
        }
    }

    /** Takes the book and the trial terms from the intent extras. */
    private fun readIntent(intent: Intent) {
        bookFilePath = intent.getStringExtra(EXTRA_BOOK_FILE_PATH) ?: ""
        bookId = intent.getStringExtra(EXTRA_BOOK_ID) ?: ""
        resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID) ?: ""
        openRequestedAtMs = intent.getLongExtra(EXTRA_OPEN_REQUESTED_AT_MS, System.currentTimeMillis())
        noteEntityJson = intent.getStringExtra(EXTRA_NOTE_ENTITY)
        isTrialMode = intent.getBooleanExtra(EXTRA_IS_TRIAL_MODE, false)
        trialProductId = intent.getLongExtra(EXTRA_TRIAL_PRODUCT_ID, 0L)
        trialBookTitle = intent.getStringExtra(EXTRA_TRIAL_BOOK_TITLE) ?: ""
        trialBookCover = intent.getStringExtra(EXTRA_TRIAL_BOOK_COVER) ?: ""
        trialBookAuthor = intent.getStringExtra(EXTRA_TRIAL_BOOK_AUTHOR) ?: ""
        openOperationId = intent.getStringExtra(EXTRA_OPEN_OPERATION_ID)
    }

    override fun onPause() {
        rememberPosition()
        super.onPause()
    }

    override fun onDestroy() {
        // A move on to the next chapter still waiting (TtsChapterAdvance) goes on in the player of the screen come back to.
        val advance = if (androidx.core.os.HandlerCompat.hasCallbacks(handler, autoNextRunnable)) pendingChapterIndex else -1
        handler.removeCallbacksAndMessages(null)
        navigator?.dispose()
        navigator = null
        pageView?.destroy()
        pageView = null
        trialFeatureInstance?.let { it.isDisposed = true; it.scope.cancel() }
        trialFeatureInstance?.release()
        releaseTtsService(null, "destroy")
        ttsCallback?.let { if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().removeStateListener(it) }
        closeChapterTexts()
        bibleHelper?.let { helper -> runCatching { helper.close() } }
        bibleHelper = null
        if (TtsUiCoordinator.readerHandle?.activity === this) TtsUiCoordinator.readerHandle = null
        // The screen come back to (resumed while this reader was still attached) now shows the reading left, as a paused one.
        app.tts4.SessionManager.foregroundActivity.get()?.overlayController?.publishUiState()
        if (advance > 0) app.tts4.SessionManager.foregroundActivity.get()?.overlayController?.switchToChapter(advance, advance - 1)
        super.onDestroy()
    }

    fun isResumedSafe(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    val isInForeground: Boolean get() = isResumedSafe()
    val isReaderActive: Boolean get() = !isFinishing && !isDestroyed

    /** Shows or hides the toolbar and keeps the system bars in step with it. */
    fun setReaderBarsVisible(visible: Boolean) {
        val toolbar = toolbarLayout ?: return
        handler.removeCallbacks(autoHideRunnable)
        if (visible) toolbar.showTools() else toolbar.hideTools(null)
    }

    fun showToast(resId: Int) = ToastUtils.showShortToast(resId)

    // ---- Trial ----

    private var trialFeatureInstance: BookReadTrialFeature? = null

    /** The trial terms of the open book; the boundary they hold is enforced on every navigation. */
    fun trialFeature(): BookReadTrialFeature = trialFeatureInstance
        ?: BookReadTrialFeature(this, resourceId, ReaderActivityCallbacks(this)).also {
            it.isTrial = isTrialMode
            it.productId = trialProductId
            it.title = trialBookTitle
            it.coverUrl = trialBookCover
            it.authorName = trialBookAuthor
            trialFeatureInstance = it
        }

    fun trialViewModel(): TrialViewModel = TrialViewModel(trialFeature())
    fun trialInfo(): TrialViewModel = trialViewModel()
    val trialInfo: TrialViewModel @JvmName("getTrialInfoValue") get() = trialViewModel()
    fun bookState(): TrialViewModel = trialViewModel()
    fun readerSettings(): TrialViewModel = trialViewModel()
    val readerSettings: TrialViewModel @JvmName("getReaderSettingsValue") get() = trialViewModel()
    fun trialPrompt(): TrialViewModel = trialViewModel()

    // ---- TTS ----

    /** The store's allowTts of the book (ResourceDetail): 0 when it may not be read aloud. */
    var allowTts: Int = 1

    /** True while a TTS session of this book is set up and its controls may be shown. */
    var ttsReady: Boolean = false

    /** The reader hosts its own TTS player (the panel over the page) for its book ([pageTag]). */
    override val isReaderHost: Boolean get() = true
    override val pageTag: String? get() = resourceId
    override fun isReaderToolbarVisible(): Boolean = toolbarLayout?.isToolbarVisible() == true

    /** Sleep-timer text shown in the TTS controls, or null when no timer runs. */
    var ttsSnapshot: String? = null

    var voices: List<VoiceProfile> = emptyList()
    var offlineAvailable: Boolean? = null
    var pendingEngine: String? = null

    /** The TTS media service, while bound. */
    var ttsService: TtsMediaService? = null
    private val ttsConnection: TtsServiceConnection by lazy { TtsServiceConnection(this) }

    fun currentTtsChapterIndex(): Int = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().currentChapterIndex() else -1

    /** True while the reader shows the TTS panel instead of the plain toolbar. */
    fun isTtsPanelMode(): Boolean = ttsReady && ttsState() != PlayerState.IDLE
    fun isTtsActive(): Boolean = ttsState() != PlayerState.IDLE
    fun isTtsSessionActive(): Boolean = TtsSingleton.isInitialized && TtsSingleton.requireInstance().bookId == bookId && isTtsActive()

    /** Redraws the reader chrome that depends on the book and the TTS state. */
    fun refreshUi() {
        if (isFinishing || isDestroyed) return
        refreshTtsUi()
    }

    /** Shows the TTS entry in the toolbar only while TTS can run for this book (opened, and allowed by the store). */
    fun refreshTtsUi() {
        val toolbar = toolbarLayout ?: return
        toolbar.ttsImageView.visibility = if (capabilitiesOf(this).tts) View.VISIBLE else View.GONE
        toolbar.ttsImageView.isSelected = isTtsActive()
    }

    /** Sets the toolbar state for TTS: while [panel] the toolbar stays up and shows the TTS entry. */
    fun applyToolbarState(toolbar: ReaderToolbarLayout, panel: Boolean, visible: Boolean) {
        toolbar.ttsImageView.isSelected = panel
        if (visible && !toolbar.isToolbarVisible()) toolbar.showTools()
        if (!visible && toolbar.isToolbarVisible()) toolbar.hideTools(null)
    }

    /**
     * Starts TTS at the current chapter of the book, in the steps of ReaderTtsStartCoroutine (whose
     * page probes this reader's page view does not run): a chapter without text only gets the
     * empty-chapter tip; else the controller, this reader's listener on it, the media service and
     * the reader's TTS host are set up, and the chapter is played ([switchTtsChapter]).
     */
    fun startTts() {
        val index = currentHrefIndex().takeIf { it >= 0 } ?: 0
        val href = spineItems().getOrNull(index)?.href?.toString() ?: return
        lifecycleScope.launch {
            val text = withContext(Dispatchers.IO) { TtsChapterStarter.readCurrentPageText(this@ReadiumReaderActivity, href) }
            if (text.isNullOrEmpty()) {
                AppLogger.w(TAG, "[READER] TTS 章节文本为空 href=$href")
                ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
                showPlaybackFailure(PlaybackFailure.CONTENT_UNAVAILABLE)
                return@launch
            }
            TtsSingleton.init2(applicationContext)
            joinTts()
            switchTtsChapter(index, null)
            if (ttsPanelShown) overlayController.openFullPlayer()
            notifyChapterStart(index, true)
            logTtsEvent("tts_start")
        }
    }

    /** Joins this reader to the TTS session of its book: its listener on the controller, the media service and the reader's TTS host. */
    private fun joinTts() {
        // The listener is added once per activity.
        if (!listenerRegistered) {
            listenerRegistered = true
            val listener = ReaderTtsListener(this@ReadiumReaderActivity)
            ttsCallback = listener
            TtsSingleton.requireInstance().stateListeners.add(listener)
        }
        startTtsService(if (preferBindOnly) ServiceStartMode.NONE else ServiceStartMode.START_AND_BIND, "tts_start")
        // The TTS overlay reaches this reader through its toolbar handler while TTS runs here.
        if (!ttsHostAttached) {
            TtsUiCoordinator.readerHandle = readerToolbarHandler
            ttsHostAttached = true
        }
        ttsPending = false
        ttsIdle = false
        ttsActive = true
        ttsReady = true
    }

    /** Plays chapter [chapterIndex]; [autoContinueFrom] is the chapter an automatic continuation left. */
    fun switchTtsChapter(chapterIndex: Int, autoContinueFrom: Int?) {
        val chapter = spineItems().getOrNull(chapterIndex) ?: return
        if (trialFeature().blockIfOutOfTrialRange(chapterIndex, "tts_chapter_switch")) return
        val href = chapter.href.toString()
        lifecycleScope.launch { TtsChapterSwitch(this@ReadiumReaderActivity, href, autoContinueFrom, chapterIndex, chapter).switchChapter() }
    }

    /** Stops TTS for this reader and hides its controls. */
    fun releaseTts() {
        if (TtsSingleton.isInitialized && TtsSingleton.requireInstance().bookId == bookId) TtsSingleton.requireInstance().stop()
        ttsReady = false
        ttsActive = false
        ttsPanelShown = false
        ttsSnapshot = null
        refreshTtsUi()
    }
    fun stopTts() = releaseTts()
    fun exitTts() = releaseTts()

    /** The TTS player overlay of this screen. */
    val ttsOverlay: GlobalTtsOverlay get() = overlayController
    var pendingLocatorJump: Boolean = false
    var pendingTtsFollow: Boolean = false

    /** Brings the reader to the chapter [controller] reads and lets the page follow its sentence, though the user had turned away. */
    fun syncToTtsPosition(controller: TtsPlaybackController) {
        ttsFollowPending = false
        syncTtsHighlight(controller, true)
    }

    /** Shows the reader's TTS controls while [active], the plain reader otherwise. */
    fun applyTtsUiMode(active: Boolean) {
        ttsPanelShown = active
        if (active) setReaderBarsVisible(true)
        refreshTtsUi()
    }

    /** Opens the voice-pack install guide of the current TTS engine. */
    fun openVoiceInstallGuide() {
        val engineId = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().engine.engineId else null
        val intent = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
        if (engineId != null) intent.setPackage(engineId)
        runCatching { startActivity(intent) }.onFailure { AppLogger.w(TAG, "[READER] 无法打开音色安装引导 engine=$engineId") }
    }

    /** Stops TTS after a playback failure, telling the user why. */
    fun stopTts(failure: PlaybackFailure) {
        AppLogger.w(TAG, "[READER] TTS 停止 failure=$failure")
        releaseTts()
    }

    val bookTitle: String get() = publication?.metadata?.title ?: trialBookTitle
    @JvmName("currentBookTitle")
    fun bookTitle(): String = bookTitle

    /** The contents title of each reading-order href that the contents list ("" for the others). */
    fun titleIndex(): Map<String, String> = hrefIndex().associateWith { titleFor(it) }

    /** The title of the chapter [locator] is in. */
    fun chapterTitleFor(locator: Locator): String = titleFor(locator.href.toString())
    fun tocTitleFor(locator: Locator): String = chapterTitleFor(locator)

    /** Format of the chapter title shown in the toolbar. */
    val chapterTitles: String = "%s"
    val titleFormatter: String get() = chapterTitles

    /** The toolbar title for page [position] of the chapter at [href]: its contents title. */
    fun jumpTitle(position: Int, href: String): String = titleFor(href).let { if (position > 0) "$it ($position)" else it }

    // ---- Runnables posted on [handler] ----
    /** Moves TTS on to the next chapter after the current one ran out. */
    val autoNextRunnable: Runnable = Runnable { switchTtsChapterBy(1, "auto_next", this) }
    /** Redraws the state after a burst of updates. */
    val throttleStateRunnable: Runnable = Runnable { refreshUi() }
    /** Gives up waiting for the reader to land on the TTS sentence. */
    val ttsLandingTimeout: Runnable = Runnable { ttsFollowPending = false }
    /** Saves the reading progress after the position has settled. */
    val pendingSaveRunnable: Runnable = Runnable { pendingSaveScheduled = false }
    val pendingUiRunnable: Runnable = Runnable { pendingUiScheduled = false; refreshUi() }
    var pendingSaveScheduled: Boolean = false
    var pendingUiScheduled: Boolean = false
    var ttsFollowPending: Boolean = false

    // ---- Jobs ----
    var searchScrollJob: Job? = null
    var searchHighlightJob: Job? = null
    var pendingHideJob: Job? = null


    // ---- Catalog ----
    var catalogItems: List<Any?> = emptyList()
    /** The Bible passages the book cites (its chapters' wdbible://bible/ links): one sheet per Bible book, each verse's value the chapter citing it. */
    var bibleRefs: List<RangeSheet> = emptyList()
    var catalogLoadFinished: Boolean = false
    val chapterStartPositions: MutableStateFlow<IntArray> = MutableStateFlow(IntArray(0))
    var chapterPageCounts: IntArray = IntArray(0)
    val pageTable: PageTable = PageTable()

    // ---- Stamps of the newest request; older results are dropped ----
    var bookmarkPagePosition: Long = 0L
    var bookmarkRequestTime: Long = 0L
    var pageRefreshStamp: Long = 0L
    var layoutVersion: Long = 0L
    var navigationSeq: Long = 0L
    var pendingSyncKey: Long = 0L
    var pendingSyncItems: List<Any?>? = null
    val pendingQueue: ArrayDeque<Any?> = ArrayDeque()
    val userActivityCounter: MutableStateFlow<Long> = MutableStateFlow(0L)
    val usfmCodeMap: MutableStateFlow<Map<String, String>> = MutableStateFlow(emptyMap())
    val selectionReady: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val selectionUiState: MutableStateFlow<Any?> = MutableStateFlow(null)

    // ---- Text helpers ----
    internal var chapterTextCache: BookContent? = null
    internal val textMapper: BookContent? get() = chapterTextCache
    internal var budgetedCache: BudgetedCache? = null
    internal val reasonReporter: BudgetedCache? get() = budgetedCache

    /** Opens the chapter texts of the book file (read aloud by TTS), replacing any open before. */
    fun openChapterTexts(path: String) {
        closeChapterTexts()
        val cache = BudgetedCache()
        budgetedCache = cache
        chapterTextCache = BookContent(path, null, cache)
    }

    fun closeChapterTexts() {
        chapterTextCache?.close()
        chapterTextCache = null
        budgetedCache?.close()
        budgetedCache = null
    }

    /** Gathers the Bible links of [publication]'s chapters into one sheet per Bible book (ReadiumUtils.handleBibleLink). */
    fun loadBibleRefs(publication: Publication): List<RangeSheet> {
        val sheets = ArrayList<RangeSheet>()
        for (chapter in publication.readingOrder) {
            val href = chapter.href.toString()
            chapterTextCache?.getLinks(href)?.forEach { ReadiumUtils.handleBibleLink(sheets, href, it.link, ::chapterVerseCount) }
        }
        return sheets
    }

    /** The open helper of [bibleDatabase], once it is opened; closed with the screen. */
    private var bibleHelper: androidx.sqlite.db.SupportSQLiteOpenHelper? = null

    /** The device's Bible database (bible_cunps.db), when it has one. */
    private val bibleDatabase: app.dispatch.DispatchOrder? by lazy {
        getDatabasePath("bible_cunps.db").takeIf { it.exists() }?.let { file ->
            val callback = object : androidx.sqlite.db.SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {}
                override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }
            val helper = androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory()
                .create(androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(this).name(file.name).callback(callback).build())
            bibleHelper = helper
            app.dispatch.DispatchOrder(app.collect.SqlDriver(helper, null, 1))
        }
    }

    /** The verse count of [chapter] of Bible book [bookId] (the Bible database's getChapterVerseCount), 0 without the database. */
    fun chapterVerseCount(bookId: String, chapter: Int): Int {
        val database = bibleDatabase ?: return 0
        val verses = object : app.functions.CursorFunction {
            override fun invoke(cursor: com.squareup.sqldelight.db.SqlCursor): Any = cursor.getLong(0)!!
        }
        return (app.adapters.SelectQuery(database, "$bookId.$chapter", verses).executeAsOne() as Long).toInt()
    }
    var selectedText: String = ""
    val noteFlagDecorations: MutableList<Any?> = ArrayList()

    /** Folds full-width forms to their ASCII forms and lowercases, so that matching ignores them. */
    fun normalizeChineseCharForMatch(c: Char): Char {
        val folded = when (c) {
            '\u3000' -> ' '
            in '\uFF01'..'\uFF5E' -> (c.code - 0xFEE0).toChar()
            else -> c
        }
        return folded.lowercaseChar()
    }
    fun normalizeForMatch(text: String): String = text.map(::normalizeChineseCharForMatch).joinToString("")
    fun normalizeKeyword(text: String): String = normalizeForMatch(text).replace(Regex("\\s+"), " ")
    fun normalizeSelectionText(text: Any?): String = text?.toString()?.replace(Regex("\\s+"), " ")?.trim() ?: ""

    fun loadPageRanges(href: String): List<Any?> = chapterTextCache?.getOffsetRanges(href) ?: emptyList()
    fun hasNoteHrefs(): Boolean = noteFlagDecorations.isNotEmpty()
    fun refreshNoteCount(): Int = noteFlagDecorations.size

    /** Logs one bookmark toggle with its outcome. */
    fun logBookmarkToggle(result: String, position: Any?, wasBookmarked: Boolean?, existing: Boolean?) {
        AppLogger.log(TAG, "[READER] 书签切换 result=$result position=$position was=$wasBookmarked existing=$existing")
    }

    // ---- Diagnostics ----
    val eventSource: DiagnosticContext get() = DiagnosticContext(bookId = bookId, mode = viewMode.serializedValue, source = "reader", fileId = bookId)
    fun eventContext(source: Any?, action: String): DiagnosticContext =
        (source as? DiagnosticContext ?: eventSource).copy(source = action)
    val clientId: ReaderViewMode get() = viewMode
    var selectionTraceId: TraceId = TraceId(0, "selection")
    fun createTraceId(generation: Int, kind: String): TraceId = TraceId(generation, kind)
    fun readerConfig(): ReaderConfig = ReaderConfig(pageProgressEnabled = !isTrialMode || trialFeature().trialBoundary != -1)
    fun viewportConfig(): ViewportConfig = ViewportConfig(requiresText = viewMode == ReaderViewMode.CONTINUOUS_SCROLL)

    // ---- Chrome ----
    fun controlsController(): ReaderChrome = ReaderChrome(this)
    fun readerController(): ReaderChrome = ReaderChrome(this)
    fun ttsController(): ReaderChrome = ReaderChrome(this)
    var ttsEntryView: View? = null
    var selectionMenuView: View? = null
    val selectionGuard: Flag = Flag()
    val selectionGestureState: GestureFlag = GestureFlag()
    val progressSaver: ProgressSaver = ProgressSaver(handler)

    /**
     * Saves the reading progress at [locator] in chapter [href] as the book's position (a BookMeta: the chapter,
     * the offset of the first character at or after the progression in its text (so that a page mode restore lands
     * on the screen left), the progress through the book's text and the text
     * there), which [persistProgress] stores for the sync to upload.
     */
    fun saveProgress(href: String, locator: Locator) {
        lastProgressHref = href
        currentHref = href
        val texts = spineItems().map { extractText(it.href.toString()) }
        val index = hrefIndex().indexOf(href.substringBefore('#'))
        val text = texts.getOrNull(index) ?: return
        val offset = kotlin.math.ceil((locator.locations.progression ?: 0.0) * text.length).toInt().coerceIn(0, (text.length - 1).coerceAtLeast(0))
        // A trial's share of the whole book is not known here: it keeps the stored progress.
        val total = texts.sumOf { it.length.toLong() }
        val progress = if (!isTrialMode && total > 0) ((texts.take(index).sumOf { it.length.toLong() } + offset) * 100 / total).toInt().coerceIn(0, 100)
            else bookmarkDb()?.getShelfEntity(resourceId)?.progress ?: -1
        val meta = ReadProgressEntity(resourceId = resourceId, resourceTypeId = fileId, pagePath = href.substringBefore('#'), firstWordOffset = offset,
            progress = progress, summary = text.substring(offset, (offset + 100).coerceAtMost(text.length)), lastUpdateTime = System.currentTimeMillis())
        runCatching { persistProgress(meta, isTrialMode, null, null) }.onFailure { AppLogger.e(TAG, "[READER] 进度写回失败 $it") }
    }
    var lastProgressHref: String = ""

    // ---- Navigation hosts ----
    val host: ReaderNavigator? get() = navigator
    val webBridge: ReaderNavigator? get() = navigator
    fun dialogHost(): BookReadTrialFeature = trialFeature()
    fun trialDialogHost(): BookReadTrialFeature = trialFeature()

    /** Runs [script] in the page the navigator shows, or returns null without a navigator. */
    suspend fun evaluateScript(script: String): Any? = navigator?.evaluateScript(script)
    suspend fun evaluateScript(navigator: ReaderNavigator?, script: String): Any? = (navigator ?: this.navigator)?.evaluateScript(script)
    var exitPurchaseState: Pair<Any?, Any?>? = null

    /** Keeps the overlay image under the toolbar when the toolbar shows or hides. */
    val overlayHelper: OverlayHelper = OverlayHelper(this)

    /** The selection endpoint drag waiting to be applied. */
    val selectionDragState: SelectionDragState = SelectionDragState()
    // ---- Members the Java callbacks reach ----
    @JvmField var noteFoldWindow: NoteFoldWindow? = null
    @JvmField var noteEventSource: String = "reader"
    @JvmField var imageView: AppCompatImageView? = null
    @JvmField var textSelectMenu: Any? = null
    @JvmField var appServiceHolder: Any? = null
    @JvmField var selectionState: SelectionState = SelectionState()
    @JvmField var selectionSequence: Long = 0L
    @JvmField var pendingTurnTimeout: Runnable? = null
    @JvmField var scriptureSettings: Any? = null
    @JvmField var legacyTextOffsetMapper: Any? = null
    @JvmField var ttsAvailable: Boolean = false
    @JvmField var ttsProbe: TextToSpeech? = null
    @JvmField var currentPosition: Int = 0

    fun handleViewClick() = toggleToolbar(this)
    fun applyToolbarVisibility(visible: Boolean) = updateSystemBars(visible)
    fun refreshToolbarLayout(toolbar: ReaderToolbarLayout, panel: Boolean, visible: Boolean) = applyToolbarState(toolbar, panel, visible)
    fun buildNavigationSource(position: Int, kind: String): String = "$kind@$position"
    fun trackNoteEvent(action: String, state: String, window: NoteFoldWindow?, source: String) {
        AppLogger.log(TAG, "[READER] note event action=$action state=$state source=$source")
    }
    fun positionImageView(view: AppCompatImageView) {
        val toolbar = toolbarLayout ?: return
        view.translationY = if (toolbar.isToolbarVisible()) toolbar.measureViewHeight(toolbar.commTitleLayout) else 0f
    }
    fun hideSelectionMenu() { navigator?.clearSelection() }
    fun clearSelection() { navigator?.clearSelection() }
    fun isCurrentSelection(sequence: Long): Boolean = sequence == selectionSequence
    fun markNavigationSource(source: String) { lastNavigationSource = source }
    var lastNavigationSource: String = ""
    fun trackAction(action: String) { AppLogger.log(TAG, "[READER] action=$action book=$bookId") }
    fun requestRescroll(reason: String) { AppLogger.log(TAG, "[READER] rescroll reason=$reason"); navigator?.reload() }
    fun applySnapshot(snapshot: Any?) { refreshUi() }
    fun refreshReader() = refreshUi()
    /** Turns to the next page, or to the next chapter from the last page of one. */
    fun goForward(page: Any?) {
        if ((page as? WebPageNavigator)?.turnPage(true) == true) return
        val next = currentHrefIndex() + 1
        spineItems().getOrNull(next)?.let { openLink(it.href.toString(), "page_forward") }
    }
    /** Turns to the previous page, or from the first page of a chapter to the last page of the previous one. */
    fun goBackward(page: Any?) {
        if ((page as? WebPageNavigator)?.turnPage(false) == true) return
        val previous = currentHrefIndex() - 1
        spineItems().getOrNull(previous)?.let { restoreViewport(it.href.toString(), 1.0) }
    }

    suspend fun bindNavigator(navigator: Any?): Any? { (navigator as? ReaderNavigator)?.let { bindNavigator(it) }; return Unit }
    suspend fun loadInitialContent(): Any? = publication
    suspend fun navigate(target: Any?): Any? = (target as? String)?.let { openLink(it) }
    suspend fun navigateToHref(href: Any?, source: Any?): Any? = (href as? String)?.let { openLink(it, source as? String) }
    suspend fun startPlayback(): Any? { startTts(); return Unit }
    suspend fun syncReaderState(force: Boolean): Any? { refreshUi(); return Unit }
    suspend fun updateReaderState(): Any? { refreshUi(); return Unit }

    // ---- Reader state the callbacks share ----
    var loadedResults: ArrayList<Any?> = ArrayList()
    var selectedResult: Any? = null
    fun refreshResults() { selectedResult = null; refreshUi() }
    var contentSource: Any? = null
    fun putBookmarkContext(map: MutableMap<String, Any?>, position: Any?) {
        map["e_href"] = currentHref
        map["n_bookmark_token"] = bookmarkPagePosition
        map["b_has_position"] = position != null
    }
    var scrollAvailable: Any? = null
    var switchInProgress: Any? = null
    var scrollWindow: Any? = null
    var latestGeneration: Any? = null
    var readerData: Any? = null
    fun appendPositionInfo(map: MutableMap<String, Any?>, position: Any?) {
        map["e_href"] = currentHref
        map["n_chapter"] = currentHrefIndex()
        map["n_progress"] = currentProgressPercent()
        map["b_has_position"] = position != null
    }
    var presentation: Any? = null
    fun applyToggle(enabled: Boolean) { toolbarLayout?.bookmarkImageView?.isSelected = enabled }
    var currentSessionId: Int = 0
    var promptVisible: Boolean = false
    var pausePosition: Any? = null
    var crossPageRestore: Any? = null
    var fallbackView: Any? = null
    var currentHost: Any? = null
    var loadToken: Long = 0L
    var loading: Boolean = false
    var pendingLocator: Any? = null
    var pendingHolder: Any? = null
    /** Draws the saved highlights and notes of chapter [href] on the page when it is the one shown. */
    fun refreshPageDecorations(href: String) {
        if (href.substringBefore('#') != currentHref.substringBefore('#')) return
        lifecycleScope.launch {
            val notes = withContext(Dispatchers.IO) { runCatching { chapterNotes(href) }.getOrDefault(emptyList()) }
            val marks = org.json.JSONArray(notes.map { note ->
                org.json.JSONObject().put("start", note.wordStartOffset).put("end", note.wordEndOffset)
                    .put("color", String.format("#%06X", 0xFFFFFF and highlightColorFor(app.constants.ColorParser.from(note.highlightColorType.value))))
                    .put("line", note.markStyle == NoteEntity.STYLE_DRAW_LINE)
            })
            noteFlagDecorations.clear()
            noteFlagDecorations.addAll(notes)
            evaluateScript("window.wdHighlight && wdHighlight($marks)")
            refreshUi()
        }
    }

    /** The live notes and highlights of this book in chapter [href]. */
    private fun chapterNotes(href: String): List<NoteEntity> {
        val db = bookmarkDb() ?: return emptyList()
        val status = app.constants.DataStatus.NORMAL.value
        val ids = ArrayList<String>()
        val binder: com.squareup.sqldelight.db.SqlPreparedStatement.() -> Unit = {
            bindString(1, resourceId); bindString(2, href.substringBefore('#')); bindLong(3, status.toLong())
        }
        db.dao.driver.executeQuery(null, "SELECT dataId FROM Note WHERE resourceId = ? AND pagePath = ? AND dataStatus = ?", 3, binder)
            .use { cursor -> while (cursor.next()) cursor.getString(0)?.let(ids::add) }
        return ids.mapNotNull { app.tts4.SdkInitializer.api().getNote(it, status) }
    }
    fun resolveDecorationRect(decorationId: String, tappedRect: RectF?): RectF? = tappedRect
    var notePopup: Any? = null
    var noteEditor: Any? = null
    var offsetMapper: Any? = null
    var popupNoteText: String? = null
    fun formatQuote(quote: Any?): String = quote?.toString()?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
    var popupNoteId: String? = null
    var popupNoteRange: Any? = null
    var popupNoteLocator: Any? = null
    var popupHref: String = ""
    var popupIsNew: Boolean = false
    fun popupTopInsetPx(): Int = toolbarLayout?.takeIf { it.isToolbarVisible() }?.commTitleLayout?.height ?: 0
    /** Where a note popup points: the tap when there is one, else the top centre of [rect]. */
    fun computePopupAnchor(rect: Any?, x: Float?, y: Float?): PointF? =
        if (x != null && y != null) PointF(x, y) else (rect as? RectF)?.let { PointF(it.centerX(), it.top) }
    var isSearchOverlayOpen: Boolean = false
    fun recordJumpSource(source: String) { lastNavigationSource = source }
    var hideFirstFrameForSearch: Boolean = false
    var searchJumpGeneration: Int = 0
    var searchRetryCount: Int = 0
    var pendingSearchLocator: Any? = null
    var searchScrollRunnable: Runnable? = null
    var activeSession: Any? = null
    fun showDrmNotice(presentation: ReaderDrmPresentation) {
        showToast(presentation.message)
        if (!presentation.retryable) finish()
    }
    var pendingTurn: Any? = null
    var pendingTouch: Any? = null
    fun scrollPastPage() { goForward(null) }
    fun onScrollEdge(atEnd: Boolean) { if (atEnd) goForward(null) else spineItems().getOrNull(currentHrefIndex() - 1)?.let { restoreViewport(it.href.toString(), 1.0) } }
    internal var lastScan: ReaderPublicationProfileRescan? = null
    var currentProfile: Any? = null
    fun buildEventParams(bookId: Any?, kind: String): DiagnosticContext = eventContext(null, kind).copy(bookId = bookId?.toString() ?: this.bookId)
    internal fun dispatchAction(action: ReaderActionCallback) { runOnUiThread { action.invoke() } }
    fun applyLayoutUpdate(profile: Any?) { currentProfile = profile; navigator?.reload(); refreshUi() }
    fun reportJump(source: String) { AppLogger.log(TAG, "[READER] jump source=$source href=$currentHref") }
    fun setSearchMode(active: Boolean) { isSearchOverlayOpen = active; setReaderBarsVisible(!active) }
    /** Back from the search screen (a hit picked or none), the reader leaves search mode. */
    override fun onResume() {
        super.onResume()
        if (isSearchOverlayOpen) setSearchMode(false)
        // Back in the foreground, the page shows the chapter that reading aloud went on to meanwhile.
        if (pendingTtsFollow) { pendingTtsFollow = false; syncTtsChapter(currentTtsChapterIndex()) }
    }
    fun refreshSystemUi() = updateSystemBars(systemBarsMode())
    /** The reader shows its system bars only with the toolbar; TTS asks for them hidden. */
    fun systemBarsMode(): Boolean = isReaderToolbarVisible()
    fun onSelectionMenuShown() { selectionMenuRequested = false }
    var scopeConfirmLayout: app.reader.option.ScopeConfirmLayout? = null
    var targetChapterHref: String = ""
    var targetChapterStartPage: Int = 0
    var targetChapterPageCount: Int = 0
    var pullHintText: android.widget.TextView? = null
    var pullArrow: android.view.View? = null
    var isPullTriggered: Boolean = false
    fun reloadVoices(engine: Any?, attempts: Int) { pendingEngine = engine as? String; refreshTtsUi() }
    fun restoreViewport(primaryHref: Any?, progression: Any?): Boolean {
        val href = primaryHref as? String ?: return false
        currentProgression = (progression as? Number)?.toDouble() ?: currentProgression
        val publication = publication ?: return false
        val chapter = findChapter(publication, href) ?: return openLink(href, "restore_viewport")
        if (trialFeature().blockIfOutOfTrialRange(publication.readingOrder.indexOf(chapter), "restore_viewport")) return false
        val locator = publication.locatorFromLink(chapter)?.copyWithLocations(progression = currentProgression) ?: return false
        return (navigator?.goToLocator(locator, false) ?: false).also { if (it) hasRestoredState = true }
    }
    fun syncNotesInBackground() { lifecycleScope.launch { reloadNotes() } }
    fun refreshDecorations(href: String?) { refreshPageDecorations(href ?: currentHref) }
    fun loadTtsChapter(href: String) { findChapterByHref(publication ?: return, href)?.let { switchTtsChapter(spineItems().indexOf(it), null) } }
    var ttsNextChapterTarget: Int = 0
    var ttsEventSink: Any? = null
    fun resolvePlaybackLabel(href: String): String = titleFor(href).ifEmpty { bookTitle }
    fun goToLink(link: MatchGroup?, source: Any?) { link?.value?.let { openLink(it, source as? String ?: "link") } }
    var catalogList: ArrayList<com.pelnetec.talnenia.entity.BookCatalogEntity> = arrayListOf()
    val gestureRecorder = ReaderGestureRecorder(this)
    var isLongPressActive: Boolean = false
    var longPressPoint: Pair<Float, Float>? = null
    val selectionSession = SelectionSession()
    var presenter: Any? = null
    /** The first WebView under [root] that holds screen point ([x], [y]); any WebView when [x] is negative. */
    fun findWebViewAt(root: Any?, x: Float, y: Float): WebView? {
        val queue = ArrayDeque<View>()
        (root as? View)?.let(queue::addLast)
        val location = IntArray(2)
        while (queue.isNotEmpty()) {
            when (val view = queue.removeFirst()) {
                is WebView -> {
                    if (x < 0f) return view
                    view.getLocationOnScreen(location)
                    if (x >= location[0] && x < location[0] + view.width && y >= location[1] && y < location[1] + view.height) return view
                }
                is ViewGroup -> for (i in 0 until view.childCount) queue.addLast(view.getChildAt(i))
            }
        }
        return null
    }
    fun webViewTransform(decorView: View, view: WebView, density: Float): WebViewTransform? = null
    fun dismissPopups() { notePopup = null; popupNoteId = null; popupNoteText = null }
    fun selectionMenu(): SelectionMenu = SelectionMenu(this)
    var selectionWebView: WebView? = null
    var selectionAnchor: Any? = null
    fun clearSelectionMarks() { selectionAnchor = null; navigator?.clearSelection() }
    fun clearSelectionHandles() { selectionOverlay?.visibility = View.GONE }
    fun clearSelectionHighlight() { clearSelectionMarks() }
    var selectionOverlay: View? = null
    fun pauseAutoPaging() { handler.removeCallbacks(autoNextRunnable) }
    fun runScript(script: String) { lifecycleScope.launch { evaluateScript(script) } }
    var pageList: Any? = null
    fun consumeBackPress(): Boolean {
        val toolbar = toolbarLayout ?: return false
        if (!toolbar.isToolbarVisible()) return false
        toolbar.hideTools(null)
        return true
    }
    var interceptBack: Boolean = false
    fun cancelPendingUi() { handler.removeCallbacks(pendingUiRunnable); pendingUiScheduled = false; pendingUiRequest = null }
    var pendingUiRequest: Any? = null
    var pendingSaveRequest: Any? = null
    fun resetReaderUi() { dismissPopups(); cancelPendingUi(); setReaderBarsVisible(false) }
    fun persistReaderState() = rememberPosition()
    var ttsListenerRegistered: Boolean by this::listenerRegistered
    val ttsListener: Any? get() = ttsCallback
    /** The window of the page shown now as a bookmark position, or null before a chapter is shown. */
    internal fun computeBookmarkWindow(): ReadiumBookmarkPagePosition? {
        if (currentHref.isEmpty()) return null
        val text = extractText(currentHref)
        val start = ((currentProgression ?: 0.0) * text.length).toInt().coerceIn(0, text.length)
        val end = (start + BOOKMARK_WINDOW_CHARS).coerceAtMost(text.length)
        val summary = text.substring(start, end).trim().take(BOOKMARK_SUMMARY_CHARS)
        return ReadiumBookmarkPagePosition(currentHref, start, end, summary, currentPage.takeIf { it > 0 }, null, start, end)
    }
    /** The signed-in user's database (the page's notes are read from it), null when nobody is signed in. */
    private fun bookmarkDb(): account.store.UserDbHelper? = app.tts4.SdkInitializer.requireSdk().core.dbCache.currentUserDb()

    var bookmarkToggleInProgress: Boolean = false
    fun finishBookmarkToggle() { bookmarkToggleInProgress = false }
    internal suspend fun queryBookmark(position: ReadiumBookmarkPagePosition): kotlin.Result<Any?> = getBookmarkEntity(position)
    internal suspend fun deleteBookmark(position: ReadiumBookmarkPagePosition): Boolean = deleteCurrentPageBookmark(position)
    internal suspend fun addBookmark(position: ReadiumBookmarkPagePosition): Boolean = saveBookmark(position)
    fun refreshBookmarks(hrefs: List<String>, force: Boolean) { bookmarkPagePosition++; updateBookmarkMenu(this) }

    /** Adds the bookmark of the page shown, or removes it when there is one; [onDone] gets the change. */
    fun toggleBookmark(onDone: (SyncChangeKind) -> Unit) {
        if (bookmarkToggleInProgress) return
        bookmarkToggleInProgress = true
        lifecycleScope.launch {
            val position = withContext(Dispatchers.IO) { computeBookmarkWindow() }
            val existing = position?.let { queryBookmark(it) }
            val kind = when {
                position == null || existing == null || existing.isFailure -> SyncChangeKind.FAILED
                existing.getOrNull() != null -> if (deleteBookmark(position)) SyncChangeKind.DELETED else SyncChangeKind.FAILED
                else -> if (addBookmark(position)) SyncChangeKind.ADDED else SyncChangeKind.FAILED
            }
            logBookmarkToggle(kind.name.lowercase(), position, null, existing?.getOrNull() != null)
            if (kind != SyncChangeKind.FAILED && position != null) refreshBookmarks(listOf(position.href.substringBefore('#')), true)
            finishBookmarkToggle()
            onDone(kind)
        }
    }
    var seedChapterContent: Any? = null
    fun prepareChapterText(book: Any?, chapterHref: String, normalize: Boolean): String = extractText(chapterHref).let { if (normalize) normalizeSelectionText(it) else it }
    /** The contents entries that point into chapter [chapterHref]. */
    fun chapterEntries(book: Any?, chapterHref: String): List<ChapterItem> =
        publication?.manifest?.tocItems?.filter { it.href.toString().substringBefore('#') == chapterHref.substringBefore('#') }.orEmpty()
    fun markUserNavigation(source: String) { lastNavigationSource = source; isProgrammaticNavigation = false }
    var chapterSyncSuspended: Boolean = false
    fun shouldSkipChapterSync(): Boolean = chapterSyncSuspended || isModeSwitching
    fun updateCurrentHref(href: String) { currentHref = href }
    fun syncChapter(host: Any?, locator: Locator, reason: Any?, context: DiagnosticContext) {
        if (shouldSkipChapterSync()) return
        updateCurrentLocator(locator)
        refreshChapterTitle(this, locator, 0)
    }
    fun loadDecorationScript() { lifecycleScope.launch { DiagnosticsScriptLoader.decorationScript(this@ReadiumReaderActivity).invoke(this) .let { evaluateScript(it) } } }
    fun onNoteDecorationTapped(decorationId: Any?, rect: Any?, point: Any?, href: String) {
        popupNoteId = decorationId?.toString()
        popupHref = href
        popupIsNew = false
    }
    fun runBackgroundTask() { refreshUi() }
    var openDialog: Any? = null
    fun onDialogClosed() { openDialog = null }
    var isTocOpen: Boolean = false
    var tocDialog: Any? = null
    fun onTocDismissed() { isTocOpen = false; tocDialog = null }
    fun onSheetClosed() { catalogShowing = false; isPanelOpen = false; catalogDialog = null }
    var readerSession: Any? = null
    var navigatorFragment: Any? = null
    var stepIndicator: Any? = null
    fun cancelPendingHide() { pendingHideJob?.cancel(); pendingHideJob = null; handler.removeCallbacks(autoHideRunnable) }
    var overlayView: Any? = null
    fun onOverlayHidden() { isPanelOpen = false; refreshUi() }
    fun reanchorSelection() { if (selectionAnchor == null) navigator?.clearSelection() }
    var drmKey: Any? = null
    fun formatSnippetText(text: Any?): String = text?.toString()?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
    fun isNoteRefreshEnabled(): Boolean = !isTrialMode
    fun reloadNotes() { noteFlagDecorations.clear(); refreshUi() }
    var unassignedNotes: Any? = null
    fun refreshPagedDecorations() = refreshUi()
    fun renderScrollDecorations(hrefs: List<String>, force: Boolean) { if (force || currentHref.substringBefore('#') in hrefs) refreshUi() }
    var scrollState: Any? = null
    fun syncScrollDecorations(full: Boolean, animate: Boolean) = refreshUi()
    fun clearDecorations(context: DiagnosticContext, group: String, onDone: Any?) {
        AppLogger.log(TAG, "[READER] 清除装饰 group=$group book=${context.bookId}")
        if (group == "wd-notes" || group == "wd-note-flags") noteFlagDecorations.clear()
        refreshUi()
    }
    var readerDiagnostics: Any? = null
    var selectionRestoreJob: Job? = null
    /** [text] without its markup, or null when there is none. */
    fun resolveStrippedText(text: Any?): String? = text?.toString()?.let { Jsoup.parse(it).text() }?.takeIf { it.isNotEmpty() }
    /**
     * The text of [text] between [lineStart] and [contentStart]; with [dropUnpunctuatedPrefix] only
     * the part after the last sentence punctuation is kept. Null when nothing is left.
     */
    fun resolveContext(text: Any?, href: Any?, lineStart: Any?, contentStart: Any?, dropUnpunctuatedPrefix: Boolean): String? {
        val full = text as? String ?: return null
        val from = ((lineStart as? Number)?.toInt() ?: 0).coerceIn(0, full.length)
        val to = ((contentStart as? Number)?.toInt() ?: full.length).coerceIn(from, full.length)
        var context = full.substring(from, to)
        if (dropUnpunctuatedPrefix) {
            val cut = context.indexOfLast { it in SENTENCE_END }
            context = context.substring(cut + 1)
        }
        return context.trim().takeIf { it.isNotEmpty() }
    }
    var pageCountIndex: Int = 0
    var pageCountGeneration: Int = 0
    fun metricsContext(metricsSession: Any?, kind: String): DiagnosticContext = eventContext(metricsSession, kind)
    var metricsSession: Any? = null
    var chapterCharCounts: Any? = null
    fun updateScrollProgress(position: Any?) { (position as? Number)?.let { currentProgression = it.toDouble() } }
    fun reportProgress(kind: String, progress: Any?, title: Any?, href: Any?) {
        (progress as? Number)?.let { currentProgression = it.toDouble() }
        (href as? String)?.let { currentHref = it }
        updatePageInfo()
    }
    fun progressionOf(locator: Any?): Double? = (locator as? Locator)?.locations?.progression
    /** Takes the page count of each chapter and the start page that follows from them. */
    fun applyPageCounts(pageList: Any?, pageCounts: IntArray) {
        chapterPageCounts = pageCounts.copyOf()
        val starts = IntArray(pageCounts.size)
        for (i in 1 until pageCounts.size) starts[i] = starts[i - 1] + pageCounts[i - 1]
        pageTable.chapterStartPages = starts
        chapterStartPositions.value = starts
        updatePageInfo()
    }
    /** Up to [SNIPPET_CONTEXT_CHARS] characters of [text] around [startOffset], or null without text. */
    fun buildContextSnippet(text: Any?, href: String, startOffset: Int, before: Any?, preserveWhitespace: Boolean): String? {
        val full = text as? String ?: return null
        val start = startOffset.coerceIn(0, full.length)
        val snippet = full.substring((start - SNIPPET_CONTEXT_CHARS).coerceAtLeast(0), (start + SNIPPET_CONTEXT_CHARS).coerceAtMost(full.length))
        return (if (preserveWhitespace) snippet else formatSnippetText(snippet)).takeIf { it.isNotEmpty() }
    }
    fun cleanHighlightText(text: Any?): String? = formatSnippetText(text).takeIf { it.isNotEmpty() }
    var readiumHost: Any? = null
    fun isFlatReadMode(): Boolean = !isScrollMode()
    fun normalizeProbeText(text: Any?): String = normalizeForMatch(text?.toString().orEmpty())
    var currentPageIndex: Any? = null
    var pageCount: Any? = null
    var ttsScrollSkipStreak: Any? = null
    fun normalizeSearchText(text: String): String = normalizeKeyword(text)
    var pendingPageTurn: PageTurnTask? = null
    fun isTtsOverlayShowing(): Boolean = TtsUiCoordinator.state.value.isFullPlayerVisible
    var deferPageTurn: Boolean = false
    var ttsAutoTurn: Boolean = false
    var sentenceInProgress: Boolean = false
    fun isPageTurnBlocked(): Boolean = isModeSwitching || restoringPosition || isContentReloading
    fun setTtsHighlight(highlight: Any?) { if (highlight == null) ttsHighlightIndex = 0 }
    var pendingTurnToken: Long = 0L
    fun finishTurn(reason: String) { pendingPageTurn = null; deferPageTurn = false; AppLogger.log(TAG, "[READER] 翻页结束 reason=$reason") }
    var readerTracer: Any? = null
    var telemetryContext: Any? = null
    var lastProgression: Any? = null
    var sharedProgressSync: Any? = null
    var idleTracker: Any? = null
    /** Opens or closes the reader's [kind] panel ("chrome" for the toolbar, "catalog" for the contents). */
    fun panelAction(panelHost: Any?, kind: String) {
        isPanelOpen = !isPanelOpen
        when (kind) {
            "chrome" -> setReaderBarsVisible(isPanelOpen)
            "catalog" -> { catalogShowing = isPanelOpen; if (isPanelOpen) showCatalog() }
        }
    }
    var panelHost: Any? = null
    /** Runs when TTS has read to the end: the reader leaves TTS mode. */
    fun invokeAfterExit() = releaseTts()
    var progressSource: Any? = null
    fun currentProgressPercent(): Int = ((currentProgression ?: 0.0) * 100).toInt().coerceIn(0, 100)
    fun syncHostState() = refreshUi()
    fun handleHostAction() = refreshUi()
    fun restoreNavigator(navigator: Any?, animated: Boolean, location: Any?) {
        val restored = navigator as? ReaderNavigator ?: return
        bindNavigator(restored)
        (location as? Locator)?.let { restored.goToLocator(it, animated) }
    }
    var navigatorController: Any? = null
    fun dismissOverlays() { dismissPopups(); closeActivePanel("dismiss") }
    var pressBinder: Any? = null
    var chapterCues: Any? = null
    var bookInfoExtractor: Any? = null
    var readerPage: Any? = null
    fun hideChrome() = setReaderBarsVisible(false)
    fun openHref(href: String) { openLink(href, "open_href") }
    /** Shows the contents panel, open at the current chapter; closing it ends the panel action. */
    fun showCatalog() {
        refreshCatalog()
        setReaderBarsVisible(false)
        val panel = com.pelnetec.talnenia.ui.read.BookCatalogFragment2()
        panel.arguments = Bundle().apply { putString("arg_current_path", currentHref) }
        panel.dismissListener = DismissHandler(this, 4)
        panel.show(supportFragmentManager, CATALOG_TAG)
        catalogDialog = panel
    }
    fun refreshCatalog() { publication?.let { catalogItems = ArrayList(it.manifest.tocItems); catalogLoadFinished = true } }
    var actionMode: ActionMode? = null
    var selectionMenuRequested: Boolean = false
    fun onSelectionModeStarted() { selectionGuard.active = true; selectionSequence++ }
    fun updateSelectionUi() = refreshUi()
    fun onSelectionModeEnded() { selectionGuard.active = false; actionMode = null; selectionMenuRequested = false }
    var suppressSelectionRestore: Boolean = false
    var selectionToken: Long = 0L
    fun restoreSelectionState(token: Any?) { (token as? Long)?.let { selectionToken = it } }
    var lastScopeState: Any? = null
    var readerViewModel: Any? = null
    fun refreshTtsControls() = refreshTtsUi()
    var nativeTtsKey: Any? = null
    var lastMitTtsDecorations: Any? = null
    fun moveEndpoint(edge: ScrollEdge, point: Point2) = selectionDragState.offer(edge, point)
    fun commitEndpoint(edge: ScrollEdge, point: Point2) { selectionDragState.offer(edge, point); handleDragEndpoint() }
    var isPrepared: Any? = null
    var isOverlayShowing: Any? = null
    fun handleDrmFailure(session: Any?, reason: DiagnosticReason) {
        AppLogger.e(TAG, "[READER] DRM 失败 reason=$reason book=$bookId")
        showToast(R.string.data_exception_prompt)
        finish()
    }
    /** The colour of highlight [option] (NoteColors) on the reader's light or dark background. */
    fun highlightColorFor(option: ColorOption): Int =
        app.compat.AndroidUtils.getThemeColor(com.pelnetec.talnenia.constants.HighlightColorType.contentOf(option.value), !readerTheme.isDark)
    fun handleLocator(locator: Locator) = updateCurrentLocator(locator)
    fun prepareRefresh() { pageRefreshStamp = System.currentTimeMillis() }
    fun onRefreshDelayElapsed() = refreshUi()
    suspend fun awaitReaderReady(): Any? = navigator?.awaitReady()
    var voiceInstallDialog: Any? = null
    var toolbarPinned: Any? = null
    fun diagnosticState(): Map<String, Any?> = mapOf("href" to currentHref, "mode" to viewMode.serializedValue, "tts" to isTtsActive(), "trial" to isTrialMode)
    fun releaseAbandonedSession(session: Any?, reason: String) { AppLogger.log(TAG, "[READER] 放弃会话 reason=$reason") }
    fun handleDragEndpoint() { selectionDragState.consumePending() }
    var insetImageView: View? = null
    fun applyStatusBarInset(view: Any?, visible: Boolean, topInset: Int) { (view as? View)?.translationY = if (visible) topInset.toFloat() else 0f }
    fun refreshPageCount() { currentPageCount = chapterPageCounts.getOrElse(currentHrefIndex()) { 0 } }
    fun onPullBookmarkFailed() { isPullTriggered = false; showToast(R.string.data_exception_prompt) }
    fun buildMetricsContext(metricsSource: Any?, kind: String): DiagnosticContext = eventContext(metricsSource, kind)
    var metricsSource: Any? = null
    fun currentWebView(): WebView? = findWebViewAt(navigator?.contentView, -1f, -1f)
    var layoutProfile: Any? = null
    var chapterTextProvider: Any? = null
    var defaultFlowTarget: Any? = null
    fun applyLocator(locator: Any?) { (locator as? Locator)?.let(::updateCurrentLocator) }
    var traceSession: Any? = null
    fun updateCatalogState() { catalogPrepared = catalogItems.isNotEmpty() }
    var catalogPrepared: Boolean = false
    fun isSheetLayoutReady(): Boolean = contentView?.isLaidOut == true
    var sheetController: Any? = null
    var sheetConfig: Any? = null
    fun updateSheetPosition(locator: Any?) = applyLocator(locator)
    var catalogShowing: Boolean = false
    var catalogDialog: Any? = null
    fun highlightCatalogItem(locator: Any?): Int = (locator as? Locator)?.let { findChapterByHref(publication ?: return -1, it.href.toString())?.let(spineItems()::indexOf) } ?: -1
    var bookmarkRepository: Any? = null
    fun usesFragmentBookmarks(): Boolean = isScrollMode()
    fun isLatestSelection(token: Long): Boolean = token == selectionToken
    var pendingAnchor: Pair<String, Double?>? = null
    fun captureAnchor(): Pair<String, Double?> = currentHref to currentProgression
    var isRestoringAnchor: Boolean = false
    val fontFamily: String @JvmName("getFontFamilyValue") get() = Companion.fontFamily()
    fun lineHeight(): Float = readerPrefs()?.getFloat(KEY_LINE_HEIGHT, 1.5f) ?: 1.5f
    fun applyHighlights(publication: Any?, highlights: Any?) { this.highlights = highlights; refreshUi() }
    var highlights: Any? = null
    fun refreshOverlays() = refreshUi()
    suspend fun awaitLayout() { while (contentView?.isLaidOut != true && !isFinishing) kotlinx.coroutines.delay(16L) }
    fun restoreNativePosition() { if (currentHref.isNotEmpty()) openLink(currentHref, "restore") }
    fun restoreAnchor(anchor: Any?) {
        val (href, progression) = anchor as? Pair<*, *> ?: return
        (progression as? Double)?.let { currentProgression = it }
        (href as? String)?.let { openLink(it, "restore_anchor") }
    }
    fun showToolsFor(tag: Any?) { handler.removeCallbacks(autoHideRunnable); toolbarLayout?.showTools() }
    fun refreshTools() { toolbarLayout?.applyCapabilities(capabilitiesOf(this)) }
    val themeSwitcher: ReaderThemeSwitcher by lazy { ReaderThemeSwitcher(this, ReaderActivityCallbacks(this)) }
    fun openTtsPanel() {
        ttsPanelShown = true
        // A session that has ended (stopped or failed) is started again; the player opens once it runs. A running one of
        // this book (as from the home player's Original text) is joined, and goes on at the sentence read.
        if (!isTtsSessionActive() || ttsState() == PlayerState.ERROR) {
            startTts()
        } else {
            if (!ttsReady) joinTts()
            publishTtsUiState()
            overlayController.openFullPlayer()
        }
    }
    var sourceChineseVariant: Int? = null
    var displayChineseVariant: Int? = null
    /** Chapter [html] as shown: the book's script is the one detected in it, and it is converted only when the book's stored mode differs from that. */
    fun chineseShown(html: String): String {
        val detected = app.util9.ChineseConverter.detectVariant(html)
        if (sourceChineseVariant == null) sourceChineseVariant = detected
        val mode = displayChineseVariant
        return if (mode != null && mode != detected) app.util9.ChineseConverter.convert(mode, html) else html
    }
    suspend fun switchChineseVariant(current: Any?, next: Int, source: Any?) {
        displayChineseVariant = next
        if (sourceChineseVariant == null) sourceChineseVariant = current as? Int ?: 0
        ReaderSuspendTask(this, next).invoke(this)
        navigator?.reload()
    }
    var readerView: View? = null
    var isModeSwitching: Boolean = false
    var hasRestoredState: Boolean = false
    var rollbackAllowed: Boolean = false
    fun createDiagnosticContext(bookKey: Any?, actionId: String): DiagnosticContext =
        DiagnosticContext(operationId = actionId, bookId = bookKey?.toString() ?: bookId, mode = viewMode.serializedValue, source = "reader", generation = navigatorGeneration.toLong(), fileId = bookId)
    var sessionKey: Any? = null
    var layoutState: Any? = null
    val appService: ReaderModeTracker = ReaderModeTracker { resourceId }
    fun rejectRollback() { rollbackAllowed = false }
    fun scheduleRecreate(reason: Any?) { AppLogger.log(TAG, "[READER] recreate reason=$reason"); rememberPosition(); handler.post { if (!isFinishing) recreate() } }
    /** Switches between paged and scrolled reading, keeping the position. */
    fun switchReadingMode(mode: ReaderViewMode, cancelId: Any?) {
        if (mode == viewMode) return
        isModeSwitching = true
        viewMode = mode
        scheduleRecreate("mode_switch")
    }
    /** Opens the notes and bookmarks of this book. */
    fun showBookNote(fromSelection: Boolean) {
        val fragment = NoteMarkFragment()
        fragment.arguments = Bundle().apply {
            putString("ResourceId", resourceId)
            putInt("PathIndex", if (fromSelection) currentHrefIndex() else -1)
        }
        // A row's tap opens chapter [index] at the row's offset, as a note opened from the notes screen, and closes the panel.
        fragment.noteListener = object : com.pelnetec.talnenia.ui.read.LocationCallback {
            override fun onRangeSelected(text: String, index: Int, startOffset: Int, endOffset: Int) {
                spineItems().getOrNull(index)?.let { openAtTextOffset(it.href.toString(), startOffset) }
                fragment.hideWithAnimation()
            }
        }
        fragment.rxContext = ReaderActivityCallbacks(this)
        fragment.show(supportFragmentManager, "BookNoteAndMarkDialog")
    }
    var isChapterScope: Boolean = false
    var currentChapterIndex: Int? = null
    fun updateToolbarPageStateForCurrentChapter() { toolbarLayout?.setJumpTitle(jumpTitle(currentPage, currentHref)) }
    /** Jumps to chapter [chapterIndex] unless the trial ends before it. */
    fun jumpTo(chapterIndex: Any?, progression: Any?, seekBarPosition: Any?, content: String, cancelId: Any?) {
        val index = (chapterIndex as? Number)?.toInt() ?: return
        val chapter = spineItems().getOrNull(index) ?: return
        markUserNavigation("jump")
        openLink(chapter.href.toString(), "seekbar_drag")
    }
    var pageCountTable: Any? = null
    fun reportToolClick(tool: String) { AppLogger.log(TAG, "[READER] tool click=$tool book=$bookId") }
    var prefetchedTtsChapter: Int = 0
    var isPanelOpen: Boolean = false
    var activePanel: Boolean = false
    fun closeActivePanel(reason: String) { if (isPanelOpen) { isPanelOpen = false; toolbarLayout?.hideTools(null); (catalogDialog as? androidx.fragment.app.DialogFragment)?.dismissAllowingStateLoss() } }
    fun navigateToTtsChapter(chapterIndex: Int) { spineItems().getOrNull(chapterIndex)?.let { markTtsNavigation("tts_chapter"); awaitingTtsLanding = true; openLink(it.href.toString(), "tts_chapter") } }
    var ttsGeneration: Long = 0L
    fun resetTtsDecorations() { ttsHighlightIndex = 0; lastMitTtsDecorations = null }
    fun clearTtsHighlight() { ttsHighlightIndex = 0 }
    fun importedChapterCount(): Int = spineItems().size
    var prefetchJob: Job? = null
    var pendingPageHeadCarryOver: Boolean = false
    fun highlightTtsSentence(chapterIndex: Int, sentenceIndex: Int, offset: Int, follow: Boolean, range: Any?, source: Any?) {
        ttsHighlightIndex = sentenceIndex
        pendingTtsPosition = offset
        if (follow && !ttsFollowPending && chapterIndex != currentHrefIndex()) navigateToTtsChapter(chapterIndex)
    }
    /**
     * Highlights the sentence that [controller] is reading now, and marks it on the page ("wd-tts") once its
     * chapter has loaded; with no sentence read the mark goes. [follow] also moves to its chapter and turns the
     * page to its screen, unless the user has turned away from it ([ttsFollowPending], until it is on the page
     * shown again) or the full player covers the page.
     */
    fun syncTtsHighlight(controller: TtsPlaybackController, follow: Boolean) {
        highlightTtsSentence(controller.currentChapterIndex(), controller.currentSentenceIndex(), controller.sentenceStart(), follow, null, null)
        val navigator = navigator ?: return
        val chapter = spineItems().getOrNull(controller.currentChapterIndex())
        val sentence = controller.sentences.getOrNull(controller.currentSentenceIndex())
        val length = chapter?.let { chapterTextCache?.ensureLoaded(it.href.toString())?.length } ?: 0
        val tint = if (currentTheme().isDark) 0x80784223.toInt() else 0x80FED7AA.toInt()
        val decoration = if (chapter == null || sentence == null) null
            else passageDecoration("tts-sentence", chapter, sentence, controller.sentenceStart() / length.coerceAtLeast(1).toDouble(), ColorOverlayStyle2(tint))
        ttsPaintJob?.cancel()
        ttsPaintJob = lifecycleScope.launch {
            if (decoration == null) {
                navigator.applyDecorations(emptyList(), "wd-tts")
                return@launch
            }
            navigator.awaitReady()
            val page = (navigator as? WebPageNavigator)?.takeIf { follow && decoration.locator.href.toString() == currentHref.substringBefore('#') }
            val progression = decoration.locator.locations.progression ?: 0.0
            if (page != null && page.isOnScreen(progression)) ttsFollowPending = false
            else if (page != null && !ttsFollowPending && !isTtsOverlayShowing()) { awaitingTtsLanding = true; page.turnTo(progression) }
            paintTts(this@ReadiumReaderActivity, ++ttsGeneration, arrayListOf(decoration.id), navigator, arrayListOf(decoration))
        }
    }
    var ttsPaintJob: Job? = null

    /** Marks the search hit [hit] on the page of chapter [href] ("wd-search") once the page has loaded. */
    private fun markSearchHit(href: String, hit: NoteEntity) {
        val chapter = findChapter(publication ?: return, href) ?: return
        val text = extractText(href)
        val start = hit.wordStartOffset.coerceIn(0, text.length)
        val passage = text.substring(start, hit.wordEndOffset.coerceIn(start, text.length))
        val decoration = passageDecoration("search-hit-0", chapter, passage, start / text.length.coerceAtLeast(1).toDouble(), SearchHighlightStyle(1728023040)) ?: return
        searchHighlightJob?.cancel()
        searchHighlightJob = lifecycleScope.launch { navigator?.run { awaitReady(); applyDecorations(listOf(decoration), "wd-search") } }
    }

    /** A decoration [id] over [passage] of [chapter], which starts at [progression] (0..1) of the chapter. */
    private fun passageDecoration(id: String, chapter: ChapterItem, passage: String, progression: Double, style: app.navigator.DecorationStyle): app.navigator.Decoration? =
        publication?.locatorFromLink(chapter)?.let { app.navigator.Decoration(id, it.copy(locations = Locator.Locations(progression = progression), text = Locator.Text(highlight = passage)), style) }
    fun resetTtsChapterState() { ttsHighlightIndex = 0; ttsParagraphIndex = 0; pendingTtsPosition = 0; pendingPageHeadCarryOver = false }
    var nextChapterJob: Job? = null
    /** Ends TTS after [failure]; an unreadable chapter has had its tip already, any other failure tells so. */
    fun showPlaybackFailure(failure: PlaybackFailure) {
        if (failure != PlaybackFailure.CONTENT_UNAVAILABLE) ToastUtils.showShortToast(R.string.tts_playback_failed_tip)
        stopTts(failure)
    }
    var listenerRegistered: Boolean = false
    var ttsCallback: ReaderTtsListener? = null
    /**
     * Starts (for [ServiceStartMode.START_AND_BIND]) and binds the TTS media service, so playback
     * goes on in the background. Returns false when the service could not be bound.
     */
    fun startTtsService(mode: ServiceStartMode, reason: String): Boolean {
        if (mode == ServiceStartMode.UNBIND_ONLY) {
            releaseTtsService(null, reason)
            return false
        }
        val intent = Intent(this, TtsMediaService::class.java)
        if (mode == ServiceStartMode.START_AND_BIND) TtsServiceMonitor.startServiceIfAllowed(this)
        if (isTtsServiceBound || isTtsBindRequested) return true
        isTtsBindRequested = true
        val bound = runCatching { bindService(intent, ttsConnection, Context.BIND_AUTO_CREATE) }.getOrDefault(false)
        if (!bound) isTtsBindRequested = false
        AppLogger.log(TAG, "[READER] TTS 服务绑定 mode=$mode reason=$reason bound=$bound")
        return bound
    }
    var preferBindOnly: Boolean = false
    var ttsHostAttached: Boolean = false
    var sleepListener: Any? = null
    var ttsPending: Boolean = false
    var ttsIdle: Boolean = false
    var ttsActive: Boolean = false
    fun notifyChapterStart(chapterIndex: Int, automatic: Boolean) { pendingTtsChapterIndex = chapterIndex; if (!automatic) ttsNextChapterTarget = -1 }
    fun logTtsEvent(event: String) { AppLogger.log(TAG, "[READER] TTS $event book=$bookId") }
    fun setTtsForegroundState(state: Any?) { ttsHostAttached = state != null }
    var readerOverlay: Any? = null
    var landingRetryCount: Any? = null
    var ttsStateToken: Long = 0L
    fun handleTtsFailure(reason: String) { AppLogger.w(TAG, "[READER] TTS 失败 reason=$reason"); releaseTts() }
    var ttsHighlightIndex: Int = 0
    var decorations: Any? = null
    var ttsRestartPending: Boolean = false
    var ttsParagraphIndex: Int = 0
    fun clearTtsQueue() { ttsNextChapterTarget = -1; prefetchedTtsChapter = -1; prefetchJob?.cancel(); prefetchJob = null }
    fun resetTtsSession() { clearTtsQueue(); resetTtsChapterState(); ttsRestored = false }
    fun releaseTtsService(connection: Any?, reason: String) {
        if (isTtsServiceBound || isTtsBindRequested) runCatching { unbindService(ttsConnection) }
        ttsService = null
        isTtsServiceBound = false
        isTtsBindRequested = false
        AppLogger.log(TAG, "[READER] TTS 服务释放 reason=$reason")
    }
    fun onTtsStopped() { ttsActive = false; ttsPanelShown = false; refreshTtsUi() }
    var ttsPanelShown: Boolean = false
    fun updateTtsPanel() { refreshTtsUi(); publishTtsUiState() }
    /** The sleep timer's remaining time, as the TTS panel over this reader shows it. */
    var sleepTimerLabel: String? = null
    /** Opens ([visible]) or closes the voice list of the TTS player shown over this reader. */
    fun showVoicePanel(visible: Boolean) = overlayController.showVoicePanel(visible)
    fun renderTtsState(state: PlayerState) { ttsActive = state != PlayerState.IDLE; ttsIdle = state == PlayerState.IDLE; isTtsPaused = state == PlayerState.PAUSED; refreshTtsUi() }
    var updatingDialog: Any? = null
    fun showBookUpdateDialog(pendingTask: Any?, force: Boolean) { AppLogger.log(TAG, "[READER] 书籍有更新 force=$force") }
    /** Keeps the position shown; one that the user turns to while this book is read aloud holds the page's following ([followTtsSentence]). */
    fun rememberLocator(locator: Any) {
        (locator as? Locator)?.let(::updateCurrentLocator)
        if (!awaitingTtsLanding && isTtsSessionActive()) followTtsSentence(TtsSingleton.requireInstance())
        awaitingTtsLanding = false
    }
    fun prepareCopyText(text: String): String = normalizeSelectionText(text)
    fun onTextCopied() { navigator?.clearSelection() }
    var navigatorHost: Any? = null
    var pageTurnTracker: Any? = null
    fun traceId(sequence: Any?, kind: String): String = "$kind-$sequence"
    var customSelection: Any? = null
    fun clearCustomSelection(notify: Boolean) { customSelection = null; if (notify) refreshSelectionUi() }
    fun refreshSelectionUi() = refreshUi()
    var restoringPosition: Boolean = false
    var restoreTarget: Any? = null
    var chapterChanged: Boolean = false
    /** Keeps the current chapter and progression, on this device and as the book's position, so the next open starts there. */
    fun rememberPosition() {
        if (bookId.isEmpty() || currentHref.isEmpty()) return
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
            .putString(KEY_HREF_PREFIX + bookId, currentHref)
            .putFloat(KEY_PROGRESSION_PREFIX + bookId, (currentProgression ?: 0.0).toFloat())
            .apply()
        val publication = publication ?: return
        findChapter(publication, currentHref)?.let(publication::locatorFromLink)
            ?.let { saveProgress(currentHref, it.copyWithLocations(progression = currentProgression)) }
    }
    /** Takes the place shown; the bookmark icon then shows whether that page has a bookmark (an older check's answer is dropped). */
    fun updateCurrentLocator(locator: Locator) {
        currentHref = locator.href.toString(); currentProgression = locator.locations.progression; rollbackAllowed = true
        val requestTime = ++bookmarkRequestTime
        lifecycleScope.launch { val found = withContext(Dispatchers.IO) { computeBookmarkWindow() }?.let { findBookmarkEntity(it) } != null; if (requestTime == bookmarkRequestTime) applyToggle(found) }
    }
    fun refreshProgress(save: Boolean) { if (save) rememberPosition(); refreshUi() }
    var currentProgression: Double? = null
    var currentPage: Int = 0
    var currentPageCount: Int = 0
    fun updatePageInfo() { refreshPageCount(); updateToolbarPageStateForCurrentChapter() }
    fun pageCountsFor(publication: Any?): IntArray? = chapterPageCounts.takeIf { it.isNotEmpty() && publication === this.publication }
    fun ensurePageCounts(publication: Any?) { if (chapterPageCounts.size != spineItems().size) chapterPageCounts = IntArray(spineItems().size) }
    var layoutKey: Any? = null
    fun onPageCountsChanged(publication: Any?, counts: Any?) { (counts as? IntArray)?.let { applyPageCounts(publication, it) } }
    /**
     * Opens the table viewer on table [index] (in page order) of chapter [href], with the chapter's
     * own styles; nothing opens when the chapter has no such table.
     */
    fun openTableViewer(href: String, index: Int) {
        if (isFinishing || isDestroyed) return
        val doc = readResourceBytes(href)?.let { Jsoup.parse(String(it, Charsets.UTF_8)) } ?: return
        val table = doc.select("table").getOrNull(index)
        if (table == null) {
            AppLogger.w(TAG, "[READER] 表格提取失败 href=$href index=$index")
            return
        }
        val headStyles = ArrayList(doc.head().select("style").map { it.outerHtml() })
        val intent = Intent(this, TableViewerActivity::class.java)
        intent.putExtra("tableHtml", table.outerHtml())
        intent.putStringArrayListExtra("headStyles", headStyles)
        intent.putExtra("resourceId", resourceId)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_scale_alpha_in, R.anim.anim_normal)
    }

    /** Opens the full-size image viewer on image [src] of chapter [href], copied out of the book. */
    fun openImageViewer(href: String, src: String) {
        if (isFinishing || isDestroyed) return
        val path = Uri.parse("file:///" + href.substringBefore('#')).buildUpon().build().let {
            java.net.URI(it.toString()).resolve(src).path.trimStart('/')
        }
        val bytes = readResourceBytes(path) ?: return
        val file = java.io.File(cacheDir, "reader-image-" + path.hashCode().toUInt() + "." + path.substringAfterLast('.', "img"))
        file.writeBytes(bytes)
        startActivity(Intent(this, com.pelnetec.talnenia.ui.read.ImageFullSizeActivity::class.java).putExtra("imageUrl", file.path))
    }

    /** Opens chapter [href] at character [offset] of its text (a note's or a search hit's place). */
    fun openAtTextOffset(href: String, offset: Int): Boolean {
        val length = extractText(href).length
        return restoreViewport(href, if (length > 0) offset.coerceIn(0, length).toDouble() / length else 0.0)
    }
    /** Follows a chapter the navigator shows: the toolbar's title and chapter slider move to it. */
    fun onHrefShown(href: String) {
        currentHref = href
        currentChapterIndex = currentHrefIndex()
        toolbarLayout?.optionScopeLayout?.seekBar?.progress = currentHrefIndex().coerceAtLeast(0)
        refreshChapterTitle(this, null, 0)
        refreshUi()
    }
    fun recordVisit(source: String, title: Any?, progress: Any?, href: String) { AppLogger.log(TAG, "[READER] visit source=$source href=$href") }
    fun progressFor(locator: Locator): Double = locator.locations.totalProgression ?: locator.locations.progression ?: 0.0
    fun updateLocatorUi(locator: Locator) { updateCurrentLocator(locator); refreshUi() }
    fun refreshSearchHits(locator: Locator) { if (isSearchOverlayOpen) refreshResults() }
    fun reinjectScripts() { loadDecorationScript() }
    fun refreshPageMarks() = updateBookmarkMenu(this)
    fun onLocatorSettled(locator: Locator) { updateCurrentLocator(locator); rememberPosition() }
    fun refreshFeatureHints() = refreshTools()
    var awaitingTtsLanding: Boolean = false
    var ttsSettlePending: Boolean = false
    fun updateFloatingUi(close: Boolean) { if (close) dismissPopups() }
    fun followTtsSentence(player: Any?) { if (!isFollowSuspended()) ttsFollowPending = player != null }
    fun setPendingTtsJump(target: Any?) { pendingLocatorJump = target != null }
    var ttsFollowPaused: Boolean = false
    var ttsUserScrolled: Boolean = false
    fun syncTtsFollow(player: Any?, force: Boolean) { if (force || !isFollowSuspended()) (player as? TtsPlaybackController)?.let(::syncToTtsPosition) }
    fun logReaderEvent(event: String, detail: String) { AppLogger.log(TAG, "[READER] $event $detail") }
    var ttsCarryOverHref: String? = null
    var ttsFollowEnabled: Boolean = false
    fun isFollowSuspended(): Boolean = ttsFollowPaused || ttsUserScrolled
    var ttsLandingHref: String? = null
    var selectedVerse: String? = null
    var selectedVerseBookId: String? = null
    var selectionPrefixText: Any? = null
    var selectionSuffixText: Any? = null
    fun diagnosticContext(session: Any?, action: String): DiagnosticContext = eventContext(session, action)
    var diagnosticSession: Any? = null
    var selectionController = readerconfig.ReadiumSelectionController()
    /**
     * Saves the selection (or the note [entity] when given) as a highlight of [color] drawn as
     * [lineType] (0 a mark, 1 a line), then ends the selection and redraws the page's highlights.
     * Runs off the main thread (ReadiumSelectionHandler launches it on the background dispatcher).
     */
    fun applySelectionColor(entity: NoteEntity?, color: ColorOption, lineType: Int, readerContext: Any?, restoreSelection: Boolean, webView: Any?) {
        val note = entity ?: selectionNote() ?: return
        note.highlightColorType = com.pelnetec.talnenia.constants.HighlightColorType.contentOf(color.value)
        note.markStyle = lineType
        val saved = runCatching { app.tts4.SdkInitializer.repository().saveNote(note) }
            .onFailure { AppLogger.e(TAG, "[READER] 保存划线失败: $it") }.getOrDefault(false)
        runOnUiThread {
            if (!restoreSelection) endPageSelection()
            if (saved) refreshPageDecorations(note.pagePath)
        }
    }

    /** The selection the page reported: its chapter, text and character range in the chapter's text. */
    private var pageSelection: Triple<String, String, IntRange>? = null

    /** Takes the page's selection ([text] from [start] to [end] in chapter [href]); an empty one ends it. */
    fun onPageSelection(href: String, text: String, start: Int, end: Int) {
        if (text.isBlank() || start < 0 || end <= start) {
            pageSelection = null
            selectionState.isSelecting = false
            textActionLayout?.visibility = View.GONE
            actionMode?.finish()
            return
        }
        pageSelection = Triple(href, text, start until end)
        selectedText = text
        selectionState.isSelecting = true
        selectionState.isCancelled = false
        if (actionMode == null) startActionMode(ReaderActionModeCallback(this))
        selectionMenuLayout().visibility = View.VISIBLE
    }

    /** The selection's menu: a colour for each highlight colour, and a note. */
    private fun selectionMenuLayout(): readeroption.TextActionLayout = textActionLayout ?: readeroption.TextActionLayout(this).also { menu ->
        val handler = ReadiumSelectionHandler(this)
        for (color in ColorOption.values()) {
            menu.colorGroup.addView(TextView(this).apply {
                text = color.value
                tag = color
                setBackgroundColor(highlightColorFor(color))
                setPadding(24, 16, 24, 16)
                setOnClickListener { handler.onSelectionColor(color, null) }
            })
        }
        menu.iconGroup.addView(TextView(this).apply {
            setText(R.string.selection_write_note)
            setPadding(24, 16, 24, 16)
            setOnClickListener { writeSelectionNote() }
        })
        menu.iconGroup.addView(TextView(this).apply {
            setText(R.string.share)
            setPadding(24, 16, 24, 16)
            setOnClickListener { shareSelectionQuote() }
        })
        menu.closeButton.setImageResource(R.drawable.ic_tts_close_x)
        menu.closeButton.setOnClickListener { endPageSelection() }
        contentView?.addView(menu, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM))
        textActionLayout = menu
    }

    /** A new note over the page's selection, or null without one. */
    private fun selectionNote(): NoteEntity? {
        val (href, text, range) = pageSelection ?: return null
        return NoteEntity().apply {
            dataId = ""
            resourceId = this@ReadiumReaderActivity.resourceId
            pagePath = href
            filePosition = hrefIndex().indexOf(href.substringBefore('#')).coerceAtLeast(0)
            tocTitle = titleFor(href)
            summary = normalizeSelectionText(text)
            wordStartOffset = range.first
            wordEndOffset = range.last + 1
        }
    }

    /** Opens the note editor on the selection; the saved note is drawn on the page. */
    fun writeSelectionNote() {
        val note = selectionNote() ?: return
        endPageSelection()
        utils.AppUtils.startNoteEdit(this, note, app.booknote.BookActionListener { refreshPageDecorations(it.pagePath) })
    }

    /** Opens the quote card editor on the selection, to make an image of it and share it. */
    fun shareSelectionQuote() {
        val (_, text, _) = pageSelection ?: return
        endPageSelection()
        startActivity(
            Intent(this, com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity::class.java)
                .putExtra("quote_share.text", normalizeSelectionText(text))
                .putExtra("quote_share.resource_id", resourceId)
                .putExtra("quote_share.book_title", bookTitle)
                .putExtra("quote_share.product_id", if (productId > 0L) productId else trialProductId)
                .putExtra("quote_share.session_id", java.util.UUID.randomUUID().toString())
                .putExtra("extra_reader_background_theme", backgroundTheme.storageValue)
        )
    }

    /** Ends the page's selection and hides its menu. */
    fun endPageSelection() {
        onPageSelection(currentHref, "", -1, -1)
        navigator?.clearSelection()
    }
    fun prepareText(mapper: Any?, href: String, normalize: Boolean): String = prepareChapterText(null, href, normalize)
    var mCurrentSelectedText: Any? = null
    var bookContent: Any? = null
    var ttsRestored: Boolean = false
    var noteRestored: Boolean = false
    fun buildLocator(base: Locator, chapterContent: Any, matchStart: Int, pagePath: String): Locator = base
    fun reportRestoreFailure(reason: String) { AppLogger.w(TAG, "[READER] 恢复位置失败 reason=$reason") }
    var pendingTag: Int? = null
    fun pageHrefs(): List<String> = hrefIndex()
    /** Stores [session], the book's position (a BookMeta), as not yet uploaded (DispatchingFunction kind 23); false when nobody is signed in. */
    fun persistProgress(session: Any?, isTrial: Boolean, overallProgress: Int?, onDone: Any?): Boolean {
        val db = bookmarkDb() ?: return false
        app.login.DispatchingFunction(23, session).invoke(db)
        (onDone as? () -> Unit)?.invoke()
        return true
    }
    fun performRefresh(reason: String, timestampMs: Long) { if (timestampMs >= pageRefreshStamp) { pageRefreshStamp = timestampMs; refreshUi() } }
    var latestRefreshMs: Any? = null
    fun logRefreshResult(source: String, state: String, summary: Any?, timestampMs: Long) { AppLogger.log(TAG, "[READER] refresh source=$source state=$state time=$timestampMs") }
    /** The normalized [context] of a search hit in [content] at [startIndex], before it or after it. */
    fun normalizeFor(content: String, leftText: Any?, startIndex: Int, context: String, before: Boolean): String? {
        val normalized = normalizeKeyword(context).trim()
        if (normalized.isEmpty() || startIndex !in 0..content.length) return null
        return if (before) normalized.takeLast(SNIPPET_CONTEXT_CHARS) else normalized.take(SNIPPET_CONTEXT_CHARS)
    }
    var chapterRef: Any? = null
    fun normalizeSimple(text: String): String = normalizeForMatch(text)
    var stagedReadyIndex: Int? = null
    var stagedEpoch: Int? = null
    var pageState: Any? = null
    var isRestoreOnNavigate: Boolean = false
    var pageNavigator: Any? = null
    var selectionRect: Long = 0L
    var lastTouchX: Float = 0f
    var lastTouchY: Float = 0f
    fun resetSelectionTouch() { lastTouchX = 0f; lastTouchY = 0f; isLongPressActive = false; longPressPoint = null }
    fun findTargetView(rootView: Any?, x: Any?, y: Any?): WebView? = findWebViewAt(rootView, (x as? Number)?.toFloat() ?: -1f, (y as? Number)?.toFloat() ?: -1f)
    fun handleNoteHitResult(result: String?, x: Float, y: Float) { if (!result.isNullOrEmpty()) { popupNoteId = result; lastTouchX = x; lastTouchY = y } }
    fun positionFor(href: String, progression: Any?): Locator? = publication?.let { p -> findChapterByHref(p, href)?.let(p::locatorFromLink) }
    fun resolvePageText(evaluator: Any?, location: String): String? = extractText(location).takeIf { it.isNotEmpty() }
    fun chapterLookup(): Map<String, Int> = hrefIndex().withIndex().associate { it.value to it.index }
    fun showTrialEnd() = trialFeature().showTrialEndDialog()
    /** The TTS settings of the shared player, or this app's saved ones before a player exists. */
    fun ttsSettings(): TtsSettings = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else TtsSettings(applicationContext)
    var ttsMarker: Any? = null
    var pendingTtsPosition: Int = 0
    var isContentReloading: Boolean = false
    suspend fun awaitContentReload(reason: String) { while (isContentReloading && !isFinishing) kotlinx.coroutines.delay(16L) }
    var isTtsPaused: Boolean = false
    var isTtsInterrupted: Boolean = false
    fun syncTtsChapter(chapterIndex: Int) { if (chapterIndex != currentHrefIndex()) navigateToTtsChapter(chapterIndex) }
    fun markTtsAction(action: String) = markTtsNavigation(action)
    suspend fun awaitReady(reason: String) { navigator?.awaitReady() }
    fun setTargetHref(href: String) { targetChapterHref = href }
    fun startNavigation(href: String) { targetChapterHref = href; isProgrammaticNavigation = true }
    fun canReuseChapters(): Boolean = publication != null && !isContentReloading
    /** The chapters the page view has laid out: the one shown. */
    val viewportState: ViewportState get() = ViewportState(ViewportState.Snapshot(listOf(ViewportState.Slice(currentHref.substringBefore('#')))))
    class ViewportState(val snapshot: Snapshot?) {
        class Snapshot(val slices: List<Slice>)
        class Slice(val href: String)
    }
    var pendingChapterIndex: Int = 0
    var ttsFollowRunnable: Runnable? = null
    suspend fun awaitChapterSwitch(reason: String) { while (isModeSwitching && !isFinishing) kotlinx.coroutines.delay(16L) }
    var isTtsFollowPaused: Boolean
        get() = ttsFollowPaused
        @JvmName("setIsTtsFollowPaused") set(value) { ttsFollowPaused = value }
    var isTtsScrollPending: Boolean = false
    fun focusWebView(chapterIndex: Int, requestFocus: Boolean) { if (requestFocus) currentWebView()?.requestFocus() }
    fun markTtsNavigation(source: String) { lastNavigationSource = source; isProgrammaticNavigation = true }
    fun scrollToHref(href: String) { openLink(href, "scroll_to_href") }
    fun refreshScrollAnchor(reason: String) { rememberPosition() }
    var pendingTtsChapterIndex: Int = 0
    var chapterListController: ChapterListController? = null
    var pendingTtsPaintGeneration: Long = 0L
    var pendingTtsPaintPageIds: ArrayList<Any?> = ArrayList()
    fun awaitTtsPaint(paintGeneration: Long, pageIds: ArrayList<Any?>) { pendingTtsPaintGeneration = paintGeneration; pendingTtsPaintPageIds = pageIds }
    var pendingLocatorText: String? = null
    var publicationProfile: Any? = null
    var speechServiceHub: Any? = null
    var isReaderClosing: Boolean = false
    var needFollowPending: Boolean = false
    var lastChapterPage: Int = 0
    fun onTtsBindingLost(reason: String) { isTtsServiceBound = false; isTtsBindRequested = false; AppLogger.w(TAG, "[READER] TTS 服务断开 reason=$reason") }
    var isTtsServiceBound: Boolean = false
    var isTtsBindRequested: Boolean = false
    fun onTtsServiceReady(reason: String) { isTtsServiceBound = true; isTtsBindRequested = false; publishTtsUiState() }
    fun updateTtsServiceMode(mode: ServiceStartMode, reason: String) {
        when (mode) {
            ServiceStartMode.UNBIND_ONLY -> releaseTtsService(null, reason)
            ServiceStartMode.START_AND_BIND -> startTtsService(mode, reason)
            else -> Unit
        }
    }
    fun isTtsSentenceOnPage(playback: Any?): Boolean = (playback as? TtsPlaybackController)?.currentChapterIndex() == currentHrefIndex()
    var isProgrammaticNavigation: Boolean = false
    var isTtsSettleSuspended: Boolean = false
    fun syncTtsSentence(playback: Any, force: Boolean) = syncTtsFollow(playback, force)
    fun refreshVoiceOptions() = refreshTtsUi()
    fun traceNoteWindow(event: String, state: String, window: Any?, timestamp: Long) { AppLogger.log(TAG, "[READER] note window event=$event state=$state time=$timestamp") }
    fun normalizeContext(text: Any?): String = normalizeSelectionText(text)
    /** Shows the system bars while [mode] is true (the toolbar is up), hides them otherwise. */
    fun updateSystemBars(mode: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (mode) controller.show(WindowInsetsCompat.Type.systemBars()) else controller.hide(WindowInsetsCompat.Type.systemBars())
    }
    fun restoreSystemBars(mode: Boolean) = updateSystemBars(mode)

    /** How a bookmark change ended. */
    enum class SyncChangeKind { ADDED, DELETED, FAILED }

    /** How a change of the reader state ended. */
    enum class ChangeResult { ADDED, DELETED, FAILED }

    /** Where TTS scrolls to when a sentence starts. */
    enum class SentenceScrollMode { DEFAULT, PAGE_HEAD_CARRY_OVER }

    /** The trial terms of the open book, as the TTS and catalog callers read them. */
    class TrialViewModel(private val feature: BookReadTrialFeature) {
        val isTrial: Boolean get() = feature.isTrial

        /** The last chapter a trial may show, or -1 when there is no limit. */
        val lastVisibleChapter: Int get() = if (feature.isTrial) feature.trialBoundary else -1
        val trialChapterBoundary: Int get() = lastVisibleChapter
        val trialBoundaryIndex: Int get() = lastVisibleChapter
        val trialChapterLimit: Int get() = lastVisibleChapter

        /** TTS speed set for the reader. */
        val speed: Float get() = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings.speed else 1f

        fun showTrialEndPrompt() = feature.showTrialEndDialog()
        fun open() = feature.showTrialEndDialog()
    }

    /** Start pages of the chapters, in book order. */
    class PageTable(var chapterStartPages: IntArray = IntArray(0))

    /** A trace id of one reader gesture or action. */
    data class TraceId(val generation: Int, val kind: String)

    class ReaderConfig(val pageProgressEnabled: Boolean)
    class ViewportConfig(val requiresText: Boolean)
    class Flag(@JvmField var active: Boolean = false)
    class GestureFlag(var isActive: Boolean = false)

    /** Shows and hides the reader chrome (toolbar and TTS entry). */
    class ReaderChrome(private val activity: ReadiumReaderActivity) {
        fun setVisible(visible: Boolean, animate: Boolean) = activity.setReaderBarsVisible(visible)
        fun setChromeVisible(visible: Boolean, animate: Boolean) = activity.setReaderBarsVisible(visible)
        fun setActive(active: Boolean, animate: Boolean) {
            activity.toolbarLayout?.ttsImageView?.isSelected = active
        }
    }

    /** Runs the newest save of each key after the position has been still for a moment. */
    class ProgressSaver(private val handler: Handler) {
        private val pending = HashMap<String, Runnable>()
        fun schedule(key: String, block: () -> Unit) {
            pending.remove(key)?.let(handler::removeCallbacks)
            val runnable = Runnable { pending.remove(key); block() }
            pending[key] = runnable
            handler.postDelayed(runnable, 500L)
        }
    }

    /** The text-selection menu of the reader. */
    class SelectionMenu(private val activity: ReadiumReaderActivity) {
        fun hide() {
            activity.selectionMenuView?.visibility = View.GONE
            activity.selectionMenuRequested = false
        }
    }

    /** Lays the overlay image out again after the toolbar moved. */
    class OverlayHelper(private val activity: ReadiumReaderActivity) {
        fun updateLayout() {
            activity.imageView?.let(activity::positionImageView)
        }
    }

    /** Holds the newest selection endpoint drag until the page applies it. */
    class SelectionDragState {
        private var pending: Pair<Any?, Any?>? = null
        fun offer(endpoint: Any?, position: Any?) { pending = endpoint to position }
        fun consumePending(): Pair<Any?, Any?>? = pending.also { pending = null }
    }

    companion object {
        private const val TAG = "ReadiumReaderActivity"
        private const val PREFS = "readium_reader"
        /** The font panel's reading layout (1 scroll, else paged), in the app config. */
        private const val KEY_VIEW_MODE = "BookReadingLayout"
        private const val KEY_FONT_SIZE = "BookTextLevel"
        private const val CATALOG_TAG = "BookCatalogDialog"
        private const val KEY_FONT_FAMILY = "BookTextFont"
        private const val KEY_LINE_HEIGHT = "line_height"
        private const val KEY_HREF_PREFIX = "href_"
        private const val KEY_PROGRESSION_PREFIX = "progression_"
        private const val BOOKMARK_WINDOW_CHARS = 200
        private const val BOOKMARK_SUMMARY_CHARS = 80
        private const val SNIPPET_CONTEXT_CHARS = 40
        private const val SENTENCE_END = "。！？!?.；;"

        /** The application context, kept from the first reader created, for the reader settings. */
        @Volatile
        private var appContext: Context? = null

        private fun readerPrefs(): SharedPreferences? = appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        const val EXTRA_BOOK_FILE_PATH = "BookFilePath"
        const val EXTRA_BOOK_ID = "BookId"
        const val EXTRA_RESOURCE_ID = "ResourceId"
        const val EXTRA_OPEN_REQUESTED_AT_MS = "OpenRequestedAtMs"
        const val EXTRA_NOTE_ENTITY = "NoteEntity"
        const val EXTRA_IS_TRIAL_MODE = "IsTrialMode"
        const val EXTRA_TRIAL_PRODUCT_ID = "TrialProductId"
        const val EXTRA_TRIAL_BOOK_TITLE = "TrialBookTitle"
        const val EXTRA_TRIAL_BOOK_COVER = "TrialBookCover"
        const val EXTRA_TRIAL_BOOK_AUTHOR = "TrialBookAuthor"
        const val EXTRA_OPEN_OPERATION_ID = "DiagnosticOpenOperationId"

        /** Key sets read by the reader's callbacks; reading one also loads this class. */
        @JvmField val SHARED_SET: Set<String> = setOf(EXTRA_BOOK_ID, EXTRA_RESOURCE_ID)
        @JvmField val SHARED_KEYS: Set<String> = SHARED_SET
        @JvmField val CONSTANT_SET: Set<String> = setOf(EXTRA_BOOK_FILE_PATH, EXTRA_BOOK_ID, EXTRA_RESOURCE_ID)
        @JvmField val KNOWN_KEYS: Set<String> = setOf(
            EXTRA_BOOK_FILE_PATH, EXTRA_BOOK_ID, EXTRA_RESOURCE_ID, EXTRA_OPEN_REQUESTED_AT_MS, EXTRA_NOTE_ENTITY,
            EXTRA_IS_TRIAL_MODE, EXTRA_TRIAL_PRODUCT_ID, EXTRA_TRIAL_BOOK_TITLE, EXTRA_TRIAL_BOOK_COVER,
            EXTRA_TRIAL_BOOK_AUTHOR, EXTRA_OPEN_OPERATION_ID,
        )
        @JvmField val READER_SET: Set<String> = KNOWN_KEYS
        @JvmField val REGISTERED_KEYS: Set<String> = KNOWN_KEYS
        @JvmField val trackedKeys: Set<String> = KNOWN_KEYS
        @JvmField val activeKeys: Set<String> = SHARED_SET
        @JvmField val sessionKeys: Set<String> = SHARED_SET
        @JvmField val stageKeys: Set<String> = SHARED_SET

        /** Resource ids of the books open in a reader now. */
        @JvmField val openResources: MutableSet<String> = java.util.Collections.synchronizedSet(LinkedHashSet())

        /** Opens [bookFilePath] (book [bookId], store resource [resourceId]) in the reader, at [noteEntity] when given. */
        @JvmStatic
        fun start(
            context: Context,
            bookFilePath: String,
            bookId: String,
            resourceId: String,
            noteEntity: String? = null,
            session: ReaderOpenTracker? = null,
        ) {
            val intent = createReaderIntent(context, bookFilePath, bookId, resourceId)
            if (noteEntity != null) intent.putExtra(EXTRA_NOTE_ENTITY, noteEntity)
            PresentationLauncher.startPresentation(context, intent, session)
        }

        /** Opens a fully licensed book in the reader; [openCallback] follows the open for diagnostics. */
        @JvmStatic
        fun openReader(
            context: Context,
            bookFilePath: String,
            bookId: String,
            resourceId: String,
            openCallback: ReaderOpenTracker?,
        ) {
            PresentationLauncher.startPresentation(context, createReaderIntent(context, bookFilePath, bookId, resourceId), openCallback)
        }

        @JvmStatic
        fun createReaderIntent(context: Context, bookFilePath: String, bookId: String, resourceId: String): Intent =
            Intent(context, ReadiumReaderActivity::class.java)
                .putExtra(EXTRA_BOOK_FILE_PATH, bookFilePath)
                .putExtra(EXTRA_BOOK_ID, bookId)
                .putExtra(EXTRA_RESOURCE_ID, resourceId)
                .putExtra(EXTRA_OPEN_REQUESTED_AT_MS, System.currentTimeMillis())

        /** The state of the shared TTS player, IDLE when none was made. */
        @JvmStatic
        fun ttsState(): PlayerState = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().state.value else PlayerState.IDLE
        @JvmStatic
        fun currentTtsState(): PlayerState = ttsState()
        @JvmStatic
        fun currentPlaybackState(): PlayerState = ttsState()

        /** Moves TTS [delta] chapters from the one playing (or the one shown), from [source]. */
        @JvmStatic
        fun switchTtsChapterBy(delta: Int, source: String, activity: ReadiumReaderActivity) {
            val current = activity.currentTtsChapterIndex().takeIf { it >= 0 } ?: activity.currentHrefIndex()
            val target = current + delta
            if (target !in activity.spineItems().indices) {
                AppLogger.w(TAG, "[READER] TTS 切章越界 source=$source target=$target")
                return
            }
            activity.switchTtsChapter(target, null)
        }

        @JvmStatic
        fun onLinkNotFound(activity: ReadiumReaderActivity, link: String) {
            AppLogger.w(TAG, "[READER] 链接未找到 link=$link book=${activity.bookId}")
        }

        /** Shows or hides the toolbar of [activity]. */
        @JvmStatic
        fun toggleToolbar(activity: ReadiumReaderActivity) {
            val toolbar = activity.toolbarLayout ?: return
            activity.setReaderBarsVisible(!toolbar.isToolbarVisible())
        }

        @JvmStatic
        fun findChapterByHref(publication: Publication, href: String?): ChapterItem? =
            href?.let { h -> publication.readingOrder.firstOrNull { it.href.toString().substringBefore('#') == h.substringBefore('#') } }

        @JvmStatic
        fun refreshReader(activity: ReadiumReaderActivity) = activity.refreshUi()

        /** Runs [script] in [activity]'s page; the result is not awaited. */
        @JvmStatic
        fun evaluateScript(activity: ReadiumReaderActivity, script: String): Any? {
            activity.lifecycleScope.launch { activity.evaluateScript(script) }
            return Unit
        }

        /** Index of the range in [ranges] that holds character [charIndex], or -1 when none does. */
        @JvmStatic
        fun findWindowForChar(charIndex: Int, text: String?, ranges: List<IntRange>): Int =
            if (text != null && charIndex !in 0..text.length) -1 else ranges.indexOfFirst { charIndex in it }
        @JvmStatic fun applyNote(activity: ReadiumReaderActivity, note: Any?, diagnostics: Any?): Any? { activity.refreshUi(); return Unit }
        @JvmStatic suspend fun collectItems(activity: ReadiumReaderActivity): Any? = activity.spineItems()
        @JvmStatic suspend fun loadPendingHost(activity: ReadiumReaderActivity): Any? = activity.navigator
        @JvmStatic fun recordJumpFailure(reason: String, context: DiagnosticContext) { AppLogger.w(TAG, "[READER] jump failed reason=$reason") }

        @JvmStatic fun logBookmarkState(activity: ReadiumReaderActivity, source: String, state: String, position: Any?, token: Long) {
            AppLogger.log(TAG, "[READER] 书签状态 source=$source state=$state position=$position token=$token")
        }
        @JvmStatic fun onBookmarkRefreshed(activity: ReadiumReaderActivity) = updateBookmarkMenu(activity)
        @JvmStatic fun handleKey(activity: ReadiumReaderActivity, c: Char): Any? { handleCharacter(activity, c); return Unit }
        /** Reports a failed selection write-back with [fields]. */
        @JvmStatic fun writeBack(context: DiagnosticContext, fields: LinkedHashMap<String, Any?>) {
            AppLogger.w(TAG, "[READER] 选区写回失败 book=${context.bookId} fields=$fields")
        }
        @JvmStatic fun collectSearchResults(activity: ReadiumReaderActivity, navigator: Any, href: String) = activity.refreshResults()
        @JvmStatic fun refreshReaderState(activity: ReadiumReaderActivity) = activity.refreshUi()
        @JvmStatic fun startResourceDownload(started: Any?, binder: Any?, path: String) { openResources.add(path) }
        @JvmStatic fun showSearchResult(activity: ReadiumReaderActivity, visible: Boolean) = activity.setSearchMode(visible)
        /** True while the shared player plays or is paused, so the reader shows its TTS controls. */
        @JvmStatic fun currentTtsUiMode(): Boolean = ttsState() != PlayerState.IDLE
        @JvmStatic fun refreshDecorations(activity: ReadiumReaderActivity) = activity.refreshUi()
        @JvmStatic fun refreshDecorations(activity: ReadiumReaderActivity, full: Boolean, animate: Boolean) = activity.refreshUi()
        /** True when screen point ([rawX], [rawY]) lies on the page, where text can be selected. */
        @JvmStatic fun isInSelectableArea(activity: ReadiumReaderActivity, rawX: Float, rawY: Float): Boolean =
            activity.findWebViewAt(activity.contentView, rawX, rawY) != null
        @JvmStatic fun beginLongPress(activity: ReadiumReaderActivity, event: MotionEvent) {
            activity.isLongPressActive = true
            activity.longPressPoint = event.rawX to event.rawY
        }
        @JvmStatic fun handleInterceptedBack(activity: ReadiumReaderActivity) { activity.interceptBack = false; activity.dismissOverlays() }
        @JvmStatic fun reportJumpFailure(reason: String, context: Any?) { AppLogger.w(TAG, "[READER] jump failed reason=$reason") }
        @JvmStatic fun navigateToLocator(activity: ReadiumReaderActivity, analytics: Any?, pageHolder: Any?, jumpLocator: Any?, callback: Any?) {
            val locator = jumpLocator as? Locator ?: return
            activity.navigator?.goToLocator(locator, false) ?: activity.openLink(locator.href.toString(), "page_jump")
        }
        @JvmStatic fun logNoteJumpSkipped(reason: String, context: DiagnosticContext?) { AppLogger.w(TAG, "[READER] 笔记跳转跳过 reason=$reason") }
        @JvmStatic fun parseLocation(json: String?): Any? = json?.let { runCatching { org.json.JSONObject(it) }.getOrNull() }
        @JvmStatic fun handleCharacter(activity: ReadiumReaderActivity, c: Char) { activity.selectedText += c }
        @JvmStatic fun applyRefresh(activity: ReadiumReaderActivity) = activity.refreshUi()
        @JvmStatic fun rebuildPages(activity: ReadiumReaderActivity) { activity.ensurePageCounts(activity.publication); activity.updatePageInfo() }
        @JvmStatic fun refreshChapterTitle(activity: ReadiumReaderActivity, locator: Any?, reason: Int) {
            val href = (locator as? Locator)?.href?.toString() ?: activity.currentHref
            activity.toolbarLayout?.setJumpTitle(activity.titleFor(href))
        }
        @JvmStatic fun logBookmarkCheck(activity: ReadiumReaderActivity, href: String, result: String, position: Any?, requestTime: Long) {
            AppLogger.log(TAG, "[READER] 书签检查 href=$href result=$result position=$position time=$requestTime")
        }
        @JvmStatic fun updateBookmarkMenu(activity: ReadiumReaderActivity) = activity.refreshUi()
        @JvmStatic fun showSelectionActions(activity: ReadiumReaderActivity, requestTime: Long, offset: Float?) {
            if (!activity.isLatestSelection(requestTime)) return
            activity.selectionMenuRequested = true
            activity.selectionMenuView?.visibility = View.VISIBLE
        }
        /** The font size level (0..10, 5 the book's own size) that the font panel saves. */
        @JvmStatic fun currentFontSize(): Int = app.epub.ValueDispatcher.preferences().getInt(KEY_FONT_SIZE, 5)
        @JvmStatic fun currentLayout(): String = (if (app.epub.ValueDispatcher.preferences().getInt(KEY_VIEW_MODE, 0) == 1) ReaderViewMode.CONTINUOUS_SCROLL else ReaderViewMode.PAGED).name
        /** The page's font family for the face the font panel saves (BookFontStyle): serif, the system's, or "" for the book's own. */
        @JvmStatic fun fontFamily(): String = when (app.epub.ValueDispatcher.preferences().getInt(KEY_FONT_FAMILY, ReaderDefaults.defaultScale)) {
            io.BookFontStyle.SERIF.value -> "serif"
            io.BookFontStyle.DEFAULT.value -> "sans-serif"
            else -> ""
        }
        /** What the open book supports; a trial book has no TTS or notes past its boundary, which the trial feature checks. */
        @JvmStatic fun capabilitiesOf(activity: ReadiumReaderActivity): ReaderCapabilitySet {
            val ready = activity.publication != null
            return ReaderCapabilitySet(ready, ready, ready, ready && activity.allowTts != 0, ready, true, false, ready, ready, activity.isTrialMode)
        }
        @JvmStatic fun toolsTag(): String = "TAG_TOOLS"
        /** The text scale of font size level [currentFontSize]: a tenth more or less a level. */
        @JvmStatic fun fontScale(): Double = 1.0 + (currentFontSize() - 5) / 10.0
        /** Opens the search in the book; a passage picked there comes back through SearchJumpEvents. */
        @JvmStatic fun openSearch(activity: ReadiumReaderActivity, fromToolbar: Boolean) {
            activity.setSearchMode(true)
            activity.startActivity(
                Intent(activity, com.pelnetec.talnenia.ui.read.search.BookSearchActivity::class.java)
                    .putExtra("ResourceId", activity.resourceId)
                    .putExtra("chapter_titles", HashMap(activity.titleIndex()))
                    .putExtra("extra_reader_background_theme", activity.backgroundTheme.storageValue)
            )
        }
        @JvmStatic fun reloadReader(activity: ReadiumReaderActivity) { activity.navigator?.reload(); activity.refreshUi() }
        /** A book of one resource moves by pages in it; any other book moves by chapters. */
        @JvmStatic fun prepareScopeJump(activity: ReadiumReaderActivity) { activity.rememberPosition(); activity.isChapterScope = activity.spineItems().size == 1 }
        @JvmStatic fun logScopeJumpResult(result: String, target: Any?) { AppLogger.log(TAG, "[READER] scope jump result=$result target=$target") }
        @JvmStatic fun dismissUpdatingDialog(activity: ReadiumReaderActivity) { (activity.updatingDialog as? android.app.Dialog)?.dismiss(); activity.updatingDialog = null }
        /** The string a page script returned, without the JSON quotes around it. */
        @JvmStatic fun decodeJsResult(raw: String): String = raw.removeSurrounding("\"").replace("\\\"", "\"")
        /** The ranges of the sentences of chapter [href], split after sentence-ending punctuation. */
        @JvmStatic fun sentenceRanges(activity: ReadiumReaderActivity, mapper: Any?, href: String): List<IntRange> {
            val text = activity.extractText(href)
            val ranges = ArrayList<IntRange>()
            var start = 0
            for (i in text.indices) {
                if (text[i] in "。！？!?.；;\n" || i == text.lastIndex) {
                    if (i >= start) ranges.add(start..i)
                    start = i + 1
                }
            }
            return ranges
        }
        @JvmStatic fun prepareChapters(activity: ReadiumReaderActivity) = activity.refreshCatalog()
        @JvmStatic fun linkForHref(pub: Any?, path: String): ChapterItem? = (pub as? Publication)?.let { findChapterByHref(it, path) }
        @JvmStatic fun applyRefreshResult(activity: ReadiumReaderActivity, summary: Any) = activity.refreshUi()
        @JvmStatic fun normalizeSelectionProbe(raw: String): String? = raw.trim().removeSurrounding("\"").takeIf { it.isNotEmpty() && it != "null" }
        @JvmStatic fun applyNoteFoldWindow(activity: ReadiumReaderActivity, noteWindow: Any?) { activity.noteFoldWindow = noteWindow as? NoteFoldWindow }
    }
}
