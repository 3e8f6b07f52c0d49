/*
 * Hosts a quote-card editor. onCreate parses the quote request from Intent extras, or finishes if
 * the text is blank or the resource id is missing. It then builds the share URL, the analytics
 * session, the spec source and the card renderer, in that order, before showing a Compose
 * EditorScreen. selectionState is the single shared style choice: onCreate restores it from saved
 * state or stored preferences, the editor callbacks replace it through updateSelection, and
 * onSaveInstanceState writes it back. share renders the current selection to an image Uri on
 * lifecycleScope, logs analytics, and opens a system chooser whose chosen target is reported to a
 * broadcast receiver.
 */
package com.pelnetec.talnenia.ui.reader.quote

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.analytics.AppServiceHolder
import app.diagnostics2.LoggerHolder
import com.pelnetec.talnenia.constants.AppEnvironment
import app.constants.ThemePalette
import app.diagnostics2.DelegatingEventLogger
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.EventSink
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType
import app.download2.UrlSegment
import app.quote.EditorScreen
import app.quote.QuoteImageEditorQuery
import app.quote.QuoteCardRenderer
import app.quote.QuoteCardStrings
import app.quote.QuoteImageEditorCallback
import app.quote.QuoteShareRequest
import app.quote.QuoteHighlightStyle as QuoteShareSource
import app.quote2.CardStyle
import app.quote2.QuoteBackground
import app.quote2.QuoteBackgrounds
import app.quote2.QuoteCardSpec
import app.quote2.QuoteFactory
import app.quote2.QuoteImageCatalog
import app.quote2.QuoteShareAnalyticsSession
import app.quote2.QuoteSourceLine
import app.quote2.QuoteStyleSelection
import app.reporting.TaskHandler
import analytics.Analytics
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.util9.AppUtil
import app.util9.SystemBarInsets
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.reader.readium.ThemeUtils as ReaderThemeColors

/**
 * Quote image editor with style and background selection.
 * Reads the quote from Intent extras.
 */
class QuoteImageEditorActivity : BaseActivity() {

    /**
     * Set in onCreate and used both by the editor preview and by share, so neither may run before
     * onCreate completes.
     */
    private lateinit var shareSheet: QuoteCardRenderer
    internal lateinit var request: QuoteShareRequest
    private lateinit var imageGenerator: TaskHandler
    private var readerTheme: ThemePalette? = null

    /**
     * Non-null only when the request carries a positive product id; presentShareSheet reports
     * HasQrCode from whether it is set.
     */
    var shareUrl: String? = null

    private lateinit var specSource: AppServiceHolder

    private lateinit var analyticsSession: QuoteShareAnalyticsSession

    /**
     * Compose state holding DEFAULT only until onCreate replaces it with the restored or stored
     * selection.
     */
    private val selectionState = mutableStateOf(QuoteStyleSelection.DEFAULT)

    /** The editor's current style choice, which the editor callbacks read and replace. */
    fun getSelectionState(): MutableState<QuoteStyleSelection> = selectionState

    /** Renders the card of the current selection and offers it to the system share sheet. */
    fun share() {
        // The selection is read before launching, so a style change made while the image renders
        // does not alter the card being shared. A null Uri from rendering ends the share silently.
        val selection = selectionState.value
        lifecycleScope.launch {
            val uri = generateImage(selection) ?: return@launch
            presentShareSheet(selection, uri)
        }
    }

