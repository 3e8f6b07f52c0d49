/*
 * Runs the app-wide text-to-speech player on screens other than the reader, as a floating capsule
 * and a full-screen player placed in the host activity's overlay container. Both views are driven
 * by the shared state in TtsUiCoordinator and by the playback controller in TtsSingleton.
 * Controller state changes, chapter switches and voice refreshes lead to publishUiState. That
 * method rebuilds the shared UI state, saves the live reading position into the stored session
 * snapshot and updates the bound media service's metadata, and updateServiceBinding then binds or
 * unbinds that service to match. While a reader screen is attached, most actions are handed to it
 * instead of running here. prepareGlobalSession opens a book into a session, a store and a file
 * lease that this object holds until releaseSession closes all three, and trial books are stopped
 * at their last visible chapter with an end dialog.
 */
package app.tts4

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.analytics.OriginKind
import app.analytics.PlaybackFailure
import app.analytics.PlaybackReason
import app.analytics.TtsDiagnosticBook
import app.analytics.TtsDiagnostics
import app.chapters.ChapterListBuilder
import app.dialogs.TrialDialogAction
import app.engine.EngineKind
import app.overlay.OverlayLambda
import app.player.ChapterListState
import app.player.PlaybackPosition
import app.player.PlayerVisibility
import app.navigation.ViewportMode
import tts.TtsPlaybackController
import app.player.PlayerState
import app.reader5.ReaderStore
import tts2.TtsActiveSessionSnapshot
import app.sleeptimer.SleepTimerController
import analytics.Analytics
import app.trial.RemoveFromShelfDialog
import app.trial.RemoveFromShelfDialogConfig
import app.trial.TrialBookInfo
import app.trial.TrialEndDialog
import app.tts2.AudioPlayerView
import app.tts2.TtsCapsuleView
import app.tts2.TtsChapterItem
import app.tts2.createTtsColors
import app.tts2.TtsPlayerUiState
import app.tts2.TtsTextFormat
import app.tts2.TtsUiCoordinator
import app.tts2.ReaderDestination
import app.sleeptimer.SleepTimerListener
import tts.TtsSingleton
import tts2.TtsSettings
import app.tts3.VoiceInstallIntent
import app.tts6.TtsPackageFilter
import app.ttsengine.TtsEngineSupport
import app.ttsui.TtsUiHelpers
import ui.toast.ToastUtils
import app.util9.AppUtil
import app.util9.ProductAnalytics
import app.util9.PurchaseAnalyticsContext
import app.util9.SystemBarInsets
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.BookLease
import com.pelnetec.talnenia.drm.FileUseTracker
import com.pelnetec.talnenia.tts.service.TtsMediaService
import com.pelnetec.talnenia.tts.service.TtsServiceMonitor
import com.pelnetec.talnenia.ui.reader.readium.ChapterSwitchCompletion
import com.pelnetec.talnenia.ui.reader.readium.ReaderSession as GlobalTtsSession
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * One instance per host activity. purchaseDispatcher is the dispatcher that purchaseTrialBook
 * launches the purchase flow on; it is IO unless the caller passes another.
 */
