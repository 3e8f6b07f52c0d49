/*
 * Voice panel input: the voice items, preferred AI and local ids, and flags; preferredAiVoiceId
 * and localAvailability are nullable.
 */
package app.tts2

import app.tts3.LocalTtsAvailability

data class TtsVoicePanelInput(
    val voices: List<TtsVoiceItem>,
    val preferredAiVoiceId: String?,
    val preferredLocalVoiceId: String,
    val aiOffered: Boolean,
    val aiEverLoaded: Boolean,
    val aiUnavailable: Boolean,
    val localSelectionEnabled: Boolean,
    val localAvailability: LocalTtsAvailability?,
    val flatMode: Boolean,
)
