/*
 * Builds and holds the reader state for one publication: the current user selection, a settings
 * box, the derived popup and overlay states, a TTS text lookup, the preferences and a WebView
 * server for the publication's resources. Everything is created once in init. The popup and
 * overlay states receive this object while init is still running, before the later fields are
 * assigned. The server gets the bundled error page and the asset patterns it may serve, and is
 * then passed to ReadiumServerBinding.
 */
package app.reader

import android.app.Application
import android.net.Uri

import app.model.Publication
import app.model.StateBox
import app.prefs.ReaderPreferences
import app.readium.shared.RelativeUrl
import app.readium.web.WebViewServer
import app.settings.Settings
import app.stats.StatsHelper
import app.sync.SyncRequest
import app.tts.text.TtsTextLookup
import app.util.paths.UrlChecks

import com.pelnetec.talnenia.ui.reader.readium.ReadiumServerBinding
import com.pelnetec.talnenia.ui.reader.readium.SwitchTask

import runtime.ComposeStates
import androidx.compose.runtime.MutableState
import runtime.State

/**
 * Represents the state of the reader for a [Publication].
 */
class ReaderState(
    application: Application,
    val publication: Publication,
    ofFixedLayout: Boolean,
    initialSettings: Settings,
    listener: ReaderListener,
    config: ReaderConfig,
    val preloadedData: PreloadedData,
) {

    /**
     * Starts null. Nothing in this class assigns it.
     */
    var pendingSync: SyncRequest? = null

    /**
     * The current user selection within the publication.
     */
    val selectionState: MutableState<UserSelection?>

    val settings: StateBox

    val popup: State<Any?>

    val overlayState: State<Any?>

    val ttsTextLookup: TtsTextLookup

    val preferences: ReaderPreferences

    val readerEngine: WebViewServer

    init {
        // Starts with no selection. currentSelection returns this state's current value.
        selectionState = ComposeStates.mutableStateOf<UserSelection?>(null)
        settings = StateBox(publication.profile, initialSettings)
        val statsHelper = StatsHelper(null)
        popup = ComposeStates.derivedStateOf(SwitchTask(this, listener, statsHelper, 9))
        overlayState = ComposeStates.derivedStateOf(com.stripe.android.view.a_2(29, this))
        ttsTextLookup = TtsTextLookup(config.contentIndex)
        preferences = ReaderPreferences(publication.manifest)
        val fixedLayoutFlag = com.stripe.android.paymentsheet.ui.b_2(3, ofFixedLayout)
        val manifest = publication.manifest
        val resources = publication.resources
        val container = publication.container
        // Relative URL of the navigator's bundled error page
        var errorPage: RelativeUrl? = null
        // Both the path check and the relative-URI requirement must pass. Otherwise errorPage
        // stays null and the !! below throws, which stops construction.
        if (UrlChecks.isUrlPath("readium/navigator/web/internals/error.xhtml")) {
            val uri = Uri.parse("readium/navigator/web/internals/error.xhtml")
            try {
                // require throws IllegalArgumentException for an absolute URI, and the catch below
                // swallows it.
                require(uri.isRelative)
                errorPage = RelativeUrl(uri)
            } catch (e: Exception) {
            }
        }
        val errorPageUrl = errorPage!!
        // The navigator's own pattern comes first, followed by the configured ones. For example, a
        // config of ["fonts/.*"] gives ["readium/.*", "fonts/.*"].
        val servedAssets = listOf("readium/.*") + config.servedAssets
        val assetHandler = com.stripe.android.ui.core.elements.m(27, 0.toByte())
        readerEngine = WebViewServer(
            application,
            manifest,
            resources,
            container,
            errorPageUrl,
            fixedLayoutFlag,
            servedAssets,
            assetHandler
        )
        // The binding is constructed and its result is not stored.
        ReadiumServerBinding(readerEngine)
    }

    fun currentSelection(): UserSelection? {
        return selectionState.value
    }

    fun overlay(): ReaderOverlay {
        // Throws ClassCastException if the derived value is not a ReaderOverlay.
        return overlayState.value as ReaderOverlay
    }
}
