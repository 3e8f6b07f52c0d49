package app.speech.text

/**
 * Which speech engine is in use: the app's unified engine or the system's text-to-speech.
 */
enum class EngineMode {
    UNIFIED,
    SYSTEM,
}
