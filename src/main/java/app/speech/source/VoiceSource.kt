package app.speech.source

/**
 * Where the voice for speech comes from: the local engine, an AI voice still being waited for,
 * or none available.
 */
enum class VoiceSource {
    LOCAL,
    WAITING_AI,
    UNAVAILABLE,
}
