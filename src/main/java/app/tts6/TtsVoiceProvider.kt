package app.tts6

/** A TTS engine whose voices come from the device's text-to-speech service ([SystemTtsEngine]). */
interface TtsVoiceProvider
