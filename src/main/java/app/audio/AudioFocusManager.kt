/*
 * Requests and releases exclusive audio focus for speech playback. On Android O and newer it uses
 * the request-object API, and before that it uses the deprecated listener API. Call requestFocus
 * before playback and abandonFocus after it, and the same listener instance serves both paths.
 */
package app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import app.bridge.CallbackAdapter
import v9.Logger2

/**
 * TTS 的音频焦点管理器。
 *
 * 为语音播放请求 AUDIOFOCUS_GAIN 焦点。
 */
class AudioFocusManager(
    context: Context,
) {
    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var hasFocus = false
    /**
     * There is only one listener instance, so the pre-O abandon call passes the same listener that
     * was registered.
     */
    private val focusListener = AudioFocusListener(this)
    /**
     * This is kept so that abandonFocus releases exactly the request that was made.
     */
    private var focusRequest: AudioFocusRequest? = null
    var callback: CallbackAdapter? = null

    /**
     * 请求 TTS 播放必须开始时的焦点。
     * 获得成功时返回 true；否则 false。
     */
    fun requestFocus(): Boolean {
        val result =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest =
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build(),
                        )
                        .setOnAudioFocusChangeListener(focusListener)
                        .build()
                audioManager.requestAudioFocus(focusRequest!!)
            } else {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN,
                )
            }

        // A delayed grant and a failed grant both count as having no focus.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        Logger2.log("AudioFocusManager", "请求音频焦点: ${if (hasFocus) "成功" else "失败"}")
        return hasFocus
    }

    /**
     * 播放后释放焦点。
     */
    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // There is nothing to release if requestFocus never ran, and clearing the field makes
            // a second call do nothing.
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            focusRequest = null
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusListener)
        }
        // This is reset on both paths, whatever the system returns.
        hasFocus = false
        Logger2.log("AudioFocusManager", "已释放音频焦点")
    }
}
