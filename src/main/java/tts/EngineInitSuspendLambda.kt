/*
 * Starts the engine through controller action code 4. On success, it stores the result of action
 * code 5 in engineStatus and marks the lifecycle ready. The elapsed time is logged whether or not
 * the start succeeds.
 */
package tts

import android.os.SystemClock
import com.pelnetec.talnenia.tts.service.ControllerAction
import v9.Logger2

/**
 * 初始化 TTS 引擎，成功后将状态转为就绪。
 */
private suspend fun TtsPlaybackController.initializeEngine(startTimeMs: Long): Boolean {
    // The result is cast to Boolean, so any other result type throws ClassCastException.
    val success = runControllerAction(ControllerAction(this, 4)) as Boolean
    // startTimeMs must come from SystemClock.elapsedRealtime, because the difference only means
    // something on the same monotonic clock.
    val elapsed = SystemClock.elapsedRealtime() - startTimeMs
    if (success) {
        engineStatus = (runControllerAction(ControllerAction(this, 5)) as Number).toInt()
        engineLifecycle.markReady()
        Logger2.info("TtsPlaybackController", "引擎初始化成功，engineId=${engineConfig.engineId()}, 耗时=${elapsed}ms")
    } else {
        Logger2.warn("TtsPlaybackController", "引擎初始化失败, 耗时=${elapsed}ms")
    }
    return success
}
