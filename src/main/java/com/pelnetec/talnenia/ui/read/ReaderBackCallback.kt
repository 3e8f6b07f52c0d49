/*
 * Back-press handler whose behaviour is picked by kind. Kind 0 steps a catalog fragment's second
 * tab up one level or hides the fragment, and kind 1 runs the reader activity's back logic. Kinds
 * 2 and 4 forward to a supplied lambda, with or without this callback, and any other kind throws.
 * The constructors differ only in whether the callback starts enabled, and the predictive-back
 * hooks fall through to the defaults.
 */
package com.pelnetec.talnenia.ui.read

import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedCallback
import com.pelnetec.talnenia.ui.reader.readium.BackNavigationTarget
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import v9.Logger2 as Logger
import app.player.PlayerState
import tts.TtsSingleton
import app.tts2.ReaderDestination
import app.tts2.TtsUiCoordinator
import playback.TtsPlaybackStateListener

class ReaderBackCallback : OnBackPressedCallback {
    val kind: Int
    val target: Any

    /**
     * Starts enabled.
     */
    constructor(kind: Int, target: Any) : super(true) {
        this.kind = kind
        this.target = target
    }

    /**
     * Starts disabled whatever the Boolean argument is, and stays inactive until isEnabled is set
     * to true.
     */
    constructor(target: Any, kind: Int, disabled: Boolean) : super(false) {
        this.kind = kind
        this.target = target
    }

    override fun handleOnBackPressed() {
        when (kind) {
            0 -> {
                val fragment = target as BookCatalogFragment2
                // Only page 1 of the pager has levels. At level 2, back goes to level 1; the
                // fragment is hidden only at level 0 or on another page.
                if (fragment.viewPager.currentItem == 1) {
                    val tabState = fragment.tabState
                    val level = tabState.level
                    if (level > 0) {
                        tabState.showLevel(level - 1)
                        return
                    }
                }
                fragment.hideWithAnimation()
            }
            1 -> {
                val activity = target as ReadiumReaderActivity
                // The activity handles the press first, and if it consumes it nothing else
                // happens. Otherwise an interception flag routes the press to
                // handleInterceptedBack.
                if (!activity.consumeBackPress()) {
                    if (activity.interceptBack) {
                        ReadiumReaderActivity.handleInterceptedBack(activity)
                    } else {
                        val handler = activity.mainHandler
                        val ttsActive = activity.isTtsActive()
                        // Only PLAYING, BUFFERING or LOADING count as live playback, so active TTS
                        // that is paused or idle still takes the default back.
                        val playbackState = ReadiumReaderActivity.currentPlaybackState()
                        // While TTS is playing, back returns to the home screen and keeps playback alive
                        val targetAction = if (!ttsActive) {
                            BackNavigationTarget.DEFAULT_BACK
                        } else if (playbackState != PlayerState.PLAYING &&
                            playbackState != PlayerState.BUFFERING &&
                            playbackState != PlayerState.LOADING
                        ) {
                            BackNavigationTarget.DEFAULT_BACK
                        } else {
                            BackNavigationTarget.ROUTE_TO_HOME
                        }
                        // The callback disables itself before re-dispatching; otherwise the
                        // dispatcher would call this same callback again and loop. It is
                        // re-enabled right after so later presses are caught.
                        if (targetAction != BackNavigationTarget.ROUTE_TO_HOME) {
                            isEnabled = false
                            activity.onBackPressedDispatcher.onBackPressed()
                            isEnabled = true
                        } else {
                            Logger.info(
                                "ReadiumReaderActivity",
                                "[READER] TTS 返回键切回首页并保活播放"
                            )
                            // Removes the pending UI and save runnables and clears their flags and
                            // requests, so neither scheduled job fires after finish. The reader
                            // state is persisted explicitly instead.
                            handler.removeCallbacks(activity.pendingUiRunnable)
                            activity.cancelPendingUi()
                            activity.pendingUiScheduled = false
                            activity.pendingUiRequest = null
                            handler.removeCallbacks(activity.pendingSaveRunnable)
                            activity.pendingSaveScheduled = false
                            activity.pendingSaveRequest = null
                            activity.controlsController().setVisible(false, false)
                            activity.resetReaderUi()
                            activity.persistReaderState()
                            // The TTS listener is detached only when the engine singleton exists,
                            // and a failure while removing it is swallowed. If the singleton was
                            // never initialized, the registered flag stays true.
                            if (activity.ttsListenerRegistered) {
                                if (TtsSingleton.isInitialized) {
                                    runCatching {
                                        TtsSingleton.requireInstance().removeStateListener(activity.ttsListener as TtsPlaybackStateListener)
                                    }
                                    activity.ttsListenerRegistered = false
                                }
                            }
                            // Publishes a copy of the current TTS UI state with the full player
                            // hidden and the source set to home. Playback itself is not stopped
                            // before the activity finishes.
                            val currentState = TtsUiCoordinator.stateFlow.value
                            TtsUiCoordinator.publishState(
                                currentState.copy(
                                    isFullPlayerVisible = false,
                                    activeSource = ReaderDestination.HOME
                                )
                            )
                            activity.finish()
                        }
                    }
                }
            }
            // Kind 2 passes this callback so the lambda can act on it, for example by changing
            // isEnabled; kind 4's lambda takes no arguments.
            2 -> (target as (OnBackPressedCallback) -> Unit).invoke(this)
            4 -> (target as () -> Unit).invoke()
            else -> throw IllegalArgumentException("ReaderBackCallback: unknown kind $kind")
        }
    }

    /**
     * Every kind keeps the default predictive back behaviour (kind 3's forwarding is in
     * ReaderBackCallbackPending.kt).
     */
    override fun handleOnBackStarted(backEvent: BackEventCompat) {
        when (kind) {
            else -> super.handleOnBackStarted(backEvent)
        }
    }

    override fun handleOnBackProgressed(backEvent: BackEventCompat) {
        when (kind) {
            else -> super.handleOnBackProgressed(backEvent)
        }
    }

    override fun handleOnBackCancelled() {
        when (kind) {
            else -> super.handleOnBackCancelled()
        }
    }
}
