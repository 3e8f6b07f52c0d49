package app.audio

import android.media.AudioManager
import v9.Logger2

/**
 * Focus-change listener of an [AudioFocusManager]: on a permanent loss of focus the manager gives
 * its focus up, so a later play asks for it again; a transient loss or a regain only is logged.
 */
class AudioFocusListener(
    private val manager: AudioFocusManager,
) : AudioManager.OnAudioFocusChangeListener {

    override fun onAudioFocusChange(focusChange: Int) {
        Logger2.log("AudioFocusManager", "音频焦点变化: $focusChange")
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            manager.abandonFocus()
        }
    }
}
