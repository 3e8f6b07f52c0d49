/*
 * Private helpers that check a chapter against the controller's current, unreleased and playable
 * state. Around that check they report chapter end, handle the first audio becoming ready, and
 * show a failure tip.
 */
package tts

import android.os.SystemClock
import com.pelnetec.talnenia.R
import app.player.PlayerState

private fun isChapterReady(playbackController: TtsPlaybackController, chapterIndex: Int): Boolean {
    return playbackController.isCurrentChapter(chapterIndex) && !playbackController.isReleased && playbackController.canPlay()
}

private fun reportChapterEnd(playbackController: TtsPlaybackController, chapterIndex: Int) {
    playbackController.reportChapterEvent(chapterIndex, playbackController.sessionToken, "chapter_end")
}

private fun markFirstAudioReady(playbackController: TtsPlaybackController, chapterIndex: Int): Boolean {
    // Locking the controller makes the recheck, prepare, timestamp and state change one step for
    // any other code that synchronizes on the same controller.
    synchronized(playbackController) {
        // Returns false before preparing if the chapter is stale, the controller is released or
        // playback is not allowed.
        if (!playbackController.isCurrentChapter(chapterIndex) || playbackController.isReleased || !playbackController.canPlay()) {
            return false
        }
        playbackController.playbackEngine.prepare()
        playbackController.firstAudioAtMs = SystemClock.elapsedRealtime()
        // Only LOADING moves to PLAYING, so first-audio and resume analytics are recorded once per
        // load. Other states still get prepare and the timestamp and return true.
        if (playbackController.stateHolder.current == PlayerState.LOADING) {
            playbackController.stateHolder.transition(PlayerState.PLAYING, "首包就绪")
            playbackController.analytics?.recordFirstAudio()
            playbackController.analytics?.resumePlayback()
        }
        return true
    }
}

private fun reportSynthesisFailure(playbackController: TtsPlaybackController, chapterIndex: Int) {
    // Errors for a chapter that is no longer current are dropped silently.
    if (!playbackController.isCurrentChapter(chapterIndex)) {
        return
    }
    val tip = playbackController.context.getString(R.string.tts_playback_failed_tip)
    // Code 1003 maps to synthesis_error in PlaybackUtils.createError.
    playbackController.showError(tip, 1003, null)
}
