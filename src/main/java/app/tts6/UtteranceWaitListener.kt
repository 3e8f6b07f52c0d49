/*
 * Lets a caller block on doneLatch until the Android TTS callbacks end one utterance id. Only a
 * completed utterance sets doneFlag, so errors release the waiter with the flag still false.
 */
package app.tts6

import android.speech.tts.UtteranceProgressListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/** 等待系统 TTS 合成完成 */
internal class UtteranceWaitListener(
    val utteranceId: String,
    val doneFlag: AtomicBoolean,
    val doneLatch: CountDownLatch,
) : UtteranceProgressListener() {

    override fun onDone(utteranceId: String?) {
        if (utteranceId == this.utteranceId) {
            // The flag is set before the countdown, so the released waiter reads it as true.
            doneFlag.set(true)
            doneLatch.countDown()
        }
    }

    override fun onError(utteranceId: String?) {
        if (utteranceId == this.utteranceId) {
            doneLatch.countDown()
        }
    }

    override fun onStart(utteranceId: String?) {}

    override fun onError(utteranceId: String?, errorCode: Int) {
        if (utteranceId == this.utteranceId) {
            doneLatch.countDown()
        }
    }
}