    /**
     * Builds the card spec for [selection] from the quote content.
     */
    private fun currentSpec(selection: QuoteStyleSelection): QuoteCardSpec {
        val source = specSource
        val text = source.text
        val title = source.title
        val authors = source.authors
        val calendarDate = source.calendarDate()
        val url = source.shareUrl
        val theme = selection.theme
        // Image themes always use the first background. Other themes look up the background saved
        // for that theme and fall back to the first one when the id is unknown.
        val background = if (theme.usesImage) {
            QuoteBackgrounds.backgrounds.first() as QuoteBackground
        } else {
            QuoteBackgrounds.findById(selection.backgroundFor(theme)) ?: QuoteBackgrounds.backgrounds.first() as QuoteBackground
        }
        val image = if (theme.usesImage) {
            // An unknown image id falls back to the fixed catalog entry, and imageUrl stays null
            // for non-image themes.
            QuoteImageCatalog.findById(selection.imageId) ?: QuoteImageCatalog.findById("scenery-1")
        } else {
            null
        }
        val imageUrl = image?.assetName
        // Blank author entries are dropped after trimming; for example, [" A ", "", "B"] gives "A
        // B".
        val authorLine = authors.map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
        val sourceLine = QuoteSourceLine("\u2014\u2014\u300a${title.trim()}\u300b", authorLine)
        // Length counts UTF-16 code units, so the tiers work out as: 40 gives large, 41 to 100
        // gives medium, 150 gives small, and 250 gives compact.
        val length = text.length
        // Font tier depends on the quote length
        val fontTier = when {
            length <= 40 -> QuoteFactory.fontLarge
            length <= 100 -> QuoteFactory.fontMedium
            length <= 200 -> QuoteFactory.fontSmall
            else -> QuoteFactory.fontCompact
        }
        // Only the calendar style receives a date; other styles pass null.
        val calendar = if (theme == CardStyle.CALENDAR) calendarDate else null
        return QuoteCardSpec(theme, background, imageUrl, text, sourceLine, fontTier, calendar, url)
    }

    private suspend fun generateImage(selection: QuoteStyleSelection): Uri? =
        shareSheet.render(currentSpec(selection))

    /**
     * Logs the share and opens the system share sheet on the card image [uri]; the chosen target
     * is reported to [QuoteShareChosenReceiver].
     */
    private fun presentShareSheet(selection: QuoteStyleSelection, uri: Uri) {
        // Rendering finishes asynchronously, so the activity may already be closing; starting a
        // chooser then is skipped.
        if (isFinishing || isDestroyed) return
        val session = analyticsSession
        val text = request.text
        val hasQr = shareUrl != null
        val theme = selection.theme
        val sessionParams = listOf("ResourceId", session.resourceId, "QuoteSessionId", session.sessionId)
        val styleParams = listOf("Theme", theme.id, "BackgroundId", selection.currentBackground()) + sessionParams
        // Counts non-whitespace characters; a surrogate pair counts once.
        var quoteLength = 0
        var index = 0
        // Whitespace is tested per UTF-16 unit, so a lone surrogate counts as one character. For
        // example, "a b" plus one emoji counts 3.
        while (index < text.length) {
            val ch = text[index]
            val isSurrogatePair = Character.isHighSurrogate(ch) && index + 1 < text.length &&
                Character.isLowSurrogate(text[index + 1])
            if (isSurrogatePair || !ch.isWhitespace()) quoteLength++
            index += if (isSurrogatePair) 2 else 1
        }
        val params = (listOf("QuoteLength", quoteLength.toString(), "HasQrCode", hasQr.toString()) + styleParams).toTypedArray()
        Analytics.trackClickEvent("V1_Book_Share_Quote_Share", *params)

        val resourceId = request.resourceId
        val sessionId = request.sessionId
        val themeId = theme.id
        val backgroundId = selection.currentBackground()
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Only ClipData URIs are covered by FLAG_GRANT_READ_URI_PERMISSION, not EXTRA_STREAM.
            clipData = android.content.ClipData.newUri(contentResolver, "quote_share.jpg", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // These extras let the receiver attribute the chosen target to this quote session and
        // style.
        val chosenIntent = Intent(this, QuoteShareChosenReceiver::class.java)
            .putExtra("quote_share.style.resource_id", resourceId)
            .putExtra("quote_share.style.session_id", sessionId)
            .putExtra("quote_share.style.theme", themeId)
            .putExtra("quote_share.style.background", backgroundId)
        // The PendingIntent stays mutable so the chooser can add the chosen target when it fires.
        val chosenCallback = android.app.PendingIntent.getBroadcast(
            this, 0, chosenIntent,
            (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) android.app.PendingIntent.FLAG_MUTABLE else 0) or
                android.app.PendingIntent.FLAG_UPDATE_CURRENT
        )
        val intent = Intent.createChooser(shareIntent, null, chosenCallback.intentSender)
        // The first commit also offers saving the image (QuoteImageSaveActivity) as an extra target;
        // that screen is left out of this build (build/excluded.txt).
        startActivity(intent)
    }

