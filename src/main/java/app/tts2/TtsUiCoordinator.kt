/*
 * Process-wide holder of the TTS player UI: a MutableStateFlow of TtsPlayerUiState that callers
 * replace through publishState and that the capsule collects. While a reader registers itself in
 * readerHandle, showing or hiding the full player also adjusts that reader activity's toolbar and
 * system bars. The fullPlayerVisible field and the isFullPlayerVisible flag in the state are
 * separate: setFullPlayerVisible changes only the field, showFullPlayer changes only the state,
 * and stopPlayback resets both. shouldShowCapsule turns the state and the current screen into the
 * capsule's visibility.
 */
package app.tts2

import android.util.Log
import com.pelnetec.talnenia.ui.reader.readium.ReaderToolbarActionHandler
import com.pelnetec.talnenia.ui.reader.readium.ReaderActionRunnable
import tts.TtsSingleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.atomic.AtomicBoolean

object TtsUiCoordinator {

    val state = MutableStateFlow(TtsPlayerUiState())

    /**
     * A read-only view of the same flow, for collectors that must not write to it.
     */
    val stateFlow: StateFlow<TtsPlayerUiState> = state.asStateFlow()

    val started = AtomicBoolean(false)

    /**
     * Set when the TTS notification starts the app cold; the first tracked screen to resume clears
     * it and opens the full player if a session can still be restored.
     */
    val pendingFullPlayerOpen = AtomicBoolean(false)

    // ── Reader 生命周期 ───────────────────────────────────────────────
    var readerHandle: ReaderToolbarActionHandler? = null

    /**
     * Stays true until the reader sets readerHandle back to null.
     */
    val isReaderAttached: Boolean get() = readerHandle != null

    // ── fullPlayerVisible 状态 ──────────────────────────────────────
    @Volatile
    var fullPlayerVisible: Boolean = false
        private set

    fun setFullPlayerVisible(visible: Boolean) {
        // Skips repeated values, so the reader side effects run only when visibility actually
        // changes, and only when the reader is in TTS panel mode.
        if (fullPlayerVisible != visible) {
            fullPlayerVisible = visible
            // Also apply reader UI state
            val handle = readerHandle
            if (handle != null) {
                val activity = handle.activity
                if (activity.isTtsPanelMode()) {
                    if (visible) {
                        // Cancels the pending auto-hide so the toolbar stays shown while the full
                        // player is open. If there is no toolbar, nothing more is done.
                        activity.uiHandler.removeCallbacks(activity.autoHideRunnable)
                        val toolbar = activity.toolbar
                        if (toolbar != null) {
                            activity.applyToolbarState(toolbar, true, true)
                            if (!toolbar.isToolbarVisible()) {
                                toolbar.showTools()
                            }
                            activity.refreshTtsUi()
                            return
                        }
                    } else {
                        activity.refreshTtsUi()
                        activity.updateSystemBars(activity.systemBarsMode())
                    }
                }
            }
        }
    }

    fun publishState(newState: TtsPlayerUiState) {
        val oldState = state.value
        // Logs only on changes to visibility, playing state or source; a change to the full-player
        // flag alone is not logged, but the new state is always stored.
        if (oldState.isVisible != newState.isVisible ||
            oldState.isPlaying != newState.isPlaying ||
            oldState.activeSource != newState.activeSource
        ) {
            Log.d("TtsUiCoordinator",
                "publishState: visible ${oldState.isVisible}→${newState.isVisible}, " +
                "playing ${oldState.isPlaying}→${newState.isPlaying}, " +
                "source ${oldState.activeSource}→${newState.activeSource}, " +
                "fullPlayer ${oldState.isFullPlayerVisible}→${newState.isFullPlayerVisible}")
        }
        state.value = newState
    }

    // ── 显示/隐藏 FullPlayer（reader 场景） ──────────────────────────
    fun showFullPlayer(show: Boolean) {
        do {
            val current = state.value
        } while (!state.compareAndSet(current, current.copy(isFullPlayerVisible = show)))
        val handle = readerHandle
        if (handle != null) {
            val activity = handle.activity
            if (show) {
                // 上报全屏播放器埋点
                if (TtsSingleton.isInitialized) {
                    val tracker = TtsSingleton.analytics()
                    tracker.track("V1_TTS_Player_Show", "PlayerView", "fullscreen")
                    TtsSingleton.analytics().track("V1_TTS_Player_Open", "PlayerView", "fullscreen")
                }

                // 处理 toolbar 状态
                activity.uiHandler.removeCallbacks(activity.autoHideRunnable)
                val toolbar = activity.toolbar
                // A visible toolbar is hidden and the follow-up action runs once it is hidden;
                // otherwise only the toolbar state is applied.
                if (toolbar != null && toolbar.isToolbarVisible()) {
                    toolbar.hideTools { ReaderActionRunnable(activity, toolbar, 1).invoke() }
                } else if (toolbar != null) {
                    activity.applyToolbarState(toolbar, true, toolbar.isToolbarVisible())
                }
                activity.refreshTtsUi()
                return
            }
            // When hiding, the reader's chrome stays hidden and its system bars are restored.
            activity.readerController().setChromeVisible(false, false)
            activity.restoreSystemBars(activity.systemBarsMode())
        }
    }

    fun shouldShowCapsule(
        uiState: TtsPlayerUiState,
        isReaderScreen: Boolean,
        toolbarVisible: Boolean,
        currentResourceId: String?,
    ): Boolean {
        if (!uiState.isVisible) {
            Log.d("TtsUiCoordinator", "shouldShowCapsule: false (isVisible=false)")
            return false
        }
        if (uiState.isFullPlayerVisible) {
            Log.d("TtsUiCoordinator", "shouldShowCapsule: false (fullPlayerVisible)")
            return false
        }

        // Off the reader screen, the capsule shows whenever the earlier checks pass. On the reader
        // it shows only for a reader-started session on the same resource with the toolbar
        // visible; two null resource ids count as equal.
        val belongsToCurrentScreen = when {
            !isReaderScreen -> true
            uiState.activeSource == ReaderDestination.READER &&
                currentResourceId == uiState.activeResourceId &&
                toolbarVisible -> true
            else -> false
        }

        if (!belongsToCurrentScreen) {
            Log.d("TtsUiCoordinator", "shouldShowCapsule: false (reader=$isReaderScreen, source=${uiState.activeSource}, toolbarVisible=$toolbarVisible)")
        }

        return belongsToCurrentScreen
    }

    // ── 停止播放 ────────────────────────────────────────────────────
    fun stopPlayback() {
        Log.d("TtsUiCoordinator", "stopPlayback: 清空共享 UI 状态")
        // Reader-side TTS is released only when a reader is attached. The shared state is cleared
        // either way.
        readerHandle?.activity?.releaseTts()
        fullPlayerVisible = false
        state.value = TtsPlayerUiState()
    }
}
