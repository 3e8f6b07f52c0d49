/*
 * Maps MediaSession transport commands onto the shared TTS player held by TtsSingleton. Every
 * handler checks TtsSingleton.isInitialized before calling requireInstance and ignores the command
 * when it is false, except onStop, which still stops the service. Play only resumes from PAUSED,
 * and the skip commands are passed to the player's state listeners instead of being handled by the
 * player itself.
 */
package com.pelnetec.talnenia.tts.service

import android.support.v4.media.session.MediaSessionCompat
import v9.Logger2
import app.player.PlayerState
import tts.TtsSingleton

/**
 * TTS 媒体会话回调
 *
 * 处理 MediaSession 的控制命令
 */
class TtsMediaSessionCallback(
    val service: TtsMediaService,
) : MediaSessionCompat.Callback() {

    override fun onPlay() {
        if (!TtsSingleton.isInitialized) {
            return
        }
        val player = TtsSingleton.requireInstance()
        // Any state other than PAUSED is only logged, so a play command cannot start playback from
        // scratch.
        when (player.state.value) {
            PlayerState.PAUSED -> player.resume()
            else -> Logger2.info(
                "TtsMediaService",
                "忽略 MediaSession onPlay: state=${player.state.value}"
            )
        }
    }

    override fun onPause() {
        if (!TtsSingleton.isInitialized) {
            return
        }
        val player = TtsSingleton.requireInstance()
        player.pause()
    }

    override fun onSkipToNext() {
        if (!TtsSingleton.isInitialized) {
            return
        }
        Logger2.info("TtsMediaService", "收到 MediaSession onSkipToNext")
        val player = TtsSingleton.requireInstance()
        // The loop runs over a copy, so listeners that add or remove themselves during the
        // callback do not disturb it.
        for (l in ArrayList(player.stateListeners)) {
            l.onSkipToNext()
        }
    }

    override fun onSkipToPrevious() {
        if (!TtsSingleton.isInitialized) {
            return
        }
        Logger2.info("TtsMediaService", "收到 MediaSession onSkipToPrevious")
        val player = TtsSingleton.requireInstance()
        for (l in ArrayList(player.stateListeners)) {
            l.onSkipToPrevious()
        }
    }

    override fun onStop() {
        if (TtsSingleton.isInitialized) {
            val player = TtsSingleton.requireInstance()
            player.stop()
        }
        // stopSelf runs even when the player was never initialised, so a stop command always ends
        // the service.
        service.stopSelf()
    }
}
