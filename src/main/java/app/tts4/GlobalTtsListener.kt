package app.tts4

import android.util.Log
import androidx.lifecycle.lifecycleScope
import io.sentry.android.core.AppLog
import kotlinx.coroutines.launch
import playback.TtsPlaybackStateListener
import app.player.PlayerState
import app.tts2.TtsUiCoordinator
import com.pelnetec.talnenia.R
import ui.toast.ToastUtils

/**
 * 章节耗尽自动推进监听器
 *
 * 在当前章的最后一句播放结束后接收回调，
 * 自动加载下一章；若已为最后一章则停止播放。
 */
class GlobalTtsListener(val overlay: GlobalTtsOverlay) : TtsPlaybackStateListener {

    override fun onChapterChanged(newChapter: Int) {
        Log.d("GlobalTtsOverlay", "listener.onChapterChanged: newChapter=$newChapter")
        overlay.publishUiState()
    }

    override fun onError(code: Int, msg: String) {
        AppLog.error("GlobalTtsOverlay", "listener.onError: code=$code, msg=$msg")
        if (TtsUiCoordinator.readerHandle?.activity?.let { it.isDestroyed || !it.listenerRegistered } != false) {
            // The toast is posted to the UI thread and shown only when no reader tells it: none is attached, or the
            // one attached no longer hears (being destroyed, or its listener removed by the back route home). A chapter
            // without text ends the reading with the tip the reader gives.
            if (code == 1002) {
                overlay.host.runOnUiThread {
                    ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
                    overlay.stopPlaybackFromGlobalTts()
                }
                return
            }
            overlay.host.runOnUiThread { ToastUtils.showShortText(msg) }
        }
        overlay.publishUiState()
    }

    override fun onChapterExhausted(currentChapter: Int) {
        val next = currentChapter + 1
        // The snapshot is taken when exhaustion is reported, so the advance targets the session as
        // it was at that moment.
        val expected = overlay.controller().loadActiveSessionSnapshot()
        Log.d(
            "GlobalTtsOverlay",
            "listener.onChapterExhausted: current=$currentChapter, next=$next, snapshotBook=${expected?.resourceId}"
        )
        if (expected == null) {
            AppLog.warn("GlobalTtsOverlay", "快照为空，停止播放")
            overlay.trackPlaybackFinished()
            overlay.stopPlaybackFromGlobalTts()
            return
        }

        // Cancels any advance still running, so repeated exhaustion callbacks leave only the
        // latest one active.
        overlay.chapterJob?.cancel()
        // Uses the host's lifecycle scope, so the advance is cancelled when the host is destroyed.
        overlay.chapterJob = overlay.host.lifecycleScope.launch {
            overlay.advanceChapter(expected, currentChapter, next)
        }
    }

    override fun onAudioFocusDuck() {
        // The token is read before posting, so the UI-thread handler gets the book bound when the
        // callback fired.
        val token = overlay.boundBookToken
        overlay.host.runOnUiThread { overlay.applyFocusDuck(token) }
    }

    override fun onAudioFocusRestore() {
        overlay.host.runOnUiThread { overlay.applyFocusRestore() }
    }

    /** The media session's skips move through the chapters as the full player's buttons do; a reader handles its own. */
    override fun onSkipToNext() {
        if (!TtsUiCoordinator.isReaderAttached) overlay.host.runOnUiThread { overlay.skipChapter(1) }
    }

    override fun onSkipToPrevious() {
        if (!TtsUiCoordinator.isReaderAttached) overlay.host.runOnUiThread { overlay.skipChapter(-1) }
    }

    override fun isEnabled(): Boolean = true

    override fun onProgress(offsetUtf16: Long, totalUtf16: Long) {
        overlay.host.runOnUiThread { overlay.publishUiState() }
    }

    override fun onStateChanged(oldState: PlayerState, newState: PlayerState) {
        Log.d("GlobalTtsOverlay", "listener.onStateChanged: $oldState → $newState")
        val token = overlay.boundBookToken
        overlay.host.runOnUiThread { overlay.handleStateChanged(token, newState) }
    }
}