    /**
     * Updates the selection state, then logs the style change.
     */
    fun updateSelection(newSelection: QuoteStyleSelection) {
        val previous = selectionState.value
        // Equal selections return early, which keeps repeated taps on the same style from logging
        // duplicate style-change events.
        if (newSelection == previous) return
        selectionState.value = newSelection
        val ids = listOf(
            "ResourceId", analyticsSession.resourceId,
            "QuoteSessionId", analyticsSession.sessionId,
        )
        Analytics.logEvent(
            "V1_Book_Share_Quote_Style_Change",
            *(listOf(
                "Theme", newSelection.theme.id,
                "BackgroundId", newSelection.currentBackground(),
            ) + ids).toTypedArray(),
        )
    }

    /**
     * The exit animation is applied on every finish, including the early finish when the request
     * cannot be parsed.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_normal, R.anim.anim_move_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The reader theme is resolved and applied before super.onCreate so the window is created
        // with that theme.
        readerTheme = intent?.getStringExtra("extra_reader_background_theme")
            ?.let { ThemePalette.fromStorageValue(it) }
        readerTheme?.let { setTheme(ReaderThemeColors.themeStyleRes(it)) }
        super.onCreate(savedInstanceState)
        // When this returns true, the remaining setup is skipped.
        if (redirectIfRestricted()) return

        // Text must be non-blank and the resource id present. Every other extra has a default, and
        // an unrecognised source id becomes SELECTION.
        request = intent?.let { data ->
            val text = data.getStringExtra("quote_share.text")?.takeUnless { it.isBlank() }
                ?: return@let null
            val resourceId = data.getStringExtra("quote_share.resource_id") ?: return@let null
            val bookTitle = data.getStringExtra("quote_share.book_title") ?: ""
            val authors = data.getStringArrayExtra("quote_share.authors")?.toList() ?: emptyList()
            val sourceId = data.getStringExtra("quote_share.source")
            val source = QuoteShareSource.values().firstOrNull { it.id == sourceId }
                ?: QuoteShareSource.SELECTION
            val truncated = data.getBooleanExtra("quote_share.truncated", false)
            val productId = data.getLongExtra("quote_share.product_id", 0L)
            val sessionId = data.getStringExtra("quote_share.session_id") ?: ""
            QuoteShareRequest(resourceId, text, bookTitle, authors, source, truncated, productId, sessionId)
        } ?: run {
            // Finishing and returning here leaves the remaining lateinit fields unset, so nothing
            // below may run without a request.
            finish()
            return
        }

        // Build product share URL.
        val prodId = request.productId
        // For example, product id 42 yields the environment's domain, then the product path
        // segment, then 42. A product id of 0 or less leaves shareUrl null.
        shareUrl = if (prodId > 0) {
            val domain = if (TtsConfig.ENVIRONMENT == AppEnvironment.TEST) "staging.store.example" else "store.example"
            "https://$domain/${UrlSegment.PRODUCT.segment}/$prodId"
        } else null

        analyticsSession = QuoteShareAnalyticsSession(
            resourceId = request.resourceId,
            sessionId = request.sessionId,
        )

        readerTheme?.let { theme ->
            if (!AppUtil.isAndroid15OrLater()) {
                val navColor = ReaderThemeColors.navBarColor(theme)
                val isLight = !theme.isDark()
                val bar = immersionBar
                bar.statusBarColorInt(navColor)
                bar.navigationBarColorInt(SystemBarInsets.resolveNavigationBarColor(this, navColor))
                bar.statusBarDarkFont(isLight)
                bar.navigationBarDarkIcon(isLight, 0.2f)
                bar.init()
            }
        }

        // Built after shareUrl is computed, because currentSpec reads the URL from here.
        specSource = AppServiceHolder(
            text = request.text,
            title = request.bookTitle,
            authors = request.authorNames,
            shareUrl = shareUrl,
        )

        shareSheet = QuoteCardRenderer(
            activity = this,
            strings = QuoteCardStrings(
                brandName = getString(R.string.quote_brand_name),
                qrHint = getString(R.string.quote_qr_hint),
            ),
            layoutFactory = { date -> QuoteImageEditorCallback(this, 1)(date) as Pair<String, String> },
        )

        imageGenerator = TaskHandler(4, this)
        // After recreation, the selection comes from the bundle keys written in
        // onSaveInstanceState. On a fresh start, it comes from the stored quote_style preferences,
        // with one background key per non-image style.
        selectionState.value = if (savedInstanceState != null) {
            QuoteFactory.createSelection(
                themeId = savedInstanceState.getString("quote_editor.theme"),
                imageId = savedInstanceState.getString("quote_editor.image"),
                backgrounds = CardStyle.nonImageStyles().associateWith { style ->
                    savedInstanceState.getString("quote_editor.background.${style.id}")
                },
            )
        } else {
            val store: PublicationProfileStore =
                SdkInitializer.requireSdk().config.preferences
            QuoteFactory.createSelection(
                themeId = store.getStringOrNull("quote_style.theme"),
                imageId = store.getStringOrNull("quote_style.image"),
                backgrounds = CardStyle.nonImageStyles().associateWith { style ->
                    store.getStringOrNull("quote_style.bg.${style.id}")
                },
            )
        }

        // Log share open only on first creation, not after recreation
        if (savedInstanceState == null) {
            val monitor = LoggerHolder.instance
            val resourceId = request.resourceId
            // One delegating wrapper is unwrapped so the enabled check and the log call hit the
            // underlying sink. Fields are only built when that sink is enabled.
            var sink: EventSink = monitor
            if (sink is DelegatingEventLogger) {
                sink = sink.delegate
            }
            if (sink.enabled) {
                sink.log(
                    "reader.quote_share.open",
                    ReportType.EVENT,
                    LogLevel2.INFO,
                    0L,
                    DiagnosticContext(bookId = resourceId),
                ) { fields ->
                    fields["session_id"] = request.sessionId
                    fields["source"] = request.source.toString()
                    fields["truncated"] = request.truncated
                    fields["text_length"] = request.text.length
                }
            }
        }

        setContentView(ComposeView(this).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, which ties
            // it to this activity.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val activity = this@QuoteImageEditorActivity
                EditorScreen(
                    theme = readerTheme,
                    selection = selectionState,
                    renderer = shareSheet,
                    buildSpec = { selection -> currentSpec(selection) },
                    onBack = { QuoteImageEditorQuery(activity, 4)() },
                    onThemeSelected = { style -> QuoteImageEditorCallback(activity, 4)(style) },
                    onImageSelected = { id -> QuoteImageEditorCallback(activity, 2)(id) },
                    onBackgroundSelected = { id -> QuoteImageEditorCallback(activity, 3)(id) },
                    onShare = { share() },
                )
            }
        })

        // Apply status bar padding on top of Compose content
        val root = findViewById<View>(android.R.id.content)
        // Compose content is drawn under the status bar otherwise, so padding is added to the
        // content root.
        SystemBarInsets.applyStatusBarPadding(root)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val selection = selectionState.value
        outState.putString("quote_editor.theme", selection.theme.id)
        outState.putString("quote_editor.image", selection.imageId)
        // The background of every non-image style is saved, not just the current one, so switching
        // themes after recreation keeps each earlier choice.
        CardStyle.nonImageStyles().forEach { style ->
            outState.putString(
                "quote_editor.background.${style.id}",
                selection.backgroundFor(style),
            )
        }
    }

    /**
     * The reader theme's navigation colour doubles as the status bar colour, so both bars match
     * the reader.
     */
    override fun getStatusBarColor(): Int {
        val theme = readerTheme
        return if (theme != null) ReaderThemeColors.navBarColor(theme)
        else super.getStatusBarColor()
    }

    override val usesReaderTheme: Boolean
        get() = readerTheme != null

    override val isLightTheme: Boolean
        get() {
            val theme = readerTheme
            // Without a reader theme, the global light-theme setting decides.
            return if (theme != null) !theme.isDark() else TtsConfig.isLightTheme()
        }
}
