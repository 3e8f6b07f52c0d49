package app.analytics

/** Why text-to-speech playback could not go on, as TTS diagnostics report it ([id]). */
enum class PlaybackFailure(val id: String) {
    /** The chapter's text could not be prepared for speech. */
    CONTENT_UNAVAILABLE("content_unavailable"),

    /** The prepared chapter had no sentence left to speak. */
    EMPTY_QUEUE("empty_queue"),

    /** The book's rights or access did not allow speech. */
    ACCESS_DENIED("access_denied"),
}
