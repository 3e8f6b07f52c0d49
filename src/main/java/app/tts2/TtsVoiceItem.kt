/*
 * One voice row; only voiceId, label, language, availability and isEnabled must be given, the rest
 * default off, empty or null.
 */
package app.tts2

import app.tts3.VoiceDataState

data class TtsVoiceItem(
    val voiceId: String,
    val label: String,
    val language: String,
    val availability: VoiceDataState,
    val isSelected: Boolean = false,
    val description: String = "",
    val isEnabled: Boolean,
    val showsUnavailableIcon: Boolean = false,
    val tag: String? = null,
    val isPlaceholder: Boolean = false,
)
