/*
 * Runs one of two TTS follow-ups for the reader activity, chosen by mode. The settle mode redraws
 * the spoken sentence only when playback is active, the sentence lies on the current page and the
 * navigation was not programmatic. Any other mode makes sure the TTS singleton exists, probes
 * cloud voices when allowed, and then refreshes the voice options.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2
import app.player.PlayerState
import speech.VoiceMode
import tts.PlaybackStopLambda
import tts.TtsPlaybackController
import tts.TtsSingleton

/** TTS settle check and the deferred cloud voice probe for [ReadiumReaderActivity]. */
class TtsSettleCoroutine(
    val mode: Int,
    val activity: ReadiumReaderActivity,
    val snapshot: TtsPlaybackController? = null,
) {

    suspend fun run() {
        when (mode) {
            MODE_SETTLE -> settle()
            else -> probe()
        }
    }

    private suspend fun settle() {
        val playback = snapshot
        val settleMatches = activity.isTtsSentenceOnPage(playback!!)
        val state = playback.playbackInfo.state
        // Buffering counts as playing, so a sentence that is about to be spoken still gets drawn.
        val isPlaying = state == PlayerState.PLAYING || state == PlayerState.BUFFERING
        val sentenceStart = playback.sentenceStart()
        val sentenceEnd = playback.sentenceEnd()
        // The sentence range must be non-empty. For example, start 10 and end 25 passes, but start
        // 10 and end 10 fails, and so does start -1.
        val shouldApplyDecorations = !activity.isProgrammaticNavigation &&
            isPlaying && settleMatches && sentenceStart >= 0 && sentenceEnd > sentenceStart

        Logger2.log(
            "ReadiumReaderActivity",
            "[READER] TTS settle补画判定 gate=$shouldApplyDecorations onPage=$settleMatches " +
                "state=$state programmatic=${activity.isProgrammaticNavigation} " +
                "sentence=[${playback.sentenceStart()}..${playback.sentenceEnd()}] " +
                "suspended=${activity.isTtsSettleSuspended}",
        )

        if (shouldApplyDecorations) {
            // The suspended flag is cleared before the sentence is synced.
            activity.isTtsSettleSuspended = false
            activity.syncTtsSentence(playback, true)
        }
    }

    private suspend fun probe() {
        // The singleton is initialised with the application context when it is missing, so
        // requireInstance below finds an instance.
        if (!TtsSingleton.isInitialized()) {
            TtsSingleton.init2(activity.applicationContext)
        }
        val singleton = TtsSingleton.requireInstance()
        // The probe is skipped when the voice mode is LOCAL_ONLY or when the cloud status is
        // explicitly false. Any other status still probes.
        if (singleton.voiceSettings.voiceMode() != VoiceMode.LOCAL_ONLY &&
            singleton.cloudStatus.isAvailable() != false
        ) {
            // The probe runs on the IO dispatcher, and this coroutine waits for it to finish.
            @Suppress("UNCHECKED_CAST")
            withContext(
                Dispatchers.IO,
                PlaybackStopLambda(2, null, singleton) as suspend CoroutineScope.() -> Unit,
            )
        }
        // The log and the voice refresh are skipped once the activity is destroyed.
        if (!activity.isDestroyed) {
            Logger2.log(
                "ReadiumReaderActivity",
                "[READER] TTS 云端音色探测完成 engine=${singleton.engine.engineName()}",
            )
            activity.refreshVoiceOptions()
        }
    }

    private companion object {
        const val MODE_SETTLE = 0
        const val MODE_PROBE = 1
    }
}
