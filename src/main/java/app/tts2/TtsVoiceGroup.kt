/*
 * A keyed, titled list of voice items plus an install flag.
 */
package app.tts2

data class TtsVoiceGroup(
    val key: String,
    val title: String,
    val voices: List<TtsVoiceItem>,
    val isInstallEnabled: Boolean,
)
