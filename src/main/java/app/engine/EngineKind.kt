package app.engine

/** The kind of speech engine a TTS controller is reading with. */
enum class EngineKind {
    /** The device's own TextToSpeech engine. */
    SYSTEM,

    /** The server's AI voices. */
    AI,
}
