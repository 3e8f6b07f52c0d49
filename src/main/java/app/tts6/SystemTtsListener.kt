/*
 * Releases a caller waiting on doneLatch when the Android TTS callbacks for one utterance id end,
 * and ignores callbacks for any other id. A completed utterance also sets doneFlag, a stop sets
 * owner.cancelled, and an error with a code stores a LocalSynthesisFailure in owner.lastResult.
 */
package app.tts6

import android.speech.tts.UtteranceProgressListener
import v9.Logger2
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/** 等待系统 TTS 合成完成，错误码通过 [onError] 记录日志并写回引擎。 */
internal class SystemTtsListener(
    val utteranceId: String,
    val doneFlag: AtomicBoolean,
    val doneLatch: CountDownLatch,
    val owner: SystemTtsEngine,
) : UtteranceProgressListener() {

    override fun onDone(utteranceId: String?) {
        if (utteranceId != this.utteranceId) return

        // The flag is set before the countdown, so a waiter released by the latch sees it as true.
        doneFlag.set(true)
        doneLatch.countDown()
    }

    override fun onError(utteranceId: String?) {
        if (utteranceId == this.utteranceId) {
            // This variant takes no error code and writes nothing to owner.lastResult.
            doneLatch.countDown()
        }
    }

    override fun onStart(utteranceId: String?) {}
    override fun onStop(utteranceId: String?, interrupted: Boolean) {
        if (utteranceId == this.utteranceId) {
            // 合成被停止时标记取消
            owner.cancelled = true
            doneLatch.countDown()
        }
    }

    override fun onError(utteranceId: String?, errorCode: Int) {
        if (utteranceId != this.utteranceId) return

        Logger2.e(
            "SystemTtsEngine",
            "系统 TTS 合成错误: errorCode=$errorCode",
        )
        owner.lastResult = LocalSynthesisFailure(
            errorCode = errorCode,
            timedOut = false,
        )
        doneLatch.countDown()
    }
}
