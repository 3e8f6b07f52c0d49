package com.pelnetec.talnenia.ui.reader.readium

import tts.TtsPlaybackController

/**
 * Runs when a TTS chapter switch job ends, however it ends. Kind 1 gives the resume hold [token]
 * that the switch took (TtsPlaybackController.pendingResumeToken) back to [playback].
 */
class ChapterSwitchCompletion(
    private val kind: Int,
    private val token: Long,
    private val playback: TtsPlaybackController,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (kind) {
            1 -> playback.releaseResumeToken(token)
            else -> throw IllegalArgumentException("ChapterSwitchCompletion kind $kind")
        }
    }
}
