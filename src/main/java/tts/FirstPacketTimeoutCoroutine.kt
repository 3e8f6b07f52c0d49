/*
 * Runs as a coroutine body that checks the playback state once and then acts. Fallback needs every
 * condition to hold: the same chapter is active, the playback generation is unchanged, the player
 * is still loading or buffering and no first packet has arrived. It also needs the active engine
 * to have the id "server_tts". It then reports READY to the engine router and reads the router's
 * resulting route to decide whether to leave cloud playback.
 */
package tts

import kotlinx.coroutines.CoroutineScope
import v9.Logger2
import app.player.PlayerState
import speech.FailureReason
import speech.ServiceStatus

/**
 * Falls back from the server engine when the first audio packet has not arrived in time.
 */
class FirstPacketTimeoutCoroutine(
    private val controller: TtsPlaybackController,
    private val chapterIndex: Int,
    private val expectedHead: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val stillReadingChapter = controller.isActiveChapter(chapterIndex)
        // If playbackGeneration moved away from expectedHead, for example after a page change or
        // restart, the timeout is stale and nothing happens.
        val stillOnTheSamePage = expectedHead == controller.playbackGeneration
        val standbyWasStillRunning =
            controller.playerState.state == PlayerState.LOADING ||
                controller.playerState.state == PlayerState.BUFFERING
        if (stillReadingChapter && stillOnTheSamePage &&
            standbyWasStillRunning && !controller.firstPacketReceived
        ) {
            if (controller.engine.engineId() == "server_tts") {
                Logger2.warn(
                    "TtsPlaybackController",
                    "AI 首包等待超过 15000ms，按超时降级"
                )
                controller.engineRouter.report(ServiceStatus.READY)
                // Cloud playback is switched off only when the router now routes to LOCAL.
                // Playback is restarted only if the pending chapter is still the active one.
                if (controller.engineRouter.state.route == FailureReason.LOCAL) {
                    controller.setCloudPlayback(false)
                    if (controller.isActiveChapter(controller.pendingChapter)) {
                        controller.restartPlayback(true)
                    }
                }
            }
        }
    }
}
