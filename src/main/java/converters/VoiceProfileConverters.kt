package converters

import app.tts3.VoiceDataState
import app.tts3.VoiceGender
import app.tts3.VoiceProfile
import speech.SpeechTtsVoice

/**
 * The app's profile of a cloud voice: its id is "server:" + the server's id, its name and
 * description are those given for [languageTag] (else the default ones), its language is its first
 * locale (else [languageTag]), and it always needs the network.
 */
fun SpeechTtsVoice.toVoiceProfile(languageTag: String): VoiceProfile = VoiceProfile(
    voiceId = "server:$id",
    displayName = names[languageTag]?.takeIf { it.isNotBlank() } ?: name.ifBlank { id },
    gender = VoiceGender.UNKNOWN,
    language = locales.firstOrNull() ?: languageTag,
    availability = VoiceDataState.NETWORK,
    engineVoiceName = id,
    description = descriptions[languageTag]?.takeIf { it.isNotBlank() } ?: description,
)
