package tts

import android.content.Context
import app.tts3.VoiceProfile

/**
 * The voices the TTS controller can speak with: the device engine's voices ([systemVoices]) and
 * the cloud voices of the signed-in user ([serverVoices]), each read when asked for.
 */
class TtsVoiceLists(
    val context: Context,
    private val systemVoices: () -> List<VoiceProfile>,
    private val serverVoices: () -> List<VoiceProfile>,
) {
    /** The device's voices first, then the cloud voices. */
    fun availableVoices(): List<VoiceProfile> = systemVoices() + serverVoices()
}
