package app.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import v9.Logger2

/**
 * 收到 ACTION_AUDIO_BECOMING_NOISY 广播（音频输出设备变化）时调用回调以暂停播放。
 */
class BecomingNoisyReceiver(
    private val callbackPathfinderFunction: () -> Any?,
) : BroadcastReceiver() {
    /**
     * Whether the receiver is registered; the code that registers it keeps this flag.
     */
    var registered = false

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // Any other action is ignored; only the noisy broadcast invokes the callback.
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            Logger2.log("BecomingNoisyReceiver", "音频输出设备变化，触发暂停")
            callbackPathfinderFunction.invoke()
        }
    }
}