class GlobalTtsOverlay(
    val host: BaseActivity,
    val purchaseDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /** The screen this overlay is attached to, as the lifecycle hooks and host checks read it. */
    class HostRef(@JvmField val target: BaseActivity)

    val hostRef = HostRef(host)
    /**
     * The two views are created on demand, by ensureCapsuleView and setFullPlayerVisible, and are
     * set back to null by detachOverlay so the next attach builds fresh ones.
     */
    var capsuleView: TtsCapsuleView? = null
    var fullPlayerView: AudioPlayerView? = null
    var trialEndDialog: TrialEndDialog? = null

    /**
     * Speech engine of the trial-end hint; releaseHint shuts it down and clears it.
     */
    var tts: TextToSpeech? = null
    /**
     * Task that onTrialLimitReached posts on mainHandler after showing the end dialog; releaseHint
     * removes it so it cannot run after release.
     */
    var delayedTask: Runnable? = null
    /**
     * Set the first time onTrialLimitReached handles a trial book, so later calls return early;
     * only releaseHint resets it.
     */
    var trialPromptShown = false
    /**
     * Cleared by unbindTtsService. It is read only through null-safe calls, so metadata updates
     * are skipped while no service is bound.
     */
    var mediaService: TtsMediaService? = null
    /**
     * Set by bindMediaService before bindService is called, so a second bind request returns
     * early; cleared first thing in unbindTtsService.
     */
    var isServiceBound = false
    @Volatile
    var bindCount = 0L
    var pendingFlag = false
    /**
     * Background voice-list refresh started by refreshVoiceState; each call cancels the previous
     * job before starting a new one.
     */
    var refreshJob: Job? = null
    /**
     * Most recent chapter switch started by switchToChapter; a newer switch or
     * stopPlaybackFromGlobalTts cancels it.
     */
    var chapterJob: Job? = null
    /**
     * ttsEngine, sessionHandle, sessionLease and lastSnapshot are set together by
     * prepareGlobalSession and cleared together by releaseSession.
     */
    var ttsEngine: ReaderStore? = null
    internal var sessionHandle: GlobalTtsSession? = null
    var sessionLease: BookLease? = null
    /**
     * The snapshot of the open session as prepared, with its resolved file id;
     * prepareGlobalSession compares a new request against it to decide whether the open session
     * can be reused.
     */
    var lastSnapshot: TtsActiveSessionSnapshot? = null
    var pendingJob: Job? = null
    /**
     * Remaining sleep-timer label, published as timerRemainingLabel; set to null whenever the
     * timer is reset on stop or at the trial limit.
     */
    var timerText: String? = null
    /**
     * Recomputed by refreshVoiceState: false for a built-in engine, otherwise taken from the
     * engine's voice install route, and published with each UI state.
     */
    var supportsVoiceDownload = true

    /**
     * Main-thread handler used for the trial hint's delayed task and for postOverlayUpdate.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The settings store is built on the first controller() call; LazyThreadSafetyMode.NONE means
     * that first build takes no lock.
     */
    private val controllerLazy = lazy(LazyThreadSafetyMode.NONE) { TtsSettings(host.applicationContext) }

    /**
     * The same connection object is passed to bindService and unbindService, so an unbind matches
     * the earlier bind.
     */
    val mediaServiceConnection = TtsServiceConnection(this)
    /** Follows the shared player UI state: the full player's visibility and the service binding. */
    val uiCollector = FlowCollector<TtsPlayerUiState> { state ->
        syncFullPlayerVisibility(state)
        // Visibility of the shared UI is one input to the binding decision, so every emission
        // rechecks it.
        updateServiceBinding()
    }
    /**
     * Posted 300 ms after a hide request in setFullPlayerVisible and removed whenever the player
     * is shown again, so a hide followed quickly by a show does not reach the view.
     */
    val hideRunnable = TtsRunnable(this, 0)

    /** Registered with the TTS controller while this host shows the global player. */
    val clockTickAction = GlobalTtsListener(this)

    /** This overlay's registration for the sleep timer's ticks. */
    val timerListener = SleepTimerListener(1, this)

    /** Collects the shared player UI state until the calling job is cancelled. */
    suspend fun collectUiState() {
        TtsUiCoordinator.state.collect(uiCollector)
    }

    /** Puts the capsule into the host's overlay container and brings it up to date. */
    fun attachOverlay() {
        // The capsule is created first so that syncHostState has a view to push the host's
        // toolbar, occlusion and page key into.
        ensureCapsuleView()
        syncHostState()
    }

    /** Takes the capsule and the full player out of the host's views; they are rebuilt on demand. */
    fun detachOverlay() {
        // Each view is removed from whatever parent holds it, then its reference is dropped, so a
        // later attach builds new views in the current container.
        capsuleView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        fullPlayerView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        capsuleView = null
        fullPlayerView = null
    }

    /** Shows or hides the capsule without taking it out of the host. */
    fun updateVisibility(visible: Boolean) {
        capsuleView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Publishes the capsule state of the restored session and keeps the media service bound. */
    fun showMiniBar() {
        publishUiState()
        updateServiceBinding()
    }

    /** The media session's playback state for [snapshot] at [positionMs], at this overlay's speed. */
    fun buildPlaybackState(positionMs: Long, snapshot: TtsActiveSessionSnapshot): PlaybackStateCompat =
        buildPlaybackState(positionMs, snapshot, controller().speed)

    /** Set while playback is paused because another app took audio focus with ducking. */
    var pausedForFocusDuck = false

    /** The book of the active session, so a late controller callback can tell it is stale. */
    val boundBookToken: String?
        get() = controller().loadActiveSessionSnapshot()?.resourceId

    /** A controller state change, handled on the main thread while the same book is still bound. */
    fun handleStateChanged(token: String?, newState: PlayerState) {
        // A callback for a book other than the one in the saved snapshot is ignored. null equals
        // null here, so with no saved snapshot only a null token gets through.
        if (token != boundBookToken) return
        Log.d(TAG, "handleStateChanged: state=$newState")
        publishUiState()
        updateServiceBinding()
    }

    /** Spoken content is paused rather than played quietly while another app ducks it. */
    fun applyFocusDuck(token: String?) {
        if (token != boundBookToken || !TtsSingleton.isInitialized) return
        val playback = TtsSingleton.requireInstance()
        // Only a PLAYING controller is paused, and only then is the flag set, so applyFocusRestore
        // never resumes a pause the user made.
        if (playback.state.value == PlayerState.PLAYING) {
            pausedForFocusDuck = true
            playback.pause()
        }
    }

    /** Resumes only a pause that [applyFocusDuck] made. */
    fun applyFocusRestore() {
        if (!pausedForFocusDuck) return
        // The flag is cleared before the state check, so if the user resumed or stopped in the
        // meantime, this restore and any later one do nothing.
        pausedForFocusDuck = false
        if (TtsSingleton.isInitialized && TtsSingleton.requireInstance().state.value == PlayerState.PAUSED) {
            TtsSingleton.requireInstance().resume()
        }
    }

    /** Ends the trial-end hint: its pending start, its speech engine and the once-only flag. */
    fun releaseHint() {
        // The pending task is removed before the engine is shut down, so it cannot run against a
        // released hint.
        delayedTask?.let { mainHandler.removeCallbacks(it) }
        delayedTask = null
        trialPromptShown = false
        tts?.shutdown()
        tts = null
    }

    /** After the trial-end hint has been spoken, the stopped session is cleared for good. */
    fun onHintFinished() {
        stopPlaybackFromGlobalTts()
    }

    // Opens the book for the shared global session; returns false when it cannot be used for TTS.
    suspend fun prepareGlobalSession(snapshot: TtsActiveSessionSnapshot, reason: String): Boolean {
        // Checks run in order: a publication must exist and belong to the signed-in account, then
        // an identical open session is reused, and only then are blank path or key rejected.
        val catalog = snapshot.publication
        val bookKey = snapshot.fileId
        val bookPath = snapshot.filePath
        if (catalog == null) {
            return false
        }
        val currentUserId = SdkInitializer.requireSdk().account.session.currentUserId()
        // A snapshot saved under another account is refused even if its book file is still on the
        // device.
        if (catalog.accountScope != currentUserId) {
            return false
        }
        // Reuse the open session when it belongs to the same book and trial limits
        val active = lastSnapshot
        // The comparison uses lastSnapshot's resolved file id against the caller's file id, so a
        // caller passing the unresolved key does not match and the book is opened again.
        if (sessionHandle != null && active != null && active.filePath == bookPath &&
            active.fileId == bookKey && active.publication == catalog &&
            active.isTrial == snapshot.isTrial && active.lastVisibleTrialChapterIndex == snapshot.lastVisibleTrialChapterIndex
        ) {
            return true
        }
        // Blank path or key fails here, before any lease is taken, so nothing needs releasing.
        if (bookPath == null || bookPath.isBlank()) {
            return false
        }
        if (bookKey == null || bookKey.isBlank()) {
            return false
        }
        // This lease guards the file while it is being opened. The finally block releases this
        // reference in every case, and a successful open keeps its own reference through retain().
        val lease = FileUseTracker.DEFAULT.acquire(bookPath)
        var openedStore: ReaderStore? = null
        try {
            // Key resolution and opening run on IO. A null key ends the attempt with false, and
            // the finally block still releases the lease.
            val resolvedKey = withContext(Dispatchers.IO) { BookKeyResolver.resolve(snapshot, bookPath) }
                ?: return false
            val preparedSnapshot = snapshot.copy(fileId = resolvedKey)
            val store = withContext(Dispatchers.IO) {
                // openedStore records the store as soon as it exists, so the finally block closes
                // it on any failure that happens before the session takes ownership.
                ReaderStore.open(resolvedKey, bookPath, snapshot).also { openedStore = it }
            }
            // A null store or a store without rights is allowed; only rights that explicitly deny
            // TTS refuse the book.
            val rights = store?.contentRights
            if (rights != null && !rights.tts) {
                return false
            }
            // The two resource arrays are paired by TtsUiHelpers into a spoken-name map, and the
            // session gets its own HashMap copy of it.
            val bookIds = host.resources.getStringArray(R.array.book_id)
            val spokenNames = host.resources.getStringArray(R.array.book_tts_spoken_name)
            val spokenNameMap = TtsUiHelpers.spokenNameMap(bookIds, spokenNames)
            val session = GlobalTtsSession(preparedSnapshot, store, HashMap(spokenNameMap))
            // The previous session, store and lease are closed before the new ones are stored, so
            // this overlay holds one book open at a time.
            releaseSession()
            sessionHandle = session
            ttsEngine = store
            lastSnapshot = preparedSnapshot
            // retain() adds the reference the session keeps. The opening reference is released in
            // the finally block, leaving only the retained one.
            sessionLease = lease.retain()
            // The saved snapshot carries the resolved file id, so later loads of the active
            // snapshot refer to the book as it was opened.
            controller().saveActiveSessionSnapshot(preparedSnapshot)
            // The session owns the store from now on
            openedStore = null
            Log.d(TAG, "[TTS] global_session reason=$reason chapters=${catalog.chapters.size}")
            return true
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than turned into false, so the calling coroutine
            // stops; the finally block still closes the store and releases the lease.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "[TTS] global_session_failed reason=$reason", e)
            return false
        } finally {
            try {
                // The nested finally makes lease.release() run even if closing the store throws.
                openedStore?.close()
            } finally {
                lease.release()
            }
        }
    }

    /**
     * The open trial dialog gets the new shelf state for any book. The stored snapshot changes
     * only when it is for the same resource, and the UI is republished only while the full player
     * view exists.
     */
    fun onShelfStateChanged(snapshot: TtsActiveSessionSnapshot, inShelf: Boolean) {
        trialEndDialog?.setInShelf(inShelf)
        val current = controller().loadActiveSessionSnapshot()
        if (current?.resourceId == snapshot.resourceId) {
            controller().saveActiveSessionSnapshot(snapshot.copy(inShelf = inShelf))
            if (fullPlayerView != null) {
                publishUiState()
            }
        }
    }

    /**
     * Rebinds only while the controller exists and is in an active state and the media service is
     * still running; in every other case nothing happens beyond the log lines.
     */
    fun restoreServiceBinding(reason: String) {
        if (TtsSingleton.isInitialized) {
            val status = TtsSingleton.requireInstance().state.value
            if (!TtsPlaybackController.isActiveState(status)) {
                Log.e(TAG, "忽略非活跃 TTS 服务恢复: reason=$reason, state=$status")
                return
            }
            Log.w(TAG, "尝试恢复全局 TTS 服务绑定: reason=$reason")
            if (TtsServiceMonitor.isServiceRunning(host)) {
                bindMediaService()
                return
            }
        }
    }

    /**
     * Runs inside the job that switchToChapter launches. The order is range check, trial lock,
     * opening the book and preparing the chapter text, then starting playback and publishing a
     * loading state. With 10 chapters, index 10 or -1 is out of range and goes to
     * handleChapterUnavailable.
     */
    suspend fun switchToChapterInternal(
        chapterIndex: Int,
        snapshot: TtsActiveSessionSnapshot,
        autoContinueFrom: Int?,
    ) {
        val catalog = snapshot.publication
        val lastVisible = snapshot.lastVisibleTrialChapterIndex
        val size = catalog?.chapters?.size ?: 0
        if (chapterIndex < 0 || chapterIndex >= size) {
            Log.e(TAG, "switchToChapter: 章节索引越界 chapterIndex=$chapterIndex, pathListSize=$size")
            handleChapterUnavailable(autoContinueFrom)
            return
        }
        // Example: a trial whose lastVisibleTrialChapterIndex is 4 refuses chapter 5 and shows the
        // end dialog. A negative limit means no chapter is locked.
        if (snapshot.isTrial && lastVisible >= 0 && chapterIndex > lastVisible) {
            Log.i(TAG, "[TRIAL] global_tts_chapter_list_click locked target=$chapterIndex lastVisible=$lastVisible")
            Analytics.logEvent(
                "trial_limit_reached",
                "book_id",
                snapshot.resourceId,
                "trigger_type",
                "tts_chapter_list_click",
            )
            showTrialEndDialog(snapshot)
            return
        }
        // The book is opened for the shared session first (as at a chapter's end); a book that can't be, or a
        // missing session, yields null here and is handled as an unavailable chapter.
        val prepared = if (!prepareGlobalSession(snapshot, "switch_chapter")) null else withContext(Dispatchers.IO) { sessionHandle?.prepareChapter(chapterIndex) }
        if (prepared == null) {
            Log.e(TAG, "switchToChapter: 原文准备失败 chapterIndex=$chapterIndex")
            handleChapterUnavailable(autoContinueFrom)
            return
        }
        val chapterTitle = rawChapterTitle(chapterIndex, snapshot)
        val href = snapshot.publication?.chapters?.getOrNull(chapterIndex)?.href
        Log.i(TAG, "[TTS] global_chapter index=$chapterIndex href=$href")
        // The origin chapter is read before playChapter moves the controller. An automatic
        // continue reports the chapter it continued from instead of the live index.
        val fromChapter = autoContinueFrom ?: TtsSingleton.requireInstance().currentChapterIndex()
        val playback = TtsSingleton.requireInstance()
        // The controller is pointed at the store and path that prepareGlobalSession just opened
        // before playback starts.
        playback.attachBook(ttsEngine, lastSnapshot?.filePath)
        // The controller reads a book under its file id, as the reader gives it (its bookKey).
        val started = playback.playChapter(
            snapshot.fileId.orEmpty(),
            chapterIndex,
            0,
            prepared.text,
            prepared.href,
            chapterTitle,
            autoContinueFrom = autoContinueFrom,
            bookResourceId = snapshot.resourceId,
        )
        // When playChapter returns false, nothing started, so no switch is tracked and the
        // published UI is left as it is.
        if (!started) {
            Log.i(TAG, "switchToChapter: 自动续章未起播（派发后已暂停或改播） chapterIndex=$chapterIndex")
            return
        }
        TtsDiagnostics.tracker.trackChapterSwitch(
            fromChapter,
            chapterIndex,
            if (autoContinueFrom != null) OriginKind.AUTO else OriginKind.USER,
        )
        // The loading hint stays on only while the controller is LOADING, BUFFERING or PLAYING;
        // PAUSED, IDLE and ERROR turn it off inside publishUiState.
        publishUiState(isLoading = true)
    }

    /**
     * Rebuilds the whole shared player state from the saved snapshot and the live controller.
     * Reader hosts never publish. While a reader is attached, this host publishes only if the
     * shared state has already moved back to HOME. With an active controller it publishes and
     * saves the live position. Otherwise it keeps the snapshot when a controller exists and is not
     * in ERROR, and clears the session in every other case.
     */
    fun publishUiState(isLoading: Boolean? = null) {
        if (hostRef.target.isReaderHost) {
            return
        }
        val uiState = TtsUiCoordinator.state.value
        val snapshot = controller().loadActiveSessionSnapshot()
        val readerAttached = TtsUiCoordinator.isReaderAttached
        // A reader host is still attached, but the shared state has already switched back to HOME
        val readerHostStale = readerAttached && uiState.isVisible && snapshot != null &&
            uiState.activeSource != ReaderDestination.READER
        if (TtsUiCoordinator.isReaderAttached && !readerHostStale) {
            return
        }
        if (snapshot == null) {
            Log.e(TAG, "publishUiState: 快照为空，跳过发布")
            return
        }
        if (readerHostStale) {
            Log.d(TAG, "publishUiState: 阅读器宿主残留但共享状态已切回 HOME，继续由全局宿主补发 UI")
        }
        val initialized = TtsSingleton.isInitialized
        val state = if (initialized) TtsSingleton.requireInstance().state.value else null
        if (initialized && state != null && TtsPlaybackController.isActiveState(state)) {
            val playback = TtsSingleton.requireInstance()
            // A negative live index, meaning no chapter is loaded, falls back to the snapshot's
            // chapter.
            val chapterIndex = playback.currentChapterIndex().takeIf { it >= 0 } ?: snapshot.chapterIndex
            val displayTitle = displayChapterTitle(chapterIndex, snapshot)
            // Under ERROR with lastErrorCode 1002, no current title is passed to
            // ChapterListBuilder; displayTitle itself is still published as the chapter title.
            val currentTitle = if (playback.state.value == PlayerState.ERROR && playback.lastErrorCode == 1002) {
                null
            } else {
                displayTitle
            }
            val titles = (snapshot.publication?.chapters ?: emptyList()).map { it.title }
            val chapterItems = ChapterListBuilder.build(
                titles,
                chapterIndex,
                currentTitle,
                snapshot.isTrial,
                snapshot.lastVisibleTrialChapterIndex,
            )
            val chapterCount = snapshot.publication?.chapters?.size ?: 0
            val snapshotResourceId = snapshot.resourceId
            val cachedChapters = uiState.chapterItems
            // A freshly built list wins. Otherwise the cached list is reused for the same book,
            // with only the current marker moved. Otherwise the list is empty. Example for
            // hasNext: with 10 chapters at index 9, 9 < 9 is false, so there is no next chapter.
            val chapterList = if (chapterItems.isNotEmpty()) {
                ChapterListState(chapterItems, chapterIndex > 0, chapterCount > 0 && chapterIndex < chapterCount - 1)
            } else if (uiState.activeResourceId == snapshotResourceId && cachedChapters.isNotEmpty()) {
                ChapterListState(
                    cachedChapters.map { TtsChapterItem(it.chapterIndex, it.title, it.chapterIndex == chapterIndex, it.isLocked) },
                    uiState.hasPreviousChapter,
                    uiState.hasNextChapter,
                )
            } else {
                ChapterListState(emptyList(), chapterIndex > 0, chapterCount > 0 && chapterIndex < chapterCount - 1)
            }
            val sentenceIndex = playback.currentSentenceIndex()
            val sentenceCount = playback.sentences.size
            val progressText = TtsTextFormat.formatPageProgress(sentenceIndex, sentenceCount)
            val voices = playback.voices.availableVoices()
            var voiceId = playback.currentVoiceId()
            // A blank voice id falls back to the first available voice, then to the literal id
            // system_default.
            if (voiceId.isBlank()) {
                voiceId = voices.firstOrNull()?.voiceId ?: "system_default"
            }
            val selectedVoice = voices.firstOrNull { it.voiceId == voiceId }
            val activeController = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance() else null
            val builtInEngine = if (activeController != null) {
                TtsPackageFilter.isBuiltInEngine(activeController.engine.engineId)
            } else {
                false
            }
            val voiceOptions = TtsUiHelpers.buildVoiceOptions(
                host,
                activeController,
                voices,
                builtInEngine,
            )
            val timerMinutes = SleepTimerController.state.selectedMinutes
            val isPlaying = playback.state.value == PlayerState.PLAYING
            // Starts from the caller's hint, then the controller's state overrides it: LOADING or
            // BUFFERING force true, PAUSED, IDLE or ERROR force false, and PLAYING keeps the hint.
            var loading = isLoading == true
            when (playback.state.value) {
                PlayerState.LOADING,
                PlayerState.BUFFERING -> loading = true

                PlayerState.PLAYING -> {}

                PlayerState.PAUSED,
                PlayerState.IDLE,
                PlayerState.ERROR -> loading = false
            }
            // Counts the current sentence as read: sentence index 4 of 10 gives 0.5. An index of
            // -1 gives 0, no sentences gives 0, and coerceIn below clamps anything outside 0 to 1.
            val progress = if (sentenceCount <= 0) 0f else (sentenceIndex + 1).toFloat() / sentenceCount
            // The full player stays open only if it already was open and the shared state is not
            // owned by the reader.
            val fullPlayerVisible = uiState.isVisible && uiState.isFullPlayerVisible &&
                uiState.activeSource != ReaderDestination.READER
            // Book title, chapter title, cover and progress text keep the shared state's values
            // unless they are blank or null, then fall back to the snapshot. The source becomes
            // HOME because this host is the one publishing.
            val baseState = uiState.copy(
                isVisible = true,
                isPlaying = isPlaying,
                isLoading = loading,
                isFullPlayerVisible = fullPlayerVisible,
                bookTitle = if (uiState.bookTitle.isBlank()) snapshot.bookTitle else uiState.bookTitle,
                chapterTitle = if (uiState.chapterTitle.isBlank()) snapshot.chapterTitle else uiState.chapterTitle,
                bookCover = uiState.bookCover ?: snapshot.bookCover,
                progressFraction = progress.coerceIn(0f, 1f),
                progressText = if (progressText.isBlank()) uiState.progressText else progressText,
                activeResourceId = snapshot.resourceId,
                activeSource = ReaderDestination.HOME,
                isTrialMode = snapshot.isTrial,
                isInBookshelf = snapshot.inShelf,
            )
            val engineName = playback.engineDisplayName
            val voiceName = selectedVoice?.displayName ?: TtsTextFormat.resolveVoiceName(
                host,
                voiceId,
                host.getString(R.string.tts_system_voice_label),
            )
            val voiceLabel = TtsUiHelpers.voiceLabel(voiceId, voiceName, voiceOptions)
            val speedText = TtsTextFormat.formatSpeed(controller().speed)
            val speed = controller().speed
            val timerOff = host.getString(R.string.tts_panel_timer_off)
            val timerOn = host.getString(R.string.tts_panel_timer_minutes_format, timerMinutes)
            // selectedMinutes of 0 or less shows the off label; 15 shows the minutes format filled
            // with 15.
            val timerText = if (timerMinutes <= 0) timerOff else timerOn
            val continuousPlay = controller().isContinuousPlay()
            val playbackMode = controller().playbackSource
            val voiceController = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance() else null
            val installHint = voiceController?.voiceAvailability(emptyList(), false)?.installHint
            // needsVoiceInstall is true only when the controller reports an install hint that
            // names no particular voice.
            val needsVoiceInstall = installHint != null && installHint.voiceId == null
            val engineController = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance() else null
            // chapterTitle here replaces baseState's title with displayTitle, which has already
            // fallen back to the subtitle or the untitled string.
            val publishedState = baseState.copy(
                chapterTitle = displayTitle,
                voiceLabel = voiceLabel,
                speedLabel = speedText,
                selectedSpeed = speed,
                timerLabel = timerText,
                selectedTimerMinutes = timerMinutes,
                timerRemainingLabel = this.timerText,
                hasPreviousChapter = chapterList.hasPrevious,
                hasNextChapter = chapterList.hasNext,
                chapterItems = chapterList.items,
                voiceGroups = voiceOptions,
                isContinuousPlay = continuousPlay,
                playbackMode = playbackMode,
                supportsVoiceDownload = supportsVoiceDownload,
                needsVoiceInstall = needsVoiceInstall,
                isAiRoute = engineController?.engineKind() == EngineKind.AI,
                engineName = engineName,
            )
            Log.d(
                TAG,
                "publishUiState: isVisible=${publishedState.isVisible}, isPlaying=${publishedState.isPlaying}, " +
                    "isLoading=${publishedState.isLoading}, source=${publishedState.activeSource}, " +
                    "isFullPlayerVisible=${publishedState.isFullPlayerVisible}",
            )
            TtsUiCoordinator.publishState(publishedState)

            // Keep the stored position in step with what the controller is reading
            val savedChapter = snapshot.chapterIndex
            val savedSentence = snapshot.sentenceIndex
            val savedStart = snapshot.sentenceStartOffset
            val savedEnd = snapshot.sentenceEndOffset
            val liveChapter = playback.currentChapterIndex()
            val liveSentence = playback.currentSentenceIndex()
            val liveStart = playback.sentenceStart()
            val liveEnd = playback.sentenceEnd()
            // The live position is used when the controller is on the same chapter with a
            // non-negative sentence and ordered offsets. A chapter change starts at 0. Otherwise
            // the saved position is kept, with negatives raised to 0 and the end raised to the
            // start. Example: saved sentence -1, start -5, end 3 becomes 0, 0, 3.
            val position = if (liveChapter == chapterIndex && liveSentence >= 0 && liveStart >= 0 && liveEnd >= liveStart) {
                PlaybackPosition(chapterIndex, liveSentence, liveStart, liveEnd)
            } else if (chapterIndex != savedChapter) {
                PlaybackPosition(chapterIndex, 0, 0, 0)
            } else {
                val start = if (savedStart < 0) 0 else savedStart
                PlaybackPosition(
                    chapterIndex,
                    if (savedSentence < 0) 0 else savedSentence,
                    start,
                    if (savedEnd < start) start else savedEnd,
                )
            }
            // The raw catalogue title is stored rather than displayTitle, so the snapshot does not
            // keep the subtitle or untitled fallback.
            controller().saveActiveSessionSnapshot(
                snapshot.copy(
                    chapterIndex = chapterIndex,
                    chapterTitle = rawChapterTitle(chapterIndex, snapshot),
                    sentenceIndex = position.sentenceIndex,
                    sentenceStartOffset = position.charStart,
                    sentenceEndOffset = position.charEnd,
                ),
            )
            // Runs only while a service is bound; the book subtitle and the display title are
            // passed to the media service's metadata.
            mediaService?.updateMetadata(mediaSubtitle(snapshot), displayTitle)
            return
        }
        // A controller that exists but is briefly inactive keeps the snapshot so playback can
        // resume; ERROR is the one state that falls through to clearing.
        if (initialized && state != PlayerState.ERROR) {
            Log.d(TAG, "publishUiState: 控制器暂时非活跃（state=$state），保留快照等待恢复")
            return
        }
        Log.e(TAG, "publishUiState: 控制器非活跃，清理会话 (init=$initialized, state=$state)")
        clearStaleSession("publish_global_ui_without_active_controller, initialized=$initialized, state=$state")
    }

    /**
     * Cancels any pending chapter switch and frees the open book before anything else.
     */
    fun stopPlaybackFromGlobalTts() {
        chapterJob?.cancel(null)
        chapterJob = null
        releaseSession()
        // The Throwable is passed so that the log line includes the calling stack.
        Log.d(TAG, "stopPlaybackFromGlobalTts 被调用", Throwable("调用栈追踪"))
        // With a reader attached, stopping is handed to the coordinator and only this overlay's
        // view and system bars are reset; the sleep timer and the snapshot are left as they are.
        if (TtsUiCoordinator.isReaderAttached) {
            TtsUiCoordinator.stopPlayback()
            setFullPlayerVisible(visible = false, animate = false)
            applySystemBars(false)
            return
        }
        if (TtsSingleton.isInitialized) {
            TtsSingleton.requireInstance().stop()
        }
        // The sleep timer is cancelled and reset field by field, so it reads as off with no time
        // left.
        val timer = SleepTimerController.state
        timer.timer?.cancel()
        timer.timer = null
        timer.selectedMinutes = 0
        timer.remainingMillis = 0L
        timer.active = false
        timerText = null
        controller().clearActiveSessionSnapshot()
        // The shared state goes back to the initial state for this kind of host, which makes
        // updateServiceBinding below release the service if that state is not visible.
        TtsUiCoordinator.publishState(PlayerVisibility.initialState(hostRef.target.isReaderHost))
        mediaService?.updateMetadata("", "")
        setFullPlayerVisible(visible = false, animate = false)
        applySystemBars(false)
        updateServiceBinding()
    }

    /**
     * With a reader attached, the reader switches by delta. Otherwise the target is the
     * controller's chapter plus delta, range-checked later: on chapter 0, delta -1 targets -1,
     * which is reported as unavailable. If a reader is attached but has no handle, nothing
     * happens.
     */
    fun skipChapter(delta: Int) {
        if (TtsUiCoordinator.isReaderAttached) {
            val readerHost = TtsUiCoordinator.readerHandle
            if (readerHost != null) {
                ReadiumReaderActivity.switchTtsChapterBy(delta, "reader_ui", readerHost.activity)
                return
            }
        } else if (TtsSingleton.isInitialized) {
            val source = if (delta < 0) "chapter_prev_button" else "chapter_next_button"
            TtsSingleton.analytics().trackChapterNavigate(source)
            switchToChapter(TtsSingleton.requireInstance().currentChapterIndex() + delta, null)
            return
        }
    }

    /**
     * An automatic continue is dropped if the controller is no longer on the chapter it continued
     * from, so a late end-of-chapter event does not skip ahead.
     */
    fun switchToChapter(chapterIndex: Int, autoContinueFrom: Int?) {
        if (autoContinueFrom != null) {
            if (!TtsSingleton.isInitialized) return
            val playback = TtsSingleton.requireInstance()
            if (!playback.isOnChapter(autoContinueFrom, playback.bookId)) return
        }
        val hasReaderHost = TtsUiCoordinator.isReaderAttached
        Log.w(TAG, "switchToChapter: chapter=$chapterIndex, hasReaderHost=$hasReaderHost")
        if (!hasReaderHost) {
            if (!TtsSingleton.isInitialized) {
                Log.e(TAG, "switchToChapter: TTS 未初始化，跳过")
                return
            }
            val snapshot = controller().loadActiveSessionSnapshot()
            if (snapshot == null) {
                Log.e(TAG, "switchToChapter: 快照为空，跳过")
                return
            }
            // Starting lazily lets the completion handler be attached before the job can run.
            val job = host.lifecycleScope.launch(start = CoroutineStart.LAZY) {
                switchToChapterInternal(chapterIndex, snapshot, autoContinueFrom)
            }
            val playback = TtsSingleton.requireInstance()
            // For a user switch, a pending resume token for this file goes to
            // ChapterSwitchCompletion when the job ends, whether it finished, failed or was
            // cancelled.
            if (autoContinueFrom == null) {
                val token = playback.pendingResumeToken(snapshot.fileId.orEmpty())
                if (token != null) {
                    job.invokeOnCompletion(ChapterSwitchCompletion(1, token.toLong(), playback))
                }
            }
            // The previous switch is cancelled before the new one starts, so only the latest
            // target is played.
            chapterJob?.cancel(null)
            chapterJob = job
            job.start()
            return
        }
        // With a reader attached, the reader's own trial state decides the lock and the reader
        // performs the switch.
        val readerHost = TtsUiCoordinator.readerHandle ?: return
        val activity = readerHost.activity
        val isTrial = activity.trialViewModel().isTrial
        val lastVisible = activity.trialViewModel().lastVisibleChapter
        if (isTrial && lastVisible >= 0 && chapterIndex > lastVisible) {
            Analytics.logEvent(
                "trial_limit_reached",
                "book_id",
                activity.bookId,
                "trigger_type",
                "tts_chapter_list_click",
            )
            activity.trialViewModel().showTrialEndPrompt()
            return
        }
        if (TtsSingleton.isInitialized) {
            TtsSingleton.analytics().trackChapterNavigate("chapter_menu")
        }
        activity.switchTtsChapter(chapterIndex, autoContinueFrom)
    }

    /**
     * Does nothing until the full player view exists. Showing cancels any pending hide, and hiding
     * also restores the host's normal system bars.
     */
    fun syncFullPlayerVisibility(state: TtsPlayerUiState) {
        val audioPlayerView = fullPlayerView ?: return
        if (PlayerVisibility.shouldShowFullPlayer(hostRef.target.isReaderHost, state)) {
            audioPlayerView.removeCallbacks(hideRunnable)
            if (audioPlayerView.visibility != View.VISIBLE) {
                setFullPlayerVisible(visible = true, animate = false)
                return
            }
        } else if (audioPlayerView.visibility == View.VISIBLE) {
            setFullPlayerVisible(visible = false, animate = false)
            applySystemBars(false)
        }
    }

    /**
     * The first show creates the view when the host has an overlay container; with no container,
     * nothing happens. The view is added hidden and the step below sets its visibility. A hide is
     * delayed 300 ms through hideRunnable, and a later show removes it.
     */
    fun setFullPlayerVisible(visible: Boolean, animate: Boolean) {
        val activity = host
        if (visible && fullPlayerView == null) {
            val container = hostRef.target.findOverlayParent()
            if (container != null) {
                val start = System.nanoTime()
                val audioPlayerView = AudioPlayerView(activity)
                audioPlayerView.visibility = View.GONE
                audioPlayerView.setOnCollapse(TtsOverlayAction(this, 5))
                audioPlayerView.setOnVoiceClick(TtsActionLambda(this, 1))
                audioPlayerView.setOnSpeedClick(TtsActionLambda(this, 2))
                audioPlayerView.setOnTimerClick(TtsActionLambda(this, 3))
                audioPlayerView.setOnOriginalClick(TtsOverlayAction(this, 8))
                audioPlayerView.setOnPreviousChapter(TtsOverlayAction(this, 9))
                audioPlayerView.setOnNextChapter(TtsOverlayAction(this, 1))
                audioPlayerView.setOnPlayPauseClick(OverlayLambda(this, 6))
                audioPlayerView.setOnChapterClick(TtsActionLambda(this, 0))
                audioPlayerView.setOnVoiceInstallClick(TtsOverlayAction(this, 2))
                audioPlayerView.setOnShelfClick(TtsOverlayAction(this, 6))
                audioPlayerView.setOnPurchaseClick(TtsOverlayAction(this, 7))
                fullPlayerView = audioPlayerView
                container.addView(audioPlayerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                Log.d(TAG, "创建 TtsFullPlayerOverlay 耗时=${(System.nanoTime() - start) / 1000000}ms")

                // The full player is placed after the capsule in child order, but the capsule's
                // elevation of 100 makes it drawn above the player.
                capsuleView?.bringToFront()
                fullPlayerView?.bringToFront()
                capsuleView?.let { ViewCompat.setElevation(it, 100f) }
                capsuleView?.post(TtsRunnable(this, 1))
            }
        }
        val audioPlayerView = fullPlayerView
        if (audioPlayerView != null) {
            val hideRunnable = hideRunnable
            if (visible) {
                if (animate) {
                    audioPlayerView.setExpanded(true)
                    audioPlayerView.enterAnimation.value = true
                }
                audioPlayerView.removeCallbacks(hideRunnable)
                audioPlayerView.visibility = View.VISIBLE
            } else {
                audioPlayerView.postDelayed(hideRunnable, 300L)
            }

            // A tablet is a screen whose shorter side is at least 600dp.
            val isTablet = activity.resources.configuration.smallestScreenWidthDp >= 600
            val isReaderPage = hostRef.target is ReadiumReaderActivity
            val currentOrientation = activity.resources.configuration.orientation
            Log.d(
                TAG,
                "updateOrientationForFullPlayer: visible=$visible, isTablet=$isTablet, isReaderPage=$isReaderPage, currentOrientation=$currentOrientation",
            )
            if (isTablet && !isReaderPage) {
                // Only tablets outside the reader change orientation.
                activity.requestedOrientation = if (visible) ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Binding is wanted only while the shared UI is visible and the controller is in an active
     * state. When it is wanted but the service is not running, nothing is bound; when it is not
     * wanted, any binding is released.
     */
    fun updateServiceBinding() {
        val status = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().state.value else null
        val uiVisible = TtsUiCoordinator.state.value.isVisible
        val initialized = TtsSingleton.isInitialized
        val shouldBind = uiVisible && initialized && status != null && TtsPlaybackController.isActiveState(status)
        if (shouldBind && !isServiceBound) {
            if (TtsServiceMonitor.isServiceRunning(host)) {
                bindMediaService()
                return
            }
        } else if (!shouldBind) {
            unbindTtsService()
        }
    }

    /**
     * isServiceBound is cleared before unbindService, so an unbind that throws still leaves this
     * overlay marked as unbound.
     */
    fun unbindTtsService() {
        if (isServiceBound) {
            isServiceBound = false
            mediaService = null
            try {
                host.unbindService(mediaServiceConnection)
            } catch (t: Throwable) {
                Log.e(TAG, "TTS服务解绑失败: ${t.javaClass.simpleName}")
            }
        }
    }

    /**
     * Pushes host layout facts into the capsule's state holders, then reconciles the full player
     * with the current shared state. Calls on a missing capsule are skipped.
     */
    fun syncHostState() {
        val isReaderHost = hostRef.target.isReaderHost
        val activity = hostRef.target
        val toolbarVisible = activity.isReaderToolbarVisible()
        val pageKey = activity.capsulePageKey()
        capsuleView?.readerHostState?.value = isReaderHost
        capsuleView?.setReaderToolbarVisible(toolbarVisible)
        capsuleView?.setReaderBottomOcclusion(activity.readerBottomOcclusion())
        capsuleView?.pageKeyState?.value = pageKey
        syncFullPlayerVisibility(TtsUiCoordinator.state.value)
    }

    /**
     * Runs on IO under the shared exception handler; the shelf work itself is done by ShelfSync.
     */
    fun updateShelf(snapshot: TtsActiveSessionSnapshot) {
        host.lifecycleScope.launch(Dispatchers.IO + TtsCoroutines.exceptionHandler) {
            ShelfSync.update(snapshot, this@GlobalTtsOverlay)
        }
    }

    /**
     * With the player shown, the status bar is shown and both bars take the player's background
     * colour, with Android 15+ insets chosen by viewport mode. With the player hidden, versions
     * before Android 15 get the host's own colours and light-bar flags back, and applyStatusBar
     * runs on Android 15+ or on stable-viewport hosts.
     */
    fun applySystemBars(isFullPlayerVisible: Boolean) {
        val darkTheme = !TtsConfig.isLightTheme()
        val activity = host
        val window = activity.window
        val insetsController = WindowInsetsControllerCompat(window, activity.window.decorView)
        if (isFullPlayerVisible) {
            insetsController.show(WindowInsetsCompat.Type.statusBars())
            // The theme colour comes back packed as a ULong and is converted to an ARGB int for
            // the window.
            val barColor = Color(createTtsColors(activity, !darkTheme).screenBackgroundColor.toULong()).toArgb()
            if (AppUtil.isAndroid15OrLater()) {
                val readerActivity = hostRef.target
                val insetHost = hostRef.target
                val isReaderHost = readerActivity.isReaderHost
                val stableViewport = insetHost.usesStableViewport()
                // Only a reader host with a stable viewport goes immersive; every other host gets
                // content insets.
                val mode = if (isReaderHost && stableViewport) ViewportMode.STABLE_VIEWPORT else ViewportMode.CONTENT_INSET
                when (mode) {
                    ViewportMode.CONTENT_INSET -> {
                        SystemBarInsets.applyContentInset(
                            activity,
                            barColor,
                            insetHost.statusBarInset,
                            insetHost.navigationBarInset,
                            false,
                        )
                    }

                    ViewportMode.STABLE_VIEWPORT -> {
                        SystemBarInsets.applyImmersiveMode(activity)
                        SystemBarInsets.applyNavigationBarColor(activity, barColor)
                    }
                }
            }
            SystemBarInsets.setSystemBarColors(activity, barColor, barColor, darkTheme, darkTheme)
            return
        }
        if (!AppUtil.isAndroid15OrLater()) {
            val statusBarColor = hostRef.target.getStatusBarColor()
            val lightBars = hostRef.target.isLightTheme
            activity.window.statusBarColor = statusBarColor
            val barWindow = activity.window
            barWindow.navigationBarColor = SystemBarInsets.resolveNavigationBarColor(activity, statusBarColor)
            insetsController.isAppearanceLightStatusBars = lightBars
            insetsController.isAppearanceLightNavigationBars = lightBars
        }
        val edgeToEdge = AppUtil.isAndroid15OrLater()
        val stableViewport = hostRef.target.usesStableViewport()
        if (!edgeToEdge && !stableViewport) {
            return
        }
        hostRef.target.applyStatusBar()
    }

    fun bindMediaService() {
        if (isServiceBound) {
            return
        }
        // The count is raised and the flag set before bindService, so a call made during binding
        // returns early.
        bindCount += 1L
        isServiceBound = true
        val result = runCatching {
            host.bindService(Intent(host, TtsMediaService::class.java), mediaServiceConnection, Context.BIND_AUTO_CREATE)
        }
        val failure = result.exceptionOrNull()
        if (failure != null) {
            Log.e(TAG, "TTS服务绑定失败: ${failure.javaClass.simpleName}")
        }
        // Both a false result and an exception take this path. isServiceBound is still true, so
        // unbindTtsService really calls unbindService.
        if (!result.getOrDefault(false)) {
            unbindTtsService()
            TtsServiceMonitor.markBindFailed()
        }
    }

    /**
     * The full-player flag is read before the shared state is reset, because the reset loses it;
     * the bars are restored only if the player was open.
     */
    fun clearStaleSession(reason: String) {
        Log.w(TAG, "清理失效的全局 TTS 会话: $reason")
        val wasFullPlayerVisible = TtsUiCoordinator.state.value.isFullPlayerVisible
        controller().clearActiveSessionSnapshot()
        TtsUiCoordinator.publishState(PlayerVisibility.initialState(hostRef.target.isReaderHost))
        mediaService?.updateMetadata("", "")
        setFullPlayerVisible(visible = false, animate = false)
        if (wasFullPlayerVisible) {
            applySystemBars(false)
        }
    }

    /**
     * Fields are cleared first, so a close that throws still leaves no half-released session. The
     * nested finally blocks run each close even if an earlier one throws, in the order session,
     * store, lease.
     */
    fun releaseSession() {
        val handle = sessionHandle
        val engine = ttsEngine
        val lease = sessionLease
        sessionLease = null
        sessionHandle = null
        lastSnapshot = null
        ttsEngine = null
        try {
            handle?.close()
        } finally {
            try {
                engine?.close()
            } finally {
                lease?.release()
            }
        }
    }

    /**
     * The confirm action runs the removal on IO through ShelfSync. Purchase and shelf lookups that
     * throw are treated as absent.
     */
    fun showRemoveFromShelfDialog(snapshot: TtsActiveSessionSnapshot) {
        val host = host
        val themedContext = ContextThemeWrapper(host, TtsConfig.getThemeResId())
        val onConfirm = {
            host.lifecycleScope.launch(Dispatchers.IO + TtsCoroutines.exceptionHandler) { ShelfSync.remove(snapshot, this@GlobalTtsOverlay) }
            Unit
        }
        val onCancel = OverlayLambda(8)
        val resourceId = snapshot.resourceId
        val purchase = runCatching { SdkInitializer.requireSdk().library.findPurchase(resourceId) }.getOrNull()
        val shelfItem = runCatching { SdkInitializer.requireSdk().library.findShelfItem(resourceId) }.getOrNull()
        val purchasedAt = purchase?.orderDate
        val shelfType = shelfItem?.ownershipType
        val subtitle: Int? = R.string.trial_remove_from_purchased_shelf_subtitle
        // A missing order date counts as 0, so the book is treated as not purchased.
        val purchased = (purchasedAt ?: 0L) > 0L
        val inPurchasedShelf = shelfType == "purchased"
        val config = if (!purchased && !inPurchasedShelf) {
            RemoveFromShelfDialogConfig(
                R.string.trial_remove_from_purchased_shelf_title,
                R.string.trial_remove_from_purchased_shelf_confirm,
                subtitle,
                false,
            )
        } else {
            RemoveFromShelfDialogConfig(
                R.string.trial_remove_from_purchased_shelf_title,
                R.string.trial_remove_from_purchased_shelf_confirm,
                subtitle,
                false,
            )
        }
        RemoveFromShelfDialog(themedContext, onConfirm, onCancel, config).show()
    }

    /**
     * Safe to call repeatedly: it returns at once with no container or when a capsule already
     * exists.
     */
    fun ensureCapsuleView() {
        val container = hostRef.target.findOverlayParent()
        if (container == null || capsuleView != null) return
        val start = System.nanoTime()
        val floatingCapsuleView = TtsCapsuleView(host)
        floatingCapsuleView.setOnOpenFullPlayer(TtsOverlayAction(this, 3))
        floatingCapsuleView.setOnTogglePlayPause(OverlayLambda(this, 7))
        floatingCapsuleView.setOnStopPlayback(TtsOverlayAction(this, 4))
        capsuleView = floatingCapsuleView
        container.addView(floatingCapsuleView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        Log.d(TAG, "创建 TtsFloatingCapsuleView 耗时=${(System.nanoTime() - start) / 1000000}ms")
    }

    /** After a user stop from the global player was recorded: the analytics session ends, not completed. */
    fun onStoppedFromGlobal(playback: TtsPlaybackController) {
        playback.analytics.endSession(TtsTextFormat.formatSpeed(controller().speed), false)
    }

    /** Opens or closes the full player's voice picker. */
    fun showVoicePanel(visible: Boolean) {
        fullPlayerView?.showVoicePanel(visible)
    }

    /**
     * Posting to the main looper lets this be called from any thread.
     */
    fun postOverlayUpdate() {
        val runnable = TtsRunnable(this, 3)
        mainHandler.post(runnable)
    }

    /**
     * The settings store that holds speed, the saved session snapshot, continuous play and
     * playback source.
     */
    fun controller(): TtsSettings = controllerLazy.value

    /**
     * A user switch keeps the current chapter: a failure is reported when diagnostics are on, and
     * a short toast is shown. An automatic continue ends the session as finished instead. The
     * diagnostic book falls back to the controller's book id and an empty file id when the
     * snapshot is for another file.
     */
    fun handleChapterUnavailable(autoContinueFrom: Int?) {
        if (autoContinueFrom == null) {
            val tracker = TtsDiagnostics.tracker
            if (tracker.config.enabled) {
                // requireInstance is called without an isInitialized check, so this path needs a
                // live controller.
                val playback = TtsSingleton.requireInstance()
                val controllerBookId = playback.bookId
                val snapshot = controller().loadActiveSessionSnapshot()?.takeIf { it.fileId == controllerBookId }
                val fileId = snapshot?.fileId ?: ""
                tracker.reportFailure(
                    TtsDiagnosticBook(snapshot?.resourceId ?: controllerBookId, fileId),
                    PlaybackFailure.CONTENT_UNAVAILABLE,
                    playback::currentEngineId,
                )
            }
            ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
            return
        }
        trackPlaybackFinished()
        stopPlaybackFromGlobalTts()
    }

    /**
     * Once per trial it stops playback, resets the sleep timer, hides the shared UI and the
     * player, shows the end dialog and schedules the delayed task 2000 ms later. A non-trial
     * snapshot, or one with a blank resource id, stops the global session instead.
     */
    fun onTrialLimitReached(snapshot: TtsActiveSessionSnapshot) {
        if (snapshot.isTrial && snapshot.resourceId.isNotBlank()) {
            if (trialPromptShown) return
            trialPromptShown = true
            // runCatching keeps a missing controller from aborting the steps that follow.
            runCatching { TtsSingleton.requireInstance().stop() }
            val timer = SleepTimerController.state
            timer.timer?.cancel()
            timer.timer = null
            timer.selectedMinutes = 0
            timer.remainingMillis = 0L
            timer.active = false
            timerText = null
            TtsUiCoordinator.state.update {
                it.copy(
                    isVisible = false,
                    isPlaying = false,
                    isLoading = false,
                    isFullPlayerVisible = false,
                    timerRemainingLabel = null,
                )
            }
            setFullPlayerVisible(visible = false, animate = false)
            applySystemBars(false)
            showTrialEndDialog(snapshot)
            val runnable = TtsRunnable(this, 2)
            delayedTask = runnable
            mainHandler.postDelayed(runnable, TRIAL_END_DIALOG_DISMISS_DELAY_MS)
            return
        }
        stopPlaybackFromGlobalTts()
    }

    /**
     * The full player is shown again only if the shared state says it should be visible for this
     * host. The views are then re-stacked and restoreTick is raised by one, so observers of the
     * capsule see a changed value.
     */
    fun restoreFullPlayer(animate: Boolean) {
        ensureCapsuleView()
        val currentState = TtsUiCoordinator.state.value
        val isReaderHost = hostRef.target.isReaderHost
        if (PlayerVisibility.shouldShowFullPlayer(isReaderHost, currentState)) {
            Log.d(TAG, "restoreFullPlayer: 恢复全屏 overlay, source=${currentState.activeSource}")
            setFullPlayerVisible(visible = true, animate = animate)
            applySystemBars(true)
        }
        capsuleView?.bringToFront()
        fullPlayerView?.bringToFront()
        capsuleView?.let { ViewCompat.setElevation(it, 100f) }
        capsuleView?.post(TtsRunnable(this, 1))

        syncHostState()
        capsuleView?.restoreTick?.let { it.value += 1 }
    }

    /**
     * Does nothing unless the book is a trial with a positive product id, the account is signed in
     * and the activity is neither finishing nor destroyed.
     */
    fun purchaseTrialBook(snapshot: TtsActiveSessionSnapshot) {
        val productId = snapshot.trialProductId
        val resourceId = snapshot.resourceId
        if (snapshot.isTrial && productId > 0L) {
            val account = SdkInitializer.requireSdk().account.session
            if (account.isLoggedIn()) {
                val activity = host
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val analyticsContext = PurchaseAnalyticsContext(productId, resourceId, "trial")
                    Analytics.logEvent(
                        "V1_Product_Click_Buy",
                        *ProductAnalytics.productParams(resourceId, productId, "trial"),
                    )
                    activity.lifecycleScope.launch(purchaseDispatcher + TtsCoroutines.exceptionHandler) {
                        TrialPurchase.start(productId, account, this@GlobalTtsOverlay, snapshot, analyticsContext)
                    }
                }
            }
        }
    }

    /**
     * The view is created first if needed. A reader host flags the shared state directly, while
     * other hosts claim it for HOME and republish. The view is then shown without animation and
     * the player's bars are applied.
     */
    fun openFullPlayer() {
        if (TtsSingleton.isInitialized) {
            TtsSingleton.analytics().track("V1_TTS_Player_Show", "PlayerView", "fullscreen")
            TtsSingleton.analytics().track("V1_TTS_Player_Open", "PlayerView", "fullscreen")
        }
        val uiState = TtsUiCoordinator.state
        val source = uiState.value.activeSource
        val activity = host
        val requestedOrientation = activity.requestedOrientation
        val currentOrientation = activity.resources.configuration.orientation
        Log.d(
            TAG,
            "openFullPlayer: source=$source, requestedOrientation=$requestedOrientation, orientation=$currentOrientation",
        )
        if (fullPlayerView == null) {
            setFullPlayerVisible(visible = true, animate = false)
        }
        if (hostRef.target.isReaderHost) {
            TtsUiCoordinator.state.update { it.copy(isFullPlayerVisible = true) }
            TtsUiCoordinator.setFullPlayerVisible(true)
        } else {
            val currentState = uiState.value
            TtsUiCoordinator.publishState(
                currentState.copy(isVisible = true, isFullPlayerVisible = true, activeSource = ReaderDestination.HOME),
            )
            publishUiState()
        }
        setFullPlayerVisible(visible = true, animate = false)
        applySystemBars(true)
    }

    /**
     * Acts only when the controller reports a missing voice pack. A reader handles the guide
     * itself; otherwise each of the four listed routes starts the resolved intent.
     */
    fun openVoiceInstallGuide() {
        if (TtsSingleton.isInitialized && TtsSingleton.requireInstance().needsVoicePack()) {
            if (TtsSingleton.isInitialized) {
                TtsSingleton.analytics().track("V1_TTS_Voice_Pack_Guide_Show")
            }
            if (TtsUiCoordinator.isReaderAttached) {
                val readerHost = TtsUiCoordinator.readerHandle
                if (readerHost != null) {
                    readerHost.activity.openVoiceInstallGuide()
                    return
                }
            } else {
                val engineId = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().engine.engineId else null
                val activity = host
                val installTarget = TtsEngineSupport(activity).resolveVoiceInstall(engineId)
                when (installTarget.route) {
                    VoiceInstallIntent.ENGINE_INSTALL,
                    VoiceInstallIntent.GENERIC_INSTALL,
                    VoiceInstallIntent.ACCESSIBILITY_SETTINGS,
                    VoiceInstallIntent.GENERAL_SETTINGS -> {
                        activity.startActivity(installTarget.intent)
                    }
                }
            }
        }
    }

    /**
     * Speed and engine id are passed as references, so the tracker reads their values when it
     * needs them.
     */
    fun trackPlaybackFinished() {
        TtsDiagnostics.tracker.trackSessionEnd(
            PlaybackReason.FINISHED,
            controller()::speed,
            TtsSingleton::currentEngineIdOrNull,
        )
    }

    /**
     * Cancels the previous refresh even when there is no controller. It publishes at once if
     * voices are already known, then refreshes the list in the background.
     */
    fun refreshVoiceState(force: Boolean) {
        refreshJob?.cancel(null)
        if (!TtsSingleton.isInitialized) return
        val playback = TtsSingleton.requireInstance()
        val engineId = playback.engine.engineId
        val builtInEngine = TtsPackageFilter.isBuiltInEngine(engineId)
        val activity = host
        supportsVoiceDownload = if (builtInEngine) {
            false
        } else {
            TtsEngineSupport(activity).resolveVoiceInstall(engineId).route.supportsVoiceDownload
        }
        if (playback.voices.availableVoices().isNotEmpty()) {
            publishUiState()
        }
        refreshJob = activity.lifecycleScope.launch(TtsCoroutines.exceptionHandler) {
            VoiceListSync.refresh(this@GlobalTtsOverlay, playback, force)
        }
    }

    /**
     * Falls back from the chapter title to the book subtitle, then to the untitled string. Both
     * are trimmed, so a title of only spaces counts as empty.
     */
    fun displayChapterTitle(chapterIndex: Int, snapshot: TtsActiveSessionSnapshot): String {
        val chapterTitle = rawChapterTitle(chapterIndex, snapshot)
        val subtitle = mediaSubtitle(snapshot)
        val untitled = host.getString(R.string.tts_chapter_untitled)
        var label = chapterTitle.trim()
        if (label.isEmpty()) {
            label = subtitle.trim()
        }
        if (label.isEmpty()) return untitled
        return label
    }

    /**
     * Skips non-trial books, blank ids and a dialog that is already showing. If show throws, the
     * reference is dropped so the next call can try again. The shelf state is set only after a
     * successful show.
     */
    fun showTrialEndDialog(snapshot: TtsActiveSessionSnapshot) {
        val isTrial = snapshot.isTrial
        val isInShelf = snapshot.inShelf
        val bookId = snapshot.resourceId
        if (!isTrial || bookId.isBlank()) return
        val existingDialog = trialEndDialog
        if (existingDialog != null && existingDialog.isShowing && !existingDialog.isDismissed) {
            return
        }
        Analytics.logEvent(
            "trial_end_dialog_show",
            "book_id",
            bookId,
            "is_in_shelf",
            isInShelf.toString(),
        )
        val themedContext = ContextThemeWrapper(host, TtsConfig.getThemeResId())
        val author = snapshot.bookAuthor
        val subtitle = if (author == null || author.isBlank()) null else author
        val bookInfo = TrialBookInfo(snapshot.bookTitle, subtitle, snapshot.bookCover, bookId)
        val onAction = TrialDialogAction(16, this, snapshot)
        val dialog = TrialEndDialog(themedContext, bookInfo, onAction, null)
        // A dismissal without a button press is logged.
        dialog.setOnDismissListener {
            if (!dialog.buttonClicked) Analytics.logEvent("trial_end_dialog_dismiss", "book_id", snapshot.resourceId)
        }
        trialEndDialog = dialog
        val result = runCatching { dialog.show() }
        if (result.isFailure) {
            trialEndDialog = null
            return
        }
        dialog.setInShelf(isInShelf)
    }

    companion object {
        private const val TAG = "GlobalTtsOverlay"
        /**
         * Delay before the trial hint's task runs after the end dialog is shown.
         */
        private const val TRIAL_END_DIALOG_DISMISS_DELAY_MS = 2_000L

        /**
         * The media session's playback state for [snapshot] at [positionMs] and [speed]. Skipping is
         * offered only where the snapshot's chapter has a neighbour.
         */
        @JvmStatic
        fun buildPlaybackState(positionMs: Long, snapshot: TtsActiveSessionSnapshot, speed: Float): PlaybackStateCompat {
            // Speed is reported as 0 when not playing, so media clients do not advance the
            // position. Example: with 10 chapters at index 9, previous is offered and next is not,
            // because 9 is not in 0 until 9; index 0 offers only next.
            val playing = TtsSingleton.isInitialized && TtsSingleton.requireInstance().state.value == PlayerState.PLAYING
            val chapterCount = snapshot.publication?.chapters?.size ?: 0
            var actions = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP
            if (snapshot.chapterIndex > 0) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            if (snapshot.chapterIndex in 0 until chapterCount - 1) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            return PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(
                    if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    positionMs,
                    if (playing) speed else 0f,
                )
                .build()
        }

        /**
         * With a reader attached, an idle, errored or missing controller starts TTS in the reader;
         * without a reader, those cases do nothing. LOADING and BUFFERING count as playing and are
         * paused.
         */
        @JvmStatic
        fun togglePlayPause() {
            if (TtsUiCoordinator.isReaderAttached) {
                val readerHost = TtsUiCoordinator.readerHandle ?: return
                if (!TtsSingleton.isInitialized) {
                    readerHost.activity.startTts()
                    return
                }
                val playback = TtsSingleton.requireInstance()
                when (playback.state.value) {
                    PlayerState.LOADING,
                    PlayerState.PLAYING,
                    PlayerState.BUFFERING -> playback.pause()

                    PlayerState.PAUSED -> playback.resume()

                    PlayerState.IDLE,
                    PlayerState.ERROR -> readerHost.activity.startTts()
                }
                return
            }
            if (!TtsSingleton.isInitialized) return
            val playback = TtsSingleton.requireInstance()
            when (playback.state.value) {
                PlayerState.LOADING,
                PlayerState.PLAYING,
                PlayerState.BUFFERING -> playback.pause()

                PlayerState.PAUSED -> playback.resume()

                PlayerState.IDLE,
                PlayerState.ERROR -> {}
            }
        }

        /** The media session's metadata for [snapshot]'s book and chapter. */
        @JvmStatic
        fun buildMetadata(snapshot: TtsActiveSessionSnapshot): MediaMetadataCompat =
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, snapshot.resourceId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, rawChapterTitle(snapshot.chapterIndex, snapshot))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaSubtitle(snapshot))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, snapshot.bookTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, snapshot.bookAuthor)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, snapshot.bookCover)
                .build()

        /**
         * Returns the catalogue title for an index in range, otherwise the snapshot's stored
         * title; neither is trimmed or checked for blank.
         */
        @JvmStatic
        fun rawChapterTitle(chapterIndex: Int, snapshot: TtsActiveSessionSnapshot): String {
            val entry = snapshot.publication?.chapters?.getOrNull(chapterIndex)
            if (entry != null) {
                return entry.title
            }
            return snapshot.chapterTitle
        }

        /**
         * Returns the first non-empty trimmed segment of the book title that differs from the
         * trimmed resource id, or an empty string if there is none.
         */
        @JvmStatic
        fun mediaSubtitle(snapshot: TtsActiveSessionSnapshot): String {
            val parts = TextSegments.split(snapshot.bookTitle)
            val normalizedResourceId = snapshot.resourceId.trim()
            return parts.asSequence()
                .map { it.trim() }
                .firstOrNull { it.isNotEmpty() && it != normalizedResourceId } ?: ""
        }
    }
}
