/*
 * Plays a spoken completion announcement once the current playback has drained, then hands control
 * back through onComplete. The session is identified by index. After each suspension the job
 * rechecks that this index is still active, no stop was requested and, later on, that the
 * controller is ready, so a newer session or a stop quietly ends it. Engine access goes through
 * controller.withEngine.
 */
package tts

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReaderActionCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import st.resample
import v9.Logger2 as Logger
import kotlin.coroutines.cancellation.CancellationException

private const val TAG = "TtsPlaybackController"

/**
 * 播放完毕提示语音任务
 *
 * 等待当前播放结束后合成完毕提示语音并播放；结束时若仍是当前会话则回调。
 */
internal suspend fun CoroutineScope.ttsCompletionJob(
    controller: TtsPlaybackController,
    index: Int,
    onComplete: ReaderActionCallback
) {
    try {
        controller.awaitPlaybackDrained()
        // Waiting can outlast the session, so a stale index or a stop request ends the job here.
        if (!controller.isActiveIndex(index) || controller.stopRequested) return
        // 间隔 2 秒再播放提示语音
        delay(2000L)
        if (!controller.isActiveIndex(index) || controller.stopRequested || !controller.isReady()) return

        val engine = controller.obtainEngine()
        if (!engine.isInitialized()) {
            val initialized = controller.withEngine { engine.initialize() }
            if (!initialized) {
                Logger.w(TAG, "\u5f15\u64ce\u672a\u521d\u59cb\u5316\uff0c\u8df3\u8fc7\u5b8c\u6bd5\u63d0\u793a\u8bed\u97f3")
                return
            }
        }

        val completionText = controller.context.getString(R.string.tts_book_completed_announcement)
        val speechRate = controller.timer.elapsed()

        val completionSamples = controller.withEngine {
            controller.synthesize(index, engine, completionText, speechRate)
        }
        if (completionSamples == null || completionSamples.isEmpty()) {
            Logger.w(TAG, "\u5b8c\u6bd5\u63d0\u793a\u8bed\u97f3\u5408\u6210\u5931\u8d25\uff0c\u8df3\u8fc7")
            return
        }

        val sampleRate = controller.withEngine { engine.sampleRate }
        if (sampleRate > 0) {
            // The check and the player stop run under the controller lock, so no other block
            // synchronized on the controller can change the session in between.
            val claimed = synchronized(controller) {
                if (controller.isActiveIndex(index) && !controller.stopRequested && controller.isReady()) {
                    controller.ensureStarted()
                    controller.player.stop()
                    true
                } else {
                    false
                }
            }
            if (!claimed) return

            // A positive fallbackTarget wins; for example, 22050 Hz samples with a 16000 target
            // are resampled to 16000 Hz.
            val playRate = controller.fallbackTarget.takeIf { it > 0 } ?: sampleRate
            val playbackSamples = if (playRate != sampleRate) {
                resample(sampleRate, playRate, completionSamples)
            } else {
                completionSamples
            }
            // The delay after playback assumes samples*1000/playRate ms plus 200, so 32000 samples
            // at 16000 Hz wait 2200 ms.
            withContext(Dispatchers.IO) {
                controller.player.play(playbackSamples)
            }
            // 按音频时长等待播放结束，额外留 200ms
            delay(playbackSamples.size * 1000L / playRate + 200L)
        }
        Logger.i(TAG, "\u5b8c\u6bd5\u63d0\u793a\u8bed\u97f3\u64ad\u653e\u5b8c\u6210")
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not reported as a playback error.
        throw e
    } catch (e: Exception) {
        Logger.e(TAG, "\u5b8c\u6bd5\u63d0\u793a\u8bed\u97f3\u5f02\u5e38: ${e.message}")
        if (controller.isActiveIndex(index)) {
            controller.showError(controller.context.getString(R.string.tts_playback_failed_tip), 1003, null)
        }
    } finally {
        // Runs after early returns too, but only an uncancelled, still-active, unstopped session
        // clears the job, releases the controller and notifies.
        if (isActive && controller.isActiveIndex(index) && !controller.stopRequested) {
            controller.pendingJob = null
            controller.release()
            onComplete.invoke()
        }
    }
}
